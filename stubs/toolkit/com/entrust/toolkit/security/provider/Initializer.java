/*
 * Stand-in for the toolkit's provider Initializer (the licensed toolkit replaces stubs/toolkit):
 * installs BouncyCastle's provider where the defaultMode system property says.
 */
package com.entrust.toolkit.security.provider;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class Initializer {
    private static final Initializer s_instance = new Initializer();

    public static Initializer getInstance() {
        return s_instance;
    }

    /** MODE_ENTRUST_FIRST: position 1, MODE_NORMAL: position 2, anything else: last. */
    public void setProviders() {
        String strMode = System.getProperty("com.entrust.toolkit.security.provider.Initializer.defaultMode", "");
        setProviders(strMode.equals("MODE_ENTRUST_FIRST") ? 1 : strMode.equals("MODE_NORMAL") ? 2 : 0);
    }

    /** Puts the provider at the given 1-based position; 0 or less puts it last. */
    public synchronized void setProviders(int iPosition) {
        Security.removeProvider(BouncyCastleProvider.PROVIDER_NAME);
        if (iPosition > 0) {
            Security.insertProviderAt(new BouncyCastleProvider(), iPosition);
        } else {
            Security.addProvider(new BouncyCastleProvider());
        }
    }
}
