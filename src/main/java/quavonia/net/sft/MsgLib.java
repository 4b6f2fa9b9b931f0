/*
 * Holds the text of error messages as string constants, grouped by the operation named in the
 * comment above each group. Each group has a package-private three-letter prefix. Each public
 * message is that prefix followed by a four-digit number and the message text, so every message
 * carries its own code. In every field the number in the text matches the MSGn suffix of its name,
 * and no two groups share a prefix, so each code names exactly one message. Messages ending in a
 * colon and space read as a lead-in for text placed after them, while the rest end with a period,
 * a few followed by a space.
 */
package quavonia.net.sft;

/**
 * Declares only static fields and no constructor, so Java supplies a public no-argument one; the
 * fields are read without ever creating an instance.
 */
public class MsgLib {

	// sftCertLogon
	static final String LOGON = "LGN";
	/**
	 * Every message joins a constant prefix to a literal, so Java treats it as a compile-time
	 * constant and copies the value into each class that reads it; after changing a prefix or a
	 * text, those classes must be recompiled to see the new value. This one evaluates to "LGN0001
	 * Exception encountered: ".
	 */
	public static final String LOGON_MSG1 = LOGON + "0001 Exception encountered: ";
	/**
	 * The sentence "Already logged on." recurs under LSS and LEU; only the prefix tells them
	 * apart, so LGN0002, LSS0002 and LEU0002 are three distinct codes.
	 */
	public static final String LOGON_MSG2 = LOGON + "0002 Already logged on."; 
	
	// sftLogon
	static final String LOGONSFTSERVER = "LSS";
	/**
	 * Numbering restarts at 0001 in every group, so a number means nothing without its prefix:
	 * LSS0001 and LGN0001 carry the same text but are different codes.
	 */
	public static final String LOGONSFTSERVER_MSG1 = LOGONSFTSERVER + "0001 Exception encountered: ";
	public static final String LOGONSFTSERVER_MSG2 = LOGONSFTSERVER + "0002 Already logged on."; 
	/**
	 * Same sentence as VALIDATE_LOGON_PARAMETERS_MSG1, so choosing between the two fields decides
	 * whether the reader sees LSS0003 or VLP0001.
	 */
	public static final String LOGONSFTSERVER_MSG3 = LOGONSFTSERVER + "0003 IP address is null or too long.";
	public static final String LOGONSFTSERVER_MSG4 = LOGONSFTSERVER + "0004 Port number is null or too long.";
	public static final String LOGONSFTSERVER_MSG5 = LOGONSFTSERVER + "0005 Entrust user is null or not logged in.";
	
	// sftEntrustLogon
	static final String LOGONENTRUSTUSER = "LEU";
	/**
	 * LEU0003 has the same sentence as LSS0005; the two differ only by prefix.
	 */
	public static final String LOGONENTRUSTUSER_MSG1 = LOGONENTRUSTUSER + "0001 Exception encountered: ";
	public static final String LOGONENTRUSTUSER_MSG2 = LOGONENTRUSTUSER + "0002 Already logged on."; 
	public static final String LOGONENTRUSTUSER_MSG3 = LOGONENTRUSTUSER + "0003 Entrust user is null or not logged in.";
	
	// ValidateLogonParameters
	static final String VALIDATE_LOGON_PARAMETERS = "VLP";
	/**
	 * All five VLP messages end in a period and none ends in a colon, so none of them is a lead-in
	 * for further text.
	 */
	public static final String VALIDATE_LOGON_PARAMETERS_MSG1 = VALIDATE_LOGON_PARAMETERS + "0001 IP address is null or too long.";
	public static final String VALIDATE_LOGON_PARAMETERS_MSG2 = VALIDATE_LOGON_PARAMETERS + "0002 Port number is null or too long.";
	public static final String VALIDATE_LOGON_PARAMETERS_MSG3 = VALIDATE_LOGON_PARAMETERS + "0003 Entrust.ini file path is null.";
	public static final String VALIDATE_LOGON_PARAMETERS_MSG4 = VALIDATE_LOGON_PARAMETERS + "0004 No or wrong login type specified.";
	public static final String VALIDATE_LOGON_PARAMETERS_MSG5 = VALIDATE_LOGON_PARAMETERS + "0005 The Entrust INI does not exist.";
	
