/*
 * Drives SftClient's own log file and the argument checks that throw before any server is
 * involved, each test with a fresh client. The log tests start the log, trace and write, stop it,
 * then read the file back; the check tests only look for an error code inside the
 * SftClientException message.
 */
package quavonia.net.sft;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The log, the receipt folder, and the checks the library makes before it needs any server. */
class LoggingAndChecksTest {
    /**
     * Instance field, so each test method gets its own empty folder.
     */
    @TempDir
    Path i_work;

    @Test
    void logFileTraceLevelsHexDumpAndStop() throws Exception {
        File log = i_work.resolve("sft.log").toFile();
        SftClient client = new SftClient();
        client.sftStartLog(log.getPath(), 1000000, false);
        client.sftSetTraceLevel(1);
        client.sftSetReceiptDirectory(i_work.toString());
        // Level 1 must not log setReceiptDirectory's entry line; the same call at level 3 must, so
        // the level gates entry tracing.
        assertFalse(Files.readString(log.toPath()).contains("> SftClientCore::setReceiptDirectory(): Entry"));
        client.sftSetTraceLevel(3);
        client.sftSetReceiptDirectory(i_work.toString());
        client.sftWriteToLog("plain message");
        // Each byte is expected as a [0xNN] cell with its text alongside, 'A' showing as [0x41].
        client.sftWriteToLog("dump", "ABCDEFGHIJKL".getBytes(), 12);
        // The five-byte row must end in [0x45], 30 spaces, a tab and the text: 30 is the width of
        // five six-character [0xNN] cells.
        client.sftWriteToLog("short dump", "ABCDE".getBytes(), 5);
        String strLog = Files.readString(log.toPath());
        assertTrue(strLog.contains("> SftClientCore::setReceiptDirectory(): Entry"));
        assertTrue(strLog.contains("-- sftSetReceiptDirectory Start"));
        assertTrue(strLog.contains("plain message"));
        assertTrue(strLog.contains("[0x41][0x42][0x43]") && strLog.contains("ABCDEFGHIJ"), strLog);
        assertTrue(strLog.contains("[0x45]" + " ".repeat(30) + "\tABCDE"), strLog);
        StandIns.assertCode("STL0001", assertThrows(SftClientException.class, () -> client.sftSetTraceLevel(256)));
        client.sftStopLog(false);
        // A write after sftStopLog must leave the file's size unchanged.
        long lSize = log.length();
        client.sftWriteToLog("after stop");
        assertEquals(lSize, log.length());
    }

    @Test
    void sizeZeroWritesDatedFilesAndAppendKeepsOldLines() throws Exception {
        File log = i_work.resolve("dated.log").toFile();
        SftClient client = new SftClient();
        // Size 0 writes to one file named dated.log plus a suffix matching NNNN-NN-NN-NNNN, not to
        // dated.log itself.
        client.sftStartLog(log.getPath(), 0, false);
        client.sftWriteToLog("dated line");
        client.sftStopLog(false);
        File[] dated = i_work.toFile().listFiles((dir, name) -> name.matches("dated\\.log\\.\\d{4}-\\d{2}-\\d{2}-\\d{4}"));
        assertEquals(1, dated.length);
        File appended = i_work.resolve("append.log").toFile();
        // The old line shows that true as the third argument keeps existing content ahead of new
        // lines.
        Files.writeString(appended.toPath(), "old line\n");
        client.sftStartLog(appended.getPath(), 1000000, true);
        client.sftWriteToLog("new line");
        client.sftStopLog(true);
        String strLog = Files.readString(appended.toPath());
        assertTrue(strLog.startsWith("old line") && strLog.contains("new line"));
    }

    @Test
    void receiptDirectoryChecks() {
        SftClient client = new SftClient();
        // No logon is needed: null gives SRD0002, a missing folder SRD0003.
        StandIns.assertCode("SRD0002", assertThrows(SftClientException.class, () -> client.sftSetReceiptDirectory(null)));
        StandIns.assertCode("SRD0003", assertThrows(SftClientException.class,
                () -> client.sftSetReceiptDirectory(i_work.resolve("missing").toString())));
    }

    @Test
    void checksBeforeAnyServer() throws Exception {
        File ini = i_work.resolve("entrust.ini").toFile();
        Files.writeString(ini.toPath(), "[Entrust Settings]\n");
        SftClient client = new SftClient();
        StandIns.assertCode("CHC0001", assertThrows(SftClientException.class, client::sftGetAddressList));
        // A null host gives VLP0001; sign-on type X gives VLP0004, a missing ini VLP0005, and type
        // E passes those checks but fails LIN0002.
        StandIns.assertCode("VLP0001", assertThrows(SftClientException.class, () -> client.sftLogon(null, "400", "a.epf", ini.getPath(),
                false, false, "S", true, false, null, "", "", "cn=x", "last", false, null)));
        StandIns.assertCode("VLP0004", assertThrows(SftClientException.class, () -> client.sftLogIntoEntrust("a.epf", ini.getPath(),
                false, false, "X", true, false, null, "", "", "last", false, null)));
        StandIns.assertCode("VLP0005", assertThrows(SftClientException.class, () -> client.sftLogIntoEntrust("a.epf",
                i_work.resolve("none.ini").toString(), false, false, "S", true, false, null, "", "", "last", false, null)));
        StandIns.assertCode("LIN0002", assertThrows(SftClientException.class, () -> client.sftLogIntoEntrust("a.epf", ini.getPath(),
                false, false, "E", true, false, null, "", "", "last", false, null)));
    }
}
