package quavonia.net.sft;

import com.entrust.toolkit.User;
import com.entrust.toolkit.util.SecureStringBuffer;

import javax.swing.JProgressBar;

/**
 * Public entry point for SFT operations. Every method forwards to one SftClientCore and brackets
 * the call with "-- name Start" and "-- name End" log entries. An exception from the core skips
 * the End entry, so a Start with no End in the log marks a call that failed. Each core call takes
 * a "SftClient::method: " prefix as its first argument; keep it matching the method name when
 * renaming.
 */
public class SftClient {

    // <editor-fold defaultstate="collapsed" desc=" Constants ">
    /**
     * 9 GB
     */
    public final static long L_MAX_FILE_SIZE = 9000000000L;
    /**
     * Log Type none
     */
    public final static int I_LOG_TYPE_NONE = 0;
    /**
     * Log Type activity
     */
    public final static int I_LOG_TYPE_ACTIVITY = 1;
    /**
     * Log Type method entry/exit
     */
    public final static int I_LOG_TYPE_ENTER_EXIT = 2;
    /**
     * Log Type packet dump
     */
    public final static int I_LOG_TYPE_PACKET_DUMP = 4;

    /**
     * Codes for strSignon. The logon methods pass the value to the core unchanged, without
     * checking it against these.
     */
    final static public String STR_SIGNON_ENTRUST = "E";

    final static public String STR_SIGNON_SFT = "S";

    final static public String STR_SIGNON_AUTO = "A";

    /**
     * These values are compared with startsWith against the lowercased strCspLocation, so they
     * must stay lowercase; an uppercase letter would make that branch unreachable. Only first and
     * normal are tested. Last is the fallback, so STR_CSP_LAST itself is never compared.
     */
    final static public String STR_CSP_FIRST = "first";

    final static public String STR_CSP_NORMAL = "normal";

    final static public String STR_CSP_LAST = "last";

    /**
     * Ten encryption codes, 0 to 9, are defined below, and this count matches them. A new code
     * means raising this value to keep the two in step.
     */
    final static int I_MAX_ENCRYPTION_ALGORITHMS = 10;

    final static public int I_ENCRYPT_ALGO_CAST = 0;

    final static public int I_ENCRYPT_ALGO_DES = 1;

    final static public int I_ENCRYPT_ALGO_CAST_128 = 2;

    final static public int I_ENCRYPT_ALGO_AES_128 = 3;

    final static public int I_ENCRYPT_ALGO_AES_196 = 4;

    final static public int I_ENCRYPT_ALGO_AES_256 = 5;

    final static public int I_ENCRYPT_ALGO_3DES = 6;

    final static public int I_ENCRYPT_ALGO_RC4 = 7;

    final static public int I_ENCRYPT_ALGO_RC2_128 = 8;

    final static public int I_ENCRYPT_ALGO_IDEA_128 = 9;

    /**
     * Operation codes start at 1, while the algorithm codes start at 0. iOperationCode of
     * sftPkcs7SecureFile takes one of these four.
     */
    final static public int I_OPERATION_CLEAR_SIGN = 1;

    final static public int I_OPERATION_SIGN_ONLY = 2;

    final static public int I_OPERATION_ENCRYPT_ONLY = 3;

    final static public int I_OPERATION_SIGN_AND_ENCRYPT = 4;

    /**
     * Matches the three signing codes, 0 to 2.
     */
    final static int I_MAX_SIGNING_ALGORITHMS = 3;

    final static public int I_SIGNING_ALGO_SHA256 = 0;

    final static public int I_SIGNING_ALGO_SHA384 = 1;

    final static public int I_SIGNING_ALGO_SHA512 = 2;

    /**
     * Verification Status Failed
     */
    final static public String STR_VFAILED = "V-FAILED";
    /**
     * Verification Status Ok
     */
    final static public String STR_VOK = "V-OK";
    // </editor-fold>
    
    private SftClientCore i_sftClientCore = null;

    /**
     * Call the public SftClient constructor to instantiate an object to access the Secure File Transfer (SFT) features.
     */
    public SftClient(){
        // Each SftClient creates and keeps its own core, and every call on this instance goes
        // through it.
        i_sftClientCore = new SftClientCore();
    }

