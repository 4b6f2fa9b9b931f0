/*
 * Runs a client session against a file-transfer server: it logs a user on through the Entrust
 * toolkit, opens an IAIK SSL socket that presents the user's certificate, and sends text commands
 * through a TransmissionUnit built on that socket's streams. Session state lives in shared fields,
 * so logon or logonSftServer must connect before any server command, because each command method
 * first calls checkConnection, and logoff tears down the key renewer, channel, user and socket in
 * a fixed order. Command methods are synchronized on the instance, and a daemon KeyRenewer thread
 * takes the same lock to renegotiate the TLS keys every renewal interval, so a renegotiation never
 * lands between a command's bytes. Receipts returned by the server are written as files under the
 * directory given to setReceiptDirectory, and each receipt name this class writes is first checked
 * to resolve inside that directory.
 */
package quavonia.net.sft;

import com.entrust.toolkit.User;
import com.entrust.toolkit.exceptions.CertificationException;
import com.entrust.toolkit.exceptions.RevocationException;
import com.entrust.toolkit.exceptions.UserNotLoggedInException;
import com.entrust.toolkit.security.provider.Initializer;
import com.entrust.toolkit.ssl.EntrustChainVerifier;
import com.entrust.toolkit.util.SecureStringBuffer;
import com.entrust.toolkit.util.Version;
import com.entrust.toolkit.x509.revocation.CollectionRS;

import iaik.security.ssl.CipherSuite;
import iaik.security.ssl.CipherSuiteList;
import iaik.security.ssl.SSLClientContext;
import iaik.security.ssl.SSLSocket;
import iaik.security.ssl.SSLTransport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.swing.JProgressBar;

/**
 * Session engine behind the package's client API. The flags i_bLoggedIn and i_bConnected describe
 * the state: logged in only (a user is available, no socket), or connected, which is only reached
 * after the logged-in flag is set. Each public-facing operation converts failures into
 * SftClientException with its own short code so callers handle one exception type.
 */
class SftClientCore
{
	
	/**
	 * Copy of the level that setTraceLevel hands to the logger.
	 */
	private int i_iTraceLevel;
	/**
	 * Command channel over the socket's streams; it is only created after connect succeeds, so it
	 * stays null for a logon without a connection.
	 */
	private TransmissionUnit i_tu;
	/**
	 * Helper that performed the interactive login in logon; kept so the password buffer and
	 * profile name can be read back afterwards.
	 */
	private SftEntrustUser i_sftEntrustUser;
	/**
	 * Helper for PKCS#7 signing, encryption and verification, created once in the constructor with
	 * the shared logger.
	 */
	private SftCrypto i_sftCrypto;
	/**
	 * Helper for creating and recovering profiles and tokens, created once in the constructor with
	 * the shared logger.
	 */
	private SftCredentials i_sftCredentials;
	/**
	 * Toolkit user session; connect takes its certificates, signing key and revocation store, and
	 * the PKCS#7 helpers are handed it as the acting user.
	 */
	private User i_entrustUser;
	/**
	 * True when the User came from the caller through logonSftServer or logonEntrustUser; logoff
	 * and the DN-mismatch path in connect then leave that user logged in, because the caller owns
	 * its lifetime.
	 */
	private boolean i_bSuppliedEntrustUser;
	/**
	 * SSL socket opened by connect and closed and cleared by logoff; the mode switches and the key
	 * renewer renegotiate on it.
	 */
	private SSLSocket socket; 
	/**
	 * Socket output stream handed to the TransmissionUnit; connect closes it itself when the
	 * server DN does not match.
	 */
	private OutputStream	i_outputStream;
	private InputStream i_inputStream;	
	/**
	 * Trimmed subject DN of the first certificate in the server's chain, compared
	 * case-insensitively against the expected server DN in connect.
	 */
	private String	i_strServerDn;	
	/**
	 * Subject DN of the user's encryption certificate, set by every logon variant even when no
	 * connection is made.
	 */
	private String	i_strClientDn;	
	/**
	 * Set only after the handshake and the server DN check pass; checkConnection refuses every
	 * server command while it is false.
	 */
	private boolean	i_bConnected;	
	/**
	 * Set once a user session is available; a second logon attempt is refused while this or
	 * i_bConnected is true.
	 */
	private boolean	i_bLoggedIn;		
	/**
	 * Shared logger; the crypto and credentials helpers and the TransmissionUnit write to the same
	 * one.
	 */
	private SftLogger logger;
	/**
	 * Absolute directory path ending in a file separator, or null; when null, receipt data
	 * received from the server is not written to disk.
	 */
	private String i_strReceiptDirectory;	
	/**
	 * Context created by connect; changing its cipher list only affects the socket at the next
	 * renegotiation, which is why the mode switches renegotiate right after.
	 */
	private SSLClientContext context = null;
	/**
	 * Records which cipher list was last negotiated, so the key renewer renegotiates in the same
	 * mode.
	 */
	private boolean highthroughputMode=false;	
	/**
	 * Volatile so that the renewer thread, on waking from an interrupt, sees the null that logoff
	 * writes from another thread.
	 */
	private volatile KeyRenewer keyman = null;	// this session's renewer, null when none runs
	/**
	 * Thread running keyman; logoff interrupts it to end its sleep.
	 */
	private Thread renewkey = null;
	
	/**
	 * Name of the system property that enables cipher switching for large transfers; only the text
	 * true, in any case, turns it on.
	 */
	private static final String HIGH_THROUGHPUT= "highthroughput";
	/**
	 * Sleep length of the KeyRenewer between renegotiations, in milliseconds.
	 */
	private static final long SSL_KEY_RENEWAL_INTERVAL = 7200000;	// 2 hours
	/**
	 * Size in bytes requested for both the socket's receive and send buffers.
	 */
	private static final int SOCKET_BUFFER_SIZE = 65536;


	/*
	 * public constructor The default constructor taking no parameters.
	 * All constructor functionality is performed here.
	 */

	public SftClientCore()
	{
		// Every reference starts null and both flags false, so the first logon is never refused.
		i_iTraceLevel = 0;
		i_tu = null;
		i_sftEntrustUser = null;
		i_sftCrypto = null;
		i_sftCredentials = null;
		i_entrustUser = null;
		i_bSuppliedEntrustUser = false;
		socket =null;
		i_outputStream = null;
		i_inputStream = null;
		i_strServerDn = null;
		i_strClientDn = null;
		i_bConnected = false;
		i_bLoggedIn = false;
		// The logger is created before the helpers because both helper constructors take it.
		logger = new SftLogger();
		i_strReceiptDirectory = null;
		i_sftCrypto = new SftCrypto(logger);
		i_sftCredentials = new SftCredentials(logger);
	
	}	// end of SftClientCore
	
	
	/*
	 * setTraceLevel
	 */
	
	void setTraceLevel(String strCaller, int iTraceLevel) throws Exception
	{
		// Only the upper bound is checked; a zero or negative level is passed on to the logger
		// unchanged.
		if (iTraceLevel > RootConstants.I_MAX_TRACE_LEVEL)
			throw new SftClientException(strCaller + "STL0001 An invalid trace level was specified: " + iTraceLevel);
		
		i_iTraceLevel = iTraceLevel;
		logger.setTraceLevel(iTraceLevel);
		
	}

	/*
	 * setLogFile
	 */
	
	void setLogFile(String strCaller, String strLogFile,
					  int iMaxLogFileSize, boolean bAppend) throws Exception
	{
		// The version lines are written right after the file is opened, so each log file starts
		// with the API and toolkit versions.
		logger.setLogFile(strCaller, strLogFile, iMaxLogFileSize, bAppend);
		logger.log(getApiVersion());	
		logger.log("Java Toolkit Version: "+Version.VERSION);		
	}

	/*
	 * writeToLog(String)
	 */
	
	void writeToLog(String strMessage)
	{
		logger.log(strMessage);
		
	}

	/*
	 * writeToLog(String, byte[], int)
	 */
	
	void writeToLog(String strMessage, byte[] baData, int length)
	{
		// Passes raw bytes and a length to the logger, which formats them; the length says how
		// many bytes of baData are logged.
		logger.log(strMessage, baData, length);
		
	}

	/*
	 * writeToLog(String, int)
	 */
	
	void writeToLog(String strMessage, int iLogLevel)
	{
		logger.log(strMessage, iLogLevel);
		
	}


	/*
	 * stopLog
	 */
	
	void stopLog(String strCaller, boolean bToSysout) throws Exception
	{
		// Ends logging to the file; bToSysout is passed through to the logger to choose whether
		// output continues on the console.
		logger.stopLoggingToFile(strCaller, bToSysout);
		
	}	// end of stopLog

	
	/**
	 * Full interactive logon: validates arguments, logs the user in through SftEntrustUser and,
	 * when bFullLogon is true, connects and builds the TransmissionUnit. On success it returns the
	 * password buffer that SftEntrustUser kept from this login; on any failure after the refusal
	 * check it logs out a user it logged in and clears both flags.
	 */
	SecureStringBuffer logon(	String strCaller, String strIpAddress, String strPort,
					String strEntrustIniPath, String strDefaultEpfFilePath,
					String strSignon, String strDialogTitle,
					boolean bEnglish, boolean bChangePassword, boolean bAllowOffline,
					boolean bKeyManagement, String strEntrustLib, String strTokenLib,
					String strServerPkiDn,
					boolean bFullLogon,
					SecureStringBuffer suppliedPassword)
					throws Exception
	{
		boolean bRefused = false;	// already logged on: the open session stays
		try
		{
			logger.log("> SftClientCore::logon(): Entry", 2);


			// Check to see if already logged on
				
			logger.log ("  SftClientCore::logon(): check logon state.", 2);
					
			// A second logon on a live session is refused; bRefused makes the catch block rethrow
			// without touching the existing session.
			if (i_bConnected || i_bLoggedIn)
			{
				logger.log("  SftClientCore::logon(): Already logged on.", 2);
				bRefused = true;
				throw new SftClientException(strCaller + "LGN0002 Already logged on.");
			}

				
			// Validate parameters
					
			logger.log("  SftClientCore::logon(): validate logon parameters.", 2);
						
			// Arguments are checked before any toolkit call, so a bad path or signon type fails
			// without starting a login.
			validateLogonParameters(strCaller, strIpAddress, strPort,
							strEntrustIniPath, strDefaultEpfFilePath,
							strSignon, strDialogTitle,
							bEnglish, bChangePassword, bAllowOffline,
							bKeyManagement, strEntrustLib, strTokenLib);
						

			//create SFT user object
					
			logger.log("  SftClientCore::logon(): create SFT Entrust User object.", 2);
						
			// A new helper per logon, so the profile name and password reported afterwards belong
			// to this login.
			i_sftEntrustUser = new SftEntrustUser(logger);
						
					
			// Logon the user to Entrust.
			// If successful, the i_entrustUser will be set with the
			// user session object.
			
			logger.log("  SftClientCore::logon(): SFT Entrust User login.", 2);
						
			// Throws on a failed login; i_entrustUser is then left unchanged and the catch block
			// sees i_bLoggedIn still false, so it does not log out.
			i_entrustUser = i_sftEntrustUser.login(strCaller, strIpAddress, strPort,
					strEntrustIniPath, strDefaultEpfFilePath, strSignon, strDialogTitle,
					bEnglish, bChangePassword, bAllowOffline, bKeyManagement,
					strEntrustLib, strTokenLib, suppliedPassword);

			
						
			// Set straight after the login so that, if anything later fails, the catch block knows
			// this call logged the user in and logs it out.
			i_bLoggedIn = true;

			// Security providers are listed in the log at level 2 to show which provider classes
			// serve the cryptography.
			Provider[] providers = Security.getProviders();
			for(int i=0;i<providers.length;i++)
				logger.log("  SftClientCore::logon(): provider"+i+":"+providers[i]+" class:"+providers[i].getClass(),2);
				
			
				
			// Get the user's DN
			
			i_strClientDn = getSFTCertDN(i_entrustUser.getEncryptionCertificate());
			logger.log("  SftClientCore::logon(): Client DN: " + i_strClientDn, 2);
			
				
			// If full logon then establish the connection to the SFT server
							
			if (bFullLogon)
			{
				//Connect to the SFT Server
								
				logger.log("  SftClientCore::logon(): establish the connection to the SFT server", 2);
				// connect validates the user's certificate, performs the handshake and checks the
				// server DN; if it throws, the catch block below unwinds the login.
				connect(strCaller, strIpAddress, strPort, strServerPkiDn);			
				logger.log("  SftClientCore::logon(): Server DN: " + i_strServerDn, 2);

				logger.log("  SftClientCore::logon(): create the Transmission Unit", 2);
								
				// Create the transmission unit
								
				i_tu = new TransmissionUnit(i_inputStream, i_outputStream);
				// The unit is created only after connect, because it wraps the socket's streams,
				// and it reports to the same logger as this class.
				i_tu.setLogger(logger);
			}
										

			// Returns the password buffer held by the SftEntrustUser from this login.
			return(i_sftEntrustUser.i_password);
				
		}	// end of try
					
		catch (Exception e)
		{
			// The refusal exception is rethrown before any cleanup so the session that is already
			// open keeps its user and connection.
			if (bRefused)
				throw e;

			// A user that this logon logged in is logged out again
			if (i_bLoggedIn && i_entrustUser != null)
				i_entrustUser.logout();

			// Flags are cleared so a later logon is not refused; if connect's DN-mismatch path
			// already logged out and nulled the user, the null check above skips a second logout.
			i_bConnected = false;
			i_bLoggedIn = false;

			// An SftClientException already carries its own code and is passed on; any other
			// exception is logged with its stack trace and wrapped as LGN0001.
			if (e instanceof SftClientException)
				throw e;

			logger.log("  SftClientCore::logon(): [Exception]: " + e.toString());
			e.printStackTrace(logger.getLogStream());

			throw new SftClientException(strCaller + "LGN0001 Exception encountered: " + e.toString());
		}

		finally
		{
			logger.log("< SftClientCore::logon(): Exit", 2);
		}
				
	}	// end of logon

	
	/*
	 * validateLogonParameters
	 */
	
