/*
 * Stand-in for IAIK's X509Certificate (the licensed toolkit replaces stubs/toolkit): wraps the
 * certificate the JDK parses from the DER bytes; subject and issuer names are RFC 2253 strings.
 */
package iaik.x509;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.Principal;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Date;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

public class X509Certificate extends java.security.cert.X509Certificate {
    private final java.security.cert.X509Certificate i_cert;

    public X509Certificate(byte[] baEncoded) throws CertificateException {
        i_cert = (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(baEncoded));
    }

    public void checkValidity() throws java.security.cert.CertificateExpiredException, java.security.cert.CertificateNotYetValidException {
        i_cert.checkValidity();
    }

    public void checkValidity(Date date) throws java.security.cert.CertificateExpiredException, java.security.cert.CertificateNotYetValidException {
        i_cert.checkValidity(date);
    }

    public int getVersion() { return i_cert.getVersion(); }
    public BigInteger getSerialNumber() { return i_cert.getSerialNumber(); }
    public Principal getIssuerDN() { return i_cert.getIssuerX500Principal(); }
    /**
     * This stub returns the JDK's X500Principal, unlike IAIK, whose getSubjectDN and getIssuerDN
     * return its own Name object. Code that casts the result to Name works only with the real
     * class.
     */
    public Principal getSubjectDN() { return i_cert.getSubjectX500Principal(); }
    public X500Principal getIssuerX500Principal() { return i_cert.getIssuerX500Principal(); }
    public X500Principal getSubjectX500Principal() { return i_cert.getSubjectX500Principal(); }
    public Date getNotBefore() { return i_cert.getNotBefore(); }
    public Date getNotAfter() { return i_cert.getNotAfter(); }
    public byte[] getTBSCertificate() throws java.security.cert.CertificateEncodingException { return i_cert.getTBSCertificate(); }
    public byte[] getSignature() { return i_cert.getSignature(); }
    public String getSigAlgName() { return i_cert.getSigAlgName(); }
    public String getSigAlgOID() { return i_cert.getSigAlgOID(); }
    public byte[] getSigAlgParams() { return i_cert.getSigAlgParams(); }
    public boolean[] getIssuerUniqueID() { return i_cert.getIssuerUniqueID(); }
    public boolean[] getSubjectUniqueID() { return i_cert.getSubjectUniqueID(); }
    public boolean[] getKeyUsage() { return i_cert.getKeyUsage(); }
    public int getBasicConstraints() { return i_cert.getBasicConstraints(); }
    public byte[] getEncoded() throws java.security.cert.CertificateEncodingException { return i_cert.getEncoded(); }
    public PublicKey getPublicKey() { return i_cert.getPublicKey(); }
    public String toString() { return i_cert.toString(); }
    public boolean hasUnsupportedCriticalExtension() { return i_cert.hasUnsupportedCriticalExtension(); }
    public Set<String> getCriticalExtensionOIDs() { return i_cert.getCriticalExtensionOIDs(); }
    public Set<String> getNonCriticalExtensionOIDs() { return i_cert.getNonCriticalExtensionOIDs(); }
    public byte[] getExtensionValue(String strOid) { return i_cert.getExtensionValue(strOid); }

    public void verify(PublicKey key) throws CertificateException, java.security.NoSuchAlgorithmException, java.security.InvalidKeyException,
            java.security.NoSuchProviderException, java.security.SignatureException {
        i_cert.verify(key);
    }

    public void verify(PublicKey key, String strProvider) throws CertificateException, java.security.NoSuchAlgorithmException, java.security.InvalidKeyException,
            java.security.NoSuchProviderException, java.security.SignatureException {
        i_cert.verify(key, strProvider);
    }
}
