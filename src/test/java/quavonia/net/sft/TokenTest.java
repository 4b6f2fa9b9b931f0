/*
 * Creates and recovers credentials into a token folder whose slot subfolder 0 holds profile.p12
 * and files named Entrust User and Entrust Path, then logs in from it. start() fills slot 0 of one
 * token with Carol's credentials for the whole class. Tests read it back with CredentialReader,
 * log in by password or from a .ual file in the Entrust path folder, and drive the login dialog
 * with DialogLoginTest's helpers while the login blocks on another thread.
 */
package quavonia.net.sft;

import static org.junit.jupiter.api.Assertions.*;

import com.entrust.toolkit.credentials.CredentialReader;
import com.entrust.toolkit.util.SecureStringBuffer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Credentials on a PKCS#11 token slot, and logging in from it. */
class TokenTest extends StandIns {
    static final String CAROL = "CN=Carol White,OU=People,O=example,C=ca";

    static File s_token;
    static File s_entrustPath;

    @BeforeAll
    static void start() throws Exception {
        s_token = s_work.resolve("token").toFile();
        // Slot 0 is created empty; sftCreateToken then writes into it.
        new File(s_token, "0").mkdirs();
        s_entrustPath = s_work.resolve("entrust-path").toFile();
        s_entrustPath.mkdirs();
        new SftClient().sftCreateToken(s_pki.getIniPath(), new StringBuffer("10000003"), new StringBuffer("CAROL-AUTH-0003"),
                new StringBuffer("token-pw"), s_token.getPath(), s_entrustPath.getPath(), "carol-token", false);
    }

    static KeyStore.PrivateKeyEntry[] slotEntries() throws Exception {
        // Opens slot 0's profile.p12 with the token password; index 1 is the entry compared
        // between created and recovered slots.
        return CredentialReader.load(Files.newInputStream(s_token.toPath().resolve("0/profile.p12")), "token-pw".toCharArray());
    }

    @Test
    void createAndRecoverWriteTheSlot() throws Exception {
        assertEquals("carol-token", Files.readString(s_token.toPath().resolve("0/Entrust User")));
        assertEquals(s_entrustPath.getPath(), Files.readString(s_token.toPath().resolve("0/Entrust Path")));
        KeyStore.PrivateKeyEntry[] created = slotEntries();
        File other = s_work.resolve("other-token").toFile();
        new File(other, "0").mkdirs();
        // Recovery into a second token must give the same certificate at index 1, matching
        // StandInPki, which reloads the archived encryption entry and issues only a new signing
        // one.
        new SftClient().sftRecoverToken(s_pki.getIniPath(), new StringBuffer("10000003"), new StringBuffer("CAROL-AUTH-0003"),
                new StringBuffer("token-pw"), other.getPath(), s_entrustPath.getPath(), "carol-again", false);
        KeyStore.PrivateKeyEntry[] recovered = CredentialReader.load(Files.newInputStream(other.toPath().resolve("0/profile.p12")),
                "token-pw".toCharArray());
        assertEquals(created[1].getCertificate(), recovered[1].getCertificate());
        // A wrong authorization code fails CTK0001, and recovering reference 10000004, for which
        // nothing was created here, fails RTK0001.
        SftClientException create = assertThrows(SftClientException.class, () -> new SftClient().sftCreateToken(
                s_pki.getIniPath(), new StringBuffer("10000004"), new StringBuffer("WRONG"), new StringBuffer("pw"),
                other.getPath(), s_entrustPath.getPath(), "dave", false));
        assertTrue(create.getMessage().contains("CTK0001"), create.getMessage());
        SftClientException recover = assertThrows(SftClientException.class, () -> new SftClient().sftRecoverToken(
                s_pki.getIniPath(), new StringBuffer("10000004"), new StringBuffer("DAVE-AUTH-0004"), new StringBuffer("pw"),
                other.getPath(), s_entrustPath.getPath(), "dave", false));
        assertTrue(recover.getMessage().contains("RTK0001"), recover.getMessage());
    }

    @Test
    void passwordAndUnattendedLoginsFromTheSlot() throws Exception {
        SftClient client = new SftClient();
        // Password login by the token user name, with the token folder as the token library
        // argument.
        logIn(client, "carol-token", "S", "token-pw", false, s_token.getPath(), "last", false);
        assertEquals(CAROL, client.sftGetEntrustName());
        // For sign-on type A the password sits in carol-token.ual in the Entrust path, so no
        // password is passed.
        Files.writeString(s_entrustPath.toPath().resolve("carol-token.ual"), "token-pw");
        SftClient auto = new SftClient();
        logIn(auto, "carol-token", "A", null, false, s_token.getPath(), "last", false);
        assertEquals(CAROL, auto.sftGetEntrustName());
    }

    @Test
    void slotsWithoutEntrustObjectsLeaveOnlyProfileLogins() throws Exception {
        // This slot has no Entrust User or Path files: a profile path still logs in, but the token
        // user name is unknown and fails PTL0001.
        File blank = s_work.resolve("blank-token").toFile();
        new File(blank, "0").mkdirs();
        SftClient client = new SftClient();
        logIn(client, s_alice, "S", "alice-pw", false, blank.getPath(), "last", false);
        assertEquals("CN=Alice Smith,OU=People,O=example,C=ca", client.sftGetEntrustName());
        SftClientException e = assertThrows(SftClientException.class, () -> new SftClient().sftLogIntoEntrust("carol-token",
                s_pki.getIniPath(), false, true, "S", true, false, null, "", blank.getPath(), "last", false,
                password("token-pw")));
        assertTrue(e.getMessage().contains("PTL0001"), e.getMessage());
    }

    @Test
    void dialogListsTokenUsersAfterTheProfiles() throws Exception {
        SftClient client = new SftClient();
        // With a null password the login waits on the dialog, so it runs on another thread while
        // this one answers.
        Future<SecureStringBuffer> login = Executors.newSingleThreadExecutor().submit(() -> client.sftLogIntoEntrust(
                s_alice, s_pki.getIniPath(), false, true, "S", true, false, null, "", s_token.getPath(), "last",
                false, null));
        JDialog dialog = DialogLoginTest.dialog(true, null);
        // The two .epf file names come first, then the token's user name.
        assertEquals(List.of("alice.epf", "bob.epf", "carol-token"), DialogLoginTest.items(dialog));
        DialogLoginTest.fill(dialog, "carol-token", "token-pw");
        DialogLoginTest.press(dialog, "OK");
        // Waits at most 30 s, so a login that never returns fails the test.
        login.get(30, TimeUnit.SECONDS);
        assertEquals(CAROL, client.sftGetEntrustName());
    }
}
