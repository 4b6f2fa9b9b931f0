/*
 * Creates, recovers and opens profiles through SftClient, mostly via the inherited logIn helper.
 * Profile contents are read back with CredentialReader so key-pair certificates can be compared.
 * Error cases are checked by the code carried in the SftClientException message. Tests write their
 * files into the shared s_work folder. The offline test stops the directory and restarts it in
 * finally.
 */
package quavonia.net.sft;

import static org.junit.jupiter.api.Assertions.*;

import com.entrust.toolkit.User;
import com.entrust.toolkit.util.SecureStringBuffer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import org.junit.jupiter.api.Test;

import com.entrust.toolkit.credentials.CredentialReader;

/** Profiles from the CA stand-in, logging into them, handing a User on. */
class EntrustProfileTest extends StandIns {
    /**
     * Opens a profile with its password and returns its private key entries; a wrong password
     * throws. Tests compare entries 0 and 1 to tell one key pair from two.
     */
    static KeyStore.PrivateKeyEntry[] entries(String strProfile, String strPassword) throws Exception {
        return CredentialReader.load(Files.newInputStream(Path.of(strProfile)), strPassword.toCharArray());
    }

    @Test
    void createdProfileLogsInAndNamesItsUser() throws Exception {
        SftClient client = new SftClient();
        // The login returns the password it used. Afterwards the client reports the DN, the
        // profile path and a logged-in User.
        SecureStringBuffer returned = logIn(client, s_alice, "S", "alice-pw", false, "", "last", false);
        assertEquals("alice-pw", returned.getStringBuffer().toString());
        assertEquals("CN=Alice Smith,OU=People,O=example,C=ca", client.sftGetEntrustName());
        assertEquals(s_alice, client.sftGetEntrustProfileUsed());
        assertTrue(client.sftGetEntrustUser().isLoggedIn());
        KeyStore.PrivateKeyEntry[] entries = entries(s_alice, "alice-pw");
        // Alice's profile holds two different certificates, unlike the one created below with a
        // final argument of true.
        assertNotEquals(entries[0].getCertificate(), entries[1].getCertificate(), "two key pairs");
        // Logging out clears both the User and the name, so both getters return null.
        client.sftLogOutOfEntrust();
        assertNull(client.sftGetEntrustUser());
        assertNull(client.sftGetEntrustName());
    }

    @Test
    void creationChecksCodesKeyPairsAndIni() throws Exception {
        String strCarol = s_work.resolve("carol.epf").toString();
        SftClient client = new SftClient();
        // A wrong authorization code for reference number 10000003 fails with CEP0001. The same
        // path is then reused with the right code.
        Exception wrong = assertThrows(SftClientException.class, () -> client.sftCreateEPF(s_pki.getIniPath(),
                new StringBuffer("10000003"), new StringBuffer("WRONG"), new StringBuffer("pw"), strCarol, true));
        assertTrue(wrong.getMessage().contains("CEP0001"), wrong.getMessage());
        client.sftCreateEPF(s_pki.getIniPath(), new StringBuffer("10000003"), new StringBuffer("CAROL-AUTH-0003"),
                new StringBuffer("carol-pw"), strCarol, true);
        KeyStore.PrivateKeyEntry[] entries = entries(strCarol, "carol-pw");
        // With the final argument true, both entries carry the same certificate, meaning a single
        // key pair.
        assertEquals(entries[0].getCertificate(), entries[1].getCertificate(), "one key pair");
        File emptyIni = s_work.resolve("empty.ini").toFile();
        // An ini whose Authority, Manager and Server keys are empty makes creation fail with
        // CSU0002.
        Files.writeString(emptyIni.toPath(), "[Entrust Settings]\nAuthority=\nManager=\nServer=\n");
        Exception noHosts = assertThrows(SftClientException.class, () -> client.sftCreateEPF(emptyIni.getPath(),
                new StringBuffer("10000004"), new StringBuffer("DAVE-AUTH-0004"), new StringBuffer("pw"),
                s_work.resolve("dave.epf").toString(), false));
        assertTrue(noHosts.getMessage().contains("CSU0002"), noHosts.getMessage());
    }

    @Test
    void recoveryKeepsTheArchivedEncryptionKey() throws Exception {
        String strRecovered = s_work.resolve("alice-recovered.epf").toString();
        // Recovering Alice's codes into a new file with a new password keeps the certificate of
        // entry 1 from her original profile.
        new SftClient().sftRecoverEPF(s_pki.getIniPath(), new StringBuffer("10000001"), new StringBuffer("ALICE-AUTH-0001"),
                new StringBuffer("new-pw"), strRecovered, false);
        assertEquals(entries(s_alice, "alice-pw")[1].getCertificate(), entries(strRecovered, "new-pw")[1].getCertificate());
        // Codes for which no profile was ever created cannot be recovered and give REP0001.
        Exception notCreated = assertThrows(SftClientException.class, () -> new SftClient().sftRecoverEPF(s_pki.getIniPath(),
                new StringBuffer("10000004"), new StringBuffer("DAVE-AUTH-0004"), new StringBuffer("pw"),
                s_work.resolve("dave.epf").toString(), false));
        assertTrue(notCreated.getMessage().contains("REP0001"), notCreated.getMessage());
    }

