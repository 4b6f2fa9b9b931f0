package quavonia.net.sft;

import com.entrust.toolkit.User;
import com.entrust.toolkit.credentials.CredentialWriter;
import com.entrust.toolkit.credentials.FilenameProfileWriter;
import com.entrust.toolkit.pkcs11.JNIPKCS11;
import com.entrust.toolkit.pkcs11.PKCS11Information;
import com.entrust.toolkit.pkcs11.PKCS11LibraryConnection;
import com.entrust.toolkit.pkcs11.SlotList;
import com.entrust.toolkit.security.provider.Initializer;
import com.entrust.toolkit.util.SecureStringBuffer;

import java.io.File;

/**
 * This class uses the Entrust toolkit to authenticate users.
 */
class SftEntrustUser implements ISftConnectionDialog {
	private SftLogger i_logger; // Instance of the logging class.
	private User i_entrustUser = null; // Entrust user object.
	private PKCS11LibraryConnection i_pkcs11Lib = null;
	
	/**
	 * Null until a token library is used. After that it holds one entry per slot, with nulls for
	 * slots that had no Entrust objects.
	 */
	private SftTokenInfo[] i_tokenInfo = null;
	
	/**
	 * Null means the dialog was cancelled or no password has been set. After use the buffer is
	 * zeroed, not emptied.
	 */
	private StringBuffer i_pwd = null; // StringBuffer that contains the password
	private StringBuffer i_NewPassword = null; // StringBuffer that contains the new password if specified
	String i_profileName = null; // Path of the Entrust Profile.
	/**
	 * i_slot and i_entrustPath are never reset between logins. They start as 0 and null and only
	 * change when a token matches the profile name.
	 */
	private long i_slot = 0;
	private String i_entrustPath = null;
	/**
	 * Holds the password that last logged in successfully, or the new password once a change
	 * succeeds. It is null while a login is in progress.
	 */
	SecureStringBuffer i_password = null; // Password of the last successful login.

	/**
	 * Constructor.
	 * 
	 * @param logger
	 *            Instance of the log class to be used by this class.
	 */
	SftEntrustUser(SftLogger logger) {
		i_logger = logger;
	} // End: SftEntrustUser.SftEntrustUser(SftLogger).

	/**
	 * Method to set the password.
	 * 
	 * @param strPassword
	 *            The private key password.
	 */
	public void setPassword(char[] strPassword) {
		if (strPassword != null) {
			i_pwd = new StringBuffer();
			i_pwd.append(strPassword);

			// Make sure the password is no longer in memory.
			for (int x = 0; x < strPassword.length; x++) {
				// The caller's array is zeroed in place. Callers cannot reuse it after this call.
				strPassword[x] = 0;
			} // End: for(int x = 0; x < strPassword.length; x++).
		} else {
			// A null password is kept as null so getConnectionParameters can report a cancelled
			// login.
			i_pwd = null;
		}
	} // End: SftEntrustUser.setPassword(char[]).

	/**
	 * Method to set the new password.
	 * 
	 * @param strNewPassword
	 *            The new private key password.
	 */
	public void setNewPassword(char[] strNewPassword) {
		if (strNewPassword != null) {
			i_NewPassword = new StringBuffer();
			i_NewPassword.append(strNewPassword);

			// Make sure the password is no longer in memory.
			for (int x = 0; x < strNewPassword.length; x++) {
				strNewPassword[x] = 0;
			} // End: for(int x = 0; x < strNewPassword.length; x++).
		} else {
			i_NewPassword = null;
		}
	} // End: SftEntrustUser.setNewPassword(char[]).

	/**
	 * Method to set the path to the Entrust Profile.
	 * 
	 * @param strProfilePath
	 *            Path to the Entrust Profile file.
	 */
	public void setProfilePath(String strProfilePath) {
		i_profileName = strProfilePath;
	} // End: SftEntrustUser.setProfilePath(String).