	// sftLogoff
	static final String LOGOFF = "LGO";
	/**
	 * Only one message is defined here; a second one would be LOGOFF_MSG2 with text starting
	 * "0002", which keeps the field suffix and the code in step.
	 */
	public static final String LOGOFF_MSG1 = LOGOFF + "0001 Exception encountered: ";
	
	// connect
	static final String CONNECT = "CON";
	public static final String CONNECT_MSG1 = CONNECT + "0001 Exception encountered: ";
	/**
	 * Unlike MSG1, this ends in a period and a space, so anything joined after it starts as a new
	 * sentence; its full value is "CON0002 Server DN does not match SFT Server PKI DN. ".
	 */
	public static final String CONNECT_MSG2 = CONNECT + "0002 Server DN does not match SFT Server PKI DN. ";
	
	// setLogLevel
	static final String SET_TRACE_LEVEL = "STL";
	/**
	 * Ends in a colon and space, so appending a value such as 300 gives "STL0001 An invalid trace
	 * level was specified: 300".
	 */
	public static final String SET_TRACE_LEVEL_MSG1 = SET_TRACE_LEVEL + "0001 An invalid trace level was specified: ";
	
	// getAddressList
	static final String GET_ADDRESS_LIST = "GAL";
	/**
	 * GAL sets the layout that several later groups repeat: 0001 is the general exception text,
	 * then 0002, 0003 and 0004 cover sending a command, receiving its response and the response's
	 * return code, each ending in a colon and space.
	 */
	public static final String GET_ADDRESS_LIST_MSG1 = GET_ADDRESS_LIST + "0001 Exception encountered: ";
	public static final String GET_ADDRESS_LIST_MSG2 = GET_ADDRESS_LIST + "0002 send command error: ";
	public static final String GET_ADDRESS_LIST_MSG3 = GET_ADDRESS_LIST + "0003 receive command response error: ";
	public static final String GET_ADDRESS_LIST_MSG4 = GET_ADDRESS_LIST + "0004 receive command response - return code error: ";
	/**
	 * GFX, SCP and RCP also use 0005, each with a different text, so the same number does not mean
	 * the same condition across groups.
	 */
	public static final String GET_ADDRESS_LIST_MSG5 = GET_ADDRESS_LIST + "0005 receive data error: ";

	// verifyAddress
	static final String VERIFY_ADDRESS = "VAD";
	/**
	 * VAD stops at 0003 and has no return-code text; a new message here would take 0004.
	 */
	public static final String VERIFY_ADDRESS_MSG1 = VERIFY_ADDRESS + "0001 Exception encountered: ";
	public static final String VERIFY_ADDRESS_MSG2 = VERIFY_ADDRESS + "0002 send command error: ";
	public static final String VERIFY_ADDRESS_MSG3 = VERIFY_ADDRESS + "0003 receive command response error: ";
	
	// getFileList
	static final String GET_FILE_LIST = "GFL";
	public static final String GET_FILE_LIST_MSG1 = GET_FILE_LIST + "0001 Exception encountered: ";
	public static final String GET_FILE_LIST_MSG2 = GET_FILE_LIST + "0002 send command error: ";
	public static final String GET_FILE_LIST_MSG3 = GET_FILE_LIST + "0003 receive command response error: ";
	public static final String GET_FILE_LIST_MSG4 = GET_FILE_LIST + "0004 receive command response - return code error: ";

	// getFileListExtended
	static final String GET_FILE_LIST_EXTENDED = "GFX";
	/**
	 * GFX repeats the GAL texts exactly, including 0005 for the data-receive error, so its codes
	 * run GFX0001 to GFX0005.
	 */
	public static final String GET_FILE_LIST_EXTENDED_MSG1 = GET_FILE_LIST_EXTENDED + "0001 Exception encountered: ";
	public static final String GET_FILE_LIST_EXTENDED_MSG2 = GET_FILE_LIST_EXTENDED + "0002 send command error: ";
	public static final String GET_FILE_LIST_EXTENDED_MSG3 = GET_FILE_LIST_EXTENDED + "0003 receive command response error: ";
	public static final String GET_FILE_LIST_EXTENDED_MSG4 = GET_FILE_LIST_EXTENDED + "0004 receive command response - return code error: ";
	public static final String GET_FILE_LIST_EXTENDED_MSG5 = GET_FILE_LIST_EXTENDED + "0005 receive data error: ";

