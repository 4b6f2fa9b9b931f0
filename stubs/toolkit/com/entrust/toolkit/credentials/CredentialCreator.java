/*
 * Stand-in for the toolkit's CredentialCreator (the licensed toolkit replaces stubs/toolkit).
 */
package com.entrust.toolkit.credentials;

import com.entrust.toolkit.util.SecureStringBuffer;

public class CredentialCreator extends CMPCredentialReader {
    public CredentialCreator(SecureStringBuffer referenceNumber, SecureStringBuffer authorizationCode) {
        super("create", referenceNumber, authorizationCode);
    }
}
