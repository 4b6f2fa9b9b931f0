/*
 * Stand-in for IAIK's SSLTransport (the licensed toolkit replaces stubs/toolkit).
 */
package iaik.security.ssl;

import java.io.IOException;

import javax.net.ssl.SSLSession;

public class SSLTransport {
    private final javax.net.ssl.SSLSocket i_socket;

    SSLTransport(javax.net.ssl.SSLSocket socket) {
        i_socket = socket;
    }

    public void startHandshake() throws IOException {
        i_socket.startHandshake();
    }

    public SSLSession getSession() {
        return i_socket.getSession();
    }
}
