/*
 * Stand-in for IAIK's AlgorithmID (the licensed toolkit replaces stubs/toolkit): the digest and
 * content-encryption algorithms SftCrypto names, with their object identifiers.
 */
package iaik.asn1.structures;

import java.security.AlgorithmParameters;

public class AlgorithmID {
    public static final AlgorithmID sha256 = new AlgorithmID("SHA256", "2.16.840.1.101.3.4.2.1", 0);
    public static final AlgorithmID sha384 = new AlgorithmID("SHA384", "2.16.840.1.101.3.4.2.2", 0);
    public static final AlgorithmID sha512 = new AlgorithmID("SHA512", "2.16.840.1.101.3.4.2.3", 0);
    public static final AlgorithmID cast5_CBC = new AlgorithmID("CAST5", "1.2.840.113533.7.66.10", 128);
    public static final AlgorithmID des_CBC = new AlgorithmID("DES", "1.3.14.3.2.7", 64);
    public static final AlgorithmID aes_128_CBC = new AlgorithmID("AES", "2.16.840.1.101.3.4.1.2", 128);
    public static final AlgorithmID aes_192_CBC = new AlgorithmID("AES", "2.16.840.1.101.3.4.1.22", 192);
    public static final AlgorithmID aes_256_CBC = new AlgorithmID("AES", "2.16.840.1.101.3.4.1.42", 256);
    public static final AlgorithmID des_EDE3_CBC = new AlgorithmID("DESede", "1.2.840.113549.3.7", 192);
    public static final AlgorithmID rc4 = new AlgorithmID("RC4", "1.2.840.113549.3.4", 128);
    public static final AlgorithmID rc2_CBC = new AlgorithmID("RC2", "1.2.840.113549.3.2", 128);
    public static final AlgorithmID idea_CBC = new AlgorithmID("IDEA", "1.3.6.1.4.1.188.7.1.1.2", 128);

    private static final AlgorithmID[] s_all = {sha256, sha384, sha512, cast5_CBC, des_CBC, aes_128_CBC,
            aes_192_CBC, aes_256_CBC, des_EDE3_CBC, rc4, rc2_CBC, idea_CBC};

    private final String i_strName;
    private final String i_strOid;
    private final int i_iKeySize;
    private AlgorithmParameters i_parameters = null;

    private AlgorithmID(String strName, String strOid, int iKeySize) {
        i_strName = strName;
        i_strOid = strOid;
        i_iKeySize = iKeySize;
    }

    /** The algorithm of an object identifier, with the parameters a message carried (stand-in's own). */
    public static AlgorithmID fromOid(String strOid, AlgorithmParameters parameters) {
        for (AlgorithmID id : s_all) {
            if (id.i_strOid.equals(strOid)) {
                AlgorithmID found = new AlgorithmID(id.i_strName, id.i_strOid, id.i_iKeySize);
                found.i_parameters = parameters;
                return found;
            }
        }
        return new AlgorithmID(strOid, strOid, 0);
    }

    public String getOid() { return i_strOid; }
    public int getKeySize() { return i_iKeySize; }
    public AlgorithmParameters getAlgorithmParameters() { return i_parameters; }
    public String getImplementationName() { return i_strName; }

    public String toString() {
        return i_strName + (i_iKeySize > 0 ? "-" + i_iKeySize : "") + " (" + i_strOid + ")";
    }
}