	private void validateLogonParameters(String strCaller, String strIpAddress, String strPort,
							String strEntrustIniPath, String strDefaultEpfFilePath,
							String strSignon, String strDialogTitle,
							boolean bEnglish, boolean bChangePassword, boolean bAllowOffline,
							boolean bKeyManagement, String strEntrustLib, String strTokenLib)
							throws Exception
	{
		// Checks the logon arguments in order and throws at the first failure with codes VLP0001
		// to VLP0005.
		logger.log("> SftClientCore::validateLogonParameters(): Entry", 2);
			
		// The File is built before the null check below, so a null path throws
		// NullPointerException at this line, which logon then wraps as LGN0001.
		File entrustIniFile = new File(strEntrustIniPath);
		
		// Validate the IP address

		if (strIpAddress == null || strIpAddress.length() > 81)
		{
			// The address string may be at most 81 characters; anything longer, or null, fails
			// with VLP0001.
			logger.log("  SftClientCore::validateLogonParameters(): IP address is null or too long.", 2);
			throw new SftClientException(strCaller + "VLP0001 IP address is null or too long." +
							" IP Address: " + strIpAddress);
		}
			

		// Validate the port number

		if (strPort == null || strPort.length() > 6)
		{
		// The port is only checked for null and a length of at most 6 characters; a non-numeric
		// value fails later in connect, where Integer.valueOf throws and the error is reported as
		// CON0001.
		logger.log("  SftClientCore::validateLogonParameters(): Port number is null or too long.", 2);
		throw new SftClientException(strCaller + "VLP0002 Port number is null or too long." +
							" Port: " + strPort);
		}
									
			 
		// Validate the Entrust.ini file path

		if (strEntrustIniPath == null)
		{
			logger.log("  SftClientCore::validateLogonParameters(): Entrust.ini file path is null.", 2);
			throw new SftClientException(strCaller + "VLP0003 Entrust.ini file path is null." +
							" EntrustIniPath: " + strEntrustIniPath);
		}

		// Validate the signon

		if (strSignon == null || !(strSignon.equals("E") || strSignon.equals("S") || strSignon.equals("A")))
		{
			// The signon type must be exactly E, S or A; the comparison is case-sensitive, so e is
			// rejected.
			logger.log("  SftClientCore::validateLogonParameters(): No or wrong login type specified.", 2);
			throw new SftClientException(strCaller + "VLP0004 No or wrong login type specified." +
							" Signon: " + strSignon);		
		}

		// Validate the existence of Entrust.ini
		 
		if (!entrustIniFile.exists())
		{
			// Only existence is checked, so a directory with that name passes this test.
			logger.log("  SftClientCore::validateLogonParameters(): The Entrust INI does not exist.", 2);
			throw new SftClientException(strCaller + "VLP0005 The Entrust INI does not exist." +
									" EntrustIniPath: " + strEntrustIniPath);
		}	

		logger.log("< SftClientCore::validateLogonParameters(): Exit", 2);

	}	// end of validateLogonParameters
	
	/*
	 * logonSftServer
	 */
	
	void logonSftServer(String strCaller, String strIpAddress, String strPort,
											String strServerPkiDn,User entrustUser)
										throws Exception
	{
		boolean bRefused = false;	// already logged on: the open session stays
		try
		{
			logger.log("> SftClientCore::logonSftServer(): Entry", 2);


			// Check to see if already logged on
				
			logger.log ("  SftClientCore::logonSftServer(): check logon state.", 2);
					
			// Same refusal rule as logon: a live session is never replaced by this call.
			if (i_bConnected || i_bLoggedIn)
			{
				logger.log("  SftClientCore::logonSftServer(): Already logged on.", 2);
				bRefused = true;
				throw new SftClientException(strCaller + "LSS0002 Already logged on.");
			}

				
			// Validate the required parameters
					
			logger.log("  SftClientCore::logonSftServer(): validate parameters.", 2);

			// Same address and port limits as validateLogonParameters, reported with LSS codes.
			if (strIpAddress == null || strIpAddress.length() > 81)
			{
				logger.log("  SftClientCore::logonSftServer(): IP address is null or too long.", 2);
				throw new SftClientException(strCaller + "LSS0003 IP address is null or too long." +
								" IP Address: " + strIpAddress);
			}
					

			// Validate the port number

			if (strPort == null || strPort.length() > 6)
			{
				logger.log("  SftClientCore::logonSftServer(): Port number is null or too long.", 2);
				throw new SftClientException(strCaller + "LSS0004 Port number is null or too long." +
								" Port: " + strPort);
			}
						
			// The caller's User must already be logged in; this method never logs in itself.
			if ((null==entrustUser) || !(entrustUser.isLoggedIn()))
			{
				logger.log("  SftClientCore::logonSftServer(): Entrust user is null or not logged in.", 2);				
				throw new SftClientException(strCaller + "LSS0005 Entrust user is null or not logged in.");
			}

			// The caller's user is adopted and marked as supplied, so logoff leaves it logged in.
			i_entrustUser = entrustUser;
			i_bLoggedIn = true;
			i_bSuppliedEntrustUser = true;
			// The toolkit Initializer's setProviders is called before the provider list is logged
			// and the user's certificates are used.
			Initializer.getInstance().setProviders();
			Provider[] providers = Security.getProviders();
			for(int i=0;i<providers.length;i++)
				logger.log("  SftClientCore::logonSftServer(): provider"+i+":"+providers[i]+" class:"+providers[i].getClass(),2);
			
				
				
			// Get the user's DN
			
			i_strClientDn = getSFTCertDN(i_entrustUser.getEncryptionCertificate());
			logger.log("  SftClientCore::logonSftServer(): Client DN: " + i_strClientDn, 2);
			
										

			//Connect to the SFT Server
								
			logger.log("  SftClientCore::logonSftServer(): establish the connection to the SFT server", 2);
			// connect uses i_entrustUser set above for its certificates and CRL checks, so the
			// adoption must come first.
			connect(strCaller, strIpAddress, strPort, strServerPkiDn);			
			logger.log("  SftClientCore::logonSftServer(): Server DN: " + i_strServerDn, 2);

			logger.log("  SftClientCore::logonSftServer(): create the Transmission Unit", 2);
								
			// Create the transmission unit
								
			i_tu = new TransmissionUnit(i_inputStream, i_outputStream);
			// The channel is built over the streams connect stored, after the handshake has
			// completed.
			i_tu.setLogger(logger);

		}	// end of try
					
		catch (Exception e)
		{
			if (bRefused)
				throw e;

			// On failure the caller's user is forgotten but not logged out, and the supplied flag
			// is reset so a later logon starts clean.
			i_bConnected = false;
			i_entrustUser = null;
			i_bLoggedIn = false;
			i_bSuppliedEntrustUser = false;

			if (e instanceof SftClientException)
				throw e;

			logger.log("  SftClientCore::logonSftServer(): [Exception]: " + e.toString());
			e.printStackTrace(logger.getLogStream());

			throw new SftClientException(strCaller + "LSS0001 Exception encountered: " + e.toString());
		}

		finally
		{
			logger.log("< SftClientCore::logonSftServer(): Exit", 2);
		}
				
	}	// end of logonSftServer
	

	/*
	 * logonEntrustUser
	 */
	
	void logonEntrustUser(String strCaller,User entrustUser)
										throws Exception
	{
		boolean bRefused = false;	// already logged on: the open session stays
		try
		{
			logger.log("> SftClientCore::logonEntrustUser(): Entry", 2);


			// Check to see if already logged on
				
			logger.log ("  SftClientCore::logonEntrustUser(): check logon state.", 2);
					
			// Same refusal rule as the other logon variants.
			if (i_bConnected || i_bLoggedIn)
			{
				logger.log("  SftClientCore::logonEntrustUser(): Already logged on.", 2);
				bRefused = true;
				throw new SftClientException(strCaller + "LEU0002 Already logged on.");
			}

				
			// Validate the required parameters
					
			logger.log("  SftClientCore::logonEntrustUser(): validate parameters.", 2);

			
						
			// The caller's User must already be logged in.
			if ((null==entrustUser) || !(entrustUser.isLoggedIn()))
			{
				logger.log("  SftClientCore::logonEntrustUser(): Entrust user is null or not logged in.", 2);				
				throw new SftClientException(strCaller + "LEU0003 Entrust user is null or not logged in.");
			}

			// Adopts the user without connecting: i_bConnected stays false, so server commands
			// fail with CHC0001 while getEntrustUser and the PKCS#7 calls work.
			i_entrustUser = entrustUser;
			i_bLoggedIn = true;
			i_bSuppliedEntrustUser = true;
			Initializer.getInstance().setProviders();
			Provider[] providers = Security.getProviders();
			for(int i=0;i<providers.length;i++)
				logger.log("  SftClientCore::logonEntrustUser(): provider"+i+":"+providers[i]+" class:"+providers[i].getClass(),2);
			
				
				
			// Get the user's DN
			
			i_strClientDn = getSFTCertDN(i_entrustUser.getEncryptionCertificate());
			logger.log("  SftClientCore::logonEntrustUser(): Client DN: " + i_strClientDn, 2);
					

		}	// end of try
					
		catch (Exception e)
		{
			if (bRefused)
				throw e;

			// On failure the reference is dropped without logging the caller's user out.
			i_bConnected = false;
			i_entrustUser = null;
			i_bLoggedIn = false;
			i_bSuppliedEntrustUser = false;

			if (e instanceof SftClientException)
				throw e;

			logger.log("  SftClientCore::logonEntrustUser(): [Exception]: " + e.toString());
			e.printStackTrace(logger.getLogStream());

			throw new SftClientException(strCaller + "LEU0001 Exception encountered: " + e.toString());
		}

		finally
		{
			logger.log("< SftClientCore::logonEntrustUser(): Exit", 2);
		}
				
	}	// end of logonEntrustUser
	

	/*
	 * logoff
	 */
	
	synchronized void logoff(	String strCaller) throws Exception
	{		
		// Synchronized, so logoff waits for a running command, transfer or key-renewal pass to
		// finish before closing anything.
		try
		{
			logger.log("> SftClientCore::logoff(): Entry", 2);


			// Connected session: stop the renewer, close the channel, release the user, then
			// invalidate and close the socket.
			if (i_bConnected)
			{	
				// Cleared first so any check made after this point treats the session as closed.
				i_bConnected = false;

				// Stop this session's key renewer
				keyman = null;
				// keyman is nulled before the interrupt, so the renewer's catch block sees keyman
				// != this and leaves its loop; in the other order it would log the interrupt and
				// sleep again.
				renewkey.interrupt();

				i_strServerDn = null;
				i_strClientDn = null;

				logger.log("  SftClientCore::logoff(): Closing Transmission Unit.", 2);

				// The channel is closed while the socket is still open, before the user logout and
				// the socket close.
				i_tu.closeTransmission();
				
				// A caller-supplied user stays logged in; only a user this class logged in is
				// logged out.
				if (!i_bSuppliedEntrustUser) 
				{
					logger.log("  SftClientCore::logoff(): Entrust User logout.", 2);
					i_entrustUser.logout();	
				}
				
				i_entrustUser = null;

				// Clearing the flag here makes the logged-in-only block below skip for a connected
				// session.
				i_bLoggedIn = false;

				logger.log("  SftClientCore::logoff(): Closing SSl socket.", 2);
				// invalidate the SSL session before closing the socket
				socket.getTransport().getSession().invalidate();
				socket.close();
				
				// Nulling the socket makes isValidSocket return false if a renewer pass still runs
				// later.
				socket = null;
			}

			
			// Logged in without a connection: after logonEntrustUser or a logon with bFullLogon
			// false, only the user is released.
			if (i_bLoggedIn)
			{
				i_strServerDn = null;
				i_strClientDn = null;
				
				if (!i_bSuppliedEntrustUser)
				{
					logger.log("  SftClientCore::logoff(): Entrust User logout.", 2);
					i_entrustUser.logout();
				}
					
				i_entrustUser = null;
				i_bLoggedIn = false;
			}
					

		}	// end of try

		catch (Exception e)
		{
			// Codes from callees pass through; other exceptions are wrapped as LGO0001.
			if (e instanceof SftClientException)
				throw e;

			logger.log("  SftClientCore::logoff(): [Exception]: " + e.toString());
			e.printStackTrace(logger.getLogStream());

			throw new SftClientException(strCaller + "LGO0001 Exception encountered: " + e.toString());
		}

		finally
		{
			logger.log("< SftClientCore::logoff(): Exit", 2);
		}

	}	// end of logoff

		
	/*
	 * isConnected
	 */
	
	boolean isConnected()
	{
		return(i_bConnected);
	
	}	// end of isConnected


	/*
	 * connect
	 */
	
	private void connect(String strCaller, String strIpAddress, String strPort, String strServerPkiDn)
												throws Exception
	{

		// Builds the SSL context from the user's credentials, checks the user's own certificate,
		// connects and handshakes, then requires the server's certificate DN to equal
		// strServerPkiDn ignoring case. Only then is i_bConnected set and a key renewer started.
		try
		{
			logger.log("> SftClientCore::connect(): Entry", 2);

			//Turn on CRL checking

			i_entrustUser.requireCRL(true);

			// Initialize the SSL Context
				
			logger.log("  SftClientCore::connect(): creating a new SSL context.", 2);
						
			// A new context each time, stored in the field so the mode switches can later change
			// its cipher list.
			context = new SSLClientContext();
				
			// The connection starts in high-security mode.
			context.setEnabledCipherSuiteList(getHighSecurityCiphers());

			// The client chain sent in the handshake: the verification certificate first, then the
			// CA certificate.
			X509Certificate[] certChain = new X509Certificate[2];
			certChain[0] = i_entrustUser.getVerificationCertificate();
			certChain[1] = i_entrustUser.getCaCertificate();
		
			PrivateKey signingKey = i_entrustUser.getSigningKey();
			
			logger.log("");
			logger.log("User Signing/Verification certificate info :");
			
			// A missing verification certificate stops the connect before anything is displayed or
			// sent.
			if(certChain[0] == null)
			{
				throw new SftClientException(" Failed to Read/Extract Verification certificate from EPF");
			}
			
			displayCertificate(certChain[0]);
			
			logger.log("Issuer certificate(s) info :");
			
			// Issuer certificates are only logged; a null chain logs nothing.
			X509Certificate[] caCertChain = i_entrustUser.getCaCertificateChain();
			
			for(int i = 0; caCertChain != null && i < caCertChain.length; i++)
			{
				displayCACertificate(caCertChain[i]);
				logger.log("");
			}
						
			logger.log("");
			
			// validate the certificate period
			try 
			{
				// checkValidity compares the certificate's validity period with the current time
				// and throws if it has expired or is not yet valid.
				certChain[0].checkValidity();
			}
			catch (CertificateException ce)
			{				
				logger.log("Your signing certificate is expired or not yet valid");				
				
				
				// The message goes to standard error as well as the log before the connect is
				// refused.
				System.err.println("Your signing certificate is expired or not yet valid");
				
				
				throw new SftClientException("Your signing certificate is expired or not yet valid");
				
			}

			// The user's own certificate is checked against CRLs before it is offered; a
			// certificate whose status cannot be determined is refused the same as a revoked one.
			if(isCertRevoked(certChain[0]))
			{
				System.err.println("Your signing certificate has been revoked or couldn't be validated");
				throw new SftClientException("Your signing certificate has been revoked or couldn't be validated");				
			}
			// The checked chain and the signing key are what the client presents when the server
			// asks for a certificate.
			context.addClientCredentials(certChain, signingKey);
			// create Chain verifier for tls certificate validation
			EntrustChainVerifier ecv = new EntrustChainVerifier(i_entrustUser);
			// The verifier built from the user session validates the server's certificate chain
			// during the handshake.
			context.setChainVerifier(ecv);
				
			// Connect via regular SSL socket
				
			logger.log("  SftClientCore::connect(): creating SSL socket.", 2);

			// Integer.valueOf throws NumberFormatException for a non-numeric port, which the catch
			// block reports as CON0001.
			socket = new SSLSocket(strIpAddress, Integer.valueOf(strPort).intValue(), context);
			socket.setDebugStream(logger.getLogStream());
			// Both buffers are set to 65536 bytes for the file transfers that follow.
			socket.setReceiveBufferSize(SOCKET_BUFFER_SIZE);
			socket.setSendBufferSize(SOCKET_BUFFER_SIZE);
			SSLTransport st = socket.getTransport();
			// Blocking reads fail once this timeout passes without data; the value actually in
			// effect is logged next.
			socket.setSoTimeout(RootConstants.I_SSLCLIENT_SOCKET_TIMEOUT);		//set timeout for 60 seconds
			logger.log("  SftClientCore::connect(): socket timeout = " + socket.getSoTimeout(), 2);
			logger.log("  SftClientCore::connect(): starting handshake.", 2);
			// The handshake is forced here so certificate and cipher failures surface inside
			// connect rather than at the first command.
			st.startHandshake();		//force handshake block
				
			// The streams are taken after the handshake and passed by the callers to the
			// TransmissionUnit.
			i_outputStream = socket.getOutputStream();
			i_inputStream = socket.getInputStream();

			// Get the server's DN.
				
			X509Certificate[] serverChain = socket.getPeerCertificateChain();
			// With no peer chain, i_strServerDn keeps its previous value, null after construction
			// or logoff, and the comparison below then throws NullPointerException, reported as
			// CON0001.
			if (serverChain != null)
			{			
				logger.log("  SftClientCore::connect(): Server certificate:", 2);
				logger.log("  SftClientCore::connect(): subject: " + getSFTCertDN(serverChain[0]), 2);
				logger.log("  SftClientCore::connect(): issuer:" + serverChain[0].getIssuerDN().getName(), 2);
				// Trimmed because the expected DN is trimmed too; for example cn=Server, o=Example
				// and CN=SERVER, O=EXAMPLE compare equal, while any difference in inner spacing
				// does not.
				i_strServerDn = getSFTCertDN(serverChain[0]).trim();
			}

			// Ensure the server certificate matches the server's PKI name

			if (strServerPkiDn.trim().compareToIgnoreCase(i_strServerDn) != 0)
			{
				// The mismatch path undoes the logon itself: a user this class logged in is logged
				// out, and the socket and both streams are closed, so the caller's catch block
				// finds i_entrustUser null and does not log out again.
				if (!i_bSuppliedEntrustUser) 	i_entrustUser.logout();
				i_entrustUser = null;
				socket.close(); socket = null;
				i_outputStream.close(); i_outputStream = null;
				i_inputStream.close(); i_inputStream = null;

				logger.log("  SftClientCore::connect(): Server DN does not match server PKI DN", 2);
				throw new SftClientException(strCaller + "CON0002 Server DN does not match SFT Server PKI DN. " +
							" Server DN received: " + i_strServerDn);
			}

			// Connected only after the handshake and the DN check both passed.
			i_bConnected = true;

			// A renewer is started only when none is recorded; a daemon thread does not keep the
			// JVM running after the caller's threads end.
			if(keyman == null){
				keyman = new KeyRenewer();
				renewkey = new Thread(keyman, "TLS_KEY_RENEWER");
				renewkey.setDaemon(true);
				renewkey.start();
			}

		}
		
		catch (Exception e)
		{
			// Codes thrown above pass through; other exceptions are logged and wrapped as CON0001.
			if (e instanceof SftClientException)
				throw e;

			logger.log("  SftClientCore::connect(): [Exception]: " + e.toString());
			e.printStackTrace(logger.getLogStream());

			throw new SftClientException(strCaller + "CON0001 Exception encountered: " + e.toString());
		}
		
		catch (Error e)
		{				
			// Errors are wrapped as CON0001 as well, so callers of connect see a single exception
			// type.
			logger.log("  SftClientCore::connect(): [Exception]: " + e.toString());
			e.printStackTrace(logger.getLogStream());

			throw new SftClientException(strCaller + "CON0001 Exception encountered: " + e.toString());
		}

		finally
		{
			logger.log("< SftClientCore::connect(): Exit", 2);
		}
		
	}	// end of connect


