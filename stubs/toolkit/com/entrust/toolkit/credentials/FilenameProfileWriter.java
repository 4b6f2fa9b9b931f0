/*
 * Stand-in for the toolkit's FilenameProfileWriter (the licensed toolkit replaces stubs/toolkit).
 */
package com.entrust.toolkit.credentials;

import java.io.FileOutputStream;
import java.security.KeyStore;

public class FilenameProfileWriter extends CredentialWriter {
    private final String i_strPath;

    public FilenameProfileWriter(String strPath) {
        i_strPath = strPath;
    }

    public void write(KeyStore.PrivateKeyEntry[] entries, char[] password, CredentialReader from) throws Exception {
        store(entries, password, new FileOutputStream(i_strPath));
    }
}
