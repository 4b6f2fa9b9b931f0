/*
 * Stand-in for the toolkit's PKCS7DecodeStream (the licensed toolkit replaces stubs/toolkit), over
 * BouncyCastle's streaming CMS: opens EnvelopedData with the user's key, streams the content, and
 * verifies every signature when the content ends (or on close), throwing if one fails.
 */
package com.entrust.toolkit;

import iaik.asn1.structures.AlgorithmID;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.AlgorithmParameters;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1SequenceParser;
import org.bouncycastle.asn1.ASN1StreamParser;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfoParser;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSEnvelopedDataParser;
import org.bouncycastle.cms.CMSSignedDataParser;
import org.bouncycastle.cms.CMSTypedStream;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientId;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

public class PKCS7DecodeStream extends InputStream {
    private final InputStream i_in;
    private final InputStream i_content;
    private int i_iOperation;
    private AlgorithmID i_encryptionAlgorithm = null;
    private CMSSignedDataParser i_signedParser = null;
    private CMSTypedStream i_signedContent = null;
    private final List<X509Certificate> i_signers = new ArrayList<>();
    private final List<AlgorithmID> i_digests = new ArrayList<>();
    private final CertificateSet i_included = new CertificateSet();
    private boolean i_bFinished = false;
    private boolean i_bClosed = false;

    public PKCS7DecodeStream(User user, InputStream in) throws IOException {
        i_in = new BufferedInputStream(in, 65536);
        try {
            i_in.mark(4096);
            ASN1ObjectIdentifier type = new ContentInfoParser(
                    (ASN1SequenceParser) new ASN1StreamParser(i_in).readObject()).getContentType();
            i_in.reset();
            if (CMSObjectIdentifiers.envelopedData.equals(type)) {
                CMSEnvelopedDataParser envelope = new CMSEnvelopedDataParser(i_in);
                AlgorithmParameters parameters = null;
                try {
                    parameters = AlgorithmParameters.getInstance(envelope.getEncryptionAlgOID(), PKCS7EncodeStream.BC);
                    parameters.init(envelope.getEncryptionAlgParams());
                } catch (Exception e) {
                    parameters = null;
                }
                i_encryptionAlgorithm = AlgorithmID.fromOid(envelope.getEncryptionAlgOID(), parameters);
                RecipientInformation recipient = envelope.getRecipientInfos()
                        .get(new JceKeyTransRecipientId(user.getEncryptionCertificate()));
                if (recipient == null) {
                    throw new IOException("The message is not encrypted for " + user.getEncryptionCertificate().getSubjectDN().getName());
                }
                CMSTypedStream decrypted = recipient.getContentStream(
                        new JceKeyTransEnvelopedRecipient(user.getDecryptionKey()).setProvider(PKCS7EncodeStream.BC));
                if (CMSObjectIdentifiers.signedData.equals(decrypted.getContentType())) {
                    i_iOperation = 1;
                    i_content = openSigned(decrypted.getContentStream());
                } else {
                    i_iOperation = 2;
                    i_content = decrypted.getContentStream();
                }
            } else if (CMSObjectIdentifiers.signedData.equals(type)) {
                i_iOperation = 3;
                i_content = openSigned(i_in);
            } else {
                throw new IOException("Not a PKCS#7 signed or enveloped message: " + type);
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("The PKCS#7 message can't be opened: " + e, e);
        }
    }

    private InputStream openSigned(InputStream in) throws Exception {
        i_signedParser = new CMSSignedDataParser(new JcaDigestCalculatorProviderBuilder()
                .setProvider(PKCS7EncodeStream.BC).build(), in);
        i_signedContent = i_signedParser.getSignedContent();
        return i_signedContent.getContentStream();
    }

    /** Verifies the signatures once the content has been read. */
    private void finish() throws IOException {
        if (i_bFinished) {
            return;
        }
        i_bFinished = true;
        if (i_signedParser == null) {
            return;
        }
        try {
            i_signedContent.drain();
            for (Object holder : i_signedParser.getCertificates().getMatches(null)) {
                i_included.addElement(new iaik.x509.X509Certificate(((X509CertificateHolder) holder).getEncoded()));
            }
            for (SignerInformation signer : i_signedParser.getSignerInfos().getSigners()) {
                X509CertificateHolder holder = (X509CertificateHolder) i_signedParser.getCertificates()
                        .getMatches(signer.getSID()).iterator().next();
                if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(PKCS7EncodeStream.BC).build(holder))) {
                    throw new IOException("The signature of " + holder.getSubject() + " is not valid.");
                }
                i_signers.add(new iaik.x509.X509Certificate(holder.getEncoded()));
                i_digests.add(AlgorithmID.fromOid(signer.getDigestAlgOID(), null));
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("The signature can't be verified: " + e, e);
        }
    }

    public int read() throws IOException {
        int iByte = i_content.read();
        if (iByte < 0) {
            finish();
        }
        return iByte;
    }

    public int read(byte[] ba, int iOffset, int iLength) throws IOException {
        int iRead = i_content.read(ba, iOffset, iLength);
        if (iRead < 0) {
            finish();
        }
        return iRead;
    }

    public void close() throws IOException {
        if (i_bClosed) {
            return;
        }
        i_bClosed = true;
        try {
            byte[] baRest = new byte[8192];
            while (!i_bFinished && read(baRest, 0, baRest.length) >= 0) {
                // drain what the caller left unread
            }
        } finally {
            i_in.close();
        }
    }

    public int getOperation() { return i_iOperation; }
    public int getNumberOfSignatures() { return i_signers.size(); }
    public X509Certificate getSignerCertificate(int iIndex) { return i_signers.get(iIndex); }
    public AlgorithmID getDigestAlgorithm(int iIndex) { return i_digests.get(iIndex); }
    public CertificateSet getIncludedCertificates() { return i_included; }
    public AlgorithmID getEncryptionAlgorithm() { return i_encryptionAlgorithm; }
}
