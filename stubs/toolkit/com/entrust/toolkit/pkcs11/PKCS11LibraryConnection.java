/*
 * Stand-in for the toolkit's PKCS11LibraryConnection (the licensed toolkit replaces stubs/toolkit).
 * No token device here: the "library path" names a folder standing for the token library, with a
 * subfolder per slot, named by its slot id.
 */
package com.entrust.toolkit.pkcs11;

import java.io.File;
import java.io.IOException;

public class PKCS11LibraryConnection {
    private final File i_folder;
    private final JNIPKCS11 i_jnipkcs11;

    public PKCS11LibraryConnection(String strLibraryPath) throws IOException {
        i_folder = new File(strLibraryPath);
        if (!i_folder.isDirectory()) {
            throw new IOException("No PKCS#11 library (token folder) at " + strLibraryPath);
        }
        i_jnipkcs11 = new JNIPKCS11(i_folder);
    }

    public JNIPKCS11 getJNIPKCS11() {
        return i_jnipkcs11;
    }

    /** The folder of one slot (stand-in's own). */
    public File getSlotFolder(long lSlotId) {
        return new File(i_folder, Long.toString(lSlotId));
    }

    public void closeConnection() {
        // nothing is held open
    }
}
