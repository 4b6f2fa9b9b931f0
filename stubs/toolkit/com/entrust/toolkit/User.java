/*
 * Stand-in for the toolkit's User (the licensed toolkit replaces stubs/toolkit): a login session
 * holding the signing and encryption credentials a reader yields, with the CA and directory
 * connections.
 */
package com.entrust.toolkit;

import com.entrust.toolkit.credentials.CredentialReader;
import com.entrust.toolkit.credentials.CredentialWriter;
import com.entrust.toolkit.exceptions.UserException;
import com.entrust.toolkit.exceptions.UserNotLoggedInException;
import com.entrust.toolkit.util.ManagerTransport;
import com.entrust.toolkit.util.SecureStringBuffer;
import com.entrust.toolkit.x509.directory.JNDIDirectory;
import com.entrust.toolkit.x509.revocation.CollectionRS;

import iaik.x509.X509Certificate;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.Arrays;

public class User {
    private JNDIDirectory i_directory = null;
    private ManagerTransport i_managerTransport = null;
    private CredentialWriter i_credentialWriter = null;
    private CredentialReader i_credentialReader = null;
    private KeyStore.PrivateKeyEntry[] i_entries = null;
    private X509Certificate[] i_certificates = null;
    private char[] i_password = null;
    private boolean i_bLoggedIn = false;
    private boolean i_bRequireCRL = false;

    /** Keeps both connections; fails when the directory (or, if asked, the CA) can't be reached. */
    public void setConnections(JNDIDirectory directory, ManagerTransport managerTransport) throws UserException {
        i_directory = directory;
        i_managerTransport = managerTransport;
        if (!directory.isAvailable()) {
            throw new UserException("The directory " + directory.getURL() + " is not available.");
        }
        if (Boolean.getBoolean("com.entrust.toolkit.checkCAConnection") && !managerTransport.isAvailable()) {
            throw new UserException("A connection with the CA could not be established.");
        }
    }

    public JNDIDirectory getDirectory() { return i_directory; }
    public ManagerTransport getManagerTransport() { return i_managerTransport; }
    public CredentialWriter getCredentialWriter() { return i_credentialWriter; }
    public void setCredentialWriter(CredentialWriter writer) { i_credentialWriter = writer; }
    public boolean isV2KeyPairUpgradeEnabled() { return true; }
    public boolean keyUpdateRequired() { return false; }
    public boolean keyUpdatePerformed() { return false; }
    public boolean isLoggedIn() { return i_bLoggedIn; }
    public void requireCRL(boolean bRequire) { i_bRequireCRL = bRequire; }
    public String getStatus() { return i_bLoggedIn ? "logged in" : "not logged in"; }

    /** Logs in with what the reader yields; new credentials from the CA go through the writer. Returns 0. */
    public int login(CredentialReader reader, SecureStringBuffer password) throws UserException {
        try {
            char[] caPassword = password == null ? null : password.getStringBuffer().toString().toCharArray();
            KeyStore.PrivateKeyEntry[] entries = reader.read(this, caPassword);
            if (reader.isNew() && i_credentialWriter != null) {
                i_credentialWriter.write(entries, caPassword, reader);
            }
            X509Certificate[] certificates = new X509Certificate[3];
            certificates[0] = new X509Certificate(entries[0].getCertificate().getEncoded());
            certificates[1] = new X509Certificate(entries[0].getCertificateChain()[1].getEncoded());
            certificates[2] = new X509Certificate(entries[1].getCertificate().getEncoded());
            i_entries = entries;
            i_certificates = certificates;
            i_credentialReader = reader;
            i_password = caPassword;
            i_bLoggedIn = true;
            return 0;
        } catch (Exception e) {
            throw new UserException("Login failed: " + e.getMessage(), e);
        }
    }

    public void logout() {
        i_bLoggedIn = false;
        i_entries = null;
        i_certificates = null;
        if (i_password != null) {
            Arrays.fill(i_password, (char) 0);
        }
        i_password = null;
    }

    private void checkLoggedIn() throws UserNotLoggedInException {
        if (!i_bLoggedIn) {
            throw new UserNotLoggedInException();
        }
    }

    public X509Certificate getVerificationCertificate() throws UserNotLoggedInException {
        checkLoggedIn();
        return i_certificates[0];
    }

    public X509Certificate getCaCertificate() throws UserNotLoggedInException {
        checkLoggedIn();
        return i_certificates[1];
    }

    public X509Certificate[] getCaCertificateChain() throws UserNotLoggedInException {
        checkLoggedIn();
        return new X509Certificate[] {i_certificates[1]};
    }

    public X509Certificate getEncryptionCertificate() throws UserNotLoggedInException {
        checkLoggedIn();
        return i_certificates[2];
    }

    public PrivateKey getSigningKey() throws UserNotLoggedInException {
        checkLoggedIn();
        return i_entries[0].getPrivateKey();
    }

    /** The key that opens messages enveloped for this user (stand-in's own, for PKCS7DecodeStream). */
    public PrivateKey getDecryptionKey() throws UserNotLoggedInException {
        checkLoggedIn();
        return i_entries[1].getPrivateKey();
    }

    public CollectionRS getRevocationStore() throws UserNotLoggedInException {
        checkLoggedIn();
        return new CollectionRS(this, i_bRequireCRL);
    }

    /** The old password must match; the profile is rewritten through the writer under the new one. */
    public void changePassword(SecureStringBuffer oldPassword, SecureStringBuffer newPassword) throws UserException {
        checkLoggedIn();
        char[] oldChars = oldPassword.getStringBuffer().toString().toCharArray();
        if (i_password == null || !Arrays.equals(i_password, oldChars)) {
            throw new UserException("The old password is not correct.");
        }
        if (i_credentialWriter == null) {
            throw new UserException("No credential writer is set.");
        }
        char[] newChars = newPassword.getStringBuffer().toString().toCharArray();
        try {
            i_credentialWriter.write(i_entries, newChars, i_credentialReader);
        } catch (Exception e) {
            throw new UserException("The profile could not be rewritten: " + e.getMessage(), e);
        }
        i_password = newChars;
    }
}