	private String getSFTCertDN(X509Certificate cert)
	{
		// Returns the subject DN's string form; a null certificate throws NullPointerException.
		return (cert.getSubjectDN().getName());
		
	}
	
	//return true if needs to abort
	private boolean isCertRevoked(X509Certificate certificate) throws UserNotLoggedInException
	{
		// Returns true, meaning abort, when the certificate is revoked or when the revocation
		// check cannot complete; false only when the check passes.
		CollectionRS rs = i_entrustUser.getRevocationStore();
		// CRLs are required for this check.
		rs.requireCRL(true);
		try
		{
				// The store checks IAIK certificate objects, so the certificate is cast; a
				// certificate of another class throws ClassCastException, which connect reports as
				// CON0001.
				rs.check((iaik.x509.X509Certificate)certificate);
				return (false);
		} 
		catch (RevocationException re) 
		{//If the certificate is revoked
					// RevocationException signals a revoked certificate.
					return true;
		}
		catch(CertificationException ce)
		{
			//If failing to check the certificate
			return true;
		}
	}

	/*
	 * displayCertificate
	 */

	private void displayCertificate(X509Certificate cert) 
	{
		// Writes the certificate's subject, serial number, issuer and validity dates to the log;
		// null is ignored.
		if (cert != null) 
		{
			logger.log("   Subject: " + getSFTCertDN(cert));
			// intValue keeps only the low 32 bits of the serial number before it is passed to
			// decToHex, so longer serial numbers are logged in truncated form.
			logger.log("   Serial Number: " + SftUtil.decToHex(cert.getSerialNumber().intValue()));

			logger.log("   Issuer : " + cert.getIssuerDN().getName());
			logger.log("   Valid From : " + cert.getNotBefore());
			logger.log("   Valid To   : " + cert.getNotAfter());

			// Prints a blank line to standard output, not to the log.
			System.out.println();

			// The subject unique ID is logged one bit per line as true or false.
			boolean[] subjectUniqueID = cert.getSubjectUniqueID();
			if (subjectUniqueID != null) 
			{
				logger.log("SubjectUniqueID : ");
				for (int i = 0; i < subjectUniqueID.length; i++) 
				{
					logger.log(Boolean.toString(subjectUniqueID[i]));
				}
			}
		}
	}
	
	/*
	 * displayCACertificate
	 */

	private void displayCACertificate(X509Certificate cert) 
	{
		// Same as displayCertificate but without the issuer line, and the unique ID heading is
		// also printed to standard output.
		if (cert != null) 
		{
			logger.log("   Subject: " + getSFTCertDN(cert));
			logger.log("   Serial Number : " + SftUtil.decToHex(cert.getSerialNumber().intValue()));
			logger.log("   Valid From : " + cert.getNotBefore());
			logger.log("   Valid To   : " + cert.getNotAfter());

			boolean[] subjectUniqueID = cert.getSubjectUniqueID();
			if (subjectUniqueID != null) 
			{
				System.out.println("SubjectUniqueID : ");
				logger.log("SubjectUniqueID : ");
				for (int i = 0; i < subjectUniqueID.length; i++) 
				{
					logger.log( Boolean.toString(subjectUniqueID[i]));
				}
			}
		}
	}
	
	/*
	 * getApiVersion
	 */
	
	String getApiVersion()
	{
		logger.log("> SftClientCore::getApiVersion(): Entry", 2);

		// The version comes from the package's Implementation-Version manifest entry; if the
		// manifest has none, string concatenation yields the text null in the result.
		Package psft = Package.getPackage("quavonia.net.sft");
		if (psft != null)
		{
			logger.log("< SftClientCore::getApiVersion(): Exit", 2);
			return("SftClient API version " + psft.getImplementationVersion());

		}
		else
		{
			logger.log("< SftClientCore::getApiVersion(): Exit", 2);
			// Null when the package is not known to the class loader.
			return(null);
		}

	}	// end of getApiVersion


	/*
	 * getEntrustProfileUsed
	 */
	
	String getEntrustProfileUsed()
	{
		logger.log("> SftClientCore::getEntrustProfileUsed(): Entry", 2);

		logger.log("< SftClientCore::getEntrustProfileUsed(): Exit", 2);

		// Null until logon has created an SftEntrustUser.
		if (i_sftEntrustUser != null) 
		{
			return(i_sftEntrustUser.i_profileName);	
		}
		else  return (null);

	}	// end of getEntrustProfileUsed


	/*
	 * getEntrustUser
	 */
	
	User getEntrustUser()
	{
		logger.log("> SftClientCore::getEntrustUser(): Entry", 2);

		logger.log("< SftClientCore::getEntrustUser(): Exit", 2);

		// Returns null when not logged in, even if a user reference is still held.
		if (!i_bLoggedIn) return (null);

		return(i_entrustUser);	

	}	// end of getEntrustUser



	/*
	 * getClientEntrustName
	 */
	
	String getClientEntrustName()
	{
		logger.log("> SftClientCore::getClientEntrustName(): Entry", 2);

		logger.log("< SftClientCore::getClientEntrustName(): Exit", 2);

		// Client DN from the last logon; logoff sets it to null.
		return(i_strClientDn);	

	}	// end of getClientEntrustName


	
	/*
	 * getServerEntrustName
	 */
	
	String getServerEntrustName()
	{
		logger.log("> SftClientCore::getServerEntrustName(): Entry", 2);

		logger.log("< SftClientCore::getServerEntrustName(): Exit", 2);

		// Server DN from the last connect; null before the first connect and after logoff.
		return(i_strServerDn);	

	}	// end of getServerEntrustName

	
	/*
	 * getAddressList
	 */
	
	synchronized String getAddressList(String strCaller)
								throws Exception
	{
		// Each server command follows the same exchange: sendCommand, check for a transmission
		// error, receiveCommandResponse, check for a transmission error, require return code 0,
		// then read any data phase. SAL requests the address list, and its response holds the
		// length of the data that follows.
		try
		{
			logger.log("> SftClientCore::getAddressList(): Entry", 2);

			// Check to see if connected
			
			checkConnection(strCaller);

			// Request address list from SFT Server
			
			logger.log("  SftClientCore::getAddressList(): send command.", 2);

			// The SAL command carries no arguments.
			TUResponse tuResponse = i_tu.sendCommand("SAL");

			if (tuResponse.isTransmissionError())
			{
				logger.log("  SftClientCore::getAddressList(): send command error: " +
											tuResponse.getTransmissionErrorMessage(), 2);
				throw new SftClientException(strCaller + "GAL0002 send command error: " +
											tuResponse.getTransmissionErrorMessage());
			}
					
			logger.log ("  SftClientCore::getAddressList(): receive command response.", 2);

			tuResponse = i_tu.receiveCommandResponse();
					
			if (tuResponse.isTransmissionError())
			{
				logger.log ("  SftClientCore::getAddressList(): receive command response error: " +
											tuResponse.getTransmissionErrorMessage(), 2);
				throw new SftClientException(strCaller + "GAL0003 receive command response error: " +
											tuResponse.getTransmissionErrorMessage());
			}
					
				
			// A non-zero return code is the server's refusal and is reported with its code and
			// message.
			if (tuResponse.getReturnCode() != 0)
			{
				logger.log("  SftClientCore::getAddressList(): receive command response - " +
									"return code error: Return Code: " + tuResponse.getReturnCode() +
									", Return Message: " + tuResponse.getReturnMessage(), 2);
				throw new SftClientException(strCaller + "GAL0004 receive command response - " +
									"return code error: " +
									"Return Code: " + tuResponse.getReturnCode() +
									", Return Message: " + tuResponse.getReturnMessage());
			}


			// Extract data length 
						
			long lDataLength = Long.parseLong(tuResponse.getReturnData().substring(0, 10));

			// Receive data
				
			tuResponse = i_tu.receiveDataTuResponse(lDataLength);
			// The length came from the first ten characters of the response data; for example
			// 0000004096 gives 4096, and that many bytes are read as the data phase. Non-digit
			// characters make Long.parseLong throw, reported as GAL0001.
			if (tuResponse.isTransmissionError())
			{
				logger.log("  SftClientCore::getAddressList(): receive data error: " +
									tuResponse.getTransmissionErrorMessage(), 2);
				throw new SftClientException(strCaller + "GAL0005 receive data error: " +
									tuResponse.getTransmissionErrorMessage());
			}
					

			// The address list is returned as received, with no trimming.
			return(tuResponse.getReturnData());

		}	// end of try

		catch (Exception e)
		{
			if (e instanceof SftClientException)
				throw e;

			logger.log("  SftClientCore::getAddressList(): [Exception]: " + e.toString());
			e.printStackTrace(logger.getLogStream());

			throw new SftClientException(strCaller + "GAL0001 Exception encountered: " + e.toString());
		}

		finally
		{
			logger.log("< SftClientCore::getAddressList(): Exit", 2);
		}

	}	// end of getAddressList

	
	/*
	 * verifyAddress
	 */
	
	synchronized boolean verifyAddress(String strCaller, String strUserDn)
								throws Exception
	{
		// Sends VRA followed by the DN and a trailing space; the server's return code decides the
		// answer.
		try
		{
			logger.log("> SftClientCore::verifyAddress(): Entry", 2);

			// Check to see if connected
			
			checkConnection(strCaller);

			// Request address verification
			
			logger.log("  SftClientCore::verifyAddress(): send command.", 2);
						
			// Send the user DN

			TUResponse tuResponse = i_tu.sendCommand("VRA " + strUserDn + " ");


			// Transmission failures still throw; only a server refusal turns into false.
			if (tuResponse.isTransmissionError())
			{
				logger.log("  SftClientCore::verifyAddress(): send command error: " +
											tuResponse.getTransmissionErrorMessage(), 2);
				throw new SftClientException(strCaller + "VAD0002 send command error: " +
											 tuResponse.getTransmissionErrorMessage());
			}
					
			logger.log ("  SftClientCore::verifyAddress(): receive command response.", 2);
			tuResponse = i_tu.receiveCommandResponse();
					
			if (tuResponse.isTransmissionError())
			{
				logger.log ("  SftClientCore::verifyAddress(): receive command response error: " +
						tuResponse.getTransmissionErrorMessage(), 2);
				throw new SftClientException(strCaller + "VAD0003 receive command response error: " +
						tuResponse.getTransmissionErrorMessage());
			}
					
			logger.log ("  SftClientCore::verifyAddress(): receive command response - " +
									"Return Code: " + tuResponse.getReturnCode() +
									", Return Message: " + tuResponse.getReturnMessage(), 2);

			// A non-zero return code makes the method return false instead of throwing; the
			// finally block still logs the exit.
			if (tuResponse.getReturnCode() != 0) return (false);
		}	// end of try

		catch (Exception e)
		{
			if (e instanceof SftClientException)
				throw e;

			logger.log("  SftClientCore::verifyAddress(): [Exception]: " + e.toString());
			e.printStackTrace(logger.getLogStream());

			throw new SftClientException(strCaller + "VAD0001 Exception encountered: " + e.toString());
		}

		finally
		{
			logger.log("< SftClientCore::verifyAddress(): Exit", 2);
		}

		// Reached only when the return code was 0.
		return (true);

	}	// end of verifyAddress

	
	/*
	 * getFileListExtended
	 */
	
