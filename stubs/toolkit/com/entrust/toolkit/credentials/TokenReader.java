/*
 * Stand-in for the toolkit's TokenReader (the licensed toolkit replaces stubs/toolkit): the
 * credentials of a token slot are the slot folder's profile.p12, protected by the token password.
 */
package com.entrust.toolkit.credentials;

import com.entrust.toolkit.User;
import com.entrust.toolkit.pkcs11.PKCS11LibraryConnection;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;

public class TokenReader extends CredentialReader {
    final File i_slotFolder;

    public TokenReader(PKCS11LibraryConnection library, long lSlotId) {
        i_slotFolder = library.getSlotFolder(lSlotId);
    }

    public KeyStore.PrivateKeyEntry[] read(User user, char[] password) throws Exception {
        return load(new FileInputStream(new File(i_slotFolder, "profile.p12")), password);
    }
}
