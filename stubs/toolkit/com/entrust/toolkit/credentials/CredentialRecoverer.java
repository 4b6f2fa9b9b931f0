/*
 * Stand-in for the toolkit's CredentialRecoverer (the licensed toolkit replaces stubs/toolkit).
 */
package com.entrust.toolkit.credentials;

import com.entrust.toolkit.util.SecureStringBuffer;

public class CredentialRecoverer extends CMPCredentialReader {
    public CredentialRecoverer(SecureStringBuffer referenceNumber, SecureStringBuffer authorizationCode) {
        super("recover", referenceNumber, authorizationCode);
    }
}