	synchronized String getFileListExtended(String strCaller, boolean bProcessReceipts, boolean bRawFileList)
								throws Exception
	{
		try
		{
			logger.log("> SftClientCore::getFileListExtended(): Entry", 2);

			// Check to see if connected
			
			checkConnection(strCaller);

			// Get file list  
			
			logger.log("  SftClientCore::getFileListExtended(): send command.", 2);
			
			// SFX asks for the extended file list; as with SAL, the first ten characters of the
			// response give the data length.
			TUResponse tuResponse = i_tu.sendCommand("SFX");

			if (tuResponse.isTransmissionError())
			{
				logger.log("  SftClientCore::getFileListExtended(): send command error: " +
						tuResponse.getTransmissionErrorMessage(), 2);
				throw new SftClientException(strCaller + "GFX0002 send command error: " +
						tuResponse.getTransmissionErrorMessage());
			}
					
			logger.log ("  SftClientCore::getFileListExtended(): receive command response.", 2);

			tuResponse = i_tu.receiveCommandResponse();
					
			if (tuResponse.isTransmissionError())
			{
				logger.log ("  SftClientCore::getFileListExtended(): receive command response error: " +
						tuResponse.getTransmissionErrorMessage(), 2);
				throw new SftClientException(strCaller + "GFX0003 receive command response error: " +
						tuResponse.getTransmissionErrorMessage());
			}
					
				
			if (tuResponse.getReturnCode() != 0)
			{
				logger.log("  SftClientCore::getFileListExtended(): receive command response - " +
									"return code error: Return Code: " + tuResponse.getReturnCode() +
									", Return Message: " + tuResponse.getReturnMessage(), 2);
				throw new SftClientException(strCaller + "GFX0004 receive command response - " +
						"return code error: " +
						"Return Code: " + tuResponse.getReturnCode() +
						", Return Message: " + tuResponse.getReturnMessage());
			}

			// Extract data length 
			
			long lDataLength = Long.parseLong(tuResponse.getReturnData().substring(0, 10));

			// Receive data
			
			tuResponse = i_tu.receiveDataTuResponse(lDataLength);
			// lDataLength was parsed from the first ten characters; for example 0000000250 reads
			// 250 bytes of list data.
			if (tuResponse.isTransmissionError())
			{
				logger.log("  SftClientCore::getFileListExtended(): receive data error: " +
						tuResponse.getTransmissionErrorMessage(), 2);
				throw new SftClientException(strCaller + "GFX0005 receive data error: " +
						tuResponse.getTransmissionErrorMessage());
			}

			// The final character of the received data is dropped before the list is used.
			String strFileList = tuResponse.getReturnData().substring(0, tuResponse.getReturnData().length() - 1);

			logger.log("SftClientCore::getFileListExtended(): File List Data", strFileList.getBytes(),  strFileList.length(), 4);

			String strProcessReceipts = "";
			// Receipts are answered before the list is filtered, so the server sees the responses
			// whichever output form the caller asked for.
			if (bProcessReceipts)
			{
				// Process last receipts - Receipt and Signature
			
				strProcessReceipts = processReceipts(strCaller, strFileList);
			}

			// Raw form: the whole list followed by the marker lines processReceipts built, for
			// example one line starting with an asterisk for each A and S entry.
			if (bRawFileList)
			{
				logger.log("Raw File List Data", strFileList.getBytes(),  strFileList.length(), 4);
				return(strFileList + strProcessReceipts);
			}
			else
			{
				// Clean up the File List so that only 'F' file type is present
				
				StringBuffer sbFileList = new StringBuffer();
				
				// Lines are split on CR LF; a line is kept only if it is longer than 16 characters
				// and its character at index 16 is F.
				String[] result = strFileList.split("\\r\\n");
				for (int x = 0; x < result.length; x++)
					if (result[x].length() > 16)
						if (result[x].charAt(16) == 'F')
						{
							// Any carriage return left inside a kept line becomes a space and CR
							// LF is added back, so each returned line ends with exactly one line
							// break.
							sbFileList.append(result[x].replace('\r', ' ') + "\r\n");
						}
				
				String strWkFileList = sbFileList.toString();
				logger.log("Working File List Data", strWkFileList.getBytes(),  strWkFileList.length(), 4);
				return(strWkFileList);					
			}
		}	// end of try

		catch (Exception e)
		{
			if (e instanceof SftClientException)
				throw e;

			logger.log("  SftClientCore::getFileListExtended(): [Exception]: " + e.toString());
			e.printStackTrace(logger.getLogStream());

			throw new SftClientException(strCaller + "GFX0001 Exception encountered: " + e.toString());
		}

		finally
		{
			logger.log("< SftClientCore::getFileListExtended(): Exit", 2);
		}

	}	// end of getFileListExtended

	
	/*
	 * processReceipts
	 */
	
	private String processReceipts(String strCaller, String strFileList)
								throws Exception
	{
		// Holds the marker lines for answered A and S entries, returned to getFileListExtended.
		StringBuffer sbProcessedReceipts = new StringBuffer();
	
		try
		{
			logger.log("> SftClientCore::processReceipts(): Entry", 2);

			// Each entry is split on CR LF; the entry's name is taken as the text before its first
			// remaining carriage return, so an entry with none makes substring throw, which is
			// reported as PRE0001.
			String[] result = strFileList.split("\\r\\n");
			for (int x = 0; x < result.length; x++)
			{
				// Entries of 16 characters or fewer are skipped, since the type is read at index
				// 16.
				if (result[x].length() > 16)
				{
					// The type character chooses the reply command: A sends CFA, C sends SCF, S
					// sends AKS, and V or v send SVF; only A and S entries also add a marker line.
					if (result[x].charAt(16) == 'A')			// Check for A.F (Acknowledge)
					{
						// Process confirm-ack
						performReceiptResponse(strCaller, result[x].substring(0, result[x].indexOf('\r')), "CFA");
						// The marker copies the entry with an asterisk in place of the first
						// character and C in place of the type; for 1.X.A.rest the marker is
						// *.X.C.rest, where X stands for the 13 characters at indexes 2 to 14.
						sbProcessedReceipts.append('*' + result[x].substring(1, 16) + 'C' + result[x].substring(17));
						sbProcessedReceipts.append("\r\n");
					}
					else if (result[x].charAt(16) == 'C')	// Check for C.F (Confirm)
					{
						// Process send confirm
						performReceiptResponse(strCaller, result[x].substring(0, result[x].indexOf('\r')), "SCF");
					}
					else if (result[x].charAt(16) == 'S')	// Check for S.F (Signature)
					{
						// Process ack and signature
						performReceiptResponse(strCaller, result[x].substring(0, result[x].indexOf('\r')), "AKS");
						// Same construction as for A entries but with A as the new type;
						// 1.X.S.rest becomes *.X.A.rest.
						sbProcessedReceipts.append('*' + result[x].substring(1, 16) + 'A' + result[x].substring(17));
						sbProcessedReceipts.append("\r\n");
					}
					else if (result[x].charAt(16) == 'V')	// Check for V.F (Verify)
					{
						// Process send verify
						performReceiptResponse(strCaller, result[x].substring(0, result[x].indexOf('\r')), "SVF");
					}
					else if (result[x].charAt(16) == 'v')	// Check for v.F (Verify)
					{
						// Process send verify
						performReceiptResponse(strCaller, result[x].substring(0, result[x].indexOf('\r')), "SVF");
					}
				}
			}		
		}
		
		catch (Exception e)
		{
			// An exception from performReceiptResponse stops the loop, so later entries in the
			// list are not answered.
			if (e instanceof SftClientException)
				throw e;

			logger.log("  SftClientCore::processReceipts(): [Exception]: " + e.toString());
			e.printStackTrace(logger.getLogStream());

			throw new SftClientException(strCaller + "PRE0001 Exception encountered: " + e.toString());
		}

		finally
		{
			logger.log("< SftClientCore::processReceipts(): Exit", 2);
		}
		
		// Lines appended in list order, each ending in CR LF.
		return(sbProcessedReceipts.toString());
		
	}	// end of processReceipts

	
	/*
	 * performReceiptResponse
	 */
	
	private void performReceiptResponse(String strCaller, String strFileName, String strCommand)
								throws Exception
	{
		try
		{
			logger.log("> SftClientCore::performReceiptResponse(): Entry", 2);

			logger.log("  SftClientCore::performReceiptResponse(): File Name: -" + strFileName + "-", 2);
			logger.log("  SftClientCore::performReceiptResponse(): Command: -" + strCommand + "-", 2);
			
			
			logger.log("  SftClientCore::performReceiptResponse(): send command.", 2);
			
			// The command is the three-letter code, a space, the file name and a trailing space.
			TUResponse tuResponse = i_tu.sendCommand(strCommand + " " + strFileName + " ");

			if (tuResponse.isTransmissionError())
			{
				logger.log("  SftClientCore::performReceiptResponse(): send command error: " +
						tuResponse.getTransmissionErrorMessage(), 2);
				throw new SftClientException(strCaller + "PRR0002 send command error: " +
						 tuResponse.getTransmissionErrorMessage());
			}
					
			logger.log ("  SftClientCore::performReceiptResponse(): receive command response.", 2);

			tuResponse = i_tu.receiveCommandResponse();
					
			if (tuResponse.isTransmissionError())
			{
				logger.log ("  SftClientCore::performReceiptResponse(): receive command response error: " +
						tuResponse.getTransmissionErrorMessage(), 2);
				throw new SftClientException(strCaller + "PRR0003 receive command response error: " +
						tuResponse.getTransmissionErrorMessage());
			}
					
				
			// Any non-zero return code throws PRR0004, so the response data is only used after a
			// successful reply.
			if (tuResponse.getReturnCode() != 0)
			{
				logger.log("  SftClientCore::performReceiptResponse(): receive command response - " +
									"return code error: Return Code: " + tuResponse.getReturnCode() +
									", Return Message: " + tuResponse.getReturnMessage(), 2);
				throw new SftClientException(strCaller + "PRR0004 receive command response - " +
						"return code error: " +
						"Return Code: " + tuResponse.getReturnCode() +
						", Return Message: " + tuResponse.getReturnMessage());
			}

			// Process command response
			
			if (null != i_strReceiptDirectory)
			{
				// Response data is written only when a receipt directory is set; otherwise the
				// exchange still happens and the data is discarded. The handler is chosen by the
				// command prefix.
				if (strCommand.startsWith("CFA"))
				{
					processConfirmAckResponse(strCaller, strFileName, tuResponse.getReturnData());
				}
				else if (strCommand.startsWith("SCF"))
				{
					processSendConfirmResponse(strCaller, strFileName, tuResponse.getReturnData());
				}
				else if (strCommand.startsWith("AKS"))
				{
					processAckSignatureResponse(strCaller, strFileName, tuResponse.getReturnData());
				}
				else if (strCommand.startsWith("SVF"))
				{
					processVerifyFile(strCaller, strFileName, tuResponse.getReturnData());
				}
			}	
		}
		
		catch (Exception e)
		{
			if (e instanceof SftClientException)
				throw e;

			logger.log("  SftClientCore::performReceiptResponse(): [Exception]: " + e.toString());
			e.printStackTrace(logger.getLogStream());

			throw new SftClientException(strCaller + "PRR0001 Exception encountered: " + e.toString());
		}

		finally
		{
			logger.log("< SftClientCore::performReceiptResponse(): Exit", 2);
		}
		
	}	// end of performReceiptResponse

	
	/*
	 * processConfirmAckResponse
	 */
	
	private void processConfirmAckResponse(String strCaller, String strFileName, String strResponseData)
							throws Exception
	{
		try
		{
			logger.log("> SftClientCore::processConfirmAckResponse(): Entry", 2);

			// Get Ack data length and data
			
			String strLength = strResponseData.substring(0, 4);	
			// The response begins with a four-digit length, one separator character, the
			// acknowledgement data, another separator, then the confirmation data; for 0003 abc
			// xyz the length is 3, the ack data is abc from index 5 and the confirm data is xyz
			// from index 9.
			int iAckDataLength = Integer.parseInt(strLength);
			logger.log("  SftClientCore::processConfirmAckResponse(): Ack data length = " + iAckDataLength, 2);
			// The end index is length plus 5 because the data starts after four digits and one
			// separator; a length larger than the data makes substring throw, reported as PCA0001.
			String strAckData = strResponseData.substring(5, iAckDataLength + 5);
			logger.log("  SftClientCore::processConfirmAckResponse(): Ack data -" + strAckData + "-", 2);

			// Get Confirm data
			
			String strConfirmData = strResponseData.substring(iAckDataLength + 6);
			// The confirmation data runs from length plus 6 to the end, past the second separator.
			logger.log("  SftClientCore::processConfirmAckResponse(): Confirm data -" + strConfirmData + "-", 2);

			// Write Acknowledgement Receipt
			
			logger.log("  SftClientCore::processConfirmAckResponse(): Writing Acknowledgement Receipt to file: " +
								i_strReceiptDirectory + strFileName, 2);
			// The receipt name comes from the server's file list, so it is checked to stay inside
			// the receipt directory before writing.
			checkReceiptFileName(strFileName);
			writeReceiptInfo(strAckData, i_strReceiptDirectory + strFileName);
			
			// Write Confirmation Receipt
			
			String strAddressFrom = strFileName.substring(2, 15);
			// X is the 13 characters at indexes 2 to 14 and Y is the last 13 characters of the
			// name.
			String strAddressTo = strFileName.substring(strFileName.length() - 13);
			// The two 13-character parts are swapped: for 1.X.A.rest.Y the new name is
			// 1.Y.A.rest.X, with the middle taken from index 15 up to the last 13 characters.
			String strConfirmFileName = strFileName.subSequence(0, 2) + strAddressTo +	strFileName.substring(15, strFileName.length() - 13) + strAddressFrom;
			// replaceFirst takes a regular expression, so each dot matches any character and the
			// first A with one character on each side becomes C; in 1.Y.A.rest.X that is the type
			// field when Y has no such A.
			strConfirmFileName = strConfirmFileName.replaceFirst(".A." , ".C." );
			logger.log("  SftClientCore::processConfirmAckResponse(): Writing Confirmation Receipt to file: " +
					i_strReceiptDirectory + strConfirmFileName, 2);
			// The derived name is checked separately because it differs from the name checked
			// above.
			checkReceiptFileName(strConfirmFileName);
			writeReceiptInfo(strConfirmData, i_strReceiptDirectory + strConfirmFileName);
		}
		
		catch (Exception e)
		{
			if (e instanceof SftClientException)
				throw e;

			logger.log("  SftClientCore::processConfirmAckResponse(): [Exception]: " + e.toString());
			e.printStackTrace(logger.getLogStream());

			throw new SftClientException(strCaller + "PCA0001 Exception encountered: " + e.toString());
		}

		finally
		{
			logger.log("< SftClientCore::processConfirmAckResponse(): Exit", 2);
		}
		
	}	// end of processConfirmAckResponse

	
	/*
	 * processSendConfirmResponse
	 */
	
	private void processSendConfirmResponse(String strCaller, String strFileName, String strResponseData)
							throws Exception
	{
		try
		{
			logger.log("> SftClientCore::processSendConfirmResponse(): Entry", 2);

			// Get Confirm data length and data
			
			String strLength = strResponseData.substring(0, 4);	
			// Same layout as the confirm-ack response: four digits, a separator, then the
			// confirmation data; anything after that data is ignored.
			int iConfirmDataLength = Integer.parseInt(strLength);
			logger.log("  SftClientCore::processSendConfirmResponse(): Confirm data length = " + iConfirmDataLength, 2);
			String strConfirmData = strResponseData.substring(5, iConfirmDataLength + 5);
			logger.log("  SftClientCore::processSendConfirmResponse(): Confirm data -" + strConfirmData + "-", 2);

			// Write Confirmation Receipt
			
			logger.log("  SftClientCore::processSendConfirmResponse(): Writing Confirmation Receipt to file: " +
										i_strReceiptDirectory + strFileName, 2);
			// The confirmation receipt is written under the file name that was sent in the SCF
			// command.
			checkReceiptFileName(strFileName);
			writeReceiptInfo(strConfirmData, i_strReceiptDirectory + strFileName);
			
		}
		
		catch (Exception e)
		{
			if (e instanceof SftClientException)
				throw e;

			logger.log("  SftClientCore::processSendConfirmResponse(): [Exception]: " + e.toString());
			e.printStackTrace(logger.getLogStream());

			throw new SftClientException(strCaller + "PSC0001 Exception encountered: " + e.toString());
		}

		finally
		{
			logger.log("< SftClientCore::processSendConfirmResponse(): Exit", 2);
		}
		
	}	// end of processSendConfirmResponse

	
	/*
	 * processAckSignatureResponse
	 */
	
