/*
 * Round-trips a 90,000-byte text file (a 45-byte line repeated 2000 times) through PKCS#7 securing
 * and verifying: Alice's client secures for BOB, Bob's client opens, and the output must equal the
 * input byte for byte. Both clients log in without a server in start(), which JUnit runs after
 * StandIns.startStandIns because superclass @BeforeAll methods come first. secure() names each
 * file from the static counter, so all files of the class sit side by side in the shared work
 * folder.
 */
package quavonia.net.sft;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Files secured for a DN found in the directory, and verified. */
class Pkcs7Test extends StandIns {
    static SftClient s_aliceClient = new SftClient();
    static SftClient s_bobClient = new SftClient();
    static File s_input;
    /**
     * Shared suffix counter; e.g. the third secure() call of the class writes secured2.p7.
     */
    static int s_iCount = 0;

    @BeforeAll
    static void start() throws Exception {
        logIn(s_aliceClient, s_alice, "S", "alice-pw", false, "", "last", false);
        logIn(s_bobClient, s_bob, "S", "bob-pw", false, "", "last", false);
        s_input = s_work.resolve("input.txt").toFile();
        Files.writeString(s_input.toPath(), "The quick brown fox jumps over the lazy dog.\n".repeat(2000));
    }

    static File secure(int iOperation, int iEncryption, int iDigest, boolean bCompress) throws Exception {
        File secured = s_work.resolve("secured" + (s_iCount++) + ".p7").toFile();
        s_aliceClient.sftPkcs7SecureFile(s_input.getPath(), secured.getPath(), bCompress, iOperation, iEncryption, iDigest, StandIns.BOB);
        return secured;
    }

    static void assertOpens(File secured, boolean bUncompress) throws Exception {
        File output = new File(secured.getPath() + ".out");
        // The output goes beside the secured file with .out appended; the file name labels any
        // mismatch.
        s_bobClient.sftPkcs7VerifyFile(true, bUncompress, secured.getPath(), output.getPath());
        assertArrayEquals(Files.readAllBytes(s_input.toPath()), Files.readAllBytes(output.toPath()), secured.getName());
    }

    @Test
    void eachOperationRoundTripsWithAndWithoutCompression() throws Exception {
        // Operations 1 to 4 each round-trip twice: AES-256 with SHA-256 uncompressed, and AES-128
        // with SHA-384 compressed then uncompressed.
        for (int iOperation = 1; iOperation <= 4; iOperation++) {
            assertOpens(secure(iOperation, SftClient.I_ENCRYPT_ALGO_AES_256, SftClient.I_SIGNING_ALGO_SHA256, false), false);
            assertOpens(secure(iOperation, SftClient.I_ENCRYPT_ALGO_AES_128, SftClient.I_SIGNING_ALGO_SHA384, true), true);
        }
        File secured = secure(SftClient.I_OPERATION_SIGN_AND_ENCRYPT, 0, 0, false);
        File output = new File(secured.getPath() + ".unwritten");
        // With false first, verifying a sign-and-encrypt file must succeed yet write no output,
        // while an encrypt-only file fails VEF0002.
        s_bobClient.sftPkcs7VerifyFile(false, false, secured.getPath(), output.getPath());
        assertFalse(output.exists());
        File unsigned = secure(SftClient.I_OPERATION_ENCRYPT_ONLY, 0, 0, false);
        assertCode("VEF0002", assertThrows(SftClientException.class,
                () -> s_bobClient.sftPkcs7VerifyFile(false, false, unsigned.getPath(), output.getPath())));
    }

    @Test
    void everyEncryptionAndDigestAlgorithmRoundTrips() throws Exception {
        for (int iEncryption = 0; iEncryption < SftClient.I_MAX_ENCRYPTION_ALGORITHMS; iEncryption++) {
            // Digest index iEncryption % 3 cycles 0, 1, 2, so encryption 4 pairs with digest 1 and
            // no case reaches digest 3, which is refused with VSP0010 below.
            assertOpens(secure(SftClient.I_OPERATION_SIGN_AND_ENCRYPT, iEncryption, iEncryption % 3, false), false);
        }
    }

    @Test
    void aChangedByteFailsVerification() throws Exception {
        for (int iOperation : new int[] {SftClient.I_OPERATION_SIGN_ONLY, SftClient.I_OPERATION_SIGN_AND_ENCRYPT}) {
            File secured = secure(iOperation, SftClient.I_ENCRYPT_ALGO_AES_256, 0, false);
            byte[] baData = Files.readAllBytes(secured.toPath());
            // Flips the low bit of the middle byte; verification must throw and must not leave a
            // .out file.
            baData[baData.length / 2] ^= 0x01;
            Files.write(secured.toPath(), baData);
            assertThrows(SftClientException.class,
                    () -> s_bobClient.sftPkcs7VerifyFile(true, false, secured.getPath(), secured.getPath() + ".out"));
            assertFalse(new File(secured.getPath() + ".out").exists());
        }
    }

    @Test
    void parameterAndDirectoryChecks() throws Exception {
        String strIn = s_input.getPath();
        String strOut = s_work.resolve("checked.p7").toString();
        SftClientException unknown = assertThrows(SftClientException.class, () -> s_aliceClient.sftPkcs7SecureFile(strIn, strOut, false, 4, 0, 0,
                "cn=Nobody,ou=People,o=example,c=ca"));
        // An unknown recipient DN may fail with SDI0002 or GEC0002; either is accepted.
        assertTrue(unknown.getMessage().contains("SDI0002") || unknown.getMessage().contains("GEC0002"), unknown.getMessage());
        // Operation 5 fails VSP0003, encryption index 10 VSP0004, BOB's DN without ou=People
        // VSP0006, and digest 3 VSP0010.
        assertCode("VSP0003", assertThrows(SftClientException.class, () -> s_aliceClient.sftPkcs7SecureFile(strIn, strOut, false, 5, 0, 0, StandIns.BOB)));
        assertCode("VSP0004", assertThrows(SftClientException.class, () -> s_aliceClient.sftPkcs7SecureFile(strIn, strOut, false, 4, 10, 0, StandIns.BOB)));
        assertCode("VSP0006", assertThrows(SftClientException.class,
                () -> s_aliceClient.sftPkcs7SecureFile(strIn, strOut, false, 4, 0, 0, "cn=Bob Jones,o=example,c=ca")));
        assertCode("VSP0010", assertThrows(SftClientException.class, () -> s_aliceClient.sftPkcs7SecureFile(strIn, strOut, false, 4, 0, 3, StandIns.BOB)));
        File secured = secure(SftClient.I_OPERATION_SIGN_ONLY, 0, 0, false);
        // A client that never logged in fails VVP0004 on verify.
        SftClient loggedOut = new SftClient();
        assertCode("VVP0004", assertThrows(SftClientException.class,
                () -> loggedOut.sftPkcs7VerifyFile(true, false, secured.getPath(), secured.getPath() + ".out")));
    }
}