	/**
	 * Method to login to a user's profile.
	 * 
	 * @param strCaller
	 *            Identification information of the calling method.
	 * @param strIpAddress
	 *            The IP address of the proxy server.
	 * @param strPort
	 *            The port number of the proxy server.
	 * @param strEntrustIniPath
	 *            The file path to the Entrust ini file.
	 * @param strDefaultEpfFilePath
	 *            The default path of the Entrust profile.
	 * @param strSignon
	 *            The function that will be used to signon/authenticate the
	 *            connection.
	 * @param strDialogTitle
	 *            The title bar text to be used for the popup dialog.
	 * @param bEnglish
	 *            Whether the popup message should be in English or French.
	 * @param bChangePassword
	 *            A flag used to indicate if a change password is necessary.
	 * @param bAllowOffline
	 *            A flag used to indicate if the user is allowed to perform an
	 *            offline authentication.
	 * @param bKeyManagement
	 *            A flag used to indicate of key management is enabled.
	 * @param strEntrustLib
	 *            The path of the Entrust SEE shared library.
	 * @param strTokenLib
	 *            The path of the Entrust token library(PKCS#11).
	 * @param password
	 *            The password used to login. If null, the user is prompted
	 *            for it.
	 * 
	 * @return An authenticated User object.
	 * 
	 * @throws java.lang.Exception
	 *             Thrown if the User login fails.
	 */
	User login(String strCaller, String strIpAddress, String strPort, String strEntrustIniPath, String strDefaultEpfFilePath,
			String strSignon, String strDialogTitle, boolean bEnglish, boolean bChangePassword, boolean bAllowOffline,
			boolean bKeyManagement, String strEntrustLib, String strTokenLib, SecureStringBuffer password) throws Exception {
		try {
			i_logger.log("> SftEntrustUser::login(): Entry", 2);
			
			// Set the JCE providers.
			Initializer.getInstance().setProviders();

			// Reset the password to be used.
			i_password = null;
			
			// Perform the login required by the specified signon type.
			if (strSignon.equals("S")) {
				i_logger.log("  SftEntrustUser::login(): Calling sftSignon.", 2);
				
				sftSignon(strCaller, strEntrustIniPath, strDefaultEpfFilePath, strDialogTitle, bEnglish, bChangePassword, bAllowOffline,
						bKeyManagement, strTokenLib, password);
			} else if (strSignon.equals("A")) {
				i_logger.log("  SftEntrustUser::login(): Calling autoSignon.", 2);

				autoSignon(strCaller, strEntrustIniPath, strDefaultEpfFilePath, bAllowOffline, bKeyManagement, strTokenLib);
			} else {
				i_logger.log("  SftEntrustUser::login(): An invalid signon has been specified.", 2);

				throw new SftClientException(strCaller + "LIN0002 Invalid signon code used. " + "Signon: " + strSignon);
			} // End: else If.

			return i_entrustUser;
		} catch (Exception e) {
			// SftClientException is rethrown unchanged so the inner code, such as SSO, ASO, GCP or
			// GTA, reaches the caller. Anything else, including a NullPointerException from a null
			// signon code, becomes LIN0001.
			if (e instanceof SftClientException) {
				throw e;
			} // End: if(e instanceof SftClientException).

			i_logger.log("  SftEntrustUser::login(): [Exception]: " + e.toString());
			e.printStackTrace(i_logger.getLogStream());

			throw new SftClientException(strCaller + "LIN0001 Exception encountered: " + e.toString());
		} finally {
			i_logger.log("< SftEntrustUser::login(): Exit", 2);
		} // End: finally.
	} // End: SftEntrustUser.login(String, String, String, String, String, String, String, boolean, boolean, boolean, boolean, String, String, SecureStringBuffer).

