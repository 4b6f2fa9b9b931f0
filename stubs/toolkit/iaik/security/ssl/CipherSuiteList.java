/*
 * Stand-in for IAIK's CipherSuiteList (the licensed toolkit replaces stubs/toolkit).
 */
package iaik.security.ssl;

import java.util.ArrayList;
import java.util.List;

public class CipherSuiteList {
    private final List<String> i_names = new ArrayList<>();

    public void add(CipherSuite suite) {
        i_names.add(suite.getName());
    }

    String[] getNames() {
        return i_names.toArray(new String[0]);
    }

    public String toString() {
        return i_names.toString();
    }
}
