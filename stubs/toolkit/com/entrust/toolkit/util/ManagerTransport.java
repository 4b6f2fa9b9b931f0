/*
 * Stand-in for the toolkit's ManagerTransport (the licensed toolkit replaces stubs/toolkit): the
 * client side of the CA stand-in's request/response over TCP (stubs/servers StandInPki).
 * Request: operation, reference number, authorization code (UTF strings), V1 flag.
 * Answer: true and a PKCS#12 blob protected by the authorization code, or false and a message.
 */
package com.entrust.toolkit.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class ManagerTransport {
    private final String i_strHost;
    private final int i_iPort;
    private int i_iSoTimeout = 60000;

    public ManagerTransport(String strHost, int iPort) {
        i_strHost = strHost;
        i_iPort = iPort;
    }

    public int getSoTimeout() {
        return i_iSoTimeout;
    }

    public void setSoTimeout(int iTimeout) {
        i_iSoTimeout = iTimeout;
    }

    /** Whether the CA answers on its port. */
    public boolean isAvailable() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(i_strHost, i_iPort), i_iSoTimeout);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Sends one request to the CA; returns its PKCS#12 answer or throws with the CA's refusal. */
    public byte[] request(String strOperation, String strReferenceNumber, String strAuthorizationCode, boolean bV1KeyPair)
            throws IOException {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(i_strHost, i_iPort), i_iSoTimeout);
            socket.setSoTimeout(i_iSoTimeout);
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.writeUTF(strOperation);
            out.writeUTF(strReferenceNumber);
            out.writeUTF(strAuthorizationCode);
            out.writeBoolean(bV1KeyPair);
            out.flush();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            if (!in.readBoolean()) {
                throw new IOException("The CA refused the request: " + in.readUTF());
            }
            byte[] baAnswer = new byte[in.readInt()];
            in.readFully(baAnswer);
            return baAnswer;
        }
    }
}