    /**
     * Logs on to Entrust using Entrust normal steps and logs on to the SFT server.
     * @param strIpAddress
     * @param strPort
     * @param strDefaultEpfFilePath
     * @param strEntrustIniPath
     * @param bAllowOffline
     * @param bKeyManagement
     * @param strSignon SftClient.STR_SIGNON_ENTRUST, SftClient.STR_SIGNON_SFT or SftClient.STR_SIGNON_AUTO
     * @param bEnglish
     * @param bChangePassword
     * @param strDialogTitle
     * @param strEntrustLib
     * @param strTokenLib
     * @param strServerPkiDn
     * @param strCspLocation  "first", "normal" or "last" (default)
     * @param bFipsMode
     * @param suppliedPassword
     * @return SecureStringBuffer
     * @throws java.lang.Exception
     */
    public SecureStringBuffer sftLogon (
            String strIpAddress, String strPort,
            String strDefaultEpfFilePath, String strEntrustIniPath,
            boolean bAllowOffline, boolean bKeyManagement,
            String strSignon,
            boolean bEnglish, boolean bChangePassword, String strDialogTitle,
            String strEntrustLib, String strTokenLib,
            String strServerPkiDn, String strCspLocation, boolean bFipsMode, SecureStringBuffer suppliedPassword)
            throws  Exception {

        // Every argument except suppliedPassword is written at activity level before any work
        // starts. The log then shows what was requested even if a later step fails.
        i_sftClientCore.writeToLog("-- sftLogon Start" , I_LOG_TYPE_ACTIVITY);
        i_sftClientCore.writeToLog ("            IP Address: " + strIpAddress, I_LOG_TYPE_ACTIVITY);
        i_sftClientCore.writeToLog ("            Port Number: " + strPort, I_LOG_TYPE_ACTIVITY);
        i_sftClientCore.writeToLog ("            Default Epf File Path: " + strDefaultEpfFilePath, I_LOG_TYPE_ACTIVITY);
        i_sftClientCore.writeToLog ("            Entrust Ini Path: " + strEntrustIniPath, I_LOG_TYPE_ACTIVITY);
        i_sftClientCore.writeToLog ("            Allow Offline: " + bAllowOffline, I_LOG_TYPE_ACTIVITY);
        i_sftClientCore.writeToLog ("            Key Management: " + bKeyManagement, I_LOG_TYPE_ACTIVITY);
        i_sftClientCore.writeToLog ("            Signons: " + strSignon, I_LOG_TYPE_ACTIVITY);
        i_sftClientCore.writeToLog ("            English: " + bEnglish, I_LOG_TYPE_ACTIVITY);
        i_sftClientCore.writeToLog ("            Change Password: " + bChangePassword, I_LOG_TYPE_ACTIVITY);
        i_sftClientCore.writeToLog ("            Dialog Title: " + strDialogTitle, I_LOG_TYPE_ACTIVITY);
        i_sftClientCore.writeToLog ("            Entrust Lib: " + strEntrustLib, I_LOG_TYPE_ACTIVITY);
        i_sftClientCore.writeToLog ("            Token Lib: " + strTokenLib, I_LOG_TYPE_ACTIVITY);

        i_sftClientCore.writeToLog ("            Server PKI DN: " + strServerPkiDn, I_LOG_TYPE_ACTIVITY);
        i_sftClientCore.writeToLog ("            CSP Location: " + strCspLocation, I_LOG_TYPE_ACTIVITY);
        i_sftClientCore.writeToLog ("            FIPS Mode: " + bFipsMode, I_LOG_TYPE_ACTIVITY);
        i_sftClientCore.writeToLog (" ", I_LOG_TYPE_ACTIVITY);

        // FIPS initialization runs before the provider mode is set and before the core logon. When
        // bFipsMode is true, logon therefore always starts with the engine already initialized. A
        // false value only writes a log line; nothing here switches off an engine that an earlier
        // call initialized.
        if (bFipsMode == true) {
            com.entrust.toolkit.security.fips.SecurityEngine.initialize(true);
            i_sftClientCore.writeToLog("            FIPS Mode: On" , I_LOG_TYPE_ACTIVITY);
        } else {
            i_sftClientCore.writeToLog("            FIPS Mode: Off" , I_LOG_TYPE_ACTIVITY);
        }

        // strCspLocation is lowercased and matched by prefix. "First", "FIRST" and "firstly" all
        // pick MODE_ENTRUST_FIRST, and "Normal" picks MODE_NORMAL. Any other text, including "",
        // falls through to MODE_ENTRUST_LAST. A null value throws NullPointerException here, after
        // the FIPS step has run and before any logon. The choice goes into a JVM-wide system
        // property, so the last call in the process sets it for every client.
        if (strCspLocation.toLowerCase().startsWith(STR_CSP_FIRST)) {
            i_sftClientCore.writeToLog("            Set Entrust CSPs first" , I_LOG_TYPE_ACTIVITY);
            System.setProperty("com.entrust.toolkit.security.provider.Initializer.defaultMode", "MODE_ENTRUST_FIRST");
        } else if ((strCspLocation.toLowerCase().startsWith(STR_CSP_NORMAL))) {
            i_sftClientCore.writeToLog("            Set Entrust CSPs normal" , I_LOG_TYPE_ACTIVITY);
            System.setProperty("com.entrust.toolkit.security.provider.Initializer.defaultMode", "MODE_NORMAL");
        } else {
            i_sftClientCore.writeToLog("            Set Entrust CSPs last" , I_LOG_TYPE_ACTIVITY);
            System.setProperty("com.entrust.toolkit.security.provider.Initializer.defaultMode", "MODE_ENTRUST_LAST");
        }
        
        // The toolkit version is logged before logon, so it is in the log even when logon throws.
        i_sftClientCore.writeToLog ("            Java Toolkit Version: " + com.entrust.toolkit.util.Version.VERSION, I_LOG_TYPE_ACTIVITY);
        // The SecureStringBuffer from the core is returned directly to the caller. The true
        // argument is the one sftLogIntoEntrust passes as false.
        SecureStringBuffer ssb = i_sftClientCore.logon("SftClient::sftLogon: ", strIpAddress, strPort,
                strEntrustIniPath, strDefaultEpfFilePath, strSignon,
                strDialogTitle, bEnglish, bChangePassword,
                bAllowOffline, bKeyManagement, strEntrustLib, strTokenLib,
                strServerPkiDn, true, suppliedPassword);
        i_sftClientCore.writeToLog("-- sftLogon End" , I_LOG_TYPE_ACTIVITY);
        return ssb;
    }

