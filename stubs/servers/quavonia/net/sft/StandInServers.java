/*
 * Starts the stand-in servers (CA, directory, SFT server) in a work folder and keeps them running
 * until the process is stopped. Argument: the work folder (default target/stand-in).
 */
package quavonia.net.sft;

import java.io.File;
import java.nio.file.Files;

public class StandInServers {
    public static void main(String[] args) throws Exception {
        File work = new File(args.length > 0 ? args[0] : "target/stand-in").getAbsoluteFile();
        work.mkdirs();
        StandInPki pki = new StandInPki(work);
        StandInSftServer server = new StandInSftServer(pki, work);
        Files.writeString(new File(work, "sft-server.port").toPath(), Integer.toString(server.getPort()));
        System.out.println("Stand-in servers running in " + work);
        System.out.println("  entrust.ini:    " + pki.getIniPath());
        System.out.println("  SFT server:     127.0.0.1 port " + server.getPort() + " (also in " + new File(work, "sft-server.port") + ")");
        System.out.println("  SFT server DN:  " + StandInSftServer.SERVER_DN);
        System.out.println("Stop with Ctrl-C.");
        Thread.currentThread().join();
    }
}
