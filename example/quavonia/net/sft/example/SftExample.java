/*
 * Example of the SFT client library: Alice sends a file to Bob through the stand-in servers, Bob
 * receives it and marks it verified. Start the stand-ins first (see README.md).
 * Arguments: <file to send> [work folder of the stand-ins, default target/stand-in]
 */
package quavonia.net.sft.example;

import com.entrust.toolkit.util.SecureStringBuffer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import quavonia.net.sft.SftClient;

public class SftExample {

    /**
     * Exit status is 2 when no file is named, 1 when run throws and 0 otherwise; both paths end in
     * System.exit.
     */
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.out.println("Usage: SftExample <file to send> [stand-in work folder]");
            System.exit(2);
        }
        int iExit = 0;
        try {
            // The work folder defaults to a path relative to the working directory and must
            // already hold entrust.ini and sft-server.port.
            run(new File(args[0]), new File(args.length > 1 ? args[1] : "target/stand-in"));
        } catch (Exception e) {
            System.out.println("Failed: " + e.getMessage());
            iExit = 1;
        }
        // The library keeps a key-renewal thread running once it has connected.
        System.exit(iExit);
    }

    /**
     * Alice's half (log on, send, log off) runs fully before Bob logs on, because Bob finds the
     * file by the receipt number Alice's send returned.
     */
    private static void run(File file, File work) throws Exception {
        String strIni = new File(work, "entrust.ini").getPath();
        // Trimmed so a trailing newline in the port file does not reach sftLogon.
        String strPort = Files.readString(new File(work, "sft-server.port").toPath()).trim();
        String strServerDn = "cn=SFT Server,ou=Servers,o=example,c=ca";
        // Profiles and the receipt and inbox folders live here, so later runs reuse the profiles
        // made by the first.
        File folder = new File(work, "example");
        folder.mkdirs();
        // users.txt lines: DN;address;reference number;authorization code (Alice first, Bob second)
        List<String> users = Files.readAllLines(new File("stubs/users.txt").toPath());
        String[] saAlice = users.get(0).split(";");
        String[] saBob = users.get(1).split(";");
        // On a first run this creates both profiles with the passwords that the sftLogon calls
        // below pass.
        String strAliceEpf = profile(strIni, folder, "alice", saAlice);
        String strBobEpf = profile(strIni, folder, "bob", saBob);

        SftClient alice = new SftClient();
        alice.sftSetReceiptDirectory(mkdirs(new File(folder, "alice-receipts")));
        alice.sftLogon("127.0.0.1", strPort, strAliceEpf, strIni, false, true, SftClient.STR_SIGNON_SFT, true, false, null,
                "", "", strServerDn, SftClient.STR_CSP_LAST, false, new SecureStringBuffer(new StringBuffer("alice-password")));
        System.out.println("Alice logged on as " + alice.sftGetEntrustName() + " to " + alice.sftGetServerEntrustName());
        // The returned receipt number is kept to pick this file's entry out of Bob's list.
        String strReceipt = alice.sftSendFile(saBob[0], file.getPath(), 5, false, null, new String[] {"sent by the example"});
        System.out.println("Alice sent " + file + " to Bob, receipt number " + strReceipt);
        alice.sftLogoff();
        System.out.println("Alice logged off");

        SftClient bob = new SftClient();
        bob.sftSetReceiptDirectory(mkdirs(new File(folder, "bob-receipts")));
        bob.sftLogon("127.0.0.1", strPort, strBobEpf, strIni, false, true, SftClient.STR_SIGNON_SFT, true, false, null,
                "", "", strServerDn, SftClient.STR_CSP_LAST, false, new SecureStringBuffer(new StringBuffer("bob-password")));
        System.out.println("Bob logged on as " + bob.sftGetEntrustName());
        String strList = bob.sftGetFileList(false, false);
        System.out.print("Bob's files:\n" + strList);
        String strName = null;
        // List lines end in CRLF. A line matches when it holds the quoted name followed by the
        // receipt, and its server name is the text before the first space; the last match wins.
        for (String strLine : strList.split("\r\n")) {
            if (strLine.contains("'" + file.getName() + "'." + strReceipt + ".")) {
                strName = strLine.substring(0, strLine.indexOf(' '));
            }
        }
        String strInbox = mkdirs(new File(folder, "inbox"));
        bob.sftReceiveFile(strName, file.getName(), strInbox, null);
        System.out.println("Bob received " + new File(strInbox, file.getName()));
        // Marks the received file verified on the server with the STR_VOK status and a free-text
        // note.
        bob.sftSetVerifyStatus(strName, SftClient.STR_VOK, "checked by the example");
        System.out.println("Bob set " + SftClient.STR_VOK + " on " + strName);
        bob.sftLogoff();
        System.out.println("Bob logged off");
    }

    /** Creates the user's profile from the codes of users.txt unless it exists. */
    private static String profile(String strIni, File folder, String strName, String[] saUser) throws Exception {
        // The codes are fields 2 and 3 of the users.txt line, and the password is the name plus
        // "-password", e.g. "alice-password".
        File epf = new File(folder, strName + ".epf");
        // An existing profile is left as it is, so edits to users.txt take effect only after the
        // .epf file is deleted.
        if (!epf.exists()) {
            new SftClient().sftCreateEPF(strIni, new StringBuffer(saUser[2]), new StringBuffer(saUser[3]),
                    new StringBuffer(strName + "-password"), epf.getPath(), false);
            System.out.println("Created profile " + epf + " for " + saUser[0]);
        }
        return epf.getPath();
    }

    /**
     * Creates the folder if needed and returns its path so it can be passed inline to the client
     * calls.
     */
    private static String mkdirs(File folder) {
        folder.mkdirs();
        return folder.getPath();
    }
}
