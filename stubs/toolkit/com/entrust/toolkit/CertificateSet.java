/*
 * Stand-in for the toolkit's CertificateSet (the licensed toolkit replaces stubs/toolkit).
 */
package com.entrust.toolkit;

import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;

public class CertificateSet {
    private final Vector<X509Certificate> i_certificates = new Vector<>();

    public void addElement(X509Certificate cert) {
        i_certificates.addElement(cert);
    }

    public Enumeration<X509Certificate> elements() {
        return i_certificates.elements();
    }

    public int size() {
        return i_certificates.size();
    }
}
