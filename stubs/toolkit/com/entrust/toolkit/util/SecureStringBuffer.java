/*
 * Stand-in for the toolkit's SecureStringBuffer (the licensed toolkit replaces stubs/toolkit).
 * Holds its own copy of the characters; getStringBuffer hands out a new copy each time.
 */
package com.entrust.toolkit.util;

public class SecureStringBuffer {
    private final char[] i_chars;

    public SecureStringBuffer(StringBuffer sb) {
        i_chars = new char[sb.length()];
        sb.getChars(0, sb.length(), i_chars, 0);
    }

    public SecureStringBuffer(StringBuffer sb, int iUnused) {
        this(sb);
    }

    public StringBuffer getStringBuffer() {
        return new StringBuffer().append(i_chars);
    }
}