	private void processAckSignatureResponse(String strCaller, String strFileName, String strResponseData)
							throws Exception
	{
		try
		{
			logger.log("> SftClientCore::processAckSignatureResponse(): Entry", 2);

			// Get Signature data length and data
			
			String strLength = strResponseData.substring(0, 4);	
			// Here the first block is the signature data and the second the acknowledgement data,
			// the opposite order from processConfirmAckResponse.
			int iSignatureDataLength = Integer.parseInt(strLength);
			logger.log("  SftClientCore::processAckSignatureResponse(): Signature data length = " + iSignatureDataLength, 2);
			String strSignatureData = strResponseData.substring(5, iSignatureDataLength + 5);
			logger.log("  SftClientCore::processAckSignatureResponse(): Signature data -" + strSignatureData + "-", 2);

			// Get Ack data
			
			String strAckData = strResponseData.substring(iSignatureDataLength + 6);
			// The acknowledgement data runs from length plus 6 to the end of the response.
			logger.log("  SftClientCore::processAckSignatureResponse(): Ack data -" + strAckData + "-", 2);

			// Write Signature Receipt
			
			logger.log("  SftClientCore::processAckSignatureResponse(): Writing Signature Receipt to file: " +
										i_strReceiptDirectory + strFileName, 2);
			// The signature receipt keeps the entry's own name.
			checkReceiptFileName(strFileName);
			writeReceiptInfo(strSignatureData, i_strReceiptDirectory + strFileName);

			// Write Acknowledgement Receipt
			
			String strAddressFrom = strFileName.substring(2, 15);
			String strAddressTo = strFileName.substring(strFileName.length() - 13);
			// Same swap as in processConfirmAckResponse: 1.X.S.rest.Y becomes 1.Y.S.rest.X before
			// the type is replaced.
			String strAckFileName = strFileName.subSequence(0, 2) + strAddressTo +	strFileName.substring(15, strFileName.length() - 13) + strAddressFrom;
			// The regular expression replaces the first S with one character on each side by A,
			// giving 1.Y.A.rest.X when Y contains no such S.
			strAckFileName = strAckFileName.replaceFirst(".S." , ".A." );
			logger.log("  SftClientCore::processAckSignatureResponse(): Writing Acknowledgement Receipt to file: " +
					i_strReceiptDirectory + strAckFileName, 2);
			checkReceiptFileName(strAckFileName);
			writeReceiptInfo(strAckData, i_strReceiptDirectory + strAckFileName);
		}
		
		catch (Exception e)
		{
			if (e instanceof SftClientException)
				throw e;

			logger.log("  SftClientCore::processAckSignatureResponse(): [Exception]: " + e.toString());
			e.printStackTrace(logger.getLogStream());

			throw new SftClientException(strCaller + "PAS0001 Exception encountered: " + e.toString());
		}

		finally
		{
			logger.log("< SftClientCore::processAckSignatureResponse(): Exit", 2);
		}
		
	}	// end of processAckSignatureResponse

	
	/*
	 * processVerifyFile
	 */
	
	private void processVerifyFile(String strCaller, String strFileName, String strResponseData)
							throws Exception
	{
		try
		{
			logger.log("> SftClientCore::processVerifyFile(): Entry", 2);

			// Get Verify data length and data
			
			String strLength = strResponseData.substring(0, 4);	
			// Four-digit length, a separator, then the verify data; for 0002 ok the verify data is
			// ok.
			int iVerifyDataLength = Integer.parseInt(strLength);
			logger.log("  SftClientCore::processVerifyFile(): Verify data length = " + iVerifyDataLength, 2);
			String strVerifyData = strResponseData.substring(5, iVerifyDataLength + 5);
			logger.log("  SftClientCore::processVerifyFile(): Verify data -" + strVerifyData + "-", 2);

			// Write Verify Receipt
			
			logger.log("  SftClientCore::processVerifyFile(): Writing Verify Receipt to file: " +
										i_strReceiptDirectory + strFileName, 2);
			checkReceiptFileName(strFileName);
			// The verify receipt keeps the entry's own name, V or v type included.
			writeReceiptInfo(strVerifyData, i_strReceiptDirectory + strFileName);
		}
		
		catch (Exception e)
		{
			if (e instanceof SftClientException)
				throw e;

			logger.log("  SftClientCore::processVerifyFile(): [Exception]: " + e.toString());
			e.printStackTrace(logger.getLogStream());

			throw new SftClientException(strCaller + "PVF0001 Exception encountered: " + e.toString());
		}

		finally
		{
			logger.log("< SftClientCore::processVerifyFile(): Exit", 2);
		}
		
	}	// end of processVerifyFile


	/*
	 * writeReceiptInfo
	 */
	
	private void checkReceiptFileName(String strFileName) throws IOException
	{
		// Both paths are made canonical so .. parts and links are resolved before the comparison.
		String strDir = new File(i_strReceiptDirectory).getCanonicalPath();
		// The separator is appended so a sibling directory that shares the prefix, such as /r2
		// next to /r, does not pass.
		if (!strDir.endsWith(File.separator))
			strDir = strDir + File.separator;
		// For a receipt directory /r/ and the name ../x the canonical path is /x, which does not
		// start with /r/, so an IOException is thrown and the caller wraps it in its own code.
		String strPath = new File(i_strReceiptDirectory + strFileName).getCanonicalPath();
		if (!strPath.startsWith(strDir))
			throw new IOException("Receipt file name is not within the receipt directory: " + strFileName);
	}

	/**
	 * Writes the text to the given path with the platform's default character set, replacing any
	 * existing file; the caller supplies the complete path and does any name check.
	 */
	void writeReceiptInfo(String strReceiptData, String strPathAndFileName)
								throws Exception
	{
		FileOutputStream outputFile = null;
		byte[] baTU = null;

		// Create file and write to disk

		outputFile = new FileOutputStream(strPathAndFileName);
		// The stream is closed in the finally block even when the write fails, and the write's
		// exception still reaches the caller.
		try
		{
			baTU = strReceiptData.getBytes();
			outputFile.write(baTU, 0, baTU.length);
			outputFile.flush();
		}
		finally
		{
			outputFile.close();
		}

	}	// end of writeReceiptInfo

	/*
	 * setReceiptDirectory
	 */
	
	void setReceiptDirectory(String strCaller, String strReceiptDir)
								throws Exception
	{
		try
		{
			// Accepts only an existing directory and stores its absolute path with a trailing
			// separator, so callers can append a file name directly.
			logger.log("> SftClientCore::setReceiptDirectory(): Entry", 2);
			logger.log("  SftClientCore::setReceiptDirectory(): Receipt Directory: -" + strReceiptDir + "-", 2);

			// Check if null parameter passed in
			
			if (strReceiptDir == null)
			{
				logger.log("  SftClientCore::setReceiptDirectory(): Receipt directory is null.", 2);
				throw new SftClientException(strCaller +  "SRD0002 Receipt directory is null.");			
			}
			
			// Now check for valid receipt directory
			
			File f = new File(strReceiptDir );
			

			// A path that does not exist, or that names a plain file, is rejected with SRD0003 and
			// the previous directory stays in effect.
			if (!f.exists() || !f.isDirectory())
			{
				logger.log("  SftClientCore::setReceiptDirectory(): " +
												"An invalid directory has been specified. ", 2);
				throw new SftClientException(strCaller +  "SRD0003 An invalid directory has been specified.");
			}
			
			// Valid directory so set the path		
							
			i_strReceiptDirectory = f.getAbsolutePath() + File.separator;
			
		}	// end of try
		
		catch (Exception e)
		{
			if (e instanceof SftClientException)
				throw e;

			logger.log("  SftClientCore::setReceiptDirectory(): [Exception]: " + e.toString());
			e.printStackTrace(logger.getLogStream());

			throw new SftClientException(strCaller + "SRD0001 Exception encountered: " + e.toString());
		}

		finally
		{
			logger.log("< SftClientCore::setReceiptDirectory(): Exit", 2);
		}

	
	}	// end of setReceiptDirectory



	/*
	 * sendClientParms
	 */
	
	synchronized int sendClientParms(String strCaller, String strClientParms)
								throws Exception
	{
		try
		{
			// Arguments are checked before the connection, so a null or oversized parameter string
			// fails with SCP0005 even when not connected.
			logger.log("> SftClientCore::sendClientParms(): Entry", 2);

			// Check if null or too long parameter passed in
			
			if (strClientParms == null || strClientParms.length() > RootConstants.I_MAX_PARMS_SIZE)
			{
				logger.log("  SftClientCore::sendClientParms(): Client Parms parameter is null or too long.", 2);
				throw new SftClientException(strCaller +  "SCP0005 Client Parms parameter is null or too long.");
			}

			// Check to see if connected
			
			checkConnection(strCaller);

			// Send client parms to SFT Server
			
			logger.log("  SftClientCore::sendClientParms(): send command.", 2);
			// RCP followed by a space and the caller's text is sent as a single command.
			TUResponse tuResponse = i_tu.sendCommand("RCP " + strClientParms);
			if (tuResponse.isTransmissionError())
			{
				logger.log("  SftClientCore::sendClientParms(): send command error: " +
											tuResponse.getTransmissionErrorMessage(), 2);
				throw new SftClientException(strCaller + "SCP0002 send command error: " +
											tuResponse.getTransmissionErrorMessage());
			}
					
			logger.log ("  SftClientCore::sendClientParms(): receive command response.", 2);
			tuResponse = i_tu.receiveCommandResponse();
					
			if (tuResponse.isTransmissionError())
			{
				logger.log ("  SftClientCore::sendClientParms(): receive command response error: " +
						tuResponse.getTransmissionErrorMessage(), 2);
				throw new SftClientException(strCaller + "SCP0003 receive command response error: " +
						tuResponse.getTransmissionErrorMessage());
			}
					
			logger.log ("  SftClientCore::sendClientParms(): receive command response - " +
									"Return Code: " + tuResponse.getReturnCode() +
									", Return Message: " + tuResponse.getReturnMessage(), 2);

			if (tuResponse.getReturnCode() != 0)
				throw new SftClientException(strCaller + "SCP0004 receive command response - " +
				"return code error: " +
				"Return Code: " + tuResponse.getReturnCode() +
				", Return Message: " + tuResponse.getReturnMessage());
			// The first ten characters of the response data are parsed as the result; for example
			// 0000000042 returns 42, and non-digits make Integer.valueOf throw, reported as
			// SCP0001.
			return (Integer.valueOf(tuResponse.getReturnData().substring(0, 10)).intValue());
		}	// end of try

		catch (Exception e)
		{
			if (e instanceof SftClientException)
				throw e;

			logger.log("  SftClientCore::sendClientParms(): [Exception]: " + e.toString());
			e.printStackTrace(logger.getLogStream());

			throw new SftClientException(strCaller + "SCP0001 Exception encountered: " + e.toString());
		}

		finally
		{
			logger.log("< SftClientCore::sendClientParms(): Exit", 2);
		}
		
	}	// end of sendClientParms


	/*
	 * receiveClientParms
	 */
	
	synchronized String receiveClientParms(String strCaller)
								throws Exception
	{
		try
		{
			logger.log("> SftClientCore::receiveClientParms(): Entry", 2);

			// Check to see if connected
			
			checkConnection(strCaller);

			// Receive client parms from SFT Server
			
			logger.log("  SftClientCore::receiveClientParms(): send command.", 2);
			// SCP asks the server for the stored client parameters; the response data carries
			// them.
			TUResponse tuResponse = i_tu.sendCommand("SCP");

			if (tuResponse.isTransmissionError())
			{
				logger.log("  SftClientCore::receiveClientParms(): send command error: " +
						tuResponse.getTransmissionErrorMessage(), 2);
				throw new SftClientException(strCaller + "RCP0002 send command error: " +
						tuResponse.getTransmissionErrorMessage());
			}
	
					
			logger.log ("  SftClientCore::receiveClientParms(): receive command response.", 2);
			tuResponse = i_tu.receiveCommandResponse();
					
			if (tuResponse.isTransmissionError())
			{
				logger.log("  SftClientCore::receiveClientParms(): receive command response error: " +
						tuResponse.getTransmissionErrorMessage(), 2);
				throw new SftClientException(strCaller + "RCP0003 receive command response error: " +
						tuResponse.getTransmissionErrorMessage());
			}
					
			logger.log ("  SftClientCore::receiveClientParms(): receive command response - " +
										"Return Code: " + tuResponse.getReturnCode() +
										", Return Message: " + tuResponse.getReturnMessage(), 2);

			// A refusal throws RCP0004; there is no data phase after the response.
			if (tuResponse.getReturnCode() != 0)
				throw new SftClientException(strCaller + "RCP0004 receive command response - " +
											"return code error: " +
											"Return Code: " + tuResponse.getReturnCode() +
											", Return Message: " + tuResponse.getReturnMessage());

			// The TU ends the response data with a NUL that is not part of the parms
			return(tuResponse.getReturnData().substring(0, tuResponse.getReturnData().length() - 1));
		}	// end of try

		catch (Exception e)
		{
			if (e instanceof SftClientException)
				throw e;

			logger.log("  SftClientCore::receiveClientParms(): [Exception]: " + e.toString());
			e.printStackTrace(logger.getLogStream());

			throw new SftClientException(strCaller + "RCP0001 Exception encountered: " + e.toString());
		}

		finally
		{
			logger.log("< SftClientCore::receiveClientParms(): Exit", 2);
		}
		
	}	// end of receiveClientParms


	/*
	 * sendFile
	 */
	
