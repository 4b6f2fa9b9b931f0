/*
 * Stand-in for the toolkit's CredentialWriter (the licensed toolkit replaces stubs/toolkit).
 */
package com.entrust.toolkit.credentials;

import java.io.OutputStream;
import java.security.KeyStore;

public abstract class CredentialWriter {

    /** Stores the signing and encryption entries under the password; from is the reader they came from. */
    public abstract void write(KeyStore.PrivateKeyEntry[] entries, char[] password, CredentialReader from) throws Exception;

    /** Writes the entries as a PKCS#12 profile. */
    public static void store(KeyStore.PrivateKeyEntry[] entries, char[] password, OutputStream out) throws Exception {
        try {
            KeyStore store = KeyStore.getInstance("PKCS12", CredentialReader.BC);
            store.load(null, null);
            store.setKeyEntry("signing", entries[0].getPrivateKey(), password, entries[0].getCertificateChain());
            store.setKeyEntry("encryption", entries[1].getPrivateKey(), password, entries[1].getCertificateChain());
            store.store(out, password);
        } finally {
            out.close();
        }
    }
}