	// processReceiptsExtended
	static final String PROCESS_RECEIPTS = "PRE";
	/**
	 * The single code under this prefix is PRE0001.
	 */
	public static final String PROCESS_RECEIPTS_MSG1 = PROCESS_RECEIPTS + "0001 Exception encountered: ";

	// performReceiptResponse
	static final String PERFORM_RECEIPT_RESPONSE = "PRR";
	/**
	 * PRR0001 to PRR0004 carry the same four texts as GAL0001 to GAL0004.
	 */
	public static final String PERFORM_RECEIPT_RESPONSE_MSG1 = PERFORM_RECEIPT_RESPONSE + "0001 Exception encountered: ";
	public static final String PERFORM_RECEIPT_RESPONSE_MSG2 = PERFORM_RECEIPT_RESPONSE + "0002 send command error: ";
	public static final String PERFORM_RECEIPT_RESPONSE_MSG3 = PERFORM_RECEIPT_RESPONSE + "0003 receive command response error: ";
	public static final String PERFORM_RECEIPT_RESPONSE_MSG4 = PERFORM_RECEIPT_RESPONSE + "0004 receive command response - return code error: ";
	
	// setReceiptDirectory
	static final String SET_RECEIPT_DIRECTORY = "SRD";
	public static final String SET_RECEIPT_DIRECTORY_MSG1 = SET_RECEIPT_DIRECTORY + "0001 Exception encountered: ";
	/**
	 * SRD0002 and SRD0003 are complete sentences; only SRD0001 ends with a colon.
	 */
	public static final String SET_RECEIPT_DIRECTORY_MSG2 = SET_RECEIPT_DIRECTORY + "0002 Receipt directory is null.";
	public static final String SET_RECEIPT_DIRECTORY_MSG3 = SET_RECEIPT_DIRECTORY + "0003 An invalid directory has been specified.";
	
	// processConfirmAckResponse
	static final String PROCESS_CONFIRM_ACK_RESPONSE = "PCA";
	/**
	 * PCA, PSC, PAS and PVF each define only a 0001 exception text ending in a colon and space.
	 */
	public static final String PROCESS_CONFIRM_ACK_RESPONSE_MSG1 = PROCESS_CONFIRM_ACK_RESPONSE + "0001 Exception encountered: ";

	// processSendConfirmResponse
	static final String PROCESS_SEND_CONFIRM_RESPONSE = "PSC";
	public static final String PROCESS_SEND_CONFIRM_RESPONSE_MSG1 = PROCESS_SEND_CONFIRM_RESPONSE + "0001 Exception encountered: ";

	// processAckSignatureResponse
	static final String PROCESS_ACK_SIGNATURE_RESPONSE = "PAS";
	public static final String PROCESS_ACK_SIGNATURE_RESPONSE_MSG1 = PROCESS_ACK_SIGNATURE_RESPONSE + "0001 Exception encountered: ";

	// processVerifyFile
	static final String PROCESS_VERIFY_FILE = "PVF";
	public static final String PROCESS_VERIFY_FILE_MSG1 = PROCESS_VERIFY_FILE + "0001 Exception encountered: ";
	
	// sendClientParms
	static final String SEND_CLIENT_PARMS = "SCP";
	/**
	 * SCP here, and RCP below, are also three-letter command codes in RootConstants, but they are
	 * separate fields: changing a message prefix leaves the command string as it is, and the other
	 * way round.
	 */
	public static final String SEND_CLIENT_PARMS_MSG1 = SEND_CLIENT_PARMS + "0001 Exception encountered: ";
	public static final String SEND_CLIENT_PARMS_MSG2 = SEND_CLIENT_PARMS + "0002 send command error: ";
	public static final String SEND_CLIENT_PARMS_MSG3 = SEND_CLIENT_PARMS + "0003 receive command response error: ";
	public static final String SEND_CLIENT_PARMS_MSG4 = SEND_CLIENT_PARMS + "0004 receive command response - return code error: ";
	/**
	 * Same sentence as RECEIVE_CLIENT_PARMS_MSG5; the prefix decides whether the code reads
	 * SCP0005 or RCP0005.
	 */
	public static final String SEND_CLIENT_PARMS_MSG5 = SEND_CLIENT_PARMS + "0005 Client Parms parameter is null or too long.";

