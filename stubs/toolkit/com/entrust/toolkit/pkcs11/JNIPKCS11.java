/*
 * Stand-in for the toolkit's JNIPKCS11 (the licensed toolkit replaces stubs/toolkit): data objects
 * are text files in the slot's folder, named by their label; handle 0 means absent.
 */
package com.entrust.toolkit.pkcs11;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class JNIPKCS11 {
    private final File i_folder;
    private final List<File> i_handles = new ArrayList<>();

    JNIPKCS11(File folder) {
        i_folder = folder;
    }

    private synchronized long handleOf(File file) {
        i_handles.add(file);
        return i_handles.size();
    }

    private synchronized File fileOf(long lHandle) throws IOException {
        if (lHandle < 1 || lHandle > i_handles.size()) {
            throw new IOException("Invalid PKCS#11 handle " + lHandle);
        }
        return i_handles.get((int) lHandle - 1);
    }

    /**
     * bReadWrite is ignored here, unlike PKCS#11, where a session opened without the read-write
     * flag cannot change token objects.
     */
    public long openSession(long lSlotId, boolean bReadWrite) throws IOException {
        File slot = new File(i_folder, Long.toString(lSlotId));
        if (!slot.isDirectory()) {
            throw new IOException("No token in slot " + lSlotId);
        }
        return handleOf(slot);
    }

    public long getStringHandle(long lSession, boolean bPrivate, String strLabel) throws IOException {
        File object = new File(fileOf(lSession), strLabel);
        return object.isFile() ? handleOf(object) : 0;
    }

    public String getStringObject(long lSession, long lHandle) throws IOException {
        return new String(Files.readAllBytes(fileOf(lHandle).toPath()), StandardCharsets.UTF_8).trim();
    }
}
