/*
 * Stand-in for the toolkit's CapiIdentity (the licensed toolkit replaces stubs/toolkit): one
 * identity of the CAPI stand-in store, a PKCS#12 file with an empty password.
 */
package com.entrust.toolkit.credentials;

import java.io.File;

import javax.security.auth.x500.X500Principal;

public class CapiIdentity {
    final File i_file;
    private final X500Principal i_subject;

    CapiIdentity(File file, X500Principal subject) {
        i_file = file;
        i_subject = subject;
    }

    public String getName() {
        return i_subject.getName();
    }

    public X500Principal getDistinguishedName() {
        return i_subject;
    }

    public String toString() {
        return getName();
    }
}
