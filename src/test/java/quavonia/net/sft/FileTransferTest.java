/*
 * Moves files between two logged-on clients and checks both the transferred bytes and the receipt
 * files each step writes. file() makes repeatable random data, and entry() takes a server file
 * name out of a file list. swap() derives, from one server file name, the names of the files
 * returned to the other party. In the first test the chain runs F, S, A, C, each picked up when
 * the other side lists its files, so the order of the list calls matters.
 */
package quavonia.net.sft;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import javax.swing.JProgressBar;

import org.junit.jupiter.api.Test;

/** Send, list, receive, verify status, delete, with the receipts they write. */
class FileTransferTest extends StandIns {

    /**
     * The generator is seeded with the size, so equal sizes give equal bytes. An existing file of
     * that name is overwritten.
     */
    static File file(String strName, int iSize) throws Exception {
        byte[] baData = new byte[iSize];
        new Random(iSize).nextBytes(baData);
        File file = s_work.resolve(strName).toFile();
        Files.write(file.toPath(), baData);
        return file;
    }

    /**
     * Returns the first line holding the quoted file name, cut at its first space, or at a lone
     * '\r' if the line has one. Returns null when no line matches.
     */
    static String entry(String strList, String strFileName) {
        for (String strLine : strList.split("\r\n")) {
            if (strLine.contains("'" + strFileName + "'")) {
                return strLine.substring(0, strLine.indexOf(strLine.contains("\r") ? '\r' : ' '));
            }
        }
        return null;
    }

    static String read(File folder, String strName) throws Exception {
        return Files.readString(new File(folder, strName).toPath());
    }

    /**
     * Swaps the two 13-digit fields and sets the type letter, assuming this fixed layout. It keeps
     * chars 0-1, then the last 13, then "." and cType, then chars 17 to length-13, then chars
     * 2-14. For example, "3.0000000000001.F.'a'.0000000042.001.0000000000002" with 'S' becomes
     * "3.0000000000002.S.'a'.0000000042.001.0000000000001".
     */
    static String swap(String strName, char cType) {
        int iLength = strName.length();
        return strName.substring(0, 2) + strName.substring(iLength - 13) + "." + cType + strName.substring(17, iLength - 13)
                + strName.substring(2, 15);
    }

    @Test
    void sendListReceiveAndTheReceiptChain() throws Exception {
        File aliceReceipts = s_work.resolve("alice-receipts").toFile();
        File bobReceipts = s_work.resolve("bob-receipts").toFile();
        File data = file("report.dat", 400000);
        SftClient alice = logon(s_alice, "alice-pw", aliceReceipts);
        JProgressBar sendBar = new JProgressBar();
        // The send returns a 10-character receipt number and fills the bar to 100. Its receipt
        // holds the notes joined by ';' with a trailing one.
        String strNumber = alice.sftSendFile(StandIns.BOB, data.getPath(), 3, true, sendBar, new String[] {"order 42", "batch 7"});
        assertEquals(10, strNumber.length());
        assertEquals(100, sendBar.getValue());
        // list()[0] relies on the send receipt being the only file in this folder at this point.
        String strSendReceipt = read(aliceReceipts, aliceReceipts.list()[0]);
        assertTrue(strSendReceipt.contains("ReceiptNumber = " + strNumber) && strSendReceipt.contains("order 42;batch 7;"), strSendReceipt);
        // Sending also leaves a copy in the archive folder under s_work.
        assertTrue(new File(s_work.toFile(), "archive").list().length > 0, "archive copy");

        SftClient bob = logon(s_bob, "bob-pw", bobReceipts);
        String strName = entry(bob.sftGetFileList(false, false), "report.dat");
        // Bob's entry has type F and carries the receipt number Alice got.
        assertEquals("3.0000000000001.F.'report.dat'." + strNumber + ".001.0000000000002", strName);
        File inbox = s_work.resolve("inbox").toFile();
        inbox.mkdirs();
        JProgressBar receiveBar = new JProgressBar();
        bob.sftReceiveFile(strName, "report.dat", inbox.getPath(), receiveBar);
        assertArrayEquals(Files.readAllBytes(data.toPath()), Files.readAllBytes(new File(inbox, "report.dat").toPath()));
        assertEquals(100, receiveBar.getValue());
        // Receiving writes a receipt named like the entry with .R. in place of .F., plus a
        // signature file whose name swap builds with 'S'.
        assertTrue(read(bobReceipts, strName.replace(".F.", ".R.")).contains("Received"));
        String strSignatureName = swap(strName, 'S');
        assertTrue(read(bobReceipts, strSignatureName).startsWith("SignatureFileName = " + strSignatureName));

        // Alice's list picks up the signature and answers with an acknowledgement, named by
        // swapping again with 'A'.
        String strRaw = alice.sftGetFileList(true, true);
        assertTrue(strRaw.contains(strSignatureName), strRaw);
        assertTrue(read(aliceReceipts, strSignatureName).startsWith("SignatureFileName = "));
        String strAckName = swap(strSignatureName, 'A');
        assertTrue(read(aliceReceipts, strAckName).startsWith("AcknowledgementFileName = " + strAckName));

        // Bob's next list collects the acknowledgement and writes the confirmation 'C'. Alice's
        // list then stores it, after which her list comes back empty.
        bob.sftGetFileList(true, false);
        assertTrue(read(bobReceipts, strAckName).startsWith("AcknowledgementFileName = "));
        String strConfirmName = swap(strAckName, 'C');
        assertTrue(read(bobReceipts, strConfirmName).startsWith("ConfirmationFileName = " + strConfirmName));
        alice.sftGetFileList(true, false);
        assertTrue(read(aliceReceipts, strConfirmName).startsWith("ConfirmationFileName = "));
        assertEquals("", alice.sftGetFileList(false, true));
        alice.sftLogoff();
        bob.sftLogoff();
    }

