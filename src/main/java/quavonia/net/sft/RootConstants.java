/*
 * Collects shared values for the package: size limits, a socket timeout, three-letter command
 * codes, the non-alphanumeric characters allowed in a file path, log-line prefixes and two
 * speed-named numbers. The class is package-private, so its public fields can be reached only from
 * quavonia.net.sft. Every field except the char array is a compile-time constant that Java copies
 * into the classes reading it, so changing a value means recompiling those classes.
 */
package quavonia.net.sft;

class RootConstants {
    /**
     * The parms and receipt limits share the value 30000, while the additional receipt info limit
     * is smaller at 20000.
     */
    public static final int I_MAX_PARMS_SIZE = 30000;
    public static final int I_MAX_RECEIPT_SIZE = 30000;
    public static final int I_MAX_ADDITIONAL_RECEIPT_INFO_SIZE = 20000;
    public static final int I_MAX_TRACE_LEVEL = 255;
	// One minute, in milliseconds
	public static final int I_SSLCLIENT_SOCKET_TIMEOUT =  1*60*1000;

    /**
     * Each command code is three letters. RCF, SDF, RCP, SCP, SVS and DSF also appear as MsgLib
     * prefixes, but these are separate fields, so changing one leaves the other as it is.
     */
    public static final String STR_COMMAND_SEND_ADDRESS_LIST = "SAL";
    public static final String STR_COMMAND_SEND_FILE_LIST = "SFL";      // Response command - return list of files available for download for a specified address
    public static final String STR_COMMAND_SEND_FILE_LIST_EXTENDED = "SFX";
    public static final String STR_COMMAND_ACK_FILE = "AKS";            // Request to acknowledge (download) a specified file
    public static final String STR_COMMAND_RECEIVE_FILE = "RCF";        // Receive a specified file
    public static final String STR_COMMAND_SEND_FILE = "SDF";           // Request to upload a file to the SFT Server to an address
    public static final String STR_COMMAND_CONFIRM_ACK = "CFA";         // Confirmation message from SFTP that a file has been delivered from an SFTP client
	public static final String STR_COMMAND_SEND_CONFIRM_FILE = "SCF";
	public static final String STR_COMMAND_SEND_VERIFY_FILE = "SVF";
	public static final String STR_COMMAND_VERIFY_ADDRESS = "VRA";
	public static final String STR_COMMAND_RECEIVE_CLIENT_PARMS = "RCP";
	public static final String STR_COMMAND_SEND_CLIENT_PARMS = "SCP";	
	public static final String STR_COMMAND_SET_VERIFY_STATUS = "SVS";
	public static final String STR_COMMAND_WRITE_TO_LOG = "WTL";
	public static final String STR_COMMAND_DELETE_SERVER_FILE = "DSF";
	
	/**
	 * Holds eight characters: hyphen, underscore, period, space, a single backslash written as
	 * '\\', colon, and both parentheses. final fixes only the array reference, so an element
	 * assigned through this field changes what every reader of it sees.
	 */
	public static final char[] VALIDE_NON_ALPHANUM_FILE_PATH_CHAR_ARRAY = new char[] {'-', '_', '.', ' ', '\\', ':', '(', ')'};
	
	// AUDIT Log calls
	// This will be what is printed out to the log file
    public static final String SFTLOGON = "SftClient::sftLogon: ";
    /**
     * Each prefix is "SftClient::" plus a method name, a colon and a space, so text appended to it
     * follows after the space.
     */
    public static final String SFTLOGOFF = "SftClient::sftLogoff: ";
    public static final String SFTLOGINTOENTRUST = "SftClient::sftLogIntoEntrust: ";
    public static final String SFTLOGOUTOFENTRUST = "SftClient::sftLogOutOfEntrust: ";
    public static final String SFTSETTRACELEVEL = "SftClient::sftSetTraceLevel: ";
    public static final String SFTSTARTLOG = "SftClient::sftStartLog: ";
    public static final String SFTSTOPLOG = "SftClient::sftStopLog: ";
    public static final String SFTGETADDRESSLIST = "SftClient::sftGetAddressList: ";
    public static final String SFTVERIFYADDRESS = "SftClient::sftVerifyAddress: ";
    public static final String SFTGETFILELIST = "SftClient::sftGetFileList: ";
    public static final String SFTSETRECEIPTDIRECTORY = "SftClient::sftSetReceiptDirectory: ";
    public static final String SFTSENDCLIENTPARMS = "SftClient::sftSendClientParms: ";
    public static final String SFTRECEIVECLIENTPARMS = "SftClient::sftReceiveClientParms: ";
    public static final String SFTSENDFILE = "SftClient::sftSendFile: ";
    public static final String SFTRECEIVEFILE = "SftClient::sftReceiveFile: ";
    public static final String SFTPKCS7SECUREFILE = "SftClient::sftPkcs7SecureFile: ";
    public static final String SFTPKCS7VERIFYFILE = "SftClient::sftPkcs7VerifyFile: ";
    public static final String SFTCREATEEPF = "SftClient::sftCreateEPF: ";
    public static final String SFTRECOVEREPF = "SftClient::sftRecoverEPF: ";
    public static final String SFTCREATETOKEN = "SftClient::sftCreateToken: ";
    public static final String SFTRECOVERTOKEN = "SftClient::sftRecoverToken: ";
    public static final String SFTSETVERIFYSTATUS = "SftClient::sftSetVerifyStatus: ";
    public static final String SFTWRITETOSERVERLOG = "SftClient::sftWriteToServerLog: ";
    public static final String SFTDELETESERVERFILE = "SftClient::sftDeleteServerFile: ";

	/**
	 * 150 * 1024 is computed in int as 153600 and then widened to long; both fields hold that same
	 * value.
	 */
	public static final long SSLSPEEDWIN = 150 * 1024;
	public static final long SSLSPEEDLIN = 150 * 1024;

}