    /**
     * Logs the Entrust User onto the SFT server.
     * @param strIpAddress
     * @param strPort
     * @param strServerPkiDn
     * @param strCspLocation
     * @param bFipsMode
     * @param entrustUser
     * @throws java.lang.Exception
     */
    public void sftLogon (
            String strIpAddress, String strPort,
            String strServerPkiDn, String strCspLocation, boolean bFipsMode,
            User entrustUser)
            throws Exception {

        i_sftClientCore.writeToLog("-- sftLogon Start", I_LOG_TYPE_ACTIVITY );
        i_sftClientCore.writeToLog("            IP Address: " + strIpAddress, I_LOG_TYPE_ACTIVITY);
        i_sftClientCore.writeToLog("            Port Number: " + strPort, I_LOG_TYPE_ACTIVITY);

        i_sftClientCore.writeToLog("            Server PKI DN: " + strServerPkiDn, I_LOG_TYPE_ACTIVITY );
        i_sftClientCore.writeToLog("            CSP Location: " + strCspLocation, I_LOG_TYPE_ACTIVITY );
        i_sftClientCore.writeToLog("            FIPS Mode: " + bFipsMode, I_LOG_TYPE_ACTIVITY );
        i_sftClientCore.writeToLog("            Entrust User: " + entrustUser, I_LOG_TYPE_ACTIVITY );
        i_sftClientCore.writeToLog(" ", I_LOG_TYPE_ACTIVITY);

        // This FIPS and CSP block is repeated in all four logon methods. Keep the copies identical
        // so every entry point configures the toolkit the same way.
        if (bFipsMode == true) {
            com.entrust.toolkit.security.fips.SecurityEngine.initialize(true);
            i_sftClientCore.writeToLog("            FIPS Mode: On", I_LOG_TYPE_ACTIVITY );
        } else {
            i_sftClientCore.writeToLog("            FIPS Mode: Off", I_LOG_TYPE_ACTIVITY );
        }

        if (strCspLocation.toLowerCase().startsWith(STR_CSP_FIRST)) {
            i_sftClientCore.writeToLog("            Set Entrust CSPs first", I_LOG_TYPE_ACTIVITY );
            System.setProperty("com.entrust.toolkit.security.provider.Initializer.defaultMode", "MODE_ENTRUST_FIRST");
        } else if ((strCspLocation.toLowerCase().startsWith(STR_CSP_NORMAL))) {
            i_sftClientCore.writeToLog("            Set Entrust CSPs normal", I_LOG_TYPE_ACTIVITY );
            System.setProperty("com.entrust.toolkit.security.provider.Initializer.defaultMode", "MODE_NORMAL");
        } else {
            i_sftClientCore.writeToLog("            Set Entrust CSPs last", I_LOG_TYPE_ACTIVITY );
            System.setProperty("com.entrust.toolkit.security.provider.Initializer.defaultMode", "MODE_ENTRUST_LAST");
        }

        i_sftClientCore.writeToLog("            Java Toolkit Version: " + com.entrust.toolkit.util.Version.VERSION, I_LOG_TYPE_ACTIVITY);

        // Uses the given Entrust User instead of profile and password arguments, which is why this
        // form returns nothing.
        i_sftClientCore.logonSftServer("SftClient::sftLogon: ", strIpAddress, strPort,
                strServerPkiDn, entrustUser) ;

        i_sftClientCore.writeToLog ("-- sftLogon End", I_LOG_TYPE_ACTIVITY );

    }

    /**
     * Logs off the Secure File Transfer (SFT) server and disconnects from the server
     * @throws java.lang.Exception
     */
    public void sftLogoff ( )
            throws Exception {

        i_sftClientCore.writeToLog("-- sftLogoff Start", I_LOG_TYPE_ACTIVITY );
        // sftLogOutOfEntrust calls the same core logoff. The two methods differ only in their log
        // text and prefix.
        i_sftClientCore.logoff("SftClient::sftLogoff: " ) ;
        i_sftClientCore.writeToLog("-- sftLogoff End", I_LOG_TYPE_ACTIVITY );
    }

