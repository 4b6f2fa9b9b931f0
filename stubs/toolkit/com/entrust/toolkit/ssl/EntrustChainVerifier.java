/*
 * Stand-in for the toolkit's EntrustChainVerifier (the licensed toolkit replaces stubs/toolkit):
 * accepts a peer chain whose certificate is signed by the user's CA and valid now.
 */
package com.entrust.toolkit.ssl;

import com.entrust.toolkit.User;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

public class EntrustChainVerifier {
    private final User i_user;

    public EntrustChainVerifier(User user) {
        i_user = user;
    }

    /** Throws when the chain is not one of the user's CA (stand-in's own). */
    public void verifyChain(X509Certificate[] chain) throws CertificateException {
        try {
            chain[0].verify(i_user.getCaCertificate().getPublicKey());
            chain[0].checkValidity();
        } catch (Exception e) {
            throw new CertificateException("The peer's certificate chain is not trusted: " + e, e);
        }
    }
}
