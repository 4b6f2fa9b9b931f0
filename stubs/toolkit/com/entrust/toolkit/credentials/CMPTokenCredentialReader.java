/*
 * Stand-in for the toolkit's CMPTokenCredentialReader (the licensed toolkit replaces stubs/toolkit):
 * CA credentials meant for a token slot.
 */
package com.entrust.toolkit.credentials;

import com.entrust.toolkit.pkcs11.PKCS11LibraryConnection;
import com.entrust.toolkit.util.SecureStringBuffer;

import java.io.File;

public abstract class CMPTokenCredentialReader extends CMPCredentialReader {
    final File i_slotFolder;

    CMPTokenCredentialReader(String strOperation, SecureStringBuffer referenceNumber, SecureStringBuffer authorizationCode,
            long lSlotId, PKCS11LibraryConnection library) {
        super(strOperation, referenceNumber, authorizationCode);
        i_slotFolder = library.getSlotFolder(lSlotId);
    }
}