    /**
     * Logs on to Entrust without connecting to the SFT server.
     *
     * @param strDefaultEpfFilePath
     * @param strEntrustIniPath
     * @param bAllowOffline
     * @param bKeyManagement
     * @param strSignon
     * @param bEnglish
     * @param bChangePassword
     * @param strDialogTitle
     * @param strEntrustLib
     * @param strTokenLib
     * @param strCspLocation <ul>
     * <li>"last" (default)</li>
     * <li>"first"</li>
     * <li>"normal"</li>
     * </ul>
     * @param bFipsMode
     * @param suppliedPassword
     * @return SecureStringBuffer
     * @throws java.lang.Exception
     */
    public SecureStringBuffer sftLogIntoEntrust (
            String strDefaultEpfFilePath, String strEntrustIniPath,
            boolean bAllowOffline, boolean bKeyManagement,
            String strSignon,
            boolean bEnglish, boolean bChangePassword, String strDialogTitle,
            String strEntrustLib, String strTokenLib,
            String strCspLocation, boolean bFipsMode, SecureStringBuffer suppliedPassword)
            throws Exception {

        i_sftClientCore.writeToLog("-- sftLogIntoEntrust Start", I_LOG_TYPE_ACTIVITY);
        i_sftClientCore.writeToLog("            Default Epf File Path: " + strDefaultEpfFilePath, I_LOG_TYPE_ACTIVITY);
        i_sftClientCore.writeToLog("            Entrust Ini Path: " + strEntrustIniPath, I_LOG_TYPE_ACTIVITY);
        i_sftClientCore.writeToLog("            Allow Offline: " + bAllowOffline, I_LOG_TYPE_ACTIVITY);
        i_sftClientCore.writeToLog("            Key Management: " + bKeyManagement, I_LOG_TYPE_ACTIVITY);
        i_sftClientCore.writeToLog("            Signons: " + strSignon, I_LOG_TYPE_ACTIVITY);
        i_sftClientCore.writeToLog("            English: " + bEnglish, I_LOG_TYPE_ACTIVITY);
        i_sftClientCore.writeToLog("            Change Password: " + bChangePassword, I_LOG_TYPE_ACTIVITY);
        i_sftClientCore.writeToLog("            Dialog Title: " + strDialogTitle, I_LOG_TYPE_ACTIVITY);
        i_sftClientCore.writeToLog("            Entrust Lib: " + strEntrustLib, I_LOG_TYPE_ACTIVITY);
        i_sftClientCore.writeToLog("            Token Lib: " + strTokenLib, I_LOG_TYPE_ACTIVITY);

        i_sftClientCore.writeToLog("            CSP Location: " + strCspLocation, I_LOG_TYPE_ACTIVITY);
        i_sftClientCore.writeToLog("            FIPS Mode: " + bFipsMode, I_LOG_TYPE_ACTIVITY);
        i_sftClientCore.writeToLog(" ", I_LOG_TYPE_ACTIVITY);

        // Same FIPS and CSP steps, in the same order, as in both sftLogon methods.
        if (bFipsMode == true) {
            com.entrust.toolkit.security.fips.SecurityEngine.initialize(true);
            i_sftClientCore.writeToLog("            FIPS Mode: On", I_LOG_TYPE_ACTIVITY);
        } else {
            i_sftClientCore.writeToLog("            FIPS Mode: Off", I_LOG_TYPE_ACTIVITY);
        }

        if (strCspLocation.toLowerCase().startsWith(STR_CSP_FIRST)) {
            i_sftClientCore.writeToLog("            Set Entrust CSPs first", I_LOG_TYPE_ACTIVITY);
            System.setProperty("com.entrust.toolkit.security.provider.Initializer.defaultMode", "MODE_ENTRUST_FIRST");
        } else if ((strCspLocation.toLowerCase().startsWith(STR_CSP_NORMAL))) {
            i_sftClientCore.writeToLog("            Set Entrust CSPs normal", I_LOG_TYPE_ACTIVITY);
            System.setProperty("com.entrust.toolkit.security.provider.Initializer.defaultMode", "MODE_NORMAL");
        } else {
            i_sftClientCore.writeToLog("            Set Entrust CSPs last", I_LOG_TYPE_ACTIVITY);
            System.setProperty("com.entrust.toolkit.security.provider.Initializer.defaultMode", "MODE_ENTRUST_LAST");
        }
        
        // The core logon below is the same one sftLogon uses. It passes false where sftLogon
        // passes true, and a single space for the server DN.
        i_sftClientCore.writeToLog("            Java Toolkit Version: " + com.entrust.toolkit.util.Version.VERSION, I_LOG_TYPE_ACTIVITY);
        // Placeholder server address and port; no server connection is made here
        SecureStringBuffer ssb = i_sftClientCore.logon("SftClient::sftLogIntoEntrust: ", "203.0.113.111", "400",
                strEntrustIniPath, strDefaultEpfFilePath, strSignon,
                strDialogTitle, bEnglish, bChangePassword,
                bAllowOffline, bKeyManagement, strEntrustLib, strTokenLib, " ", false, suppliedPassword);

        i_sftClientCore.writeToLog("-- sftLogIntoEntrust End", I_LOG_TYPE_ACTIVITY);
        return ssb;
    }

    /**
     * Logs onto Entrust using the Entrust User Object.
     * @param strCspLocation
     <ul>
     * <li>"last" (default)</li>
     * <li>"first"</li>
     * <li>"normal"</li>
     * </ul>
     * @param bFipsMode
     * @param entrustUser
     * @throws java.lang.Exception
     */
    public void sftLogIntoEntrust (
            String strCspLocation, boolean bFipsMode, User entrustUser)
            throws Exception {
        
        i_sftClientCore.writeToLog("-- sftLogIntoEntrust Start", I_LOG_TYPE_ACTIVITY);
        i_sftClientCore.writeToLog("            CSP Location: " + strCspLocation, I_LOG_TYPE_ACTIVITY);
        i_sftClientCore.writeToLog("            FIPS Mode: " + bFipsMode, I_LOG_TYPE_ACTIVITY);
        i_sftClientCore.writeToLog("            Entrust User: " + entrustUser, I_LOG_TYPE_ACTIVITY);
        i_sftClientCore.writeToLog(" ", I_LOG_TYPE_ACTIVITY);

        // Same FIPS and CSP steps as the other logon methods; the User-based form configures the
        // toolkit exactly like the profile-based one.
        if (bFipsMode == true) {
            com.entrust.toolkit.security.fips.SecurityEngine.initialize(true);
            i_sftClientCore.writeToLog("            FIPS Mode: On", I_LOG_TYPE_ACTIVITY);
        } else {
            i_sftClientCore.writeToLog("            FIPS Mode: Off", I_LOG_TYPE_ACTIVITY);
        }

        if (strCspLocation.toLowerCase().startsWith(STR_CSP_FIRST)) {
            i_sftClientCore.writeToLog("            Set Entrust CSPs first", I_LOG_TYPE_ACTIVITY);
            System.setProperty("com.entrust.toolkit.security.provider.Initializer.defaultMode", "MODE_ENTRUST_FIRST");
        } else if ((strCspLocation.toLowerCase().startsWith(STR_CSP_NORMAL))) {
            i_sftClientCore.writeToLog("            Set Entrust CSPs normal", I_LOG_TYPE_ACTIVITY);
            System.setProperty("com.entrust.toolkit.security.provider.Initializer.defaultMode", "MODE_NORMAL");
        } else {
            i_sftClientCore.writeToLog("            Set Entrust CSPs last", I_LOG_TYPE_ACTIVITY);
            System.setProperty("com.entrust.toolkit.security.provider.Initializer.defaultMode", "MODE_ENTRUST_LAST");
        }

        i_sftClientCore.writeToLog("            Java Toolkit Version: " + com.entrust.toolkit.util.Version.VERSION, I_LOG_TYPE_ACTIVITY);
        // Only the Entrust side is set up from the given User; no server address or port is
        // involved.
        i_sftClientCore.logonEntrustUser("SftClient::sftLogIntoEntrust: ",  entrustUser);

        i_sftClientCore.writeToLog("-- sftLogIntoEntrust End", I_LOG_TYPE_ACTIVITY);
    }

