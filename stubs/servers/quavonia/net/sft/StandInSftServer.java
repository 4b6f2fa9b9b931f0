/*
 * Stand-in for the SFT server (no SFT server can be had here): a TLS server on this machine's
 * loopback address that requires a client certificate of the stand-in CA, finds the caller's
 * address in users.txt by the certificate's DN, keeps each address's mailbox in the work folder and
 * answers the client's commands through the server half of TransmissionUnit.
 * Entry names: P.FROM.T.'NAME'.NNNNNNNNNN.001.TO, listed in TO's mailbox; T is F (a file waiting),
 * S (receiver's signature), A (sender's acknowledgement), C (receiver's confirmation), V / v
 * (verified OK / failed).
 */
package quavonia.net.sft;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.bouncycastle.asn1.x509.KeyUsage;

public class StandInSftServer {
    public static final String SERVER_DN = "cn=SFT Server,ou=Servers,o=example,c=ca";
    private static final String[] SUITES = {"TLS_RSA_WITH_AES_256_CBC_SHA", "TLS_DHE_RSA_WITH_AES_256_CBC_SHA", "SSL_RSA_WITH_NULL_SHA"};

    private final StandInPki i_pki;
    private final File i_work;
    private final SSLServerSocket i_serverSocket;

    public StandInSftServer(StandInPki pki, File workFolder) throws Exception {
        i_pki = pki;
        i_work = workFolder;
        new File(i_work, "mailboxes").mkdirs();
        new File(i_work, "archive").mkdirs();
        new File(i_work, "parms").mkdirs();
        KeyStore.PrivateKeyEntry credentials = pki.issue(SERVER_DN, KeyUsage.digitalSignature | KeyUsage.keyEncipherment);
        char[] keyPassword = "stand-in".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        keyStore.load(null, null);
        keyStore.setKeyEntry("server", credentials.getPrivateKey(), keyPassword, credentials.getCertificateChain());
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManagers.init(keyStore, keyPassword);
        TrustManager trustManager = new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String strAuthType) throws CertificateException {
                try {
                    chain[0].verify(i_pki.getCaCertificate().getPublicKey());
                    chain[0].checkValidity();
                } catch (Exception e) {
                    throw new CertificateException("The client's certificate is not one of the CA's: " + e, e);
                }
            }

