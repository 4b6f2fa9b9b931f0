/*
 * Stand-in for the toolkit's TokenCredentialCreator (the licensed toolkit replaces stubs/toolkit).
 */
package com.entrust.toolkit.credentials;

import com.entrust.toolkit.pkcs11.PKCS11LibraryConnection;
import com.entrust.toolkit.util.SecureStringBuffer;

public class TokenCredentialCreator extends CMPTokenCredentialReader {
    public TokenCredentialCreator(SecureStringBuffer referenceNumber, SecureStringBuffer authorizationCode,
            long lSlotId, PKCS11LibraryConnection library) {
        super("create", referenceNumber, authorizationCode, lSlotId, library);
    }
}
