/*
 * Stand-in for the toolkit's TokenCredentialRecoverer (the licensed toolkit replaces stubs/toolkit).
 */
package com.entrust.toolkit.credentials;

import com.entrust.toolkit.pkcs11.PKCS11LibraryConnection;
import com.entrust.toolkit.util.SecureStringBuffer;

public class TokenCredentialRecoverer extends CMPTokenCredentialReader {
    public TokenCredentialRecoverer(SecureStringBuffer referenceNumber, SecureStringBuffer authorizationCode,
            long lSlotId, PKCS11LibraryConnection library) {
        super("recover", referenceNumber, authorizationCode, lSlotId, library);
    }
}