    /**
     * This function logs the user out of Entrust.
     * @throws java.lang.Exception
     */
    public void sftLogOutOfEntrust ( )
            throws Exception {

        i_sftClientCore.writeToLog("-- sftLogOutOfEntrust Start", I_LOG_TYPE_ACTIVITY);
        // Same core call as sftLogoff, with a different prefix.
        i_sftClientCore.logoff("SftClient::sftLogOutOfEntrust: ");
        i_sftClientCore.writeToLog("-- sftLogOutOfEntrust End", I_LOG_TYPE_ACTIVITY);
    }

    /**
     * Returns an Entrust user object.
     * @return User
     */
    public User sftGetEntrustUser( ) {
        i_sftClientCore.writeToLog("-- sftGetEntrustUser Start", I_LOG_TYPE_ACTIVITY);
        User entrustUser = i_sftClientCore.getEntrustUser();
        i_sftClientCore.writeToLog("-- sftGetEntrustUser End", I_LOG_TYPE_ACTIVITY);
        return entrustUser;
    }

    /**
     * This function returns the signonName (DN) of the user that
     * is currently logged in.
     * @return String
     */
    public String sftGetEntrustName( )
             {

        i_sftClientCore.writeToLog("-- sftGetEntrustName Start", I_LOG_TYPE_ACTIVITY);
        // These getters declare no exception and pass no prefix to the core, unlike the methods
        // that talk to the server.
        String strDn = i_sftClientCore.getClientEntrustName();
        i_sftClientCore.writeToLog("-- sftGetEntrustName End", I_LOG_TYPE_ACTIVITY);
        return strDn;
    }

    /**
     * This function returns the Entrust DN of the server.
     * @return String
     */
    public String sftGetServerEntrustName( )
             {

        i_sftClientCore.writeToLog("-- sftGetServerEntrustName Start", I_LOG_TYPE_ACTIVITY);
        String strDn = i_sftClientCore.getServerEntrustName();
        i_sftClientCore.writeToLog("-- sftGetServerEntrustName End", I_LOG_TYPE_ACTIVITY);
        return strDn;
    }

    /**
     * This function verifies whether the Entrust DN passed in strUserDn
     * is understood by the SFT server to which the client has logged on
     * @param strUserDn
     * @return boolean
     * @throws java.lang.Exception
     */
    public boolean sftVerifyAddress(String strUserDn)
            throws Exception {

        i_sftClientCore.writeToLog("-- sftVerifyAddress Start", I_LOG_TYPE_ACTIVITY);
        i_sftClientCore.writeToLog("            User DN: " + strUserDn, I_LOG_TYPE_ACTIVITY);

        boolean bOk = i_sftClientCore.verifyAddress("SftClient::sftVerifyAddress: ",strUserDn);

        i_sftClientCore.writeToLog("-- sftVerifyAddress End", I_LOG_TYPE_ACTIVITY);
        return bOk;
    }

    /**
     * This function returns the Entrust EPF filename of the Entrust
     * profile used for the last successful login to the Entrust service
     * @return String
     */
    public String sftGetEntrustProfileUsed() {

        i_sftClientCore.writeToLog("-- sftGetEntrustProfileUsed Start", I_LOG_TYPE_ACTIVITY);
        String strEntrustProfileUsed = i_sftClientCore.getEntrustProfileUsed();
        i_sftClientCore.writeToLog("-- sftGetEntrustProfileUsed End", I_LOG_TYPE_ACTIVITY);
        return strEntrustProfileUsed;
    }

    /**
     * Extended function to get files for the logged-on receiver.
     * This function gets a list of all files on the server for the logged-
     * on receiver and returns the list.
     * 
     * @param bProcessReceipts
     * @param bRawFileList
     * @return String
     * @throws java.lang.Exception
     */
    public String sftGetFileList(
            boolean bProcessReceipts,
            boolean bRawFileList )
            throws Exception
            {
        i_sftClientCore.writeToLog("-- sftGetFileList Start", I_LOG_TYPE_ACTIVITY);
        i_sftClientCore.writeToLog("            Process Receipts: " + bProcessReceipts, I_LOG_TYPE_ACTIVITY);

        String strFileList = i_sftClientCore.getFileListExtended("SftClient::sftGetFileList: ", bProcessReceipts, bRawFileList);

        i_sftClientCore.writeToLog("-- sftGetFileList End", I_LOG_TYPE_ACTIVITY);
        return strFileList;
    }

    /**
     * This function gets a list of allowed receivers for the logged-
     * on user and returns the list.
     * @return String <b>strAddressList</b> The List of allowed Receivers.
     * @throws java.lang.Exception
     */
    public String sftGetAddressList( )
            throws Exception {

        i_sftClientCore.writeToLog("-- sftGetAddressList Start", I_LOG_TYPE_ACTIVITY);
        String strAddressList = i_sftClientCore.getAddressList("SftClient::sftGetAddressList: ");
        i_sftClientCore.writeToLog("-- sftGetAddressList End", I_LOG_TYPE_ACTIVITY);
        return strAddressList;
    }
    
    /**
     * This function receives a file from the server.
     * @param strSftFileName
     * @param strFileName
     * @param strFileDirPath
     * @param progressBar
     * @throws java.lang.Exception
     */
    public void sftReceiveFile(
            String strSftFileName, String strFileName, String strFileDirPath,  JProgressBar progressBar  )
            throws Exception {

        i_sftClientCore.writeToLog("-- sftReceiveFile Start", I_LOG_TYPE_ACTIVITY);
        i_sftClientCore.writeToLog("            SFT File Name: " + strSftFileName, I_LOG_TYPE_ACTIVITY);
        i_sftClientCore.writeToLog("            File Name: " + strFileName, I_LOG_TYPE_ACTIVITY);
        i_sftClientCore.writeToLog("            File Directory Path: " + strFileDirPath, I_LOG_TYPE_ACTIVITY);
        i_sftClientCore.writeToLog("            Progress Bar: " + progressBar, I_LOG_TYPE_ACTIVITY);

        i_sftClientCore.receiveFile("SftClient::sftReceiveFile: ", strSftFileName, strFileName, strFileDirPath, progressBar);

        i_sftClientCore.writeToLog("-- sftReceiveFile End", I_LOG_TYPE_ACTIVITY);
    }

