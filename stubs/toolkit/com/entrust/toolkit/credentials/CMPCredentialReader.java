/*
 * Stand-in for the toolkit's CMPCredentialReader (the licensed toolkit replaces stubs/toolkit):
 * asks the CA, through the user's ManagerTransport, for credentials.
 */
package com.entrust.toolkit.credentials;

import com.entrust.toolkit.User;
import com.entrust.toolkit.util.SecureStringBuffer;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;

public abstract class CMPCredentialReader extends CredentialReader {
    private final String i_strOperation;
    private final SecureStringBuffer i_referenceNumber;
    private final SecureStringBuffer i_authorizationCode;
    private boolean i_bForceV1KeyPair = false;

    CMPCredentialReader(String strOperation, SecureStringBuffer referenceNumber, SecureStringBuffer authorizationCode) {
        i_strOperation = strOperation;
        i_referenceNumber = referenceNumber;
        i_authorizationCode = authorizationCode;
    }

    public void setForceV1KeyPair(boolean bForceV1KeyPair) {
        i_bForceV1KeyPair = bForceV1KeyPair;
    }

    public boolean isNew() {
        return true;
    }

    public KeyStore.PrivateKeyEntry[] read(User user, char[] password) throws Exception {
        String strAuthorizationCode = i_authorizationCode.getStringBuffer().toString();
        byte[] baAnswer = user.getManagerTransport().request(i_strOperation,
                i_referenceNumber.getStringBuffer().toString(), strAuthorizationCode, i_bForceV1KeyPair);
        return load(new ByteArrayInputStream(baAnswer), strAuthorizationCode.toCharArray());
    }
}