	/**
	 * Authenticates the user. This method displays a popup dialog which prompts
	 * for the user's password.
	 * 
	 * @param strCaller
	 *            Identification information of the calling method.
	 * @param strEntrustIniPath
	 *            The file path to the Entrust ini file.
	 * @param strDefaultEpfFilePath
	 *            The default path of the Entrust profile.
	 * @param strDialogTitle
	 *            The title bar text to be used for the popup dialog.
	 * @param bEnglish
	 *            Whether the popup message should be in English or French.
	 * @param bChangePassword
	 *            A flag used to indicate if a change password is necessary.
	 * @param bAllowOffline
	 *            A flag used to indicate if the user is allowed to perform an
	 *            offline authentication.
	 * @param bKeyManagement
	 *            A flag used to indicate of key management is enabled.
	 * @param strTokenLib
	 *            The path of the Entrust token library(PKCS#11).
	 * @param suppliedPassword
	 *            The password used to login. If null, the user is prompted
	 *            for it.
	 * @throws java.lang.Exception
	 *             Thrown if an error occurs.
	 */
	private void sftSignon(String strCaller, String strEntrustIniPath, String strDefaultEpfFilePath, String strDialogTitle,
			boolean bEnglish, boolean bChangePassword, boolean bAllowOffline, boolean bKeyManagement, String strTokenLib, SecureStringBuffer suppliedPassword)
			throws Exception {
		SecureStringBuffer password = suppliedPassword;
		SecureStringBuffer newpassword = null;
		// This default stands unless setProfilePath changes it before el.login reads
		// i_profileName.
		i_profileName = strDefaultEpfFilePath;
        
		try {
			i_logger.log("> SftEntrustUser::sftSignon(): Entry", 2);

			// Check if the token library was specified.
			if (strTokenLib.equals("")) {
				i_logger.log("  SftEntrustUser::sftSignon(): Token library was not specified. Tokens are not being used.",
						2);
				i_pkcs11Lib = null;
			} else {
				i_logger.log("  SftEntrustUser::sftSignon(): Token library = " + strTokenLib, 2);

				// Open a PKCS#11 library.
				i_pkcs11Lib = new PKCS11LibraryConnection(strTokenLib);
				getTokensAvailable(strCaller);
				// No slot may hold Entrust objects; the login can still use a profile file.
				if (i_tokenInfo.length > 0 && i_tokenInfo[0] != null) {
					i_logger.log("  SftEntrustUser::sftSignon(): Entrust User = " + i_tokenInfo[0].strEntrustUser + ", Slot number = "
							+ i_tokenInfo[0].lSlotNumber, 2);
				}

			} // End: if(strTokenLib.equals("")).

			// Check if the password was not specified.
			if (password == null) {
				i_logger.log("  SftEntrustUser::sftSignon(): Getting connection parameters.", 2);

				// Get the login credentials from the popup dialog.
				getConnectionParameters(strCaller, strDialogTitle, strDefaultEpfFilePath, bEnglish, bChangePassword, i_tokenInfo);

				// The plain StringBuffer is zeroed once it has been handed to SecureStringBuffer.
				// Zeroing keeps the buffer's length; only the characters become 0.
				password = new SecureStringBuffer(i_pwd, 2);

				// Make sure the password is no longer in memory.
				for (int x = 0; x < i_pwd.length(); x++) {
					i_pwd.setCharAt(x, (char) 0);
				} // End: for(int x = 0; x < i_pwd.length(); x++).
			} // End: if(password==null).

			i_logger.log("  SftEntrustUser::sftSignon(): Creating EntrustLogin object.", 2);

			// Create the entrust login object and login.
			EntrustLogin el = new EntrustLogin(i_logger, strEntrustIniPath);

			i_logger.log("  SftEntrustUser::sftSignon(): Performing Entrust User login.", 2);

			i_entrustUser = el.login(strCaller, i_profileName, password, bAllowOffline, bKeyManagement, i_pkcs11Lib, i_slot, i_entrustPath);
			
			// Recorded only after el.login returns, since a failed login throws before reaching
			// here.
			i_password = password;
			
			// The password is changed only after a successful login with the old one, because
			// changePassword runs on the logged-in User.
			if ( i_NewPassword != null ){
				
				newpassword = new SecureStringBuffer(i_NewPassword, 2);

				// Make sure the password is no longer in memory.
				for (int x = 0; x < i_NewPassword.length(); x++) {
					i_NewPassword.setCharAt(x, (char) 0);
				} 
				
				i_logger.log("  SftEntrustUser::sftSignon(): Calling setNewPassword.", 2);
				setNewPassword(strCaller, password, newpassword);
								
				// Replaced only after setNewPassword returns. If the change throws, i_password
				// still holds the old password that logged in.
				i_password= newpassword;
			}
			
		} catch (Exception e) {
			// The PKCS#11 connection is closed only on failure. After a successful login the token
			// user still needs it.
			if (i_pkcs11Lib != null) {
				i_pkcs11Lib.closeConnection();
			}
			if (e instanceof SftClientException) {
				throw e;
			} // End: if(e instanceof SftClientException).

			i_logger.log("  SftEntrustUser::sftSignon(): [Exception]: " + e.toString());
			e.printStackTrace(i_logger.getLogStream());

			throw new SftClientException(strCaller + "SSO0001 Exception encountered: " + e.toString());
		} finally {
			// Both plain buffers are zeroed on every exit path, including exceptions thrown before
			// or after the dialog. The new password is then dropped, so a later login on this
			// object does not change the password again.
			if (i_pwd != null) {
				for (int x = 0; x < i_pwd.length(); x++) {
					i_pwd.setCharAt(x, (char) 0);
				} // End: for(int x = 0; x < i_pwd.length(); x++).
			} // End: if(i_pwd!=null).
			
			if (i_NewPassword != null) {
				for (int x = 0; x < i_NewPassword.length(); x++) {
					i_NewPassword.setCharAt(x, (char) 0);
				} // End: for(int x = 0; x < i_NewPassword.length(); x++).
				i_NewPassword = null;
			} // End: if(i_NewPassword!=null).

			i_logger.log("< SftEntrustUser::sftSignon(): Exit", 2);
		} // End: finally.
	} // End: SftEntrustUser.sftSignon(String, String, String, String, boolean, boolean, boolean, boolean, String, SecureStringBuffer).

