/*
 * Stand-in for the PKI the library's entrust.ini names (no Entrust CA or PKI directory can be had
 * here): UnboundID's in-memory LDAP directory (base o=example,c=ca, schema checking off) and a CA
 * answering ManagerTransport's create and recover requests over TCP, both on this machine's
 * loopback address. The CA's key, what it issued and the archived encryption keys stay in the work
 * folder, into which it writes an entrust.ini whose Authority and Server lines point at them.
 * Users come from stubs/users.txt (system property sft.standin.users).
 */
package quavonia.net.sft;

import com.entrust.toolkit.credentials.CredentialReader;
import com.entrust.toolkit.credentials.CredentialWriter;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;
import com.unboundid.ldap.sdk.RDN;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CRLConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public class StandInPki {
    public static final String BASE_DN = "o=example,c=ca";
    public static final String CA_DN = "cn=Example CA,o=example,c=ca";
    private static final char[] STORE_PASSWORD = "stand-in".toCharArray();
    private static final long DAY = 24L * 60 * 60 * 1000;

    /** One line of users.txt. */
    public record Person(String dn, String address, String referenceNumber, String authorizationCode) {}

    private final File i_caFolder;
    private final List<Person> i_people = new ArrayList<>();
    private final SecureRandom i_random = new SecureRandom();
    private KeyStore.PrivateKeyEntry i_ca;
    private InMemoryDirectoryServer i_directory;
    private int i_iDirectoryPort = 0;
    private ServerSocket i_caSocket;
    private final File i_iniFile;

    public StandInPki(File workFolder) throws Exception {
        i_caFolder = new File(workFolder, "ca");
        new File(i_caFolder, "archive").mkdirs();
        for (String strLine : Files.readAllLines(new File(System.getProperty("sft.standin.users", "stubs/users.txt")).toPath())) {
            String[] saFields = strLine.split(";");
            if (saFields.length == 4) {
                i_people.add(new Person(saFields[0].trim(), saFields[1].trim(), saFields[2].trim(), saFields[3].trim()));
            }
        }
        File caFile = new File(i_caFolder, "ca.p12");
        if (caFile.exists()) {
            i_ca = CredentialReader.load(new FileInputStream(caFile), STORE_PASSWORD)[0];
        } else {
            KeyPair keys = newKeyPair();
            X509Certificate caCert = sign(new JcaX509v3CertificateBuilder(new X500Principal(CA_DN), serial(),
                    new Date(System.currentTimeMillis() - DAY), new Date(System.currentTimeMillis() + 3650 * DAY),
                    new X500Principal(CA_DN), keys.getPublic())
                    .addExtension(Extension.basicConstraints, true, new BasicConstraints(true))
                    .addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign)), keys.getPrivate());
            i_ca = new KeyStore.PrivateKeyEntry(keys.getPrivate(), new Certificate[] {caCert});
            CredentialWriter.store(new KeyStore.PrivateKeyEntry[] {i_ca, i_ca}, STORE_PASSWORD, new FileOutputStream(caFile));
        }
        startDirectory();
        i_caSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread caThread = new Thread(this::serveCa, "stand-in CA");
        caThread.setDaemon(true);
        caThread.start();
        i_iniFile = new File(workFolder, "entrust.ini");
        Files.write(i_iniFile.toPath(), ("[Entrust Settings]\r\nAuthority=127.0.0.1+" + i_caSocket.getLocalPort()
                + "\r\nServer=127.0.0.1+" + i_directory.getListenPort() + "\r\n").getBytes(StandardCharsets.US_ASCII));
    }

    public String getIniPath() { return i_iniFile.getAbsolutePath(); }
    public List<Person> getPeople() { return i_people; }
    public X509Certificate getCaCertificate() { return (X509Certificate) i_ca.getCertificate(); }

    public Person findByDn(String strDn) {
        for (Person person : i_people) {
            if (new X500Principal(person.dn()).equals(new X500Principal(strDn.trim()))) {
                return person;
            }
        }
        return null;
    }

    /** Starts the directory with an entry per user (with its published certificate) and the CA's entry. */
    public synchronized void startDirectory() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE_DN);
        // With schema checking off, the directory accepts the entries addEntry builds, which carry
        // only objectClass top and their naming attribute; a directory that enforces the standard
        // LDAP schema would reject them, because every entry there needs a structural object
        // class.
        config.setSchema(null);
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("loopback", InetAddress.getLoopbackAddress(),
                i_iDirectoryPort, null));
        i_directory = new InMemoryDirectoryServer(config);
        i_directory.startListening();
        i_iDirectoryPort = i_directory.getListenPort();
        addEntry(CA_DN);
        i_directory.modify(CA_DN, new Modification(ModificationType.REPLACE, "cACertificate;binary",
                getCaCertificate().getEncoded()));
        for (Person person : i_people) {
            addEntry(person.dn());
            File archive = new File(i_caFolder, "archive/" + person.address() + ".p12");
            if (archive.exists()) {
                publish(person, (X509Certificate) CredentialReader.load(new FileInputStream(archive), STORE_PASSWORD)[1].getCertificate());
            }
        }
        publishCrl();
    }

    public synchronized void stopDirectory() {
        i_directory.shutDown(true);
    }

    public void stop() throws IOException {
        stopDirectory();
        i_caSocket.close();
    }

    private void addEntry(String strDn) throws Exception {
        DN dn = new DN(strDn);
        if (i_directory.getEntry(dn.toString()) != null) {
            return;
        }
        if (!dn.equals(new DN(BASE_DN))) {
            addEntry(dn.getParent().toString());
        }
        Entry entry = new Entry(dn);
        entry.addAttribute("objectClass", "top");
        RDN rdn = dn.getRDN();
        for (int i = 0; i < rdn.getAttributeNames().length; i++) {
            entry.addAttribute(rdn.getAttributeNames()[i], rdn.getAttributeValues()[i]);
        }
        i_directory.add(entry);
    }

    private void publish(Person person, X509Certificate encryptionCert) throws Exception {
        i_directory.modify(person.dn(), new Modification(ModificationType.REPLACE, "userCertificate;binary",
                encryptionCert.getEncoded()));
    }

    /** Revokes every certificate issued to the DN and publishes the new CRL (for tests). */
    public synchronized void revoke(String strDn) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (String strLine : readLines("issued.txt")) {
            if (new X500Principal(strLine.substring(strLine.indexOf(';') + 1)).equals(new X500Principal(strDn))) {
                sb.append(strLine, 0, strLine.indexOf(';')).append("\n");
            }
        }
        Files.write(new File(i_caFolder, "revoked.txt").toPath(), sb.toString().getBytes(StandardCharsets.US_ASCII),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        publishCrl();
    }

    private void publishCrl() throws Exception {
        JcaX509v2CRLBuilder crl = new JcaX509v2CRLBuilder(getCaCertificate(), new Date());
        crl.setNextUpdate(new Date(System.currentTimeMillis() + DAY));
        for (String strSerial : readLines("revoked.txt")) {
            // Each CRL build stamps every listed serial with the current time, so the revocation
            // dates move forward each time the CRL is published; in X.509, a CRL entry's
            // revocation date is the time the certificate was actually revoked.
            crl.addCRLEntry(new BigInteger(strSerial), new Date(), 0);
        }
        byte[] baCrl = new JcaX509CRLConverter().getCRL(crl.build(signer(i_ca.getPrivateKey()))).getEncoded();
        i_directory.modify(CA_DN, new Modification(ModificationType.REPLACE, "certificateRevocationList;binary", baCrl));
    }

    private List<String> readLines(String strName) throws IOException {
        File file = new File(i_caFolder, strName);
        return file.exists() ? Files.readAllLines(file.toPath()) : new ArrayList<>();
    }

    private BigInteger serial() {
        return new BigInteger(62, i_random).add(BigInteger.ONE);
    }

    private KeyPair newKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048, i_random);
        return generator.generateKeyPair();
    }

    private static ContentSigner signer(java.security.PrivateKey key) throws Exception {
        return new JcaContentSignerBuilder("SHA256withRSA").build(key);
    }

    private static X509Certificate sign(X509v3CertificateBuilder builder, java.security.PrivateKey issuerKey) throws Exception {
        return new JcaX509CertificateConverter().getCertificate(builder.build(signer(issuerKey)));
    }

    /** Issues a key pair and a certificate for the subject with the key usage bits, chain [own, CA]. */
    public synchronized KeyStore.PrivateKeyEntry issue(String strSubject, int iKeyUsage) throws Exception {
        KeyPair keys = newKeyPair();
        BigInteger serial = serial();
        X509Certificate cert = sign(new JcaX509v3CertificateBuilder(
                getCaCertificate(), serial, new Date(System.currentTimeMillis() - DAY),
                new Date(System.currentTimeMillis() + 730 * DAY), new X500Principal(strSubject), keys.getPublic())
                .addExtension(Extension.keyUsage, true, new KeyUsage(iKeyUsage)), i_ca.getPrivateKey());
        Files.write(new File(i_caFolder, "issued.txt").toPath(), (serial + ";" + strSubject + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return new KeyStore.PrivateKeyEntry(keys.getPrivate(), new Certificate[] {cert, getCaCertificate()});
    }

    private void serveCa() {
        while (!i_caSocket.isClosed()) {
            try (Socket socket = i_caSocket.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                try {
                    byte[] baAnswer = answer(in.readUTF(), in.readUTF(), in.readUTF(), in.readBoolean());
                    out.writeBoolean(true);
                    out.writeInt(baAnswer.length);
                    out.write(baAnswer);
                } catch (Exception e) {
                    out.writeBoolean(false);
                    out.writeUTF(String.valueOf(e.getMessage()));
                }
                out.flush();
            } catch (IOException e) {
                // the socket closed or the client went away
            }
        }
    }

    /** create or recover; the answer is a PKCS#12 store protected by the authorization code. */
    private synchronized byte[] answer(String strOperation, String strReferenceNumber, String strAuthorizationCode,
            boolean bV1KeyPair) throws Exception {
        Person person = null;
        for (Person candidate : i_people) {
            if (candidate.referenceNumber().equals(strReferenceNumber) && candidate.authorizationCode().equals(strAuthorizationCode)) {
                person = candidate;
            }
        }
        if (person == null) {
            throw new Exception("The reference number and authorization code are not valid.");
        }
        File archive = new File(i_caFolder, "archive/" + person.address() + ".p12");
        KeyStore.PrivateKeyEntry signing;
        KeyStore.PrivateKeyEntry encryption;
        if (strOperation.equals("create")) {
            if (archive.exists()) {
                throw new Exception("The user " + person.dn() + " already has certificates; recover them instead.");
            }
            if (bV1KeyPair) {
                signing = issue(person.dn(), KeyUsage.digitalSignature | KeyUsage.keyEncipherment);
                encryption = signing;
            } else {
                signing = issue(person.dn(), KeyUsage.digitalSignature | KeyUsage.nonRepudiation);
                encryption = issue(person.dn(), KeyUsage.keyEncipherment | KeyUsage.dataEncipherment);
            }
            CredentialWriter.store(new KeyStore.PrivateKeyEntry[] {encryption, encryption}, STORE_PASSWORD, new FileOutputStream(archive));
            publish(person, (X509Certificate) encryption.getCertificate());
        } else if (strOperation.equals("recover")) {
            if (!archive.exists()) {
                throw new Exception("The user " + person.dn() + " has no certificates to recover.");
            }
            encryption = CredentialReader.load(new FileInputStream(archive), STORE_PASSWORD)[1];
            signing = bV1KeyPair ? encryption : issue(person.dn(), KeyUsage.digitalSignature | KeyUsage.nonRepudiation);
        } else {
            throw new Exception("Unknown request: " + strOperation);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        CredentialWriter.store(new KeyStore.PrivateKeyEntry[] {signing, encryption}, strAuthorizationCode.toCharArray(), out);
        return out.toByteArray();
    }
}
