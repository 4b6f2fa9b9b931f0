/*
 * Stand-in for the toolkit's CapiCredentialReader (the licensed toolkit replaces stubs/toolkit).
 */
package com.entrust.toolkit.credentials;

import com.entrust.toolkit.User;

import java.io.FileInputStream;
import java.security.KeyStore;

public class CapiCredentialReader extends CredentialReader {
    private final CapiIdentity i_identity;

    public CapiCredentialReader(CapiIdentity identity) {
        i_identity = identity;
    }

    /**
     * Ignores the password and reads a file, unlike the toolkit's reader, which uses the Windows
     * certificate store.
     */
    public KeyStore.PrivateKeyEntry[] read(User user, char[] password) throws Exception {
        return load(new FileInputStream(i_identity.i_file), new char[0]);
    }
}