    /**
     * This function sends a file to the specified receiver in the toDN
     * parameter, with user defined receipt info.  The returned value is a
     * receipt number to identify the transaction.
     * @param strToDn
     * @param strFileNamePath
     * @param iPriority
     * @param bArchive
     * @param progressBar
     * @param saAdditionalReceiptInfo A String Array of user defined info for the Receipt
     * @return String
     * @throws java.lang.Exception
     */
    public String sftSendFile(
            String strToDn, String strFileNamePath,  int iPriority, boolean bArchive, JProgressBar progressBar, String[] saAdditionalReceiptInfo )
            throws Exception {

        i_sftClientCore.writeToLog("-- sftSendFile Start", I_LOG_TYPE_ACTIVITY);
        i_sftClientCore.writeToLog("            To DN: " + strToDn, I_LOG_TYPE_ACTIVITY);
        i_sftClientCore.writeToLog("            File Name Path: " + strFileNamePath, I_LOG_TYPE_ACTIVITY);
        i_sftClientCore.writeToLog("            Priority: " + iPriority, I_LOG_TYPE_ACTIVITY);
        i_sftClientCore.writeToLog("            Archive: " + bArchive, I_LOG_TYPE_ACTIVITY);
        i_sftClientCore.writeToLog("            Progress Bar: " + progressBar, I_LOG_TYPE_ACTIVITY);
        // Arrays.toString returns "null" for a null array, so a null saAdditionalReceiptInfo is
        // logged without error. The array is then passed to the core as given.
        i_sftClientCore.writeToLog("            Additional Receipt Info: " + java.util.Arrays.toString(saAdditionalReceiptInfo), I_LOG_TYPE_ACTIVITY);
        String strReceiptNumber = i_sftClientCore.sendFile("SftClient::sftSendFile: ", strToDn, strFileNamePath, iPriority, bArchive, progressBar, saAdditionalReceiptInfo);
        i_sftClientCore.writeToLog("-- sftSendFile End", I_LOG_TYPE_ACTIVITY);
        return strReceiptNumber;
    }
    
    /**
     * This function sets the verification status on a file.
     * @param strFileName
     * @param strStatus
     * @param strStatusMessage
     * @throws java.lang.Exception
     */
    public void sftSetVerifyStatus(
            String strFileName, String strStatus, String strStatusMessage)
            throws Exception {

        i_sftClientCore.writeToLog("-- sftSetVerifyStatus Start", I_LOG_TYPE_ACTIVITY);
        i_sftClientCore.writeToLog("            File Name: " + strFileName, I_LOG_TYPE_ACTIVITY);
        i_sftClientCore.writeToLog("            Status: " + strStatus, I_LOG_TYPE_ACTIVITY);
        i_sftClientCore.writeToLog("            Status Message: " + strStatusMessage, I_LOG_TYPE_ACTIVITY);

        i_sftClientCore.setVerifyStatus("SftClient::sftSetVerifyStatus: ", strFileName, strStatus, strStatusMessage);

        i_sftClientCore.writeToLog("-- sftSetVerifyStatus End", I_LOG_TYPE_ACTIVITY);
    }
    
    /**
     * This function deletes a file from the server.
     * @param strFileName
     * @throws java.lang.Exception
     */
    public void sftDeleteServerFile(
            String strFileName )
            throws Exception {

        i_sftClientCore.writeToLog("-- sftDeleteServerFile Start", I_LOG_TYPE_ACTIVITY);
        i_sftClientCore.writeToLog("            File Name: " + strFileName, I_LOG_TYPE_ACTIVITY);
        i_sftClientCore.deleteServerFile("SftClient::sftDeleteServerFile: ", strFileName);

        i_sftClientCore.writeToLog("-- sftDeleteServerFile End", I_LOG_TYPE_ACTIVITY);
    }
    
    /**
     * Extended Functionality.
     * Saves information about the SFT client on the SFT server
     * @param strClientParms
     * @return int <b>iClientParmsLength: String Length of the Client Parms</b>
     * @throws java.lang.Exception
     */
    public int sftSendClientParms(String strClientParms) throws Exception {
        i_sftClientCore.writeToLog("-- sftSendClientParms Start", I_LOG_TYPE_ACTIVITY);
        i_sftClientCore.writeToLog("            Client Parms: " + strClientParms, I_LOG_TYPE_ACTIVITY);
        int iClientParmsLength = i_sftClientCore.sendClientParms("SftClient::sftSendClientParms: ",  strClientParms);
        i_sftClientCore.writeToLog("-- sftSendClientParms End", I_LOG_TYPE_ACTIVITY);
        return iClientParmsLength;
    }
    
    /**
     * Extended Functionality.
     * Receives the client parameters from the SFT server.
     * @return String
     * @throws java.lang.Exception
     */
    public String sftReceiveClientParms() throws Exception {
        i_sftClientCore.writeToLog("-- sftReceiveClientParms Start", I_LOG_TYPE_ACTIVITY);
        String strClientParms = i_sftClientCore.receiveClientParms("SftClient::sftReceiveClientParms: " );
        i_sftClientCore.writeToLog("-- sftReceiveClientParms End", I_LOG_TYPE_ACTIVITY);
        return strClientParms;
    }
    