    @Test
    void verifyStatusAndDeleteAnswerTheSender() throws Exception {
        File aliceReceipts = s_work.resolve("alice-verify").toFile();
        File bobReceipts = s_work.resolve("bob-verify").toFile();
        SftClient alice = logon(s_alice, "alice-pw", aliceReceipts);
        for (String strFile : new String[] {"good.txt", "bad.txt", "unwanted.txt"}) {
            alice.sftSendFile(StandIns.BOB, file(strFile, 1000).getPath(), 5, false, null, new String[0]);
        }
        SftClient bob = logon(s_bob, "bob-pw", bobReceipts);
        String strList = bob.sftGetFileList(false, false);
        String strGood = entry(strList, "good.txt");
        String strBad = entry(strList, "bad.txt");
        String strUnwanted = entry(strList, "unwanted.txt");
        // V-OK answers have type 'V' and V-FAILED answers a lowercase 'v'.
        bob.sftSetVerifyStatus(strGood, "V-OK", "checked");
        bob.sftSetVerifyStatus(strBad, "V-FAILED", "broken");
        assertTrue(read(bobReceipts, swap(strGood, 'V')).contains("VerifyStatus = V-OK"));
        assertTrue(read(bobReceipts, swap(strBad, 'v')).contains("VerifyStatus = V-FAILED"));
        // A bare file name instead of a list entry gives SVS0005; an unknown status such as "OK"
        // gives SVS0006.
        assertCode("SVS0005", assertThrows(SftClientException.class, () -> bob.sftSetVerifyStatus("report.dat", "V-OK", "")));
        assertCode("SVS0006", assertThrows(SftClientException.class, () -> bob.sftSetVerifyStatus(strUnwanted, "OK", "")));

        // Deleting removes the entry from Bob's list, writes an R receipt and sends Alice a 'v'
        // answer marked V-FAILED. Deleting it again gives DSF0004.
        bob.sftDeleteServerFile(strUnwanted);
        assertNull(entry(bob.sftGetFileList(false, false), "unwanted.txt"));
        assertTrue(read(bobReceipts, strUnwanted.replace(".F.", ".R.")).startsWith("ReceiptFileName = "));
        assertTrue(read(bobReceipts, swap(strUnwanted, 'v')).contains("V-FAILED"));
        assertCode("DSF0004", assertThrows(SftClientException.class, () -> bob.sftDeleteServerFile(strUnwanted)));

        // Alice's list brings in all three answers and stores each under its own name in her
        // receipt folder.
        String strRaw = alice.sftGetFileList(true, true);
        for (String strAnswer : new String[] {swap(strGood, 'V'), swap(strBad, 'v'), swap(strUnwanted, 'v')}) {
            assertTrue(strRaw.contains(strAnswer), strRaw);
            assertTrue(new File(aliceReceipts, strAnswer).exists(), strAnswer);
        }
        alice.sftLogoff();
        bob.sftLogoff();
    }