    @Test
    void wrongPasswordFails() throws Exception {
        Exception wrong = assertThrows(SftClientException.class, () -> logIn(new SftClient(), s_alice, "S", "nope", false, "", "last", false));
        assertTrue(wrong.getMessage().contains("PEL0001"), wrong.getMessage());
    }

    @Test
    void unattendedLoginReadsTheUalFile() throws Exception {
        // Written into s_work before the login that passes mode "A" with a null password. An
        // unknown profile path then gives ASO0002.
        Files.writeString(s_work.resolve("alice.ual"), "alice-pw\n");
        SftClient client = new SftClient();
        logIn(client, s_alice, "A", null, false, "", "last", false);
        assertEquals("CN=Alice Smith,OU=People,O=example,C=ca", client.sftGetEntrustName());
        Exception missing = assertThrows(SftClientException.class,
                () -> logIn(new SftClient(), s_work.resolve("missing.epf").toString(), "A", null, false, "", "last", false));
        assertTrue(missing.getMessage().contains("ASO0002"), missing.getMessage());
    }

    @Test
    void offlineLoginOnlyWhenAllowed() throws Exception {
        // With the directory down, a login with the offline flag false fails with LON0001, while
        // true lets it succeed.
        s_pki.stopDirectory();
        try {
            Exception down = assertThrows(SftClientException.class, () -> logIn(new SftClient(), s_alice, "S", "alice-pw", false, "", "last", false));
            assertTrue(down.getMessage().contains("LON0001"), down.getMessage());
            SftClient client = new SftClient();
            logIn(client, s_alice, "S", "alice-pw", true, "", "last", false);
            assertTrue(client.sftGetEntrustUser().isLoggedIn());
        } finally {
            s_pki.startDirectory();
        }
    }

    @Test
    void cspLocationPlacesTheProviderAndFipsIsLogged() throws Exception {
        // Each pair holds a provider location and the log text it must produce: "first" places the
        // provider at index 0, "normal" at index 1.
        String[][] cases = {{"first", "provider0:BC"}, {"normal", "provider1:BC"}};
        for (String[] csp : cases) {
            File log = s_work.resolve("csp-" + csp[0] + ".log").toFile();
            SftClient client = new SftClient();
            // The log is started before login, so the login's trace, including provider placement
            // and the FIPS line, is written to it.
            client.sftStartLog(log.getPath(), 1000000, false);
            client.sftSetTraceLevel(3);
            logIn(client, s_alice, "S", "alice-pw", false, "", csp[0], true);
            String strLog = Files.readString(log.toPath());
            assertTrue(strLog.contains(csp[1]), csp[0]);
            assertTrue(strLog.contains("FIPS Mode: On"));
        }
        File log = s_work.resolve("csp-last.log").toFile();
        SftClient client = new SftClient();
        client.sftStartLog(log.getPath(), 1000000, false);
        client.sftSetTraceLevel(2);
        logIn(client, s_alice, "S", "alice-pw", false, "", "last", false);
        String strLog = Files.readString(log.toPath());
        // For "last", the expected index is the provider count read after login, minus one.
        int iLast = java.security.Security.getProviders().length - 1;
        assertTrue(strLog.contains("provider" + iLast + ":BC"), strLog);
        // A null location is not wrapped in SftClientException; it surfaces as a
        // NullPointerException.
        assertThrows(NullPointerException.class, () -> logIn(new SftClient(), s_alice, "S", "alice-pw", false, "", null, false));
    }

    @Test
    void suppliedUserIsTakenAndLeftLoggedIn() throws Exception {
        SftClient owner = new SftClient();
        logIn(owner, s_alice, "S", "alice-pw", false, "", "last", false);
        User user = owner.sftGetEntrustUser();
        SftClient borrower = new SftClient();
        // The borrower takes the owner's logged-in User; taking it a second time fails with
        // LEU0002.
        borrower.sftLogIntoEntrust("last", false, user);
        assertEquals("CN=Alice Smith,OU=People,O=example,C=ca", borrower.sftGetEntrustName());
        Exception twice = assertThrows(SftClientException.class, () -> borrower.sftLogIntoEntrust("last", false, user));
        assertTrue(twice.getMessage().contains("LEU0002"), twice.getMessage());
        // Logging the borrower out leaves the supplied User logged in. Once the owner logs out,
        // the User can no longer be taken and the attempt gives LEU0003.
        borrower.sftLogOutOfEntrust();
        assertTrue(user.isLoggedIn());
        owner.sftLogOutOfEntrust();
        Exception loggedOut = assertThrows(SftClientException.class, () -> new SftClient().sftLogIntoEntrust("last", false, user));
        assertTrue(loggedOut.getMessage().contains("LEU0003"), loggedOut.getMessage());
    }
}