	// receiveClientParms
	static final String RECEIVE_CLIENT_PARMS = "RCP";
	public static final String RECEIVE_CLIENT_PARMS_MSG1 = RECEIVE_CLIENT_PARMS + "0001 Exception encountered: ";
	public static final String RECEIVE_CLIENT_PARMS_MSG2 = RECEIVE_CLIENT_PARMS + "0002 send command error: ";
	public static final String RECEIVE_CLIENT_PARMS_MSG3 = RECEIVE_CLIENT_PARMS + "0003 receive command response error: ";
	public static final String RECEIVE_CLIENT_PARMS_MSG4 = RECEIVE_CLIENT_PARMS + "0004 receive command response - return code error: ";
	public static final String RECEIVE_CLIENT_PARMS_MSG5 = RECEIVE_CLIENT_PARMS + "0005 Client Parms parameter is null or too long.";
	
	// sendFile
	static final String SEND_FILE = "SDF";
	/**
	 * With eleven messages this is the longest group. Its numbers run from 0001 to 0011 without
	 * gaps, and the field suffix drops the leading zeros, so SEND_FILE_MSG10 holds "SDF0010
	 * Additional receipt information size exceeded.".
	 */
	public static final String SEND_FILE_MSG1 = SEND_FILE + "0001 Exception encountered: ";
	public static final String SEND_FILE_MSG2 = SEND_FILE + "0002 send command error: ";
	public static final String SEND_FILE_MSG3 = SEND_FILE + "0003 receive command response error: ";
	public static final String SEND_FILE_MSG4 = SEND_FILE + "0004 receive command response - return code error: ";
	public static final String SEND_FILE_MSG5 = SEND_FILE + "0005 ToDN parameter is null.";
	public static final String SEND_FILE_MSG6 = SEND_FILE + "0006 File path parameter is null.";
	public static final String SEND_FILE_MSG7 = SEND_FILE + "0007 File path is invalid.";
	/**
	 * MSG8 and MSG9 end in a colon like the first four, while MSG5 to MSG7, MSG10 and MSG11 are
	 * complete sentences.
	 */
	public static final String SEND_FILE_MSG8 = SEND_FILE + "0008 Send data error: ";
	public static final String SEND_FILE_MSG9 = SEND_FILE + "0009 Receive receipt data error: ";
	public static final String SEND_FILE_MSG10 = SEND_FILE + "0010 Additional receipt information size exceeded.";
	public static final String SEND_FILE_MSG11 = SEND_FILE + "0011 File size exceeded.";
	
	// receiveFile
	static final String RECEIVE_FILE = "RCF";
	/**
	 * RCF is also the receive-file command code in RootConstants; the two are unrelated fields
	 * that happen to share letters.
	 */
	public static final String RECEIVE_FILE_MSG1 = RECEIVE_FILE + "0001 Exception encountered: ";
	public static final String RECEIVE_FILE_MSG2 = RECEIVE_FILE + "0002 send command error: ";
	public static final String RECEIVE_FILE_MSG3 = RECEIVE_FILE + "0003 receive command response error: ";
	public static final String RECEIVE_FILE_MSG4 = RECEIVE_FILE + "0004 receive command response - return code error: ";
	public static final String RECEIVE_FILE_MSG5 = RECEIVE_FILE + "0005 SFT file name is null.";
	public static final String RECEIVE_FILE_MSG6 = RECEIVE_FILE + "0006 File name is null.";
	public static final String RECEIVE_FILE_MSG7 = RECEIVE_FILE + "0007 File directory path is null.";
	public static final String RECEIVE_FILE_MSG8 = RECEIVE_FILE + "0008 Receive data error: ";
	public static final String RECEIVE_FILE_MSG9 = RECEIVE_FILE + "0009 receive signature data error: ";
	/**
	 * The highest number here is 0010, so a new message would be RECEIVE_FILE_MSG11 with text
	 * starting "0011".
	 */
	public static final String RECEIVE_FILE_MSG10 = RECEIVE_FILE + "0010 File directory path was not found.";
	
