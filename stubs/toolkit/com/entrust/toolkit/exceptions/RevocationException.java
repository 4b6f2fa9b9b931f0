/*
 * Stand-in for the toolkit's RevocationException (the licensed toolkit replaces stubs/toolkit):
 * the certificate is listed on its CA's CRL.
 */
package com.entrust.toolkit.exceptions;

public class RevocationException extends CertificationException {
    public RevocationException(String strMessage) {
        super(strMessage);
    }
}
