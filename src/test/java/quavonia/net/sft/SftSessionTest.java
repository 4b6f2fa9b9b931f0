/*
 * Runs SftClient against StandInSftServer on a loopback port through logon, logoff and the session
 * commands. Each logon should start one daemon thread named TLS_KEY_RENEWER and logoff should end
 * it, found by comparing thread snapshots. Client parms outlive a session; one test drives
 * TransmissionUnit on byte streams alone.
 */
package quavonia.net.sft;

import static org.junit.jupiter.api.Assertions.*;

import com.entrust.toolkit.User;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** Logon over TLS, logoff, and the server's simple commands. */
class SftSessionTest extends StandIns {

    @Test
    void logonConnectsAndChecksTheServer() throws Exception {
        SftClient client = new SftClient();
        // Snapshot before logon, so the set difference isolates the one renewer this logon starts,
        // not those of other sessions.
        Set<Thread> renewers = renewers();
        // The returned buffer is expected to hold the password passed in.
        assertEquals("alice-pw", logon(client, s_alice, "alice-pw", StandInSftServer.SERVER_DN)
                .getStringBuffer().toString());
        assertEquals("CN=SFT Server,OU=Servers,O=example,C=ca", client.sftGetServerEntrustName());
        Set<Thread> started = renewers();
        started.removeAll(renewers);
        assertEquals(1, started.size());
        Thread renewer = started.iterator().next();
        assertTrue(renewer.isDaemon());
        client.sftLogoff();
        // Waits at most 10 s, so a renewer that never stops fails the next assertion instead of
        // hanging.
        renewer.join(10000);
        assertFalse(renewer.isAlive());
        assertNull(client.sftGetServerEntrustName());
        assertCode("CHC0001", assertThrows(SftClientException.class, client::sftGetAddressList));
        // A client already logged on refuses a second logon with LGN0002 yet keeps its first
        // session, as sftVerifyAddress then shows.
        SftClient twice = logon(s_alice, "alice-pw", null);
        assertCode("LGN0002", assertThrows(SftClientException.class,
                () -> logon(twice, s_alice, "alice-pw", StandInSftServer.SERVER_DN)));
        assertTrue(twice.sftVerifyAddress(StandIns.BOB));
        twice.sftLogoff();
        assertCode("CON0002", assertThrows(SftClientException.class,
                () -> logon(new SftClient(), s_alice, "alice-pw", "cn=Other Server,ou=Servers,o=example,c=ca")));
    }

    static Set<Thread> renewers() {
        Set<Thread> threads = new HashSet<>(Thread.getAllStackTraces().keySet());
        threads.removeIf(thread -> !thread.getName().equals("TLS_KEY_RENEWER"));
        return threads;
    }

    @Test
    void aUnitCutShortByThePartnerIsAnError() {
        byte[] baUnit = new byte[30];
        // Only 15 bytes of header text go into a 30-byte zeroed array; receiveCommandResponse must
        // return a result flagged as a transmission error rather than throw.
        System.arraycopy("0c\0d000000000000".getBytes(), 0, baUnit, 0, 15);
        TransmissionUnit tu = new TransmissionUnit(new ByteArrayInputStream(baUnit), new ByteArrayOutputStream());
        assertTrue(tu.receiveCommandResponse().isTransmissionError());
    }

    @Test
    void revokedCertificateIsRefused() throws Exception {
        Path carol = s_work.resolve("carol.epf");
        new SftClient().sftCreateEPF(s_pki.getIniPath(), new StringBuffer("10000003"), new StringBuffer("CAROL-AUTH-0003"),
                new StringBuffer("carol-pw"), carol.toString(), false);
        // revoke() puts every serial issued to the DN on a new CRL in the directory; the later
        // logon must fail with a message containing revoked.
        s_pki.revoke("cn=Carol White,ou=People,o=example,c=ca");
        SftClientException e = assertThrows(SftClientException.class,
                () -> logon(new SftClient(), carol.toString(), "carol-pw", StandInSftServer.SERVER_DN));
        assertTrue(e.getMessage().contains("revoked"), e.getMessage());
    }

    @Test
    void suppliedUserLogsOnAndStaysLoggedIn() throws Exception {
        SftClient owner = new SftClient();
        owner.sftLogIntoEntrust(s_bob, s_pki.getIniPath(), false, true, "S", true, false, null, "", "",
                "last", false, password("bob-pw"));
        User user = owner.sftGetEntrustUser();
        SftClient client = new SftClient();
        // Bob's client owns the Entrust login and lends its User to this client; this overload
        // takes host, port, server DN, CSP, FIPS flag and a User instead of profile and password.
        client.sftLogon("127.0.0.1", Integer.toString(s_server.getPort()), StandInSftServer.SERVER_DN, "last", false, user);
        assertTrue(client.sftVerifyAddress(StandIns.ALICE));
        client.sftLogoff();
        // Logging off the borrowing client must leave the supplied User logged in.
        assertTrue(user.isLoggedIn());
        // With the User still logged in a null host fails LSS0003; after the owner logs out the
        // same User fails LSS0005.
        assertCode("LSS0003", assertThrows(SftClientException.class,
                () -> new SftClient().sftLogon(null, "1", StandInSftServer.SERVER_DN, "last", false, user)));
        owner.sftLogOutOfEntrust();
        assertCode("LSS0005", assertThrows(SftClientException.class, () -> new SftClient().sftLogon("127.0.0.1",
                Integer.toString(s_server.getPort()), StandInSftServer.SERVER_DN, "last", false, user)));
    }

    @Test
    void addressListAndVerification() throws Exception {
        SftClient client = logon(s_alice, "alice-pw", null);
        String strList = client.sftGetAddressList();
        // Each DN in the list ends in CRLF, and the caller's own DN is left out.
        assertTrue(strList.contains(StandIns.BOB + "\r\n"), strList);
        assertFalse(strList.contains(StandIns.ALICE), strList);
        assertTrue(client.sftVerifyAddress(StandIns.BOB));
        assertFalse(client.sftVerifyAddress("cn=Nobody,ou=People,o=example,c=ca"));
        client.sftLogoff();
    }

    @Test
    void clientParmsAreKeptForTheUser() throws Exception {
        SftClient client = logon(s_alice, "alice-pw", null);
        // Returns the length sent: 'colour=blue;x=1' is 15 characters.
        assertEquals(15, client.sftSendClientParms("colour=blue;x=1"));
        assertEquals("colour=blue;x=1", client.sftReceiveClientParms());
        assertCode("SCP0005", assertThrows(SftClientException.class, () -> client.sftSendClientParms("p".repeat(30001))));
        assertCode("SCP0005", assertThrows(SftClientException.class, () -> client.sftSendClientParms(null)));
        client.sftLogoff();
        SftClient again = logon(s_alice, "alice-pw", null);
        // A new session for the same user reads the same parms, so the server keeps them across
        // logoff.
        assertEquals("colour=blue;x=1", again.sftReceiveClientParms());
        again.sftLogoff();
    }

    @Test
    void serverLogGetsTheLineWithTheCallersDn() throws Exception {
        SftClient client = logon(s_bob, "bob-pw", null);
        client.sftWriteToServerLog("hello from the test");
        client.sftLogoff();
        String strLog = Files.readString(s_server.getLogFile().toPath());
        assertTrue(strLog.contains(";CN=Bob Jones,OU=People,O=example,C=ca;hello from the test")
                || strLog.contains(";" + StandIns.BOB + ";hello from the test"), strLog);
        assertCode("CHC0001", assertThrows(SftClientException.class, () -> client.sftWriteToServerLog("again")));
    }
}
