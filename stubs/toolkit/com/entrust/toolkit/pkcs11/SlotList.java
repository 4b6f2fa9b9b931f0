/*
 * Stand-in for the toolkit's SlotList (the licensed toolkit replaces stubs/toolkit).
 */
package com.entrust.toolkit.pkcs11;

public class SlotList {
    private final long[] i_laSlotIds;

    SlotList(long[] laSlotIds) {
        i_laSlotIds = laSlotIds;
    }

    public long[] getSlotIDs() {
        return i_laSlotIds.clone();
    }
}
