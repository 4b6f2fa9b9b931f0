/*
 * Stand-in for the toolkit's FIPS SecurityEngine (the licensed toolkit replaces stubs/toolkit):
 * it only records the mode asked for.
 */
package com.entrust.toolkit.security.fips;

public class SecurityEngine {
    private static boolean s_bFipsMode = false;

    public static synchronized void initialize(boolean bFipsMode) {
        s_bFipsMode = bFipsMode;
    }
}
