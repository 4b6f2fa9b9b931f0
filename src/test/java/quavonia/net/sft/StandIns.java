package quavonia.net.sft;

import com.entrust.toolkit.util.SecureStringBuffer;

import java.io.File;
import java.nio.file.Path;

/** Test helper: the stand-in PKI and SFT server in a temporary folder, with profiles for Alice and Bob. */
class StandIns {
    static final String ALICE = "cn=Alice Smith,ou=People,o=example,c=ca";
    static final String BOB = "cn=Bob Jones,ou=People,o=example,c=ca";

    final StandInPki pki;
    final StandInSftServer server;
    final String alice;
    final String bob;

    StandIns(Path work) throws Exception {
        pki = new StandInPki(work.toFile());
        server = new StandInSftServer(pki, work.toFile());
        alice = work.resolve("alice.epf").toString();
        bob = work.resolve("bob.epf").toString();
        new SftClient().sftCreateEPF(pki.getIniPath(), new StringBuffer("10000001"), new StringBuffer("ALICE-AUTH-0001"),
                new StringBuffer("alice-pw"), alice, false);
        new SftClient().sftCreateEPF(pki.getIniPath(), new StringBuffer("10000002"), new StringBuffer("BOB-AUTH-0002"),
                new StringBuffer("bob-pw"), bob, false);
    }

    static SecureStringBuffer password(String strPassword) {
        return new SecureStringBuffer(new StringBuffer(strPassword));
    }

    SecureStringBuffer logon(SftClient client, String strProfile, String strPassword, String strServerDn) throws Exception {
        return client.sftLogon("127.0.0.1", Integer.toString(server.getPort()), strProfile, pki.getIniPath(), false, true, "S",
                true, false, null, "", "", strServerDn, "last", false, password(strPassword));
    }

    SftClient logon(String strProfile, String strPassword, File receipts) throws Exception {
        SftClient client = new SftClient();
        logon(client, strProfile, strPassword, StandInSftServer.SERVER_DN);
        if (receipts != null) {
            receipts.mkdirs();
            client.sftSetReceiptDirectory(receipts.getPath());
        }
        return client;
    }

    void stop() throws Exception {
        server.stop();
        pki.stop();
    }
}
