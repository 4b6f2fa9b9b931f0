/*
 * Stand-in for the toolkit's PKCS7EncodeStream (the licensed toolkit replaces stubs/toolkit), over
 * BouncyCastle's streaming CMS. Operation 3 (sign) and 5 (clear-sign): SignedData with the content
 * inside and the signer's certificate; 2: EnvelopedData for the recipients; 1: signed, then
 * enveloped.
 */
package com.entrust.toolkit;

import iaik.asn1.structures.AlgorithmID;

import java.io.IOException;
import java.io.OutputStream;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Enumeration;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSEnvelopedDataStreamGenerator;
import org.bouncycastle.cms.CMSSignedDataStreamGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

public class PKCS7EncodeStream extends OutputStream {
    static final BouncyCastleProvider BC = new BouncyCastleProvider();

    private final User i_user;
    private final OutputStream i_out;
    private final int i_iOperation;
    private AlgorithmID i_digestAlgorithm = AlgorithmID.sha256;
    private AlgorithmID i_encryptionAlgorithm = AlgorithmID.aes_256_CBC;
    private final List<X509Certificate> i_recipients = new ArrayList<>();
    private OutputStream i_envelopeStream = null;
    private OutputStream i_contentStream = null;
    private boolean i_bClosed = false;

    public PKCS7EncodeStream(User user, OutputStream out, int iOperation) {
        i_user = user;
        i_out = out;
        i_iOperation = iOperation;
    }

    public void setBlockSize(int iBlockSize) {
        // the stand-in streams in BouncyCastle's own buffer sizes
    }

    public void setDigestAlgorithm(AlgorithmID digestAlgorithm) { i_digestAlgorithm = digestAlgorithm; }
    public AlgorithmID getDigestAlgorithm() { return i_digestAlgorithm; }
    public void setEncryptionAlgorithm(AlgorithmID encryptionAlgorithm) { i_encryptionAlgorithm = encryptionAlgorithm; }
    public AlgorithmID getEncryptionAlgorithm() { return i_encryptionAlgorithm; }

    /** Keeps the usable recipients; returns those without an RSA key-encipherment key valid now. */
    public CertificateSet setRecipients(CertificateSet recipients) {
        CertificateSet rejected = new CertificateSet();
        for (Enumeration<X509Certificate> e = recipients.elements(); e.hasMoreElements();) {
            X509Certificate cert = e.nextElement();
            boolean[] baKeyUsage = cert.getKeyUsage();
            boolean bUsable = "RSA".equals(cert.getPublicKey().getAlgorithm()) && (baKeyUsage == null || baKeyUsage[2]);
            try {
                cert.checkValidity();
            } catch (Exception ex) {
                bUsable = false;
            }
            if (bUsable) {
                i_recipients.add(cert);
            } else {
                rejected.addElement(cert);
            }
        }
        return rejected;
    }

    private OutputStream content() throws IOException {
        if (i_contentStream != null) {
            return i_contentStream;
        }
        try {
            OutputStream target = i_out;
            if (i_iOperation == 1 || i_iOperation == 2) {
                CMSEnvelopedDataStreamGenerator envelope = new CMSEnvelopedDataStreamGenerator();
                for (X509Certificate recipient : i_recipients) {
                    envelope.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(recipient).setProvider(BC));
                }
                i_envelopeStream = envelope.open(i_iOperation == 1 ? CMSObjectIdentifiers.signedData : CMSObjectIdentifiers.data,
                        i_out, new JceCMSContentEncryptorBuilder(new ASN1ObjectIdentifier(i_encryptionAlgorithm.getOid()),
                                i_encryptionAlgorithm.getKeySize()).setProvider(BC).build());
                target = i_envelopeStream;
            }
            if (i_iOperation != 2) {
                CMSSignedDataStreamGenerator signed = new CMSSignedDataStreamGenerator();
                X509Certificate signer = i_user.getVerificationCertificate();
                signed.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
                        new JcaDigestCalculatorProviderBuilder().setProvider(BC).build()).build(
                        new JcaContentSignerBuilder(i_digestAlgorithm.getImplementationName() + "withRSA")
                                .setProvider(BC).build(i_user.getSigningKey()), signer));
                signed.addCertificates(new JcaCertStore(Collections.singletonList(signer)));
                target = signed.open(target, true);
            }
            i_contentStream = target;
            return target;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("The PKCS#7 encoder could not start: " + e, e);
        }
    }

    public void write(int iByte) throws IOException {
        content().write(iByte);
    }

    public void write(byte[] ba, int iOffset, int iLength) throws IOException {
        content().write(ba, iOffset, iLength);
    }

    public void close() throws IOException {
        if (i_bClosed) {
            return;
        }
        i_bClosed = true;
        OutputStream content = content();
        content.close();
        if (i_envelopeStream != null && i_envelopeStream != content) {
            i_envelopeStream.close();
        }
        i_out.close();
    }
}