	// setVerifyStatus
	static final String SET_VERIFY_STATUS = "SVS";
	public static final String SET_VERIFY_STATUS_MSG1 =SET_VERIFY_STATUS + "0001 Exception encountered: ";
	public static final String SET_VERIFY_STATUS_MSG2 =SET_VERIFY_STATUS + "0002 send command error: ";
	public static final String SET_VERIFY_STATUS_MSG3 =SET_VERIFY_STATUS + "0003 receive command response error: ";
	public static final String SET_VERIFY_STATUS_MSG4 =SET_VERIFY_STATUS + "0004 receive command response - return code error: ";
	/**
	 * MSG5 and MSG6 end in a colon and space, so appending "X" to MSG6 gives "SVS0006 An invalid
	 * status was specified: X".
	 */
	public static final String SET_VERIFY_STATUS_MSG5 =SET_VERIFY_STATUS + "0005 An invalid file name was specified: ";
	public static final String SET_VERIFY_STATUS_MSG6 =SET_VERIFY_STATUS + "0006 An invalid status was specified: ";
	
	// deleteServerFile
	static final String DELETE_SERVER_FILE = "DSF";
	public static final String DELETE_SERVER_FILE_MSG1 = DELETE_SERVER_FILE + "0001 Exception encountered: ";
	public static final String DELETE_SERVER_FILE_MSG2 = DELETE_SERVER_FILE + "0002 send command error: ";
	public static final String DELETE_SERVER_FILE_MSG3 = DELETE_SERVER_FILE + "0003 receive command response error: ";
	public static final String DELETE_SERVER_FILE_MSG4 = DELETE_SERVER_FILE + "0004 receive command response - return code error: ";
	
	// writeToServerLog
	static final String WRTIE_TO_SERVER_LOG = "WSL";
	/**
	 * WSL is the prefix in the text, and its four messages repeat the GAL texts 0001 to 0004.
	 */
	public static final String WRTIE_TO_SERVER_LOG_MSG1 = WRTIE_TO_SERVER_LOG + "0001 Exception encountered: ";
	public static final String WRTIE_TO_SERVER_LOG_MSG2 = WRTIE_TO_SERVER_LOG + "0002 send command error: ";
	public static final String WRTIE_TO_SERVER_LOG_MSG3 = WRTIE_TO_SERVER_LOG + "0003 receive command response error: ";
	public static final String WRTIE_TO_SERVER_LOG_MSG4 = WRTIE_TO_SERVER_LOG + "0004 receive command response - return code error: ";
	
	// checkConnectionStatus
	static final String CHECK_CONNECTION = "CHC";
	/**
	 * Of all the groups with a single message, this is the only one whose message is a complete
	 * sentence rather than a lead-in ending in a colon.
	 */
	public static final String CHECK_CONNECTION_MSG1 = CHECK_CONNECTION + "0001 The SFT Client is NOT connected to the SFT Server.";

	// sftLogIntoEntrust
	static final String LOGIN = "LIN";
	public static final String LOGIN_MSG1 = LOGIN + "0001 Exception encountered: ";
	public static final String LOGIN_MSG2 = LOGIN + "0002 Invalid signon code used. ";

	// entrustSignon
	static final String ENTRUST_SIGNON = "ESO";
	/**
	 * Here the exception text is 0002 rather than 0001; GTA, GCP and VSP also give it numbers
	 * other than 0001, so its number cannot be assumed.
	 */
	public static final String ENTRUST_SIGNON_MSG1 = ENTRUST_SIGNON + "0001 Directory is not available.  User logged in offline successfully however not allowed offline.";
	public static final String ENTRUST_SIGNON_MSG2 = ENTRUST_SIGNON + "0002 Exception encountered: ";

