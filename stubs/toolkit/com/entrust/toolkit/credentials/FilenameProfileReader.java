/*
 * Stand-in for the toolkit's FilenameProfileReader (the licensed toolkit replaces stubs/toolkit).
 */
package com.entrust.toolkit.credentials;

import com.entrust.toolkit.User;

import java.io.FileInputStream;
import java.security.KeyStore;

public class FilenameProfileReader extends CredentialReader {
    private final String i_strPath;

    public FilenameProfileReader(String strPath) {
        i_strPath = strPath;
    }

    public KeyStore.PrivateKeyEntry[] read(User user, char[] password) throws Exception {
        return load(new FileInputStream(i_strPath), password);
    }
}
