/*
 * Stand-in for the toolkit's CollectionRS revocation store (the licensed toolkit replaces
 * stubs/toolkit): checks a certificate against the user's CA and the CA's CRL in the directory.
 */
package com.entrust.toolkit.x509.revocation;

import com.entrust.toolkit.User;
import com.entrust.toolkit.exceptions.CertificationException;
import com.entrust.toolkit.exceptions.RevocationException;

import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;

import javax.naming.directory.Attribute;

public class CollectionRS {
    private final User i_user;
    private boolean i_bRequireCRL;

    public CollectionRS(User user, boolean bRequireCRL) {
        i_user = user;
        i_bRequireCRL = bRequireCRL;
    }

    public void requireCRL(boolean bRequire) {
        i_bRequireCRL = bRequire;
    }

    public void check(X509Certificate certificate) throws RevocationException, CertificationException {
        X509Certificate ca;
        try {
            ca = i_user.getCaCertificate();
            certificate.verify(ca.getPublicKey());
            certificate.checkValidity();
        } catch (Exception e) {
            throw new CertificationException("The certificate can't be validated: " + e);
        }
        X509CRL crl = null;
        try {
            Attribute attribute = i_user.getDirectory().getAttributes(ca.getSubjectX500Principal().getName(),
                    new String[] {"certificateRevocationList;binary"}).get("certificateRevocationList;binary");
            if (attribute != null) {
                crl = (X509CRL) CertificateFactory.getInstance("X.509")
                        .generateCRL(new ByteArrayInputStream((byte[]) attribute.get()));
            }
        } catch (Exception e) {
            crl = null;
        }
        if (crl == null) {
            if (i_bRequireCRL) {
                throw new CertificationException("No CRL of " + ca.getSubjectDN().getName() + " could be read.");
            }
            return;
        }
        try {
            crl.verify(ca.getPublicKey());
        } catch (Exception e) {
            throw new CertificationException("The CRL's signature is not valid: " + e);
        }
        if (crl.isRevoked(certificate)) {
            throw new RevocationException("The certificate " + certificate.getSubjectDN().getName() + " is revoked.");
        }
    }
}