            public void checkServerTrusted(X509Certificate[] chain, String strAuthType) throws CertificateException {
                throw new CertificateException("This is a server.");
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[] {i_pki.getCaCertificate()};
            }
        };
        SSLContext context = SSLContext.getInstance("TLSv1.2", "SunJSSE");
        context.init(keyManagers.getKeyManagers(), new TrustManager[] {trustManager}, null);
        i_serverSocket = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0, 50, InetAddress.getLoopbackAddress());
        i_serverSocket.setNeedClientAuth(true);
        i_serverSocket.setEnabledProtocols(new String[] {"TLSv1.2"});
        i_serverSocket.setEnabledCipherSuites(SUITES);
        Thread acceptor = new Thread(this::accept, "stand-in SFT server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() { return i_serverSocket.getLocalPort(); }
    public File getLogFile() { return new File(i_work, "server.log"); }

    public void stop() throws IOException {
        i_serverSocket.close();
    }

    private void accept() {
        while (!i_serverSocket.isClosed()) {
            try {
                SSLSocket socket = (SSLSocket) i_serverSocket.accept();
                Thread session = new Thread(() -> serve(socket), "stand-in SFT session");
                session.setDaemon(true);
                session.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(SSLSocket socket) {
        try (socket) {
            socket.startHandshake();
            StandInPki.Person caller = i_pki.findByDn(
                    ((X509Certificate) socket.getSession().getPeerCertificates()[0]).getSubjectX500Principal().getName());
            if (caller == null) {
                return;
            }
            TransmissionUnit tu = new TransmissionUnit(socket.getInputStream(), socket.getOutputStream());
            while (true) {
                TUResponse command = tu.receiveCommand();
                if (command.isTransmissionError() || command.isSessionTerminated()) {
                    return;
                }
                String strCommand = command.getReturnData();
                if (strCommand.endsWith("\0")) {
                    strCommand = strCommand.substring(0, strCommand.length() - 1);
                }
                synchronized (this) {
                    answer(tu, caller, strCommand);
                }
            }
        } catch (Exception e) {
            // the client went away
        }
    }

    private static void respond(TransmissionUnit tu, int iCode, String strMessage, String strData) {
        tu.sendCommandResponse(String.format("%04d", iCode), strMessage, strData);
    }

    private static String length4(String strText) {
        return String.format("%04d", strText.length()) + "\0" + strText;
    }

    private void answer(TransmissionUnit tu, StandInPki.Person caller, String strCommand) throws Exception {
        String strVerb = strCommand.length() >= 3 ? strCommand.substring(0, 3) : strCommand;
        String strArgument = strCommand.length() > 4 ? strCommand.substring(4) : "";
        String strName = strArgument.trim();
        switch (strVerb) {
            case "SAL": {
                StringBuilder sb = new StringBuilder();
                for (StandInPki.Person person : i_pki.getPeople()) {
                    if (person != caller) {
                        sb.append(person.dn()).append("\r\n");
                    }
                }
                respond(tu, 0, null, SftUtil.convertNumberToString(sb.length()));
                tu.sendDataBuffer(new StringBuffer(sb));
                return;
            }
            case "VRA":
                respond(tu, findPerson(strName) != null ? 0 : SftReturnCodes.SFT_SERVER_INVALID_USER, null, "");
                return;
            case "RCP":
                Files.writeString(new File(i_work, "parms/" + caller.address()).toPath(), strArgument);
                respond(tu, 0, null, SftUtil.convertNumberToString(strArgument.length()));
                return;
            case "SCP": {
                File parms = new File(i_work, "parms/" + caller.address());
                respond(tu, 0, null, parms.exists() ? Files.readString(parms.toPath()) : "");
                return;
            }
            case "WTL":
                Files.writeString(getLogFile().toPath(), now() + ";" + caller.dn() + ";" + strArgument + "\n",
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                respond(tu, 0, null, "");
                return;
            case "RCF":
                receiveFile(tu, caller, strCommand.split("\0", -1));
                return;
            case "SFX": {
                StringBuilder sb = new StringBuilder();
                File[] entries = mailbox(caller.address()).listFiles((dir, n) -> n.endsWith(".entry"));
                Arrays.sort(entries);
                for (File entry : entries) {
                    Properties p = load(entry);
                    sb.append(entry.getName(), 0, entry.getName().length() - 6).append('\r')
                            .append(SftUtil.convertNumberToString(Long.parseLong(p.getProperty("size")))).append(' ')
                            .append(p.getProperty("date")).append("\r\n");
                }
                sb.append('\0');
                respond(tu, 0, null, SftUtil.convertNumberToString(sb.length()));
                tu.sendDataBuffer(new StringBuffer(sb));
                return;
            }
            default:
                break;
        }
        if (!Arrays.asList("SDF", "AKS", "CFA", "SCF", "SVS", "SVF", "DSF").contains(strVerb)) {
            respond(tu, SftReturnCodes.SFT_SERVER_MUCFAILED, "Unknown command: " + strVerb, "");
            return;
        }
        String[] saParts = strArgument.split("\0", -1);
        strName = saParts[0].trim();
        String strTypes = switch (strVerb) {
            case "AKS" -> "S";
            case "CFA" -> "A";
            case "SCF" -> "C";
            case "SVF" -> "Vv";
            default -> "F";
        };
        File entryFile = new File(mailbox(caller.address()), strName + ".entry");
        if (strName.length() < 52 || strTypes.indexOf(strName.charAt(16)) < 0 || strName.contains("/") || !entryFile.exists()) {
            respond(tu, SftReturnCodes.SFT_SERVER_FILENOTFOUND, "No such entry: " + strName, "");
            return;
        }
        Properties entry = load(entryFile);
        String strText = entry.getProperty("text");
        switch (strVerb) {
            case "SDF": {
                File data = new File(mailbox(caller.address()), strName + ".data");
                respond(tu, 0, null, SftUtil.convertNumberToString(data.length()) + "\0" + strText);
                tu.sendDataFile(data, null);
                String strSignatureName = swap(strName, 'S');
                String strSignature = "SignatureFileName = " + strSignatureName + "\r\nReceiptFrom = " + caller.dn()
                        + "\r\n" + details(entry, "Signed by the receiver");
                tu.sendDataBuffer(new StringBuffer(strSignature));
                addEntry(strSignatureName, entry, strSignature);
                return;
            }
            case "AKS", "CFA": {
                // AKS answers the receiver's signature with the sender's acknowledgement, CFA that with the confirmation
                boolean bAcknowledge = strVerb.equals("AKS");
                String strAnswerName = swap(strName, bAcknowledge ? 'A' : 'C');
                String strAnswer = (bAcknowledge ? "AcknowledgementFileName = " : "ConfirmationFileName = ") + strAnswerName
                        + "\r\n" + details(entry, bAcknowledge ? "Acknowledged by the sender" : "Confirmed by the receiver");
                respond(tu, 0, null, length4(strText) + "\0" + strAnswer);
                addEntry(strAnswerName, entry, strAnswer);
                break;
            }
            case "SVS": {
                if (saParts.length < 2 || !(saParts[1].equals("V-OK") || saParts[1].equals("V-FAILED"))) {
                    respond(tu, SftReturnCodes.SFT_SERVER_SETVERIFYSTATUSFAILED, "Invalid verify status", "");
                    return;
                }
                String strVerifyName = swap(strName, saParts[1].equals("V-OK") ? 'V' : 'v');
                String strVerify = "VerifyFileName = " + strVerifyName + "\r\nVerifyStatus = " + saParts[1]
                        + "\r\nVerifyMessage = " + (saParts.length > 2 ? saParts[2] : "") + "\r\n" + details(entry, saParts[1]);
                respond(tu, 0, null, strVerify);
                addEntry(strVerifyName, entry, strVerify);
                new File(mailbox(caller.address()), strName + ".data").delete();
                break;
            }
            case "DSF": {
                String strVerifyName = swap(strName, 'v');
                String strVerify = "VerifyFileName = " + strVerifyName + "\r\nVerifyStatus = V-FAILED\r\nVerifyMessage = Deleted by the receiver\r\n"
                        + details(entry, "Deleted");
                respond(tu, 0, null, length4(strText) + "\0" + strVerify);
                addEntry(strVerifyName, entry, strVerify);
                new File(mailbox(caller.address()), strName + ".data").delete();
                break;
            }
            default:
                respond(tu, 0, null, length4(strText));
                break;
        }
        entryFile.delete();
    }

    private void receiveFile(TransmissionUnit tu, StandInPki.Person sender, String[] saFields) throws Exception {
        StandInPki.Person receiver = saFields.length >= 6 ? findPerson(saFields[5]) : null;
        if (receiver == null) {
            respond(tu, SftReturnCodes.SFT_SERVER_INVALID_USER, "Unknown receiver", "");
            return;
        }
        long lSize = Long.parseLong(saFields[4]);
        if (lSize > SftClient.L_MAX_FILE_SIZE) {
            respond(tu, SftReturnCodes.SFT_SERVER_FILESIZE, "The file is too large", "");
            return;
        }
        File counter = new File(i_work, "receipt-number");
        long lNumber = counter.exists() ? Long.parseLong(Files.readString(counter.toPath()).trim()) + 1 : 1;
        Files.writeString(counter.toPath(), Long.toString(lNumber));
        String strNumber = SftUtil.convertNumberToString(lNumber);
        String strName = saFields[1] + "." + sender.address() + ".F.'" + saFields[3] + "'." + strNumber + ".001." + receiver.address();
        respond(tu, 0, null, strNumber);
        File data = new File(mailbox(receiver.address()), strName + ".data");
        FileOutputStream archive = saFields[2].equals("Y") ? new FileOutputStream(new File(i_work, "archive/" + strName)) : null;
        TUResponse received;
        try (FileOutputStream out = new FileOutputStream(data)) {
            received = tu.receiveDataFile(out, archive, lSize, null);
        } finally {
            if (archive != null) {
                archive.close();
            }
        }
        if (received.isTransmissionError()) {
            data.delete();
            throw new IOException(received.getTransmissionErrorMessage());
        }
        Properties entry = new Properties();
        entry.setProperty("number", strNumber);
        entry.setProperty("from", sender.dn());
        entry.setProperty("to", receiver.dn());
        entry.setProperty("file", saFields[3]);
        entry.setProperty("size", Long.toString(data.length()));
        entry.setProperty("priority", saFields[1]);
        entry.setProperty("info", saFields.length > 6 ? saFields[6] : "");
        String strReceiptName = strName.substring(0, 16) + "R" + strName.substring(17);
        tu.sendDataBuffer(new StringBuffer("ReceiptFileName = " + strReceiptName + "\r\n" + details(entry, "Sent")));
        addEntry(strName, entry, "ReceiptFileName = " + strReceiptName + "\r\n" + details(entry, "Received"));
    }

    private StandInPki.Person findPerson(String strDn) {
        try {
            return i_pki.findByDn(strDn);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String details(Properties entry, String strStatus) {
        return "ReceiptNumber = " + entry.getProperty("number") + "\r\nFromDN = " + entry.getProperty("from")
                + "\r\nToDN = " + entry.getProperty("to") + "\r\nFileName = " + entry.getProperty("file")
                + "\r\nFileSize = " + entry.getProperty("size") + "\r\nPriority = " + entry.getProperty("priority")
                + "\r\nDate = " + now() + "\r\nStatus = " + strStatus
                + "\r\nAdditionalReceiptInfo = " + entry.getProperty("info") + "\r\n";
    }

    /** The name of the answering entry: addresses swapped, type replaced. */
    private static String swap(String strName, char cType) {
        int iLength = strName.length();
        return strName.substring(0, 2) + strName.substring(iLength - 13) + "." + cType
                + strName.substring(17, iLength - 13) + strName.substring(2, 15);
    }

    private File mailbox(String strAddress) {
        File folder = new File(i_work, "mailboxes/" + strAddress);
        folder.mkdirs();
        return folder;
    }

    /** Lists the entry in the mailbox of its TO address. */
    private void addEntry(String strName, Properties transfer, String strText) throws IOException {
        Properties entry = new Properties();
        entry.putAll(transfer);
        entry.setProperty("text", strText);
        entry.setProperty("date", now());
        try (FileOutputStream out = new FileOutputStream(new File(mailbox(strName.substring(strName.length() - 13)), strName + ".entry"))) {
            entry.store(out, null);
        }
    }

    private static Properties load(File entryFile) throws IOException {
        Properties entry = new Properties();
        try (FileInputStream in = new FileInputStream(entryFile)) {
            entry.load(in);
        }
        return entry;
    }
}
