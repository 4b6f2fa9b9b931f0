/*
 * Stand-in for the toolkit's AuthorizationCode (the licensed toolkit replaces stubs/toolkit).
 */
package com.entrust.toolkit.util;

public class AuthorizationCode extends SecureStringBuffer {
    public AuthorizationCode(StringBuffer sb) {
        super(sb);
    }
}