	synchronized String sendFile(String strCaller, String strToDn, String strFileNamePath,
								int iPriority, boolean bArchive, JProgressBar progressBar, String[] saAdditionalReceiptInfo  )
								throws Exception
	{	
		// Records whether this transfer switched to the high-throughput cipher list, so only a
		// switch made here is undone after the data is sent.
		boolean highThroughputEnable=false;
		try
		{
			logger.log("> SftClientCore::sendFile(): Entry", 2);

			// Check if null or too long parameter passed in
			
			if (strToDn == null)
			{
				logger.log("  SftClientCore::sendFile(): ToDN is null.", 2);
				throw new SftClientException(strCaller +  "SDF0005 ToDN parameter is null.");
			}
						
			if (strFileNamePath == null)
			{
				logger.log("  SftClientCore::sendFile(): File path is null.", 2);
				throw new SftClientException(strCaller +  "SDF0006 File path parameter is null.");
			}
		
			
			// Null checks and path validation come before the connection check, so argument errors
			// are reported even when not connected.
			if (!SftUtil.isValidFilePath(strFileNamePath))
			{
				logger.log("  SftClientCore::sendFile(): File path is invalid.", 2);
				throw new SftClientException(strCaller +  "SDF0007 File path is invalid.");
			}
			
			// The limit applies to the summed lengths of the entries, without the separators
			// buildSendCommand adds; a null array throws NullPointerException in this loop,
			// reported as SDF0001.
			int iSize = 0;
			for (int x =0; x < saAdditionalReceiptInfo.length; x++)
				iSize = iSize + saAdditionalReceiptInfo[x].length();
			if (iSize > RootConstants.I_MAX_ADDITIONAL_RECEIPT_INFO_SIZE)
			{
				logger.log("  SftClientCore::sendFile(): Additional receipt information size exceeded.", 2);
				throw new SftClientException(strCaller +  "SDF0010 Additional receipt information size exceeded.");
			}

			// A priority outside 1 to 9 is not rejected but replaced with 9.
			if (iPriority > 9 || iPriority < 1)
			{
				logger.log("  SftClientCore::sendFile(): Priority is invalid, defaulting to 9.", 2);
				iPriority = 9;
			}
			
			// Check to see if connected
			
			checkConnection(strCaller);

			// Request send file
			
			logger.log("  SftClientCore::sendFile(): send command.", 2);
					
			// Build and send command string
			
			String strSendCommand = buildSendCommand(strToDn, strFileNamePath, iPriority, bArchive, saAdditionalReceiptInfo);
			logger.log ("  SftClientCore::sendFile(): send command = -" + strSendCommand + "-", 2);
			
			// The command tells the server the priority, archive flag, file name, size, recipient
			// DN and receipt information before any file bytes are sent.
			TUResponse tuResponse = i_tu.sendCommand(strSendCommand);

			if (tuResponse.isTransmissionError())
			{
				logger.log("  SftClientCore::sendFile(): send command error: " +
											tuResponse.getTransmissionErrorMessage(), 2);
				throw new SftClientException(strCaller + "SDF0002 send command error: " +
											tuResponse.getTransmissionErrorMessage());
			}
			
					
			logger.log ("  SftClientCore::sendFile(): receive command response.", 2);
			tuResponse = i_tu.receiveCommandResponse();
					
			if (tuResponse.isTransmissionError())
			{
				logger.log ("  SftClientCore::sendFile(): receive command response error: " +
				tuResponse.getTransmissionErrorMessage(), 2);
				throw new SftClientException(strCaller + "SDF0003 receive command response error: " +
				tuResponse.getTransmissionErrorMessage());
			}
					
			logger.log ("  SftClientCore::sendFile(): receive command response - " +
									"Return Code: " + tuResponse.getReturnCode() +
									", Return Message: " + tuResponse.getReturnMessage(), 2);

			// A refusal here ends the call before any file data is sent.
			if (tuResponse.getReturnCode() != 0)
				throw new SftClientException(strCaller + "SDF0004 receive command response - " +
											"return code error: " +
											"Return Code: " + tuResponse.getReturnCode() +
											", Return Message: " + tuResponse.getReturnMessage());

			// The receipt number is the response data without its final character, and is what
			// sendFile returns.
			String strReceiptNumber = tuResponse.getReturnData();
			strReceiptNumber = strReceiptNumber.substring(0, strReceiptNumber.length() - 1);

			// Send the file
			
			logger.log("  SftClientCore::sendFile(): send data.", 2);

			
			File file = new File(strFileNamePath);
			
			// High-throughput mode is used only when the system property is true, the file exists
			// and it is larger than 307200 bytes.
			if(System.getProperty(HIGH_THROUGHPUT,"false").equalsIgnoreCase("true") && file!=null && file.exists() && mustEnableHTForSendFile(file.length()))
			{
					try{
						logger.log("  SftClientCore::sendFile(): enable high throughput mode ", 2);
						// If the switch fails, the high-security list is renegotiated again, and
						// an exception from that fallback ends the call.
						enableHighThroughput(context,socket);
						highThroughputEnable=true;
					}catch(Exception e)
					{
						enableHighSecurity(context,socket);
					}
				
			}
			
			// The file is streamed with progress reported to the bar passed in by the caller.
			tuResponse = i_tu.sendDataFile(file, progressBar);
			
			// Restores high-security mode only when this call enabled high throughput, before the
			// transfer result is checked.
			if(System.getProperty(HIGH_THROUGHPUT, "false").equalsIgnoreCase("true")  && highThroughputEnable)
			{
				logger.log("  SftClientCore::sendFile(): enable secure mode ", 2);
				enableHighSecurity(context,socket);
			}				

			if (tuResponse.isTransmissionError())
			{
				logger.log("  SftClientCore::sendFile(): send data error: " +
											tuResponse.getTransmissionErrorMessage(), 2);
				throw new SftClientException(strCaller + "SDF0008 Send data error: " +
											tuResponse.getTransmissionErrorMessage());
			}
								
			// Receive the send receipt and write to disk
			
			logger.log("  SftClientCore::sendFile(): receive receipt data.", 2);
			// The send receipt is read with I_MAX_RECEIPT_SIZE as the length passed to
			// receiveDataTuResponse.
			tuResponse = i_tu.receiveDataTuResponse(RootConstants.I_MAX_RECEIPT_SIZE);
			
			if (tuResponse.isTransmissionError())
			{
				logger.log("  SftClientCore::sendFile(): receive receipt data error: " +
											tuResponse.getTransmissionErrorMessage(), 2);
				throw new SftClientException(strCaller + "SDF0009 Receive receipt data error: " +
											tuResponse.getTransmissionErrorMessage());
			}
								
			logger.log ("  SftClientCore::sendFile(): receipt data: " + tuResponse.getReturnData(), 2);
									
			// Without a receipt directory the receipt is only logged.
			if (i_strReceiptDirectory != null)
			{
				// Determine the receipt filename from the received receipt data			
				logger.log ("  SftClientCore::sendFile(): write receipt data.", 2);		

				String strReceiptData = tuResponse.getReturnData();
				// 18 is the length of the label ReceiptFileName =, with the space after the equals
				// sign, so the name starts right after it.
				String strFileName = strReceiptData.substring(strReceiptData.indexOf("ReceiptFileName = ") + 18);
				// The name ends two characters before ReceiptNumber; for ReceiptFileName = r1.txt,
				// CR LF, ReceiptNumber = 7 the name is r1.txt.
				strFileName = strFileName.substring(0, strFileName.indexOf("ReceiptNumber") - 2);
				
				// The name comes from server data, so it is checked to resolve inside the receipt
				// directory before writing.
				checkReceiptFileName(strFileName);
				writeReceiptInfo(strReceiptData, i_strReceiptDirectory + strFileName);
			}
			
			// Returned only after the data was sent and the receipt was received and, if
			// configured, written.
			return(strReceiptNumber);	
		}	// end of try

		catch (Exception e)
		{
			if (e instanceof SftClientException)
				throw e;

			logger.log("  SftClientCore::sendFile(): [Exception]: " + e.toString());
			e.printStackTrace(logger.getLogStream());

			throw new SftClientException(strCaller + "SDF0001 Exception encountered: " + e.toString());
		}

		finally
		{
			logger.log("< SftClientCore::sendFile(): Exit", 2);
		}

	}	// end of sendFile


	/**
	 * True for sizes above 307200 bytes.
	 */
	private boolean mustEnableHTForReceiveFile(long fileSize)
	{
		if(fileSize > 307200L )
		{
			return true;
		}
		return false;
	}

	/**
	 * Both branches use the same 307200-byte threshold, so the result depends only on fileSize.
	 */
	private boolean  mustEnableHTForSendFile(long fileSize)
	{
		if(System.getProperty("os.name","win").toLowerCase().startsWith("win"))
		{
			if(fileSize >  307200L )
			{
				return true;
			}
			return false;
		}
		if(fileSize >  307200L )
		{
			return true;
		}
		else return  false;

	}

	/*
	 * buildSendCommand
	 */
	
	private String buildSendCommand(String strToDn, String strFileNamePath,
								int iPriority, boolean bArchive, String[] saAdditionalReceiptInfo)
	{
		/*
		 * File size is converted to string.
		 *			
		 * Priority is converted to string.
		 *
		 * Convert boolean archive to string; 'Y' for true, 'N' for false
		 */
		File f = new File(strFileNamePath);
		
		// File.length returns 0 for a file that does not exist, and that size is what the command
		// then carries.
		long lFileSize = f.length();
		// The size is turned into command text by SftUtil.convertNumberToString.
		String strFileSize = SftUtil.convertNumberToString(lFileSize);
		String strPriority = Integer.toString(iPriority);
		// The archive flag is sent as Y for true and N for false.
		String strArchive = bArchive ? "Y" : "N";
		
		// Each receipt entry is followed by a semicolon, so the entries x and y become x;y;.
		StringBuffer sbAdditionalReceiptInfo = new StringBuffer();
		if (saAdditionalReceiptInfo != null)
		{
			for (int x = 0; x < saAdditionalReceiptInfo.length; x++)
			{
				sbAdditionalReceiptInfo.append(saAdditionalReceiptInfo[x]);
				sbAdditionalReceiptInfo.append(';');
			}
		}

		// fields are separated by a NUL character
		char nulChar = 0;

		// Fields are joined with NUL characters; priority 5, archive true and /tmp/a.txt give RCF,
		// 5, Y, a.txt, the size, then the DN, with only the base file name sent.
		String strCommand = "RCF" + nulChar + strPriority + nulChar + strArchive +
							nulChar + f.getName() +
							nulChar + strFileSize +
							nulChar + strToDn;
							
		// The receipt field is added only for a non-null array; an empty array adds a NUL followed
		// by nothing.
		if (saAdditionalReceiptInfo != null)
			strCommand = strCommand + nulChar + sbAdditionalReceiptInfo.toString();

		return (strCommand);

	}	// end of buildSendCommand


	/*
	 * receiveFile
	 */
	
	synchronized void receiveFile(String strCaller, String strSftFileName, String strFileName,
						String strFileDirPath, JProgressBar progressBar) throws Exception
	{
		// Records whether this call switched to high-throughput mode, so only a switch made here
		// is undone.
		boolean highThroughputEnable=false;
		// Held outside the try so the finally block can close it on every path.
		FileOutputStream outputFile = null;
		try
		{
			logger.log("> SftClientCore::receiveFile(): Entry", 2);

			// Check if null or too long parameter passed in
			
			if (strSftFileName == null)
			{
				logger.log("  SftClientCore::receiveFile(): SFT file name is null.", 2);
				throw new SftClientException(strCaller +  "RCF0005 SFT file name is null.");
			}
						
			if (strFileName == null)
			{
				logger.log("  SftClientCore::receiveFile(): File name is null.", 2);
				throw new SftClientException(strCaller +  "RCF0006 File name is null.");
			}
		
			
			if (strFileDirPath == null)
			{
				logger.log("  SftClientCore::receiveFile(): File directory path is null.", 2);
				throw new SftClientException(strCaller +  "RCF0007 File directory path is null.");
			}
	
			
			// Only the directory's existence is checked before the command is sent.
			File dirFile = new File(strFileDirPath);
			
			if (!dirFile.exists())
			{
				logger.log("  SftClientCore::receiveFile(): File directory path was not found.", 2);
				throw new SftClientException(strCaller +  "RCF0010 File directory path was not found.");
			}
	
			
			// Check to see if connected
			
			checkConnection(strCaller);

			// Send receive file command
			
			logger.log("  SftClientCore::receiveFile(): send command.", 2);
			// SDF followed by a space and the server-side file name requests the download.
			TUResponse tuResponse = i_tu.sendCommand("SDF " + strSftFileName);

			if (tuResponse.isTransmissionError())
			{
				logger.log("  SftClientCore::receiveFile(): send command error: " +
											tuResponse.getTransmissionErrorMessage(), 2);
				throw new SftClientException(strCaller + "RCF0002 send command error: " +
											tuResponse.getTransmissionErrorMessage());
			}
					
			logger.log ("  SftClientCore::receiveFile(): receive command response.", 2);
			tuResponse = i_tu.receiveCommandResponse();
					
			if (tuResponse.isTransmissionError())
			{
				logger.log ("  SftClientCore::receiveFile(): receive command response error: " +
											tuResponse.getTransmissionErrorMessage(), 2);
				throw new SftClientException(strCaller + "RCF0003 receive command response error: " +
											tuResponse.getTransmissionErrorMessage());
			}
					
			logger.log ("  SftClientCore::receiveFile(): receive command response - " +
									"Return Code: " + tuResponse.getReturnCode() +
									", Return Message: " + tuResponse.getReturnMessage(), 2);

			if (tuResponse.getReturnCode() != 0)
				throw new SftClientException(strCaller + "RCF0004 receive command response - " +
											"return code error: " +
											"Return Code: " + tuResponse.getReturnCode() +
											", Return Message: " + tuResponse.getReturnMessage());


			// The response data holds a ten-digit size, one separator and the receipt text; for
			// 0000001000 followed by a space and the receipt, 1000 bytes are read and the receipt
			// starts at index 11.
			String strFileSize = tuResponse.getReturnData().substring(0, 10);
			long lFileSize = Long.parseLong(strFileSize);
			String strReceiptData = tuResponse.getReturnData().substring(11);

			// The output path is the absolute directory plus a separator plus strFileName.
			String strPath = dirFile.getAbsoluteFile() + File.separator;
			File file = new File(strPath + strFileName);
			// The local file is created, replacing any existing one, before any data arrives, so a
			// failed transfer leaves an empty or partial file.
			outputFile = new FileOutputStream(file);

			// High throughput is tried only when the property is true, the server name has F at
			// index 16 and the size is over 307200 bytes; the charAt only runs when the property
			// is true, and a shorter name then throws StringIndexOutOfBoundsException.
			if(System.getProperty(HIGH_THROUGHPUT,"false").equalsIgnoreCase("true") && strSftFileName.charAt(16) == 'F' && mustEnableHTForReceiveFile(lFileSize))
			{
				try{
					enableHighThroughput(context,socket);
					highThroughputEnable=true;
				}catch(Exception e)
				{
					enableHighSecurity(context,socket);
				}
			}
			   	// Receive the file data
	
				logger.log("  SftClientCore::receiveFile(): receive data.", 2);
				// Exactly lFileSize bytes are written to the open stream, with progress reported
				// to the bar.
				tuResponse = i_tu.receiveDataFile(outputFile, null,lFileSize, progressBar);
				// set back to secure mode if an F file was received in high throughput mode
				if(System.getProperty(HIGH_THROUGHPUT,"false").equalsIgnoreCase("true") && highThroughputEnable && strSftFileName.charAt(16) == 'F' )
				{
					// The high-security list is renegotiated only when this call switched it.
					enableHighSecurity(context,socket);
				}
			 	// The file is closed before the transfer result is checked, so the handle is
			 	// released even when the error below is thrown; a close failure is only logged.
			 	try
			 	{
			        if(outputFile!=null)
			        	outputFile.close();
				}catch (Exception e)
				{
					logger.log("  SftClientCore::receiveFile(): closing receive file failed. Exception: "+e, 2);
				}

		    	// A transfer error is thrown after the file has been closed.
		    	if (tuResponse.isTransmissionError())
				{
					logger.log ("  SftClientCore::receiveFile(): receive data error: " +
										tuResponse.getTransmissionErrorMessage(), 2);
					throw new SftClientException(strCaller + "RCF0008 Receive data error: " +
										tuResponse.getTransmissionErrorMessage());
				}
					
				// Receive the receipt and signature info and write to disk
				logger.log ("  SftClientCore::receiveFile(): receive signature data.", 2);
				// The signature receipt follows the file data, with I_MAX_RECEIPT_SIZE as the
				// length passed to receiveDataTuResponse.
				tuResponse = i_tu.receiveDataTuResponse(RootConstants.I_MAX_RECEIPT_SIZE);
				
				if (tuResponse.isTransmissionError())
				{
					logger.log ("  SftClientCore::receiveFile(): receive signature data error: " +
											tuResponse.getTransmissionErrorMessage(), 2);
					throw new SftClientException(strCaller + "RCF0009 receive signature data error: " +
												tuResponse.getTransmissionErrorMessage());
				}
									
			logger.log ("  SftClientCore::receiveFile(): receipt data: /n" + strReceiptData, 2);
			logger.log ("  SftClientCore::receiveFile(): signature data: /n" + tuResponse.getReturnData(), 2);

			// Without a receipt directory both receipts are only logged.
			if (i_strReceiptDirectory != null)
			{							
				// Determine the receipt filename from the received receipt data			
				logger.log ("  SftClientCore::receiveFile(): write receipt data.", 2);		

				// The receipt name is cut out the same way as in sendFile: 18 characters past the
				// label, ending two characters before ReceiptNumber.
				String strReceiptFileName = strReceiptData.substring(strReceiptData.indexOf("ReceiptFileName = ") + 18);
				strReceiptFileName = strReceiptFileName.substring(0, strReceiptFileName.indexOf("ReceiptNumber") - 2);
				// The name comes from server data and is checked to stay inside the receipt
				// directory.
				checkReceiptFileName(strReceiptFileName);
				
				writeReceiptInfo(strReceiptData, i_strReceiptDirectory + strReceiptFileName);
				
				
				// Determine the signature filename from the received signature data			
				logger.log ("  SftClientCore::receiveFile(): write signature data.", 2);		

				String strSignatureReceiptData = tuResponse.getReturnData();
				// 20 is the length of the label SignatureFileName =, with the space, so the name
				// starts right after it.
				String strSignatureFileName = strSignatureReceiptData.substring(strSignatureReceiptData.indexOf("SignatureFileName = ") + 20);
				// The name ends two characters before ReceiptFrom; for SignatureFileName = s1, CR
				// LF, ReceiptFrom the name is s1.
				strSignatureFileName = strSignatureFileName.substring(0, strSignatureFileName.indexOf("ReceiptFrom") - 2);
				
				checkReceiptFileName(strSignatureFileName);
				writeReceiptInfo(strSignatureReceiptData, i_strReceiptDirectory + strSignatureFileName);
			
			}
		
		}	// end of try

		catch (Exception e)
		{
			if (e instanceof SftClientException)
				throw e;

			logger.log("  SftClientCore::receiveFile(): [Exception]: " + e.toString());
			e.printStackTrace(logger.getLogStream());

			throw new SftClientException(strCaller + "RCF0001 Exception encountered: " + e.toString());
		}

		finally
		{
			// Closes the file again on every exit path; closing an already closed FileOutputStream
			// has no effect.
			try { if (outputFile != null) outputFile.close(); } catch (Exception e) {}
			logger.log("< SftClientCore::receiveFile(): Exit", 2);
		}

	}	// end of receiveFile


