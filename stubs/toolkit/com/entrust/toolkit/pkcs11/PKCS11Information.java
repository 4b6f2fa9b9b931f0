/*
 * Stand-in for the toolkit's PKCS11Information (the licensed toolkit replaces stubs/toolkit):
 * the slots are the token folder's subfolders named by a number.
 */
package com.entrust.toolkit.pkcs11;

import java.io.File;
import java.util.Arrays;

public class PKCS11Information {
    private final PKCS11LibraryConnection i_library;

    public PKCS11Information(PKCS11LibraryConnection library) {
        i_library = library;
    }

    public SlotList getSlotList(boolean bTokenPresent) {
        File[] slots = i_library.getSlotFolder(0).getParentFile().listFiles(f -> f.isDirectory() && f.getName().matches("\\d+"));
        return new SlotList(Arrays.stream(slots == null ? new File[0] : slots)
                .mapToLong(f -> Long.parseLong(f.getName())).sorted().toArray());
    }
}