	/**
	 * This method obtains the need information needed to create a User object.
	 * 
	 * @param strCaller
	 *            Identification information of the calling method.
	 * @param strEntrustIniPath
	 *            The file path to the Entrust ini file.
	 * @param strDefaultEpfFilePath
	 *            The default path of the Entrust profile.
	 * @param bAllowOffline
	 *            A flag used to indicate if the user is allowed to perform an
	 *            offline authentication.
	 * @param bKeyManagement
	 *            A flag used to indicate of key management is enabled.
	 * @param strTokenLib
	 *            The path of the Entrust token library(PKCS#11).
	 * @throws java.lang.Exception
	 *             Thrown if an error occurs.
	 */
	private void autoSignon(String strCaller, String strEntrustIniPath, String strDefaultEpfFilePath, boolean bAllowOffline,
			boolean bKeyManagement, String strTokenLib) throws Exception {
		try {
			i_logger.log("> SftEntrustUser::autoSignon(): Entry", 2);

			// Check if the token library was specified.
			if (strTokenLib.equals("")) {
				i_logger.log("  SftEntrustUser::autoSignon(): Token library was not specified. Tokens are not being used.",
						2);
				i_pkcs11Lib = null;
			} else {
				i_logger.log("  SftEntrustUser::autoSignon(): Token library = " + strTokenLib, 2);

				// Open a PKCS#11 library.
				i_pkcs11Lib = new PKCS11LibraryConnection(strTokenLib);
				getTokensAvailable(strCaller);
				if (i_tokenInfo.length > 0 && i_tokenInfo[0] != null) {
					i_logger.log("  SftEntrustUser::autoSignon(): Entrust User = " + i_tokenInfo[0].strEntrustUser + ", Slot number = "
							+ i_tokenInfo[0].lSlotNumber, 2);
				}
			} // End: if(strTokenLib.equals("")).

			i_profileName = strDefaultEpfFilePath;

			// Check if the file does actually exist.
			if (i_profileName.toLowerCase().endsWith(".epf")) {
				File f = new File(i_profileName);

				if (f.exists() == false) {
					i_logger.log("  SftEntrustUser::autoSignon(): The epf file specified does not exist. file: " + i_profileName,
							2);

					throw new SftClientException(strCaller + "ASO0002 The epf file specified does not exist." + " file: " + i_profileName);
				} // End: if(f.exists() == false).
			} // End: if(i_profileName.toLowerCase().endsWith(".epf") == true).

			// Obtain the path of the slot. Use the entrust user of the token to
			// perform the login.
			if (i_tokenInfo != null) {
				i_logger.log("  SftEntrustUser::autoSignon(): Setting the slot and entrustPath from the token.",
						2);

				int iNumOfFiles = i_tokenInfo.length;

				for (int i = 0; i < iNumOfFiles; i++) {
					// Tokens are matched by comparing their Entrust User string with the profile
					// name. The loop does not stop at the first match, so if several tokens match,
					// the last one sets i_slot and i_entrustPath. If none match, both keep
					// whatever value they already held.
					if (i_tokenInfo[i] != null && i_tokenInfo[i].strEntrustUser.equals(i_profileName)) {
						i_slot = i_tokenInfo[i].lSlotNumber;
						i_logger.log("  SftEntrustUser::autoSignon(): Slot = " + i_slot, 2);

						i_entrustPath = i_tokenInfo[i].strEntrustPath;
						i_logger.log("  SftEntrustUser::autoSignon(): Entrust Path = " + i_entrustPath, 2);
					}
				}
			}

			i_logger.log("  SftEntrustUser::autoSignon(): Creating EntrustLogin object.", 2);

			// Create the entrust login object and login.
			EntrustLogin el = new EntrustLogin(i_logger, strEntrustIniPath);

			i_logger.log("  SftEntrustUser::autoSignon(): Performing login.", 2);

			// Automatic signon always logs in with a null password.
			i_entrustUser = el.login(strCaller, i_profileName, null, bAllowOffline, bKeyManagement, i_pkcs11Lib, i_slot, i_entrustPath);
		} catch (Exception e) {
			// Here the PKCS#11 connection is closed only on failure. After a successful automatic
			// login it stays open.
			if (i_pkcs11Lib != null) {
				i_pkcs11Lib.closeConnection();
			}
			if (e instanceof SftClientException) {
				throw e;
			} // End: if(e instanceof SftClientException).

			i_logger.log("  SftEntrustUser::autoSignon(): [Exception]: " + e.toString());
			e.printStackTrace(i_logger.getLogStream());

			throw new SftClientException(strCaller + "ASO0001 Exception encountered: " + e.toString());
		} finally {
			i_logger.log("< SftEntrustUser::autoSignon(): Exit", 2);
		} // End: finally.
	} // End: SftEntrustUser.autoSignon(String, String, String, boolean, boolean, String).