	// getTokenAvailable
	static final String GET_TOKEN_AVAILABLE = "GTA";
	/**
	 * All three GTA messages end in a colon and space, including MSG1, where the colon follows a
	 * period.
	 */
	public static final String GET_TOKEN_AVAILABLE_MSG1 = GET_TOKEN_AVAILABLE + "0001 Unable to acquire slot list IDs.: ";
	public static final String GET_TOKEN_AVAILABLE_MSG2 = GET_TOKEN_AVAILABLE + "0002 Error obtaining Entrust User name: ";
	public static final String GET_TOKEN_AVAILABLE_MSG3 = GET_TOKEN_AVAILABLE + "0003 Exception encountered: ";

	// getConnectionParameters
	static final String GET_CONNECTION_PARAMETERS = "GCP";
	/**
	 * GCP0001 to GCP0003 are complete sentences, GCP0004 ends in a colon, and GCP0005 ends with a
	 * period and a space.
	 */
	public static final String GET_CONNECTION_PARAMETERS_MSG1 = GET_CONNECTION_PARAMETERS + "0001 The user cancelled the login.";
	public static final String GET_CONNECTION_PARAMETERS_MSG2 = GET_CONNECTION_PARAMETERS + "0002 Missing password for login.";
	public static final String GET_CONNECTION_PARAMETERS_MSG3 = GET_CONNECTION_PARAMETERS + "0003 No epf file was specified for login.";
	public static final String GET_CONNECTION_PARAMETERS_MSG4 = GET_CONNECTION_PARAMETERS + "0004 Exception encountered: ";
	public static final String GET_CONNECTION_PARAMETERS_MSG5 = GET_CONNECTION_PARAMETERS + "0005 The epf profile was not found in path. ";
	
	// setNewPassword
	static final String SET_NEW_PASSWORD = "SNP";
	/**
	 * SNP and SSO each hold only an exception text numbered 0001.
	 */
	public static final String SET_NEW_PASSWORD_MSG1 =SET_NEW_PASSWORD + "0001 Exception encountered: ";

	// sftSignon
	static final String SFT_SIGNON = "SSO";
	public static final String SFT_SIGNON_MSG1 =SFT_SIGNON + "0001 Exception encountered: ";

	// autoSignon
	static final String AUTO_SIGNON = "ASO";
	public static final String AUTO_SIGNON_MSG1 = AUTO_SIGNON + "0001 Exception encountered: ";
	public static final String AUTO_SIGNON_MSG2 = AUTO_SIGNON + "0002 The epf file specified does not exist.";
	
	// elLogin
	static final String EL_LOGIN = "LON";
	public static final String EL_LOGIN_MSG1 = EL_LOGIN + "0001 Exception encountered: ";
	/**
	 * Same sentence as CREDENTIALS_SETUP_MSG2 except for a trailing space here; the codes differ,
	 * LON0002 against CSU0002.
	 */
	public static final String EL_LOGIN_MSG2 = EL_LOGIN + "0002 Missing Authority or Server line in ini file. ";
	
	// elPerformEpfLogin
	static final String EL_PERFORM_EPF_LOGIN = "PEL";
	public static final String EL_PERFORM_EPF_LOGIN_MSG1 = EL_PERFORM_EPF_LOGIN + "0001 Exception encountered: ";

	// elPerformCapiLogin
	static final String EL_PERFORM_CAPI_LOGIN = "PCL";
	public static final String EL_PERFORM_CAPI_LOGIN_MSG1 = EL_PERFORM_CAPI_LOGIN + "0001 Exception encountered: ";
	/**
	 * PCL0002 and PCL0003 are complete sentences, with no colon to lead into further text.
	 */
	public static final String EL_PERFORM_CAPI_LOGIN_MSG2 = EL_PERFORM_CAPI_LOGIN + "0002 No CAPI identities found.";
	public static final String EL_PERFORM_CAPI_LOGIN_MSG3 = EL_PERFORM_CAPI_LOGIN + "0003 Unable to establish a CAPI reader.";
	
