/*
 * Stand-in for the toolkit's Version (the licensed toolkit replaces stubs/toolkit).
 */
package com.entrust.toolkit.util;

public class Version {
    public static final String VERSION = "toolkit stand-in 1.0 (stubs/toolkit)";
}