	/**
	 * This method obtains the list of tokens currently attached. It will store this list in a SftTokenInfo.
	 * 
	 * @param strCaller
	 *            Identification information of the calling method.
	 * @throws java.lang.Exception
	 *             Thrown if an error occurs.
	 */

	private void getTokensAvailable(String strCaller) throws Exception {
		// PKCS#11 objects
		SlotList slotList = null;
		long[] slotListIDs = null;
		JNIPKCS11 jnipkcs11 = null;

		try {
			i_logger.log("> SftEntrustUser::getTokensAvailable(): Entry", 2);
			// Obtain the slot IDs.
			try {
				jnipkcs11 = i_pkcs11Lib.getJNIPKCS11();
				PKCS11Information pkcs11Info = new PKCS11Information(i_pkcs11Lib);
				slotList = pkcs11Info.getSlotList(true);
				slotListIDs = slotList.getSlotIDs();
			} catch (Exception e) {
				i_logger.log("  SftEntrustUser::getTokensAvailable(): [Exception]: " + e.toString());
				e.printStackTrace(i_logger.getLogStream());

				// Failures while listing slots become GTA0001 and per-slot failures become
				// GTA0002. Both pass the outer catch unchanged, and only other errors become
				// GTA0003.
				throw new SftClientException(strCaller + "GTA0001 Unable to acquire slot list IDs.: " + e.getMessage());
			}

			// Get the Entrust User strings from the token, one for each token.
			i_tokenInfo = new SftTokenInfo[slotListIDs.length];

			int j = 0;
			// For each slot, get the User name.
			int iNumberOfSlots =  slotListIDs.length;
			for (int i = 0; i < iNumberOfSlots; i++) {
				try {
					long sessionHandle = jnipkcs11.openSession(slotListIDs[i], false);
					i_logger.log("  SftEntrustUser::getTokensAvailable(): Session Handle = " + sessionHandle, 2);

					long handle = jnipkcs11.getStringHandle(sessionHandle, false, "Entrust User");
					i_logger.log("  SftEntrustUser::getTokensAvailable(): Entrust User Handle = " + handle, 2);
	
					long handle2 = jnipkcs11.getStringHandle(sessionHandle, false, "Entrust Path");
					i_logger.log("  SftEntrustUser::getTokensAvailable(): Entrust Path Handle = " + handle2, 2);
					
					// A handle of zero is taken to mean the object is not on the token. A slot
					// counts as an Entrust token only if both "Entrust User" and "Entrust Path"
					// are present.
					if (handle != 0 && handle2 != 0) {
						String entrust_User = jnipkcs11.getStringObject(sessionHandle, handle);
						i_logger.log("  SftEntrustUser::getTokensAvailable(): Entrust User name is: " + entrust_User, 2);
	
						String entrust_Path = jnipkcs11.getStringObject(sessionHandle, handle2);
						i_logger.log("  SftEntrustUser::getTokensAvailable(): Entrust Path: " + entrust_Path, 2);

						// Entries are packed from index 0 in slot order, so a slot without both
						// objects leaves a null at the tail rather than a gap. Readers of
						// i_tokenInfo must skip nulls. Each string is read a second time here
						// rather than taken from the values just logged.
						i_tokenInfo[j++] = new SftTokenInfo(jnipkcs11.getStringObject(sessionHandle, handle), jnipkcs11.getStringObject(
								sessionHandle, handle2), slotListIDs[i]);
					} else {
						i_logger.log("  SftEntrustUser::getTokensAvailable(): Token is not an Entrust key, skipping this token: " + slotListIDs[i], 2);						
					}
				} catch (Exception e) {
					i_logger.log("  SftEntrustUser::getTokensAvailable(): [Exception]: " + e.toString());
					e.printStackTrace(i_logger.getLogStream());

					// A failure on any single slot aborts the whole scan, even if earlier slots
					// were read. The partly filled i_tokenInfo is left in place.
					throw new SftClientException(strCaller + "GTA0002 Error obtaining Entrust User name: " + e.getMessage());
				}
			}
			
		} catch (Exception e) {
			if (e instanceof SftClientException) {
				throw e;
			} // End: if(e instanceof SftClientException).

			i_logger.log("  SftEntrustUser::getTokensAvailable(): [Exception]: " + e.toString());
			e.printStackTrace(i_logger.getLogStream());

			throw new SftClientException(strCaller + "GTA0003 Exception encountered: " + e.getMessage());
		} finally {
			i_logger.log("< SftEntrustUser::getTokensAvailable(): Exit", 2);
		} // End: finally.
	} // End: SftEntrustUser.getTokensAvailable(String).

