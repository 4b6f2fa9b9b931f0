/*
 * Stand-in for the toolkit's UALCredentialReader (the licensed toolkit replaces stubs/toolkit).
 * The stand-in UAL file is a text file holding the profile's password.
 */
package com.entrust.toolkit.credentials;

import com.entrust.toolkit.User;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

public class UALCredentialReader extends CredentialReader {
    private final CredentialReader i_reader;
    private final InputStream i_in;

    public UALCredentialReader(CredentialReader reader, InputStream in) {
        i_reader = reader;
        i_in = in;
    }

    public KeyStore.PrivateKeyEntry[] read(User user, char[] password) throws Exception {
        String strPassword;
        try {
            strPassword = new String(i_in.readAllBytes(), StandardCharsets.UTF_8).trim();
        } finally {
            i_in.close();
        }
        return i_reader.read(user, strPassword.toCharArray());
    }
}