    /**
     * Secure a file using the PKCS7 format.
     * @param strInputFileLocation
     * @param strOutputFileLocation
     * @param bCompress
     * @param iOperationCode One of the SftClient.I_OPERATION_* values.
     * @param iEncryptionAlgorithm
     * @param iSigningAlgorithm
     * @param strDN
     * @throws java.lang.Exception
     */
    public void sftPkcs7SecureFile(
            String strInputFileLocation, String strOutputFileLocation, boolean bCompress, int iOperationCode,
            int iEncryptionAlgorithm, int iSigningAlgorithm, String strDN )
            throws  Exception {

        i_sftClientCore.writeToLog("-- sftPkcs7SecureFile Start", I_LOG_TYPE_ACTIVITY );
        i_sftClientCore.writeToLog("            Input File Location: " + strInputFileLocation, I_LOG_TYPE_ACTIVITY );
        i_sftClientCore.writeToLog("            Output File Location: " + strOutputFileLocation, I_LOG_TYPE_ACTIVITY );

        i_sftClientCore.writeToLog("            Compress: " + bCompress, I_LOG_TYPE_ACTIVITY );
        i_sftClientCore.writeToLog("            Operation Code: " + iOperationCode, I_LOG_TYPE_ACTIVITY );
        i_sftClientCore.writeToLog("            Encryption Algorithm: " + iEncryptionAlgorithm, I_LOG_TYPE_ACTIVITY );
        i_sftClientCore.writeToLog("            Signing Algorithm: " + iSigningAlgorithm, I_LOG_TYPE_ACTIVITY );
        i_sftClientCore.writeToLog("            DN: " + strDN, I_LOG_TYPE_ACTIVITY );

        i_sftClientCore.pkcs7SecureFile("SftClient::sftPkcs7SecureFile: ", strInputFileLocation, strOutputFileLocation,
                bCompress, iOperationCode, iEncryptionAlgorithm, iSigningAlgorithm, strDN );

        i_sftClientCore.writeToLog ("-- sftPkcs7SecureFile End", I_LOG_TYPE_ACTIVITY );
    }
    
    /**
     * PKCS7 verification for files.
     * @param bCreateOutputFile
     * @param bUncompress
     * @param strInputFileLocation
     * @param strOutputFileLocation Output file location, used when bCreateOutputFile is true.
     * @throws java.lang.Exception
     */
    public void sftPkcs7VerifyFile(
            boolean bCreateOutputFile, boolean bUncompress, String strInputFileLocation, String strOutputFileLocation )
            throws Exception {

        i_sftClientCore.writeToLog("-- sftPkcs7VerifyFile Start", I_LOG_TYPE_ACTIVITY);
        i_sftClientCore.writeToLog("            Create Output File: " + bCreateOutputFile, I_LOG_TYPE_ACTIVITY);
        i_sftClientCore.writeToLog("            Uncompress: " + bUncompress, I_LOG_TYPE_ACTIVITY);
        i_sftClientCore.writeToLog("            Input File Location: " + strInputFileLocation, I_LOG_TYPE_ACTIVITY);
        i_sftClientCore.writeToLog("            Output File Location: " + strOutputFileLocation, I_LOG_TYPE_ACTIVITY);

        i_sftClientCore.pkcs7VerifyFile("SftClient::sftPkcs7VerifyFile: ", bCreateOutputFile, bUncompress, strInputFileLocation, strOutputFileLocation );

        i_sftClientCore.writeToLog("-- sftPkcs7VerifyFile End", I_LOG_TYPE_ACTIVITY);
    }
    
    /**
     * Extended API.  Sets the Receive File Directory for receipts.
     * @param strReceiptDir
     * @throws java.lang.Exception
     */
    public void sftSetReceiptDirectory(
            String strReceiptDir)
            throws Exception {

        i_sftClientCore.writeToLog("-- sftSetReceiptDirectory Start", I_LOG_TYPE_ACTIVITY);
        i_sftClientCore.writeToLog("            Receipt Directory: " + strReceiptDir, I_LOG_TYPE_ACTIVITY);

        i_sftClientCore.setReceiptDirectory("SftClient::sftSetReceiptDirectory: ", strReceiptDir);

        i_sftClientCore.writeToLog("-- sftSetReceiptDirectory End", I_LOG_TYPE_ACTIVITY);
    }

    // <editor-fold defaultstate="collapsed" desc=" Logging ">
    /**
     * This function writes a message to the log.
     * @param strMessage
     */
    public void sftWriteToLog(
            String strMessage)  {

        i_sftClientCore.writeToLog(strMessage);
    }
    
    /**
     * This function writes a message of binary data to the log.
     * @param strMessage
     * @param baData
     * @param length
     */
    public void sftWriteToLog(
            String strMessage,  byte [] baData, int length )  {

        i_sftClientCore.writeToLog(strMessage, baData, length);
    }
    
    /**
     * This function writes a message to the server log
     * @param strMessage
     * @throws java.lang.Exception
     */
    public void sftWriteToServerLog(
            String strMessage)
            throws Exception {

        i_sftClientCore.writeToLog("-- sftWriteToServerLog Start", I_LOG_TYPE_ACTIVITY);
        i_sftClientCore.writeToLog("            Message: " + strMessage, I_LOG_TYPE_ACTIVITY);
        i_sftClientCore.writeToServerLog("SftClient::sftWriteToServerLog: " , strMessage);

        i_sftClientCore.writeToLog("-- sftWriteToServerLog End", I_LOG_TYPE_ACTIVITY);
    }
    
    /**
     * This function sets the log message level for the instance
     * of this library.
     * @param iTraceLevel
     * @throws java.lang.Exception
     */
    public void sftSetTraceLevel(
            int iTraceLevel)
            throws Exception {

        i_sftClientCore.writeToLog("-- sftSetTraceLevel Start");
        i_sftClientCore.writeToLog("            Trace Level: " + iTraceLevel);

        i_sftClientCore.setTraceLevel( "SftClient::sftSetTraceLevel: ", iTraceLevel);

        i_sftClientCore.writeToLog("-- sftSetTraceLevel End");
    }
    