	/**
	 * This method obtains the need information needed to create a User object through the connection dialog.
	 * 
	 * @param strCaller
	 *            Identification information of the calling method.
	 * @param strDialogTitle
	 *            The title bar text to be used for the popup dialog.
	 * @param strDefaultEpfFilePath
	 *            The default path of the Entrust profile.
	 * @param bEnglish
	 *            Whether the popup message should be in English or French.
	 * @param bChangePassword
	 *            A flag used to indicate if a change password is necessary.
	 * @param tokenInfo
	 *            SftTokenInfo array obtained from getTokensAvailable method.
	 * @throws java.lang.Exception
	 *             Thrown if an error occurs.
	 */
	private void getConnectionParameters(String strCaller, String strDialogTitle, String strDefaultEpfFilePath, boolean bEnglish,
			boolean bChangePassword, SftTokenInfo[] tokenInfo) throws Exception {
		try {
			i_logger.log("> SftEntrustUser::getConnectionParameters(): Entry", 2);

			i_logger.log("  SftEntrustUser::getConnectionParameters(): Displaying connection dialog.", 2);
			// Launch the dialog to get the entrust parameters.
			new DialogConnect(i_logger, this, strDialogTitle, strDefaultEpfFilePath, bEnglish, bChangePassword, tokenInfo);

			// Check if the password was specified.
			if (i_pwd == null) {
				i_logger.log("  SftEntrustUser::getConnectionParameters(): The password is null.", 2);
				// On every rejection path the new password is zeroed as well, so it does not
				// outlive a failed attempt.
				if (i_NewPassword != null) {
					for (int x = 0; x < i_NewPassword.length(); x++) {
						i_NewPassword.setCharAt(x, (char) 0);
					}
				}
				throw new SftClientException(strCaller + "GCP0001 The user cancelled the login.");
			} else if (i_pwd.length() < 1 && strDefaultEpfFilePath.compareToIgnoreCase("windows") != 0) {
				i_logger.log("  SftEntrustUser::getConnectionParameters(): The password is empty.", 2);
				if (i_NewPassword != null) {
					for (int x = 0; x < i_NewPassword.length(); x++) {
						i_NewPassword.setCharAt(x, (char) 0);
					}
				}
				throw new SftClientException(strCaller + "GCP0002 Missing password for login.");
			} // End: if(i_pwd==null).

			if (i_profileName == null || i_profileName.equals("")) {
				i_logger.log("  SftEntrustUser::getConnectionParameters(): No profile was specified.", 2);

				// Make sure the password is no longer in memory.
				for (int x = 0; x < i_pwd.length(); x++) {
					i_pwd.setCharAt(x, (char) 0);
				} // End: for(int x = 0; x < i_pwd.length(); x++).
				
				if (i_NewPassword != null) {
					for (int x = 0; x < i_NewPassword.length(); x++) {
						i_NewPassword.setCharAt(x, (char) 0);
					}
				}

				throw new SftClientException(strCaller + "GCP0003 No epf file was specified for login.");
			} else if (i_profileName.toLowerCase().endsWith(".epf") == true) {
				File f = new File(i_profileName);

				if (f.exists() == false) {
					i_logger.log("  SftEntrustUser::getConnectionParameters(): The epf profile does not exist.", 2);

					// Make sure the password is no longer in memory.
					for (int x = 0; x < i_pwd.length(); x++) {
						i_pwd.setCharAt(x, (char) 0);
					} // End: for(int x = 0; x < i_pwd.length(); x++).
					
					if (i_NewPassword != null) {
						for (int x = 0; x < i_NewPassword.length(); x++) {
							i_NewPassword.setCharAt(x, (char) 0);
						}
					}

					throw new SftClientException(strCaller + "GCP0005 The epf profile was not found in path. " + i_profileName);
				} // End: if(f.exists()==false).
			} // End: if(i_profileName == null || i_profileName.equals("")).
			
			// Obtain the path of the slot. 
			if (tokenInfo != null) {
				int iNumOfFiles = tokenInfo.length;
				for (int i=0; i < iNumOfFiles; i++) {
					// Same rule as in autoSignon: null tail entries are skipped, and the last
					// token whose Entrust User equals i_profileName wins. When no token matches,
					// i_slot and i_entrustPath are left unchanged.
					if (tokenInfo[i] != null && tokenInfo[i].strEntrustUser.equals(i_profileName)) {
						i_slot = tokenInfo[i].lSlotNumber;
						i_logger.log("  SftEntrustUser::getConnectionParameters(): Slot = " + i_slot, 2);

						i_entrustPath = tokenInfo[i].strEntrustPath;
						i_logger.log("  SftEntrustUser::getConnectionParameters(): Entrust Path = " + i_entrustPath, 2);
					}
				}
			}
		} catch (Exception e) {
			if (e instanceof SftClientException) {
				throw e;
			} // End: if(e instanceof SftClientException).

			i_logger.log("  SftEntrustUser::getConnectionParameters(): [Exception]: " + e.toString());
			e.printStackTrace(i_logger.getLogStream());

			throw new SftClientException(strCaller + "GCP0004 Exception encountered: " + e.toString());
		} finally {
			i_logger.log("< SftEntrustUser::getConnectionParameters(): Exit", 2);
		} // End: finally.
	} // End: SftEntrustUser.getConnectionParameters(String, String, String, boolean, boolean, SftTokenInfo[]).
	
