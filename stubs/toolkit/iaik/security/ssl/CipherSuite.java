/*
 * Stand-in for IAIK's CipherSuite (the licensed toolkit replaces stubs/toolkit): suites named as
 * JSSE names them.
 */
package iaik.security.ssl;

public class CipherSuite {
    public static final CipherSuite TLS_RSA_WITH_AES_256_CBC_SHA = new CipherSuite("TLS_RSA_WITH_AES_256_CBC_SHA");
    public static final CipherSuite TLS_DHE_RSA_WITH_AES_256_CBC_SHA = new CipherSuite("TLS_DHE_RSA_WITH_AES_256_CBC_SHA");
    public static final CipherSuite SSL_RSA_WITH_NULL_SHA = new CipherSuite("SSL_RSA_WITH_NULL_SHA");

    private final String i_strName;

    private CipherSuite(String strName) {
        i_strName = strName;
    }

    public String getName() {
        return i_strName;
    }

    public String toString() {
        return i_strName;
    }
}
