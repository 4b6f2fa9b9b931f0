/*
 * Stand-in for IAIK's SSLSocket (the licensed toolkit replaces stubs/toolkit): a JSSE TLS 1.2
 * client socket with the context's credentials, suites and chain verifier.
 */
package iaik.security.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.SocketException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Unlike IAIK's SSLSocket, which extends java.net.Socket, this stub only wraps a JSSE socket, so
 * it cannot be passed where a java.net.Socket is expected.
 */
public class SSLSocket {
    private final SSLClientContext i_context;
    private final javax.net.ssl.SSLSocket i_socket;
    private PrintWriter i_debugStream = null;

    public SSLSocket(String strHost, int iPort, SSLClientContext context) throws IOException {
        i_context = context;
        try {
            char[] keyPassword = "stand-in".toCharArray();
            KeyStore keyStore = KeyStore.getInstance("JKS");
            keyStore.load(null, null);
            keyStore.setKeyEntry("client", context.getKey(), keyPassword, context.getChain());
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            keyManagers.init(keyStore, keyPassword);
            TrustManager trustManager = new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] chain, String strAuthType) throws CertificateException {
                    throw new CertificateException("This is a client.");
                }

                public void checkServerTrusted(X509Certificate[] chain, String strAuthType) throws CertificateException {
                    i_context.getChainVerifier().verifyChain(chain);
                }

                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            };
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2", "SunJSSE");
            sslContext.init(keyManagers.getKeyManagers(), new TrustManager[] {trustManager}, null);
            i_socket = (javax.net.ssl.SSLSocket) sslContext.getSocketFactory().createSocket(strHost, iPort);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("The TLS context could not be set up: " + e, e);
        }
        i_socket.setEnabledProtocols(new String[] {"TLSv1.2"});
        i_socket.setEnabledCipherSuites(context.getEnabledCipherSuiteList().getNames());
    }

    public void setDebugStream(PrintWriter debugStream) { i_debugStream = debugStream; }
    public SSLTransport getTransport() { return new SSLTransport(i_socket); }
    public SSLSession getSession() { return i_socket.getSession(); }
    public boolean isConnected() { return i_socket.isConnected() && !i_socket.isClosed(); }
    public void setSoTimeout(int iTimeout) throws SocketException { i_socket.setSoTimeout(iTimeout); }
    public int getSoTimeout() throws SocketException { return i_socket.getSoTimeout(); }
    public void setReceiveBufferSize(int iSize) throws SocketException { i_socket.setReceiveBufferSize(iSize); }
    public void setSendBufferSize(int iSize) throws SocketException { i_socket.setSendBufferSize(iSize); }
    public InputStream getInputStream() throws IOException { return i_socket.getInputStream(); }
    public OutputStream getOutputStream() throws IOException { return i_socket.getOutputStream(); }
    public void close() throws IOException { i_socket.close(); }

    /** Applies the context's current suites and handshakes again. */
    public void renegotiate() throws IOException {
        i_socket.setEnabledCipherSuites(i_context.getEnabledCipherSuiteList().getNames());
        i_socket.startHandshake();
        if (i_debugStream != null) {
            i_debugStream.println("SSLSocket stand-in: renegotiating with " + i_context.getEnabledCipherSuiteList());
            i_debugStream.flush();
        }
    }

    public X509Certificate[] getPeerCertificateChain() throws IOException {
        Certificate[] peer = i_socket.getSession().getPeerCertificates();
        X509Certificate[] chain = new X509Certificate[peer.length];
        try {
            for (int i = 0; i < peer.length; i++) {
                chain[i] = new iaik.x509.X509Certificate(peer[i].getEncoded());
            }
        } catch (CertificateException e) {
            throw new IOException(e);
        }
        return chain;
    }
}
