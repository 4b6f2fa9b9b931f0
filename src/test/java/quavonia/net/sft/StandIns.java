/*
 * Shared setup: for each test class it builds a StandInPki and StandInSftServer in a class-wide
 * temporary folder, creates two .epf profiles through sftCreateEPF, and stops both servers after
 * the class. The logon helpers fill SftClient's long sftLogon and sftLogIntoEntrust argument lists
 * with the loopback host, the server's port, the PKI's entrust.ini and fixed choices.
 */
package quavonia.net.sft;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.entrust.toolkit.util.SecureStringBuffer;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

/** Test base: the stand-in PKI and SFT server in a temporary folder, with profiles for Alice and Bob. */
abstract class StandIns {
    static final String ALICE = "cn=Alice Smith,ou=People,o=example,c=ca";
    static final String BOB = "cn=Bob Jones,ou=People,o=example,c=ca";

    /**
     * Static, so JUnit makes one folder per test class and all its tests share the PKI, server and
     * profiles.
     */
    @TempDir
    static Path s_work;
    static StandInPki s_pki;
    static StandInSftServer s_server;
    static String s_alice;
    static String s_bob;

    @BeforeAll
    static void startStandIns() throws Exception {
        s_pki = new StandInPki(s_work.toFile());
        s_server = new StandInSftServer(s_pki, s_work.toFile());
        s_alice = s_work.resolve("alice.epf").toString();
        s_bob = s_work.resolve("bob.epf").toString();
        // Reference number and authorization code must match one line of the users file, or the
        // PKI's CA refuses the request and setup fails.
        new SftClient().sftCreateEPF(s_pki.getIniPath(), new StringBuffer("10000001"), new StringBuffer("ALICE-AUTH-0001"),
                new StringBuffer("alice-pw"), s_alice, false);
        new SftClient().sftCreateEPF(s_pki.getIniPath(), new StringBuffer("10000002"), new StringBuffer("BOB-AUTH-0002"),
                new StringBuffer("bob-pw"), s_bob, false);
    }

    @AfterAll
    static void stopStandIns() throws Exception {
        s_server.stop();
        s_pki.stop();
    }

    static SecureStringBuffer password(String strPassword) {
        return new SecureStringBuffer(new StringBuffer(strPassword));
    }

    /**
     * Passes when the code occurs anywhere in the message, which is shown on failure.
     */
    static void assertCode(String strCode, Exception e) {
        assertTrue(e.getMessage().contains(strCode), e.getMessage());
    }

    static SecureStringBuffer logon(SftClient client, String strProfile, String strPassword, String strServerDn) throws Exception {
        return client.sftLogon("127.0.0.1", Integer.toString(s_server.getPort()), strProfile, s_pki.getIniPath(), false, true, "S",
                true, false, null, "", "", strServerDn, "last", false, password(strPassword));
    }

    /**
     * Logs on to SERVER_DN and, given a receipts folder, creates it and sets it as receipt
     * directory; callers log off themselves.
     */
    static SftClient logon(String strProfile, String strPassword, File receipts) throws Exception {
        SftClient client = new SftClient();
        logon(client, strProfile, strPassword, StandInSftServer.SERVER_DN);
        if (receipts != null) {
            receipts.mkdirs();
            client.sftSetReceiptDirectory(receipts.getPath());
        }
        return client;
    }

    /** Logs into the profile without a server. */
    static SecureStringBuffer logIn(SftClient client, String strProfile, String strSignon, String strPassword, boolean bAllowOffline,
            String strTokenLib, String strCsp, boolean bFips) throws Exception {
        // A null password goes through as null, as the unattended token login uses.
        return client.sftLogIntoEntrust(strProfile, s_pki.getIniPath(), bAllowOffline, true, strSignon, true, false, null,
                "", strTokenLib, strCsp, bFips, strPassword == null ? null : password(strPassword));
    }
}
