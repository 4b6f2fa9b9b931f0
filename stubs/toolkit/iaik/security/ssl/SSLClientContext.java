/*
 * Stand-in for IAIK's SSLClientContext (the licensed toolkit replaces stubs/toolkit): the client
 * credentials, enabled suites and chain verifier an SSLSocket uses.
 */
package iaik.security.ssl;

import com.entrust.toolkit.ssl.EntrustChainVerifier;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public class SSLClientContext {
    private CipherSuiteList i_suites = new CipherSuiteList();
    private X509Certificate[] i_chain = null;
    private PrivateKey i_key = null;
    private EntrustChainVerifier i_verifier = null;

    public synchronized void setEnabledCipherSuiteList(CipherSuiteList suites) { i_suites = suites; }
    synchronized CipherSuiteList getEnabledCipherSuiteList() { return i_suites; }

    /**
     * Each call replaces the previous chain and key here, while IAIK's context keeps every
     * credential set that is added.
     */
    public void addClientCredentials(X509Certificate[] chain, PrivateKey key) {
        i_chain = chain;
        i_key = key;
    }

    X509Certificate[] getChain() { return i_chain; }
    PrivateKey getKey() { return i_key; }

    public void setChainVerifier(EntrustChainVerifier verifier) { i_verifier = verifier; }
    EntrustChainVerifier getChainVerifier() { return i_verifier; }
}