	/*
	 * setVerifyStatus
	 */
	
	synchronized void setVerifyStatus(String strCaller, String strFileName, String strStatus,
							String strStatusMessage)
										throws Exception
	{
		// Checks the name's layout and the status value, sends SVS and, if a receipt directory is
		// set, writes the server's verify receipt under a name derived from the file name.
		try
		{
			logger.log("> SftClientCore::setVerifyStatus(): Entry", 2);

			// Validate the file name specification

			if (validateServerFileName(strFileName) != 0)
			{
				// validateServerFileName returns 0 only for a name with the expected F layout; any
				// other code is reported as SVS0005.
				logger.log("  SftClientCore::setVerifyStatus(): An invalid file name was specified: " + strFileName, 2);
				throw new SftClientException(strCaller + "SVS0005 " + "An invalid file name was specified: " +
															strFileName);
			}
		
			// Validate the status field
			
			if (strStatus.compareTo("V-OK") != 0 && strStatus.compareTo("V-FAILED") != 0)
			{
				// Only V-OK and V-FAILED are accepted; a null status throws NullPointerException
				// at the comparison, reported as SVS0001.
				logger.log("  SftClientCore::setVerifyStatus(): An invalid status was specified: " + strStatus, 2);
				throw new SftClientException(strCaller + "SVS0006 " + "An invalid status was specified: " +
															strStatus);
			}
			
			// Check to see if connected
			
			checkConnection(strCaller);

			// Set the verify status
			
			char nulChar = 0;
			logger.log("  SftClientCore::setVerifyStatus(): send command.", 2);
			// The file name, status and message are separated by NUL characters within one
			// command.
			TUResponse tuResponse = i_tu.sendCommand("SVS " + strFileName + nulChar +
									strStatus + nulChar + strStatusMessage);

			if (tuResponse.isTransmissionError())
			{
				logger.log("  SftClientCore::setVerifyStatus(): send command error: " +
											tuResponse.getTransmissionErrorMessage(), 2);
				throw new SftClientException(strCaller + "SVS0002 send command error: " +
											tuResponse.getTransmissionErrorMessage());
			}
					
			logger.log ("  SftClientCore::setVerifyStatus(): receive command response.", 2);
			tuResponse = i_tu.receiveCommandResponse();
					
			if (tuResponse.isTransmissionError())
			{
				logger.log ("  SftClientCore::setVerifyStatus(): receive command response error: " +
											tuResponse.getTransmissionErrorMessage(), 2);
				throw new SftClientException(strCaller + "SVS0003 receive command response error: " +
											tuResponse.getTransmissionErrorMessage());
			}
					
			logger.log ("  SftClientCore::setVerifyStatus(): receive command response - " +
									"Return Code: " + tuResponse.getReturnCode() +
									", Return Message: " + tuResponse.getReturnMessage(), 2);

			if (tuResponse.getReturnCode() != 0)
			{
				logger.log("  SftClientCore::setVerifyStatus(): receive command response - " +
											"return code error: Return Code: " + tuResponse.getReturnCode() +
											", Return Message: " + tuResponse.getReturnMessage(), 2);
				throw new SftClientException(strCaller + "SVS0004 receive command response - " +
											"return code error: " +
											"Return Code: " + tuResponse.getReturnCode() +
											", Return Message: " + tuResponse.getReturnMessage());
			}
					
			// The receipt is only written when a receipt directory is set.
			if (i_strReceiptDirectory != null)
			{
				// A V-FAILED status uses the lowercase v type.
				String strFileType = ".V";
				if (strStatus.compareTo("V-OK") != 0)strFileType = ".v"; 			// We are sending a failed v*.F
				// The receipt data is the response data without its final character.
				String strVerifyData = tuResponse.getReturnData().substring(0, tuResponse.getReturnData().length() - 1);
				// For 1.X.F.rest.Y, with X at indexes 2 to 14 and Y the last 13 characters, the
				// receipt name becomes 1.Y.V.rest.X: the two parts are swapped and F is replaced
				// by the verify type.
				String strVerifyFileName = strFileName.substring(0, 2) +
										strFileName.substring(strFileName.length() - 13, strFileName.length()) +
										strFileType +
										strFileName.substring(17, strFileName.length() - 13) +
										strFileName.substring(2, 15);
				
				// Checked like every other receipt name before it is written.
				checkReceiptFileName(strVerifyFileName);
				writeReceiptInfo(strVerifyData, i_strReceiptDirectory + strVerifyFileName);
			}
		
		}	// end of try

		catch (Exception e)
		{
			if (e instanceof SftClientException)
				throw e;

			logger.log("  SftClientCore::setVerifyStatus(): [Exception]: " + e.toString());
			e.printStackTrace(logger.getLogStream());

			throw new SftClientException(strCaller + "SVS0001 Exception encountered: " + e.toString());
		}

		finally
		{
			logger.log("< SftClientCore::setVerifyStatus(): Exit", 2);
		}

	}	// end of setVerifyStatus


	/*
	 * validateServerFileName
	 */
	
	private int validateServerFileName(String strFileName)
	{
		// Returns 0 when the name passes each layout check, and otherwise the number of the first
		// failed check, from 1 to 11; the early returns skip the exit log lines.
		int iReturn = 0;		// Assume file name is valid

		logger.log("> SftClientCore::validateServerFileName(): Entry", 2);
		
		// Ensure file name is not null			
		
		if (strFileName == null)
			return(11);
			
		// Check the file name length

		if (strFileName.length() < 52)
			return(1);
			
		// The name must be at least 52 characters, start with a digit and have a dot at index 1.
		if (strFileName.charAt(0) < '0' || strFileName.charAt(0) > '9')
			return(2);

		// Indexes 15 to 18 must read .F.' next.
		if (strFileName.charAt(1) != '.')
			return(3);

		// Check for F type
		
		if (strFileName.substring(15, 19).compareTo(".F.'") != 0) 
			return(4);

		// Check for ending tick mark
		
		if (strFileName.indexOf("'", 20) == -1)
			return(5);

		// Jump to tick mark positioning of zero in original string
			
		int index = strFileName.indexOf("'", 20);
			
		// With q as the first quote at or after index 20, at least 17 characters must follow from
		// q; for a 60-character name with q at 30 the remaining span is 30, which passes.
		if (strFileName.length() - index < 17)
			return(6);
			
		// Continuing that example, indexes 31, 42 and 46 must be dots.
		if (strFileName.charAt(index + 1) != '.')
			return(7);

		if (strFileName.charAt(index + 12) != '.')
			return(8);

		if (strFileName.charAt(index + 16) != '.')
			return(9);

		// The dot before the last 13 characters is at length minus 14, index 46 in the example,
		// the same position as the q plus 16 check there.
		if (strFileName.charAt(strFileName.length() - 14) != '.')
			return(10);
			
		logger.log("  SftClientCore::validateServerFileName(): return = " + iReturn, 2);
			
		logger.log("< SftClientCore::validateServerFileName(): Exit", 2);
	
		// Always 0 here, since each failure has already returned.
		return(iReturn);

	}	// end of validateServerFileName


	/*
	 * deleteServerFile
	 */
	
	synchronized void deleteServerFile(	String strCaller, String strFileName)
								throws Exception
	{
		// Sends DSF with the file name; if a receipt directory is set, the response holds a
		// receipt and a verify receipt that are written to disk.
		try
		{
			logger.log("> SftClientCore::deleteServerFile(): Entry", 2);

			// Check to see if connected
			
			checkConnection(strCaller);

			// Delete server file
			
			logger.log("  SftClientCore::deleteServerFile(): send command.", 2);
			// The file name is not checked locally; the server's return code decides.
			TUResponse tuResponse = i_tu.sendCommand("DSF " + strFileName);

			if (tuResponse.isTransmissionError())
			{
				logger.log("  SftClientCore::deleteServerFile(): send command error: " +
											tuResponse.getTransmissionErrorMessage(), 2);
				throw new SftClientException(strCaller + "DSF0002 send command error: " +
											tuResponse.getTransmissionErrorMessage());
			}
					
			logger.log ("  SftClientCore::deleteServerFile(): receive command response.", 2);
			tuResponse = i_tu.receiveCommandResponse();
					
			if (tuResponse.isTransmissionError())
			{
				logger.log("  SftClientCore::deleteServerFile(): receive command response error: " +
											tuResponse.getTransmissionErrorMessage(), 2);
				throw new SftClientException(strCaller + "DSF0003 receive command response error: " +
											tuResponse.getTransmissionErrorMessage());
			}
					
			logger.log("  SftClientCore::deleteServerFile(): receive command response - " +
									"Return Code: " + tuResponse.getReturnCode() +
									", Return Message: " + tuResponse.getReturnMessage(), 2);

			// A refusal throws DSF0004 and nothing is written.
			if (tuResponse.getReturnCode() != 0)
			{
				logger.log("  SftClientCore::deleteServerFile(): receive command response - " +
											"return code error: Return Code: " + tuResponse.getReturnCode() +
											", Return Message: " + tuResponse.getReturnMessage(), 2);
				throw new SftClientException(strCaller + "DSF0004 receive command response - " +
											"return code error: " +
											"Return Code: " + tuResponse.getReturnCode() +
											", Return Message: " + tuResponse.getReturnMessage());
			}
					
			// Without a receipt directory the response data is ignored.
			if (i_strReceiptDirectory != null)
			{
				// Extract data length 
				
				String strResponseData = tuResponse.getReturnData().substring(0, tuResponse.getReturnData().length() - 1);
				
				// The response data without its final character has the usual layout: four digits,
				// a separator, receipt data, another separator, then the verify data.
				String strLength = strResponseData.substring(0, 4);	
				
				// For 0002 ok done the receipt data is ok, from index 5, and the verify data is
				// done, from index 8.
				int iReceiptDataLength = Integer.parseInt(strLength);
				
				logger.log("  SftClientCore::deleteServerFile(): Receipt data length = " + iReceiptDataLength, 2);
				
				// Get receipt data
				
				String strReceiptData = strResponseData.substring(5, iReceiptDataLength + 5);
				logger.log("  SftClientCore::deleteServerFile(): Receipt data -" + strReceiptData + "-", 2);
				
				// Get verify data
				
				String strVerifyData = strResponseData.substring(iReceiptDataLength + 6);
				logger.log("  SftClientCore::deleteServerFile(): Verify data -" + strVerifyData + "-", 2);
				
				// Write Receipt
				
				String strReceiptFileName = strFileName.replaceFirst(".F." , ".R." );
				// The receipt name is the file name with the first match of the regular expression
				// .F. replaced by .R., where each dot matches any character.
				logger.log ("  SftClientCore::deleteServerFile(): Writing Receipt data to file: " +
							i_strReceiptDirectory + strReceiptFileName, 2);
				// Each derived name is checked before writing.
				checkReceiptFileName(strReceiptFileName);
				writeReceiptInfo(strReceiptData, i_strReceiptDirectory + strReceiptFileName);
				
				// Write Verify Receipt
															
				String strVerifyFileName = strFileName.substring(0, 2) +
											strFileName.substring(strFileName.length() - 13, strFileName.length()) +
											".v" +
											strFileName.substring(17, strFileName.length() - 13) +
											strFileName.substring(2, 15);			
				// The verify name swaps the two 13-character parts with a lowercase v type:
				// 1.X.F.rest.Y becomes 1.Y.v.rest.X.
				logger.log("  SftClientCore::deleteServerFile(): Writing Verify Receipt to file: " +
							i_strReceiptDirectory + strVerifyFileName, 2);
				checkReceiptFileName(strVerifyFileName);
				writeReceiptInfo(strVerifyData, i_strReceiptDirectory + strVerifyFileName);
		
			}
		
		}	// end of try

		catch (Exception e)
		{
			if (e instanceof SftClientException)
				throw e;

			logger.log("  SftClientCore::deleteServerFile(): [Exception]: " + e.toString());
			e.printStackTrace(logger.getLogStream());

			throw new SftClientException(strCaller + "DSF0001 Exception encountered: " + e.toString());
		}

		finally
		{
			logger.log("< SftClientCore::deleteServerFile(): Exit", 2);
		}

	}	// end of deleteServerFile


