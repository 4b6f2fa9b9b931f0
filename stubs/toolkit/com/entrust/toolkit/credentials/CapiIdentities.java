/*
 * Stand-in for the toolkit's CapiIdentities (the licensed toolkit replaces stubs/toolkit). No
 * Windows certificate store here: the folder named by the system property
 * com.entrust.toolkit.capi.store holds one PKCS#12 file (empty password) per identity.
 */
package com.entrust.toolkit.credentials;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class CapiIdentities {
    private final List<CapiIdentity> i_identities;

    private CapiIdentities(List<CapiIdentity> identities) {
        i_identities = identities;
    }

    public static CapiIdentities findIdentities() throws Exception {
        List<CapiIdentity> identities = new ArrayList<>();
        File[] files = new File(System.getProperty("com.entrust.toolkit.capi.store", "capi-store")).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isFile()) {
                    KeyStore.PrivateKeyEntry[] entries = CredentialReader.load(new FileInputStream(file), new char[0]);
                    identities.add(new CapiIdentity(file,
                            ((X509Certificate) entries[0].getCertificate()).getSubjectX500Principal()));
                }
            }
        }
        return new CapiIdentities(identities);
    }

    public int size() {
        return i_identities.size();
    }

    public Iterator<CapiIdentity> iterator() {
        return i_identities.iterator();
    }
}