	// elPerformTokenLogin
	static final String EL_PERFORM_TOKEN_LOGIN = "PTL";
	public static final String EL_PERFORM_TOKEN_LOGIN_MSG1 = EL_PERFORM_TOKEN_LOGIN + "0001 Exception encountered: ";
	
	// setLogFile
	static final String SET_LOG_FILE = "SLF";
	/**
	 * SLF and SLO differ only in their last letter, so the prefix must be read whole to tell
	 * setLogFile codes from stopLoggingToFile codes.
	 */
	public static final String SET_LOG_FILE_MSG1 = SET_LOG_FILE + "0001 Exception encountered: ";
	
	// stopLoggingToFile
	static final String STOP_LOGGING_TO_FILE = "SLO";
	public static final String STOP_LOGGING_TO_FILE_MSG1 = STOP_LOGGING_TO_FILE + "0001 Exception encountered: ";
	
	// pkcs7SecureFile
	static final String PKCS7_SECURE_FILE = "PSF";
	public static final String PKCS7_SECURE_FILE_MSG1 = PKCS7_SECURE_FILE + "0001 Exception encountered: ";
	
	// validateSecureParameters
	static final String VALIDATE_SECURE_PARAMETERS = "VSP";
	/**
	 * VSP has ten messages: 0001 to 0008 and 0010 end in a period, and only 0009, the exception
	 * text, ends in a colon.
	 */
	public static final String VALIDATE_SECURE_PARAMETERS_MSG1 = VALIDATE_SECURE_PARAMETERS + "0001 File name is null.";
	public static final String VALIDATE_SECURE_PARAMETERS_MSG2 = VALIDATE_SECURE_PARAMETERS + "0002 Output file name is null.";
	public static final String VALIDATE_SECURE_PARAMETERS_MSG3 = VALIDATE_SECURE_PARAMETERS + "0003 Encryption operation is invalid.";
	public static final String VALIDATE_SECURE_PARAMETERS_MSG4 = VALIDATE_SECURE_PARAMETERS + "0004 Encryption algorithm is invalid.";
	public static final String VALIDATE_SECURE_PARAMETERS_MSG5 = VALIDATE_SECURE_PARAMETERS + "0005 DN is null.";
	public static final String VALIDATE_SECURE_PARAMETERS_MSG6 = VALIDATE_SECURE_PARAMETERS + "0006 DN structure is invalid.";
	public static final String VALIDATE_SECURE_PARAMETERS_MSG7 = VALIDATE_SECURE_PARAMETERS + "0007 Output file name is invalid.";
	public static final String VALIDATE_SECURE_PARAMETERS_MSG8 = VALIDATE_SECURE_PARAMETERS + "0008 Entrust user object is null.";
	public static final String VALIDATE_SECURE_PARAMETERS_MSG9 = VALIDATE_SECURE_PARAMETERS + "0009 Exception encountered: ";
	/**
	 * 0010 follows the exception text at 0009 even though it is another parameter check, so
	 * ordering by number is not ordering by kind of message.
	 */
	public static final String VALIDATE_SECURE_PARAMETERS_MSG10 = VALIDATE_SECURE_PARAMETERS + "0010 Signing algorithm is invalid.";
	
	// getDnInfo
	static final String GET_DN_INFO = "GDI";
	public static final String GET_DN_INFO_MSG1 = GET_DN_INFO + "0001 Exception encountered: ";
	
	// searchDirectory
	static final String SEARCH_DIRECTORY = "SDI";
	public static final String SEARCH_DIRECTORY_MSG1 = SEARCH_DIRECTORY + "0001 Exception encountered: ";
	/**
	 * Ends in a colon and space, so whatever follows it appears right after "user not found: ".
	 */
	public static final String SEARCH_DIRECTORY_MSG2 = SEARCH_DIRECTORY + "0002 Directory search failed, user not found: ";

	// getEncryptionCert
	static final String GET_ENCRYPTION_CERT = "GEC";
	public static final String GET_ENCRYPTION_CERT_MSG1 = GET_ENCRYPTION_CERT + "0001 Exception encountered: ";
	/**
	 * GEC0002 is a complete sentence, while GEC0003 ends in a colon and space.
	 */
	public static final String GET_ENCRYPTION_CERT_MSG2 = GET_ENCRYPTION_CERT + "0002 Person was not found on the directory.";
	public static final String GET_ENCRYPTION_CERT_MSG3 = GET_ENCRYPTION_CERT + "0003 SubjectDN does not match requested DN: ";
	
