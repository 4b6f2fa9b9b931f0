/*
 * Stand-in for the toolkit's CapiHandle (the licensed toolkit replaces stubs/toolkit).
 */
package com.entrust.toolkit.capi;

public class CapiHandle {
    private static boolean s_bExtendedDebugging = false;

    public static void setExtendedDebugging(boolean bOn) {
        s_bExtendedDebugging = bOn;
    }
}