	/**
	 * Change Password 
	 * 
	 * @param strCaller
	 *            Identification information of the calling method.
	 * @param password
	 *            old password
	 * @param newpassword
	 *            new password
	 * @throws java.lang.Exception
	 *             Thrown if an error occurs.
	 */
	private void setNewPassword(String strCaller, SecureStringBuffer password, SecureStringBuffer newpassword)
			throws Exception {
		// The backup name is the profile path, a dot and the current time in milliseconds. For
		// example, "a.epf" becomes "a.epf.1234567890123".
		String backupEPF = i_profileName + '.' + System.currentTimeMillis();
		boolean noProfileWriter = false;
		try {
			i_logger.log("> SftEntrustUser::setNewPassword(): Entry", 2);

			i_logger.log("  SftEntrustUser::setNewPassword(): Calling changePassword method",2);
			i_logger.log("  SftEntrustUser::setNewPassword(): Create a backup copy of the original epf",2);
			// A failed backup is only logged. The password change still goes ahead without a copy
			// of the original profile.
			try {
				SftUtil.copyFile(new File(i_profileName), new File(backupEPF));
			} catch (Exception e) {
				i_logger.log(
						"  SftEntrustUser::setNewPassword(): Failed to create a backup copy of the original epf . Error : "
								+ e.getMessage());
			}

			CredentialWriter cw=i_entrustUser.getCredentialWriter();
			// With no credential writer, changePassword would have nowhere to save the profile. A
			// FilenameProfileWriter on the same file is attached for the change, and removed
			// afterwards only if it was added here.
			if(cw==null){
				i_logger.log("  SftEntrustUser::setNewPassword(): Enable key management to change password ",1);
				i_entrustUser.setCredentialWriter(new FilenameProfileWriter(i_profileName));
				noProfileWriter = true;
			}
	
			i_entrustUser.changePassword(password, newpassword);
			
			if( noProfileWriter){
				i_entrustUser.setCredentialWriter(null);
			}
			
			i_logger.log("  SftEntrustUser::setNewPassword(): Password change was successful. The original epf is "
					+ backupEPF);

		} catch (Exception e) {
			
			// The backup is kept only on success, and its path is logged then. On failure it is
			// deleted; if it was never created, the delete finds nothing.
			i_logger.log("  SftEntrustUser::setNewPassword(): Failed to change password ! Delete backup epf ",1);
			try {
				(new File(backupEPF)).delete();
			} catch (Exception e2) {
				i_logger.log("  SftEntrustUser::setNewPassword(): Failed to delete backup epf: [Exception]:"
						+ e2.getMessage());
			}
			
			if (e instanceof SftClientException) {
				throw e;
			}

			i_logger.log("  SftEntrustUser::setNewPassword(): [Exception]: " + e.toString());
			e.printStackTrace(i_logger.getLogStream());

			throw new SftClientException(strCaller + "SNP0001 Exception encountered: " + e.toString());
		} finally {

			i_logger.log("< SftEntrustUser::setNewPassword(): Exit", 2);
		} // End: finally.
	}

} // End: SftEntrustUser class