    @Test
    void sendAndReceiveChecks() throws Exception {
        // Logged on with no receipt folder; each call below must fail with the code given.
        SftClient alice = logon(s_alice, "alice-pw", null);
        String strPath = file("note.txt", 10).getPath();
        assertCode("SDF0005", assertThrows(SftClientException.class, () -> alice.sftSendFile(null, strPath, 1, false, null, new String[0])));
        assertCode("SDF0006", assertThrows(SftClientException.class, () -> alice.sftSendFile(StandIns.BOB, null, 1, false, null, new String[0])));
        // A path naming no file (with "#" appended) gives SDF0007. A 20001-character note gives
        // SDF0010, and an unknown recipient DN gives SDF0004.
        assertCode("SDF0007", assertThrows(SftClientException.class,
                () -> alice.sftSendFile(StandIns.BOB, strPath + "#", 1, false, null, new String[0])));
        assertCode("SDF0010", assertThrows(SftClientException.class,
                () -> alice.sftSendFile(StandIns.BOB, strPath, 1, false, null, new String[] {"x".repeat(20001)})));
        assertCode("SDF0004", assertThrows(SftClientException.class,
                () -> alice.sftSendFile("cn=Nobody,ou=People,o=example,c=ca", strPath, 1, false, null, new String[0])));
        assertCode("RCF0005", assertThrows(SftClientException.class, () -> alice.sftReceiveFile(null, "a", "/tmp", null)));
        assertCode("RCF0006", assertThrows(SftClientException.class, () -> alice.sftReceiveFile("n", null, "/tmp", null)));
        assertCode("RCF0007", assertThrows(SftClientException.class, () -> alice.sftReceiveFile("n", "a", null, null)));
        // A receive folder that does not exist gives RCF0010. A well-formed name that is not on
        // the server gives RCF0004.
        assertCode("RCF0010", assertThrows(SftClientException.class,
                () -> alice.sftReceiveFile("n", "a", s_work.resolve("missing").toString(), null)));
        assertCode("RCF0004", assertThrows(SftClientException.class,
                () -> alice.sftReceiveFile("3.0000000000002.F.'none.txt'.0000000099.001.0000000000001", "a", s_work.toString(), null)));
        alice.sftLogoff();
    }

    @Test
    void highThroughputModeMovesLargeFilesIntact() throws Exception {
        // Set before the client logs on and cleared in finally, so later tests run without it.
        System.setProperty("highthroughput", "true");
        try {
            File data = file("large.bin", 700000);
            SftClient alice = new SftClient();
            File log = s_work.resolve("ht.log").toFile();
            alice.sftStartLog(log.getPath(), 10000000, false);
            alice.sftSetTraceLevel(2);
            // This logon overload takes the client already created, so the log started above
            // records the logon. The log must contain both messages exactly as spelled.
            logon(alice, s_alice, "alice-pw", StandInSftServer.SERVER_DN);
            alice.sftSendFile(StandIns.BOB, data.getPath(), 1, false, null, new String[0]);
            alice.sftLogoff();
            String strLog = Files.readString(log.toPath());
            assertTrue(strLog.contains("enableHighThroughput successful") && strLog.contains("enableHighSecurity succesful"), strLog);
            SftClient bob = logon(s_bob, "bob-pw", null);
            String strName = entry(bob.sftGetFileList(false, false), "large.bin");
            File inbox = s_work.resolve("ht-inbox").toFile();
            inbox.mkdirs();
            bob.sftReceiveFile(strName, "large.bin", inbox.getPath(), null);
            // The 700000-byte file must come back byte for byte.
            assertTrue(Arrays.equals(Files.readAllBytes(data.toPath()), Files.readAllBytes(new File(inbox, "large.bin").toPath())));
            bob.sftSetVerifyStatus(strName, "V-OK", "");
            bob.sftLogoff();
        } finally {
            System.clearProperty("highthroughput");
        }
    }
}
