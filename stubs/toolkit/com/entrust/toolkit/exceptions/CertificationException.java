/*
 * Stand-in for the toolkit's CertificationException (the licensed toolkit replaces stubs/toolkit):
 * a certificate could not be validated.
 */
package com.entrust.toolkit.exceptions;

public class CertificationException extends Exception {
    public CertificationException(String strMessage) {
        super(strMessage);
    }
}
