/*
 * Stand-in for the toolkit's CredentialReader (the licensed toolkit replaces stubs/toolkit).
 * A reader yields two key entries, signing and encryption (key plus chain [own, CA]).
 * Profiles (EPF) are PKCS#12 stores holding entries "signing" and "encryption".
 */
package com.entrust.toolkit.credentials;

import com.entrust.toolkit.User;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.Provider;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public abstract class CredentialReader {
    /** BouncyCastle's PKCS#12, whatever the provider order. */
    static final Provider BC = new BouncyCastleProvider();

    /** The signing and encryption entries, read with the login password (null for unattended readers). */
    public abstract KeyStore.PrivateKeyEntry[] read(User user, char[] password) throws Exception;

    /** True for readers that obtain new credentials from the CA, which the user's writer then stores. */
    public boolean isNew() {
        return false;
    }

    /** Reads a PKCS#12 profile; a wrong password fails. */
    public static KeyStore.PrivateKeyEntry[] load(InputStream in, char[] password) throws Exception {
        try {
            KeyStore store = KeyStore.getInstance("PKCS12", BC);
            store.load(in, password);
            KeyStore.PasswordProtection protection = new KeyStore.PasswordProtection(password);
            return new KeyStore.PrivateKeyEntry[] {
                (KeyStore.PrivateKeyEntry) store.getEntry("signing", protection),
                (KeyStore.PrivateKeyEntry) store.getEntry("encryption", protection)};
        } finally {
            in.close();
        }
    }
}