	/*
	 * pkcs7SecureFile
	 */
	
	void pkcs7SecureFile(	String strCaller, String strInputFileLocation,
								String strOutputFileLocation, boolean bCompress, int iOperationCode,
								int iEncryptionAlgorithm, int iSigningAlgorithm, String strDN)
								throws Exception
	{
		logger.log("> SftClientCore::pkcs7SecureFile(): Entry", 2);
		
		// The current user session is the acting identity for the PKCS#7 operation; no connection
		// is required.
		i_sftCrypto.pkcs7SecureFile(strCaller, i_entrustUser, strInputFileLocation, strOutputFileLocation,
										bCompress, iOperationCode, iEncryptionAlgorithm, iSigningAlgorithm, strDN);

		logger.log("< SftClientCore::pkcs7SecureFile(): Exit", 2);

	}	// end of pkcs7SecureFile


	/*
	 * pkcs7VerifyFile
	 */
	
	void pkcs7VerifyFile(	String strCaller, boolean bCreateOutputFile, boolean bUncompress,
						String strInputFileLocation, String strOutputFileLocation)
						throws Exception
	{
		logger.log("> SftClientCore::pkcs7VerifyFile(): Entry", 2);
		
		// Verification also runs with the current user session, with bCreateOutputFile and
		// bUncompress passed through.
		i_sftCrypto.pkcs7VerifyFile(strCaller, i_entrustUser, bCreateOutputFile, bUncompress,
										strInputFileLocation, strOutputFileLocation);

		logger.log("< SftClientCore::pkcs7VerifyFile(): Exit", 2);

	}	// end of pkcs7VerifyFile


	/*
	 * createEPF
	 */
	
	void createEPF(	String strCaller, String strEntrustIni,
						StringBuffer strReferenceNumber, StringBuffer strAuthorizationCode,
						StringBuffer strPassword, String strEpfFileName, boolean bV1KeyPair)
						throws Exception
	{
		logger.log("> SftClientCore::createEPF(): Entry", 2);
		
		// Profile creation goes to the credentials helper and does not use or change the session
		// state.
		i_sftCredentials.createEPF(strCaller, strEntrustIni, strReferenceNumber,
										strAuthorizationCode, strPassword,
										strEpfFileName, bV1KeyPair);

		logger.log("< SftClientCore::createEPF(): Exit", 2);

	}	// end of createEPF


	/*
	 * recoverEPF
	 */
	
	void recoverEPF(	String strCaller, String strEntrustIni,
							StringBuffer strReferenceNumber, StringBuffer strAuthorizationCode,
							StringBuffer strPassword, String strEpfFileName, boolean bV1KeyPair)
							throws Exception
	{
		logger.log("> SftClientCore::recoverEPF(): Entry", 2);
		
		// Recovery goes to the credentials helper, like createEPF, and does not touch the session.
		i_sftCredentials.recoverEPF(strCaller, strEntrustIni, strReferenceNumber,
										strAuthorizationCode, strPassword,
										strEpfFileName, bV1KeyPair);

		logger.log("< SftClientCore::recoverEPF(): Exit", 2);

	}	// end of recoverEPF


	/*
	 * createToken
	 */
	
	void createToken(	String strCaller, String strEntrustIni,
							StringBuffer strReferenceNumber, StringBuffer strAuthorizationCode,
							StringBuffer strPassword, String strP11Library, String strEntrustPath,
							String strEntrustUser, boolean bV1KeyPair)
							throws Exception
	{
		logger.log("> SftClientCore::createToken(): Entry", 2);
		
		// Token creation goes to the credentials helper with the PKCS#11 library path.
		i_sftCredentials.createToken(strCaller, strEntrustIni, strReferenceNumber,
										strAuthorizationCode, strPassword,
										strP11Library, strEntrustPath, strEntrustUser,
										bV1KeyPair);

		logger.log("< SftClientCore::createToken(): Exit", 2);

	}	// end of createToken


	/*
	 * recoverToken
	 */
	
	void recoverToken(	String strCaller, String strEntrustIni,
							StringBuffer strReferenceNumber, StringBuffer strAuthorizationCode,
							StringBuffer strPassword, String strP11Library, String strEntrustPath,
							String strEntrustUser, boolean bV1KeyPair)
							throws Exception
	{
		logger.log("> SftClientCore::recoverToken(): Entry", 2);
		
		// Token recovery goes to the credentials helper; the session state is not read or changed.
		i_sftCredentials.recoverToken(strCaller, strEntrustIni, strReferenceNumber,
										strAuthorizationCode, strPassword,
										strP11Library, strEntrustPath, strEntrustUser,
										bV1KeyPair);

		logger.log("< SftClientCore::recoverToken(): Exit", 2);

	}	// end of recoverToken


	/*
	 * writeToServerLog
	 */
	
	synchronized void writeToServerLog( String strCaller, String strMessage)
    								throws Exception
	{
		try
		{
			logger.log("> SftClientCore::writeToServerLog(): Entry", 2);

			// Check to see if connected
			
			checkConnection(strCaller);

			// Send Message to SFT Server
			
			logger.log("  SftClientCore::writeToServerLog(): send command.", 2);
			// WTL followed by a space and the message sends one line to the server's log.
			TUResponse tuResponse = i_tu.sendCommand("WTL " + strMessage);

			if (tuResponse.isTransmissionError())
			{
				logger.log("  SftClientCore::writeToServerLog(): send command error: " +
						tuResponse.getTransmissionErrorMessage(), 2);
				throw new SftClientException(strCaller + "WSL0002 send command error: " +
						tuResponse.getTransmissionErrorMessage());
			}
					
			logger.log ("  SftClientCore::writeToServerLog(): receive command response.", 2);
			tuResponse = i_tu.receiveCommandResponse();
					
			if (tuResponse.isTransmissionError())
			{
				logger.log ("  SftClientCore::writeToServerLog(): receive command response error: " +
						tuResponse.getTransmissionErrorMessage(), 2);
				throw new SftClientException(strCaller + "WSL0003 receive command response error: " +
						tuResponse.getTransmissionErrorMessage());
			}
					
				
			// A refusal is thrown as WSL0004; a successful reply carries no data that is used.
			if (tuResponse.getReturnCode() != 0)
			{
				logger.log("  SftClientCore::writeToServerLog(): receive command response - " +
						"return code error: Return Code: " + tuResponse.getReturnCode() +
						", Return Message: " + tuResponse.getReturnMessage(), 2);
				throw new SftClientException(strCaller + "WSL0004 receive command response - " +
						"return code error: " +
						"Return Code: " + tuResponse.getReturnCode() +
						", Return Message: " + tuResponse.getReturnMessage());
			}
					

		}	// end of try

		catch (Exception e)
		{
			if (e instanceof SftClientException)
				throw e;

			logger.log("  SftClientCore::writeToServerLog(): [Exception]: " + e.toString());
			e.printStackTrace(logger.getLogStream());

			throw new SftClientException(strCaller + "WSL0001 Exception encountered: " + e.toString());
		}

		finally
		{
			logger.log("< SftClientCore::writeToServerLog(): Exit", 2);
		}

	}	// end of writeToServerLog

	
	/*
	 * checkConnection
	 */	
	
	private void checkConnection(String strCaller)
								throws Exception
	{
		logger.log("> SftClientCore::checkConnection(): Entry", 2);
	
		// Every server command calls this first; it only checks the flag and does not probe the
		// socket.
		if (!i_bConnected)
		{
			logger.log("  SftClientCore::checkConnection(): The SFT Client is NOT connected to the SFT Server.", 2);
			logger.log("< SftClientCore::checkConnection(): Exit", 2);
			throw new SftClientException(strCaller +
									"CHC0001 The SFT Client is NOT connected to the SFT Server.");
		}
		
		logger.log("  SftClientCore::checkConnection(): The SFT Client is connected to the SFT Server.", 2);
		logger.log("< SftClientCore::checkConnection(): Exit", 2);
	
	}	// end of checkConnection

	/**
	 * This method sets the cipher suite list to HighThroughput mode,
	 *
	 *  Renegotiates the connection using the new cipher List
	 *
	 * @param context
	 * @param socket
	 * @throws IOException : if the socket is getting failed at the time of renegotiation
	 */
	private synchronized void enableHighThroughput(SSLClientContext context,SSLSocket socket)
		    throws IOException
	{
		try
		{
			// The new list takes effect at the renegotiation below.
			context.setEnabledCipherSuiteList(getHighThroughputCiphers());
			// The session is invalidated so the renegotiation cannot resume it and has to agree on
			// a suite from the new list.
			socket.getSession().invalidate();
			// A failure here throws IOException and the mode flag keeps its previous value.
			socket.renegotiate();	
			// The flag is set only after renegotiation succeeds, so the key renewer repeats the
			// mode actually in use.
			setHighthroughputMode(true);
			logger.log("SftClientCore::enableHighThroughput successful ", 2);
		}catch(IOException e)
		{
			logger.log("  SftClientCore::enableHighThroughput exception "+e.getMessage());
			throw e;			
		}

	}

	/**
	 *
	 * This method sets the cipher suite list to HighSecurity mode,
	 *
	 * Renegotiates the connection using the new cipher List
	 *
	 * If socket is getting failed at the time of renegotiation, then exception is thrown
	 *
	 * @param context
	 * @param socket
	 * @throws IOException : if the socket is getting failed
	 */
	private synchronized void enableHighSecurity(SSLClientContext context,SSLSocket socket)
	throws IOException
	{
		try
		{
			// Same steps as enableHighThroughput, restoring the list that connect starts with.
			context.setEnabledCipherSuiteList(getHighSecurityCiphers());
			socket.getSession().invalidate();
			socket.renegotiate();
			// Cleared only after a successful renegotiation.
			setHighthroughputMode(false);
			logger.log("  SftClientCore::enableHighSecurity succesful ", 2);
		}catch(IOException e)
		{
			logger.log("  SftClientCore::enableHighSecurity exception : "+e.getMessage());
			throw e;
		}

	}

	/**
	 * This method returns High Security Cipher list to be used by sft library
	 *
	 * @return CipherSuiteList
	 */
	private CipherSuiteList getHighSecurityCiphers()
	{
		// A new list is built on each call.
		CipherSuiteList allowedCipher = new CipherSuiteList();
		// Two AES-256 CBC suites with SHA, one with RSA key exchange and one with DHE-RSA.
		allowedCipher.add(CipherSuite.TLS_RSA_WITH_AES_256_CBC_SHA);
		allowedCipher.add(CipherSuite.TLS_DHE_RSA_WITH_AES_256_CBC_SHA);
		return allowedCipher;
	}

	/**
	 * This method returns High Throughput Cipher list to be used by sft library
	 *
	 * @return CipherSuiteList
	 */
	private CipherSuiteList getHighThroughputCiphers()
	{
		// The high-security list with one suite added in front.
		CipherSuiteList allowedCipher = new CipherSuiteList();
		// SSL_RSA_WITH_NULL_SHA is listed first, ahead of the two AES suites.
		allowedCipher.add(CipherSuite.SSL_RSA_WITH_NULL_SHA);
		allowedCipher.add(CipherSuite.TLS_RSA_WITH_AES_256_CBC_SHA);
		allowedCipher.add(CipherSuite.TLS_DHE_RSA_WITH_AES_256_CBC_SHA);

		return allowedCipher;

	}

	/**
	 * Synchronized so the renewer thread reads the value the transfer threads last wrote.
	 */
	public synchronized boolean isHighthroughputMode() {
		return highthroughputMode;
	}

	/**
	 * Synchronized like the getter; the mode switches call it while holding the same lock.
	 */
	public synchronized void setHighthroughputMode(boolean highthroughputMode)
	{
		this.highthroughputMode = highthroughputMode;
	}

	/**
	 * checks the status of socket and session
	 *
	 * @param socket
	 * @return true if the socket is valid , false o/w
	 */
	private boolean isValidSocket(SSLSocket socket)
	{
		// Returns false for a null socket, a missing session or a socket that is not connected,
		// logging which case applied.
		if(socket==null) 
			{
				logger.log("  SftClientCore::isValidSocket : socket is null ",2); 
				return false;
			}
		
		// getSession is called before isConnected, so a null session is reported first.
		if(socket.getSession() ==null)
			{
				logger.log("  SftClientCore::isValidSocket : session is null ",2); 
				return false;
			}
				
		if(!socket.isConnected()) 
			{
				logger.log("  SftClientCore::isValidSocket : socket is not connected ",2); 
				return false;
			}
		
		return true;
	}

	/**
	 *Renew the SSL key for the sft-server
	 *	
	 */
	class KeyRenewer implements Runnable{

		/**
		 * Loops until logoff stops it: sleeps for the renewal interval, then, holding the instance
		 * lock, renegotiates in the current mode if this is still the session's renewer and the
		 * socket is usable.
		 */
		public void run()
		{

			// Logged once when the thread starts.
			logger.log("TLS_KEY_RENEWER started");

			while(true)
			{
				try
				{
					// The sleep is what logoff interrupts.
					Thread.sleep(SSL_KEY_RENEWAL_INTERVAL);
					logger.log("TLS_KEY_RENEWER : time up !! Validate channel status and renew key if requires ",1);

					// Not while a command, a transfer or logoff uses the socket
					synchronized (SftClientCore.this)
					{
						// keyman != this means logoff or a later session replaced this renewer, so
						// it does nothing; a closed or null socket is also skipped.
						if(keyman == this && isValidSocket(socket))
						{
							logger.log("  SftClientCore::KeyRenewer : start renewing key ",2);
							// The mode in use is kept: high throughput is renegotiated again in
							// high-throughput mode, otherwise with the high-security list.
							if(isHighthroughputMode())
							{
								try
								{
									// A failed high-throughput renegotiation falls back to the
									// high-security list; if that also fails, both errors are
									// logged and the loop goes on.
									enableHighThroughput(context,socket);
								}catch(IOException e)
								{
									logger.log("  SftClientCore::KeyRenewer exception : "+e.getMessage());
									System.err.println("  SftClientCore::KeyRenewer exception : "+e.getMessage());
									try
									{
										enableHighSecurity(context,socket);
									}catch(IOException es)
									{
										logger.log("  SftClientCore::KeyRenewer exception : "+es.getMessage());
										System.err.println("  SftClientCore::KeyRenewer exception : "+es.getMessage());
									}
								}
							}else
							{
								try
								{
									// A failure is logged to the log and to standard error; the
									// thread keeps running and tries again after the next sleep.
									enableHighSecurity(context,socket);
								}catch(IOException e)
								{
									logger.log("  SftClientCore::KeyRenewer exception : "+e.getMessage());
									System.err.println("  SftClientCore::KeyRenewer exception : "+e.getMessage());
								}
							}												
						}
					}

				}catch(InterruptedException e)
				{
					// An interrupt after logoff finds keyman no longer this and ends the thread;
					// any other interrupt is logged and the loop sleeps again.
					if (keyman != this)
						break;	// stopped by logoff
					logger.log("  SftClientCore::KeyRenewer exception : "+e.getMessage());
					System.err.println("  SftClientCore::KeyRenewer exception : "+e.getMessage());
				}

			}
		}
	}




}	// end of SftClientCore