    /**
     * This method starts log capture.
     * @param strFileNamePath
     * @param iWrapLogSize
     * @param bAppend
     * @throws java.lang.Exception
     */
    public void sftStartLog(
            String strFileNamePath, int iWrapLogSize,  boolean bAppend)
            throws Exception {

        // Unlike the other methods, no Start or End entries are written here. The file path, wrap
        // size and append flag go straight to the core.
        i_sftClientCore.setLogFile("SftClient::sftStartLog: ", strFileNamePath, iWrapLogSize, bAppend);
    }
    
    /**
     * This method stops log capture.
     * @param bToSysout
     * @throws java.lang.Exception
     */
    public void sftStopLog(
            boolean bToSysout)
            throws  Exception {

        // Written before stopLog so the marker is recorded while capture is still active.
        i_sftClientCore.writeToLog("------------------- Stop --------------------");
        i_sftClientCore.stopLog("SftClient::sftStopLog: ", bToSysout);
    }
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc=" Entrust Identities ">
    /**
     * This function creates an Entrust file-based profile.
     * @param strEntrustIni
     * @param strReferenceNumber
     * @param strAuthorizationCode
     * @param strPassword
     * @param strEpfFileName
     * @param bV1KeyPair
     * @throws java.lang.Exception
     */
    public void sftCreateEPF(
            String strEntrustIni, StringBuffer strReferenceNumber,
            StringBuffer strAuthorizationCode, StringBuffer strPassword,
            String strEpfFileName, boolean bV1KeyPair)
            throws Exception {

        // Only Start and End entries are written. None of the arguments go to the log, including
        // the reference number, authorization code and password.
        i_sftClientCore.writeToLog ("-- sftCreateEPF Start", I_LOG_TYPE_ACTIVITY);

        i_sftClientCore.createEPF("SftClient::sftCreateEPF: ", strEntrustIni, strReferenceNumber,
                strAuthorizationCode, strPassword, strEpfFileName, bV1KeyPair);

        i_sftClientCore.writeToLog ("-- sftCreateEPF End", I_LOG_TYPE_ACTIVITY);
    }
    
    /**
     * This function recovers an Entrust file-based profile.
     * @param strEntrustIni
     * @param strReferenceNumber
     * @param strAuthorizationCode
     * @param strPassword
     * @param strEpfFileName
     * @param bV1KeyPair
     * @throws java.lang.Exception
     */
    public void sftRecoverEPF(
            String strEntrustIni, StringBuffer strReferenceNumber,
            StringBuffer strAuthorizationCode, StringBuffer strPassword,
            String strEpfFileName, boolean bV1KeyPair)
            throws Exception {

        // As in sftCreateEPF, the reference number, authorization code and password are not
        // logged.
        i_sftClientCore.writeToLog ("-- sftRecoverEPF Start", I_LOG_TYPE_ACTIVITY);

        i_sftClientCore.recoverEPF("SftClient::sftRecoverEPF: ", strEntrustIni, strReferenceNumber,
                strAuthorizationCode, strPassword, strEpfFileName, bV1KeyPair);

        i_sftClientCore.writeToLog ("-- sftRecoverEPF End", I_LOG_TYPE_ACTIVITY);
    }
    
    /**
     * This function creates an Entrust token-based identity.
     * @param strEntrustIni
     * @param strReferenceNumber
     * @param strAuthorizationCode
     * @param strPassword
     * @param strP11Library
     * @param strEntrustPath
     * @param strEntrustUser
     * @param bV1KeyPair
     * @throws java.lang.Exception
     */
    public void sftCreateToken(
            String strEntrustIni, StringBuffer strReferenceNumber,
            StringBuffer strAuthorizationCode, StringBuffer strPassword,
            String strP11Library, String strEntrustPath,
            String strEntrustUser, boolean bV1KeyPair)
            throws Exception {

        // As with the EPF methods, no argument is logged, only Start and End.
        i_sftClientCore.writeToLog ("-- sftCreateToken Start", I_LOG_TYPE_ACTIVITY);

        i_sftClientCore.createToken("SftClient::sftCreateToken: ", strEntrustIni, strReferenceNumber,
                strAuthorizationCode, strPassword, strP11Library, strEntrustPath, strEntrustUser, bV1KeyPair);

        i_sftClientCore.writeToLog ("-- sftCreateToken End", I_LOG_TYPE_ACTIVITY);
    }
    
    /**
     * This function recovers an Entrust token-based identity.
     * @param strEntrustIni
     * @param strReferenceNumber
     * @param strAuthorizationCode
     * @param strPassword
     * @param strP11Library
     * @param strEntrustPath
     * @param strEntrustUser
     * @param bV1KeyPair
     * @throws java.lang.Exception
     */
    public void sftRecoverToken(
            String strEntrustIni, StringBuffer strReferenceNumber,
            StringBuffer strAuthorizationCode, StringBuffer strPassword,
            String strP11Library, String strEntrustPath,
            String strEntrustUser, boolean bV1KeyPair)
            throws Exception {

        // No argument is logged here, matching sftCreateToken.
        i_sftClientCore.writeToLog ("-- sftRecoverToken Start", I_LOG_TYPE_ACTIVITY);

        i_sftClientCore.recoverToken( "SftClient::sftRecoverToken: ", strEntrustIni, strReferenceNumber,
                strAuthorizationCode, strPassword, strP11Library, strEntrustPath, strEntrustUser, bV1KeyPair);

        i_sftClientCore.writeToLog ("-- sftRecoverToken End", I_LOG_TYPE_ACTIVITY);
    }

    // </editor-fold>
}
