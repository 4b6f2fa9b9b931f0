/*
 * Stand-in for the toolkit's TokenWriter (the licensed toolkit replaces stubs/toolkit): writes the
 * credentials into the slot they were read for, and, when named, the "Entrust User" and
 * "Entrust Path" data objects.
 */
package com.entrust.toolkit.credentials;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

public class TokenWriter extends CredentialWriter {
    private final String i_strEntrustPath;
    private final String i_strEntrustUser;

    public TokenWriter() {
        this(null, null);
    }

    public TokenWriter(String strEntrustPath, String strEntrustUser) {
        i_strEntrustPath = strEntrustPath;
        i_strEntrustUser = strEntrustUser;
    }

    public void write(KeyStore.PrivateKeyEntry[] entries, char[] password, CredentialReader from) throws Exception {
        File slot = from instanceof TokenReader ? ((TokenReader) from).i_slotFolder
                : from instanceof CMPTokenCredentialReader ? ((CMPTokenCredentialReader) from).i_slotFolder : null;
        if (slot == null) {
            throw new IllegalStateException("The credentials were not read for a token slot.");
        }
        store(entries, password, new FileOutputStream(new File(slot, "profile.p12")));
        if (i_strEntrustUser != null) {
            Files.write(new File(slot, "Entrust User").toPath(), i_strEntrustUser.getBytes(StandardCharsets.UTF_8));
            Files.write(new File(slot, "Entrust Path").toPath(), i_strEntrustPath.getBytes(StandardCharsets.UTF_8));
        }
    }
}