	/**
	 * CEN prefixes three messages: an exception text ending in a colon and two complete sentences.
	 */
	static final String CREATE_ENCODER = "CEN";
	public static final String CREATE_ENCODER_MSG1 = CREATE_ENCODER + "0001 Exception encountered: ";
	public static final String CREATE_ENCODER_MSG2 = CREATE_ENCODER + "0002 Certificate is null.";
	public static final String CREATE_ENCODER_MSG3 = CREATE_ENCODER + "0003 Certificate has been rejected.";
	
	// secureFile
	static final String SECURE_FILE = "SEF";
	public static final String SECURE_FILE_MSG1 = SECURE_FILE + "0001 Exception encountered: ";
	
	// pkcs7VerifyFile
	static final String PKCS7_VERIFY_FILE = "PKC";
	/**
	 * The field is PKCS7_VERIFY_FILE but its prefix is PKC, while PKCS7_SECURE_FILE uses PSF, so
	 * the prefix cannot be derived from the field name.
	 */
	public static final String PKCS7_VERIFY_FILE_MSG1 = PKCS7_VERIFY_FILE + "0001 Exception encountered: ";
	
	// validateVerifyParameters
	static final String VALIDATE_VERIFY_PARAMETERS = "VVP";
	/**
	 * VVP puts the exception text first at 0001, followed by three complete sentences.
	 */
	public static final String VALIDATE_VERIFY_PARAMETERS_MSG1 = VALIDATE_VERIFY_PARAMETERS + "0001 Exception encountered: ";
	public static final String VALIDATE_VERIFY_PARAMETERS_MSG2 = VALIDATE_VERIFY_PARAMETERS + "0002 File name is null.";
	public static final String VALIDATE_VERIFY_PARAMETERS_MSG3 = VALIDATE_VERIFY_PARAMETERS + "0003 Output directory path is null.";
	public static final String VALIDATE_VERIFY_PARAMETERS_MSG4 = VALIDATE_VERIFY_PARAMETERS + "0004 Entrust user object is null.";
	
	// verifyEncodedFile
	static final String VERIFY_ENCODED_FILE = "VEF";
	public static final String VERIFY_ENCODED_FILE_MSG1 = VERIFY_ENCODED_FILE + "0001 Exception encountered: ";
	
	// createOutputFile
	static final String CREATE_OUTPUT_FILE = "COF";
	public static final String CREATE_OUTPUT_FILE_MSG1 = CREATE_OUTPUT_FILE + "0001 Exception encountered: ";
	
	// createEPF
	static final String CREATE_EPF = "CEP";
	/**
	 * CEP, REP, CTK and RTK each hold a single exception text numbered 0001.
	 */
	public static final String CREATE_EPF_MSG1 = CREATE_EPF + "0001 Exception encountered: ";
	
	// recoverEPF
	static final String RECOVER_EPF = "REP";
	public static final String RECOVER_EPF_MSG1 = RECOVER_EPF + "0001 Exception encountered: ";
	
	// createToken
	static final String CREATE_TOKEN = "CTK";
	public static final String CREATE_TOKEN_MSG1 = CREATE_TOKEN + "0001 Exception encountered: ";
	
	// recoverToken
	static final String RECOVER_TOKEN = "RTK";
	public static final String RECOVER_TOKEN_MSG1 = RECOVER_TOKEN + "0001 Exception encountered: ";
	
	// credentialsSetup
	static final String CREDENTIALS_SETUP = "CSU";
	public static final String CREDENTIALS_SETUP_MSG1 = CREDENTIALS_SETUP + "0001 Exception encountered: ";	
	/**
	 * CSU0002 is the last code defined, and a group added after it needs a prefix not used above.
	 */
	public static final String CREDENTIALS_SETUP_MSG2 = CREDENTIALS_SETUP + "0002 Missing Authority or Server line in ini file.";
	
} // End MsgLib
