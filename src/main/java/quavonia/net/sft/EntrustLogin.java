package quavonia.net.sft;

import com.entrust.toolkit.User;
import com.entrust.toolkit.capi.CapiHandle;
import com.entrust.toolkit.credentials.CapiCredentialReader;
import com.entrust.toolkit.credentials.CapiIdentities;
import com.entrust.toolkit.credentials.CapiIdentity;
import com.entrust.toolkit.credentials.CredentialWriter;
import com.entrust.toolkit.credentials.FilenameProfileReader;
import com.entrust.toolkit.credentials.FilenameProfileWriter;
import com.entrust.toolkit.credentials.TokenReader;
import com.entrust.toolkit.credentials.TokenWriter;
import com.entrust.toolkit.credentials.UALCredentialReader;
import com.entrust.toolkit.exceptions.UserException;
import com.entrust.toolkit.pkcs11.PKCS11LibraryConnection;
import com.entrust.toolkit.security.provider.Initializer;
import com.entrust.toolkit.util.IniFile;
import com.entrust.toolkit.util.ManagerTransport;
import com.entrust.toolkit.util.SecureStringBuffer;
import com.entrust.toolkit.x509.directory.JNDIDirectory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Performs user login to Entrust
 */
class EntrustLogin {
	/**
	 * Inner EntrustHosts objects log unparseable host lines through this logger, so it has to be
	 * set before the host lists are built.
	 */
	private SftLogger logger = null;
	
	/**
	 * Both lists keep the ini order. Only the first authority is ever used, while directories are
	 * probed in order.
	 */
	private EntrustHosts i_authorities;
	private EntrustHosts i_directories;
	private String entrustINI = null;
    
	/**
	 * Constructor
	 * @param logger - SftLogger to use
	 * @param strEntrustIni - The Entrust ini file to parse
	 * @throws IOException if an I/O error occurs
	 */
    EntrustLogin(SftLogger logger, String strEntrustIni) throws IOException  {
    	
    	this.logger = logger;
    	
    	// Retrieve the configuration information from the ini file.
    	IniFile ini = new IniFile(strEntrustIni);
    	
    	entrustINI = strEntrustIni;
    	
		// An absent or empty Authority value falls back to the Manager key. An absent value reaches
		// EntrustHosts as null and gives an empty host list.
		String strCaAddr = ini.getString("Entrust Settings", "Authority");
		
		if ( strCaAddr == null || strCaAddr.length() == 0 ){
			strCaAddr = ini.getString("Entrust Settings", "Manager");
		}
		
		String strDirAddress = ini.getString("Entrust Settings", "Server");
		
		// Parse the lines of authorities and directory servers
		i_authorities = new EntrustHosts(strCaAddr);
		i_directories = new EntrustHosts(strDirAddress);
    }
    
    /**
     * Returns a transport for the first listed authority on every call. Returns null when the list
     * is empty, which login reports as LON0002.
     */
    private ManagerTransport getNextCA()  {
    	
    	logger.log("> EntrustLogin::getNextCA(): Entry", 2);
    	
    	ManagerTransport mt = null;
    	// Take the first Certification Authority on the list
    	Iterator icalist = i_authorities.getHosts();
    	if (icalist.hasNext()) {
    		HostListInfo ca = (HostListInfo)icalist.next();
    		logger.log("  EntrustLogin::getNextCA(): Host: " + ca.getHost() + ", Port: " + ca.getPort(), 2);
    		mt = new ManagerTransport(ca.getHost(), ca.getPort());

    	} else {
    		logger.log("  EntrustLogin::getNextCA(): No Certificate Authorities were found on the list.", 2);
    	}
    	
    	logger.log("< EntrustLogin::getNextCA(): Exit", 2);
    	return mt;
    }
    
    /**
     * Retrieve an available Directory Server to the login process.
     * 
     * @return  JNDIDirectory - the first available directory, or the first listed one if none is available
     */
    private JNDIDirectory getAvailableDIR()  {
    	
    	logger.log("> EntrustLogin::getAvailableDIR(): Entry", 2);
		JNDIDirectory jndiDir = null;
		boolean bAvailable = false;
    	
    	// Iterate through all the directory severs that we know about
    	Iterator idirlist = i_directories.getHosts();
    	while (idirlist.hasNext()) {
    		// Each candidate is probed with a 45000 ms connection timeout. Login raises it to
    		// 60000 ms only after a directory has been chosen.
    		jndiDir = null;
    		HostListInfo dir = (HostListInfo)idirlist.next();
    		logger.log("  EntrustLogin::getAvailableDIR(): Host: " + dir.getHost() + ", Port: " + dir.getPort(), 2);
    		// make sure the server is available
    		jndiDir = new JNDIDirectory(dir.getHost(), dir.getPort());
    		jndiDir.setConnectionTimeout(45000);
    		if (jndiDir.isAvailable()) {
    			
    	    	logger.log("  EntrustLogin::getAvailableDIR(): JNDIDirectory is available.", 2);
    	    	
    	    	bAvailable = true;
        		break;
    		}
    	}
    	// If no host answered, the first listed host is returned without a probe, replacing the
    	// last one tried. The result is null only when the list is empty.
    	if (!bAvailable) {
    		// loop through again and take the first host we can get
    		idirlist = i_directories.getHosts();
    		if (idirlist.hasNext()) {
    			HostListInfo dir = (HostListInfo)idirlist.next();
    	    	jndiDir = new JNDIDirectory(dir.getHost(), dir.getPort());
    	    	jndiDir.setConnectionTimeout(45000);
    	    	
    	    	logger.log("  EntrustLogin::getAvailableDIR(): JNDIDirectory is NOT available.", 2);
    		}
    	}
    	
    	logger.log("< EntrustLogin::getAvailableDIR(): Exit", 2);
    	return jndiDir;
    }
    
    /**
     * Log the user into Entrust using either an epf profile file, a CAPI identity or a PKCS#11 token.
     * 
     * @param strCaller        - The message continuity string, provides information on which component threw
     *                            an exception (for user logging).
     * @param profileName      - The profile's file path in Windows format
     * 						     <ul>
     * 						     <li> example for a epf file type: c:\Temp\test_mgenr.epf</li>
     * 						     <li> example for a PKCS#11 token: keyslot_04c618b8.epf</li>
     * 						     <li> example for a capi exmaple: (0)CN=test, O=test, C=CA</li>
     * 						     </ul>
     * 
     * @param pw               - SecureStringBuffer containing the password.  If the object is null, then the
     *                            profile file is assume to have
     *                           a corresponding UAL file.
     * @param bAllowOffline    - true if you are allowing login offline, else false.
     * @param bKeyManagement   - true if key management operations are to be supported
     * @param pkcs11Lib        used for performing PKCS#11 operations
     * @param slot             - the PKCS11 slot to use for PKCS#11 operations
     * @param entrustPath      - the location of the Entrust configuration files
     * @return                 - User object. Does not return if user is authentication fails.
     * @throws Exception       - Thrown if an exception occurs.
     */
    User login(String strCaller, String profileName, SecureStringBuffer pw, boolean bAllowOffline,
    		boolean bKeyManagement, PKCS11LibraryConnection pkcs11Lib, long slot, String entrustPath) throws Exception  {
    	
    	User user = null;
    	
    	try {
    		
        	logger.log("> EntrustLogin::login(): Entry", 2);
        	
        	logger.log("  EntrustLogin::login(): Key Management = " + bKeyManagement, 2);
        	
        	JNDIDirectory jndiDir = null;
        	ManagerTransport mt = null;
        	
        	// Set up the socket connections to the CA and the directory, attempts to map the managers and 
            //  directory servers to the ini file values.
        	// Retrieve the next Certificate Authority
        	mt = getNextCA();
        	// Retrieve the JND directory
        	jndiDir = getAvailableDIR();

            // Unable to instantiate the Manager and/or Directory objects, thus cannot
            //  access entrust.
            if (mt == null || jndiDir == null) {
                // SftClientException passes through the outer catch unchanged, so the caller sees
                // LON0002 rather than the generic LON0001.
                throw new SftClientException(strCaller+"LON0002 Missing Authority or Server line in ini file. ");
            }

        	logger.log("  EntrustLogin::login(): Manager Transport socket timeout = " + mt.getSoTimeout(), 2);
        	// Allow up to 60 seconds for LDAP connections and searches
        	jndiDir.setConnectionTimeout(60000);
        	logger.log("  EntrustLogin::login(): LDAP socket timeout = " + jndiDir.getConnectionTimeout(), 2);
        	jndiDir.setSearchTimeout(60000);
        	logger.log("  EntrustLogin::login(): LDAP search timeout = " + jndiDir.getSearchTimeout(), 2);
            
            // Instantiate the user object, used for login and performing key management.
        	boolean isCapiLogin = false;
        	
        	// Disable the CA connection check unless it was set explicitly.
        	logger.log("  EntrustLogin::login(): Creating user object.", 2);
            // The current value is read with "false" as the default, so an explicitly set property
            // keeps its value. It is set before the User object is created.
            System.setProperty("com.entrust.toolkit.checkCAConnection", System.getProperty("com.entrust.toolkit.checkCAConnection", "false"));
        	user = new User();
        	logger.log("  EntrustLogin::login(): user v2 key pair enabled = " + user.isV2KeyPairUpgradeEnabled(), 2);
        	
        	// Relate the User object to the jndi directory and the manager transfer protocol objects
        	try {
            	logger.log("  EntrustLogin::login(): Set connections in user object.", 2);
        		user.setConnections(jndiDir, mt);
            	logger.log("  EntrustLogin::login(): Manager Transport socket timeout = " + user.getManagerTransport().getSoTimeout(), 2);
        	} catch (UserException e) {
                // If an exception is thrown here, it means that entrust is going to have a problem doing any 
                //    key management operations.  We need to either allow the login to continue or rethrow
                //    the exception.
        		
        		logger.log(e.getMessageChain());

        		String errorMsg = e.getMessage();
        				
        		// This is a case-insensitive substring test on the toolkit message. It only adds a
        		// log line and does not decide whether login continues.
        		if ( errorMsg.toLowerCase().contains("A connection with the CA".toLowerCase()) && bKeyManagement ) {
                    logger.log("EntrustLogin::login(): Failed to validate connectivity with your CA. Key management might fail ");
        		}
        		
        		// continue offline only when allowed
                if (bAllowOffline) {
                	
                	// Only bAllowOffline decides whether this failure is tolerated. Otherwise the
                	// UserException is rethrown and the outer catch wraps it as LON0001.
                	logger.log("  EntrustLogin::login(): Directory is not available, working offline.");
                	System.out.println("  EntrustLogin::login(): Directory is not available, working offline.");
                	   	
                }
                else {
                	throw e;
                }
            }
        	
        	// Login operation.
        	int iStatus = 0;
        	
        	// A non-null but empty password marks a CAPI login. A null password is not CAPI and
        	// leads the EPF or token path to log in with a UAL file.
        	if ( pw != null ) {
        		StringBuffer pwSb = pw.getStringBuffer();
        		// check for capi enabled call
        		if ( pwSb.length() < 1 ) {
        			isCapiLogin = true;
        		}
        		// clear the contents of the password string buffer
        		pwSb.delete(0,pwSb.length());
        	}
           
        	// Branch order matters. A name ending in .epf, in any case, always takes the EPF path,
        	// even with an empty password. CAPI is chosen only for other names, and everything
        	// else goes to the token path.
        	logger.log("  EntrustLogin::login(): Profile Name = " + profileName, 2);
        	
        	// EPF file login
        	if ( profileName.toLowerCase().endsWith(".epf") ) {
        		
        		iStatus = performEpfLogin(strCaller, profileName, bKeyManagement, user, pw);
        		
        	}
        	// CAPI login
        	else if (isCapiLogin) {
        		
        		iStatus = performCapiLogin(strCaller, profileName, user);
        		
        	}
        	// PKCS#11 token login
        	else {
        		
        		iStatus = performTokenLogin(strCaller, profileName, bKeyManagement, user, pw, pkcs11Lib, slot,
        				entrustPath);
        		
        	}
            
        	// Status flags are only logged here, and no flag value makes the login fail.
        	checkLoginStatus(iStatus, user);
        	
        	logger.log("  EntrustLogin::login(): Returning the user object.", 2);
        	
        } catch (Exception e) {
        	
        	// The helper methods wrap their own failures with PEL, PTL or PCL codes, and those
        	// pass through untouched. Anything else is logged and wrapped as LON0001.
        	if (e instanceof SftClientException) {
        		throw e;
        	}

        	logger.log("  EntrustLogin::login(): [Exception]: " + e.toString());
        	e.printStackTrace(logger.getLogStream());

        	throw new SftClientException(strCaller+"LON0001 Exception encountered: "+e.toString());
        } finally {
        	logger.log("< EntrustLogin::login(): Exit", 2);
        }
        
        return user;
    }

    /**
     * Login using an EPF file
     * 
     * @param strCaller - The message continuity string, provides information on which component threw
     *                 an exception (for user logging).
     * @param profileName - The profile's file path.  Example: c:\Temp\test_mgenr.epf
     * @param bKeyManagement boolean used to indicate when to use ca request for key management
     * @param user - Logged in user
     * @param pw      - SecureStringBuffer containing the password.  If the object is null, then the
     *                 profile file is assume to have
     *                a corresponding UAL file.
     * 									
     * @return - integer login status
     * @throws Exception
     */
	private int performEpfLogin(String strCaller, String profileName, boolean bKeyManagement, User user,
			SecureStringBuffer pw) throws Exception {
		int iStatus = 0;

		try {

			logger.log("> EntrustLogin::performEpfLogin(): Entry", 2);

			logger.log("  EntrustLogin::performEpfLogin(): Creating credReader and credWriter object for epf file.", 2);
			
			FilenameProfileReader credReader = new FilenameProfileReader(profileName);
			CredentialWriter credWriter = new FilenameProfileWriter(profileName);
			
			// The writer is attached to the user only for key management; otherwise the profile is
			// only read.
			if (bKeyManagement) {
				
				logger.log("  EntrustLogin::performEpfLogin(): Setting credential writer for epf file.", 2);
				
				// Register the credential writer to the user object for Key Management operations.
				user.setCredentialWriter(credWriter);
				
			}
			
			logger.log("  EntrustLogin::performEpfLogin(): User login for epf file.", 2);
			
			if ( pw == null ) {
				
				// This assumes the name contains File.separator and ends in a four-character
				// extension; login guarantees only the extension. With separator \ and
				// c:\Temp\test_mgenr.epf, the directory part is c:\Temp and the file part is
				// \test_mgenr, which keeps its leading separator, so the result is
				// c:\Temp\\test_mgenr.ual. With no separator, substring throws and the caller gets
				// PEL0001.
				String strDirectoryPath = profileName.substring(0, profileName
						.lastIndexOf(java.io.File.separator));
				String strFileName = profileName.substring(profileName
						.lastIndexOf(java.io.File.separator),
						profileName.length() - 4);
				String ualFile = strDirectoryPath + java.io.File.separator
						+ strFileName + ".ual";
				
				// A missing UAL file raises FileNotFoundException, which is reported as PEL0001.
				logger.log("  EntrustLogin::performEpfLogin(): ual file location: " + ualFile, 2);
				
				// Utilize the UAL file when logging in
				FileInputStream ualStream = new FileInputStream(ualFile);
				UALCredentialReader ualCredReader = new UALCredentialReader(
						credReader, ualStream);
				
				logger.log("  EntrustLogin::performEpfLogin(): Issuing epf user login using a ual file.", 2);
				
				// Perform the login using the ual file
				try {
					iStatus = user.login(ualCredReader, null);
				} finally {
					ualStream.close();
				}
				
			} else {
				
				logger.log("  EntrustLogin::performEpfLogin(): Issuing epf user login using a password.", 2);
				
				// Perform the login using the password
				iStatus = user.login(credReader, pw);
				
			}

		} catch (Exception e) {

			if (e instanceof SftClientException) {
				throw e;
			}

			logger.log("  EntrustLogin::performEpfLogin(): [Exception]: " + e.toString());

			e.printStackTrace(logger.getLogStream());

			throw new SftClientException(strCaller
					+ "PEL0001 Exception encountered: " + e.toString());
		} finally {
			logger.log("< EntrustLogin::performEpfLogin(): Exit", 2);
		}

		return iStatus;
	}
	
	/**
	 * Login using a token reader and an entrust profile name
	 * 
	 * @param strCaller - The message continuity string, provides information on which component threw
	 *                 an exception (for user logging).
	 * @param profileName - The Entrust profile name, used to locate the UAL file
	 * @param bKeyManagement boolean used to indicate when to use ca request for key management
	 * @param user - Logged in user
	 * @param pw      - SecureStringBuffer containing the password.  If the object is null, then the
	 *                 profile file is assume to have
	 *                a corresponding UAL file.
	 * @param pkcs11Lib used for performing PKCS#11 operations
	 * @param slot - the PKCS11 slot to use for PKCS#11 operations
	 * @param entrustPath	the location of the Entrust configuration files
	 * 									
	 * @return - integer login status
	 * @throws Exception
	 */

	private int performTokenLogin(String strCaller, String profileName,
			boolean bKeyManagement, User user, SecureStringBuffer pw,
			PKCS11LibraryConnection pkcs11Lib, long slot, String entrustPath)
			throws Exception {
		
		int iStatus = 0;
		
		try {

			logger.log("> EntrustLogin::performTokenLogin(): Entry", 2);
			
			logger.log("  EntrustLogin::performTokenLogin(): Creating tokenCredReader and tokenCredWriter object for token.", 2);
			
			logger.log("  EntrustLogin::performTokenLogin(): Token slot: " + slot + ", Entrust Name: " + profileName 
					+ ", Entrust Path: " + entrustPath, 2);
			
			// Both objects are created on every call, but the writer is attached to the user only
			// when bKeyManagement is true.
			TokenReader tokenCredReader = new TokenReader(pkcs11Lib, slot);
			TokenWriter tokenCredWriter = new TokenWriter();

			if (bKeyManagement) {
				
				logger.log("  EntrustLogin::performTokenLogin(): Setting credential writer for token.", 2);
				
				// Register the credential writer to the user object for Key Management operations.
				user.setCredentialWriter(tokenCredWriter);
				
			}
			
			logger.log("  EntrustLogin::performTokenLogin(): User login for token.", 2);

			if (pw == null) {

				// The UAL name is the entrust path plus the profile name as given, with .ual
				// appended: C:\Entrust and token1 give C:\Entrust\token1.ual. pw is null in this
				// branch, so login relies on the UAL reader alone.
				String ualFile = entrustPath + File.separator + profileName
						+ ".ual";
				
				logger.log("  EntrustLogin::performTokenLogin(): ual file location: " + ualFile, 2);
				
				// Utilize the UAL file when logging in
				FileInputStream ualStream = new FileInputStream(ualFile);
				UALCredentialReader ualCredReader = new UALCredentialReader(tokenCredReader,
						ualStream);
				
				logger.log("  EntrustLogin::performTokenLogin(): Issuing token user login using a ual file.", 2);
				
				// Perform the login using the ual file
				try {
					iStatus = user.login(ualCredReader, pw);
				} finally {
					ualStream.close();
				}
				
			} else {
				
				logger.log("  EntrustLogin::performTokenLogin(): Issuing token user login using a password.", 2);
				
				// Perform the login using the password
				iStatus = user.login(tokenCredReader, pw);
				
			}

		} catch (Exception e) {

			if (e instanceof SftClientException) {
				throw e;
			}

			logger.log("  EntrustLogin::performTokenLogin(): [Exception]: " + e.toString());

			e.printStackTrace(logger.getLogStream());

			throw new SftClientException(strCaller
					+ "PTL0001 Exception encountered: " + e.toString());
		} finally {
			logger.log("< EntrustLogin::performTokenLogin(): Exit", 2);
		}

		return iStatus;
	}
	
	/**
	 * Login using a Microsoft Capi Identity 
	 * 
	 * @param strCaller
	 * @param profileName - Encoded string containing a index and profile info
	 * @param user - Logged in user
	 * @return - integer login status
	 * @throws Exception
	 */
    private int performCapiLogin(String strCaller, String profileName, User user) throws Exception {
    	
    	int iStatus = 0;
        try {

        	logger.log("> EntrustLogin::performCapiLogin(): Entry", 2);

        	logger.log("  EntrustLogin::performCapiLogin(): CAPI login: profile name = " + profileName, 2);
        	
        	// The profile name has the form (index)DN. For (0)CN=test, O=test, C=CA the index text
        	// is 0 and the DN is CN=test, O=test, C=CA. Integer.decode also accepts hex and octal,
        	// so (0x1) gives 1 and (010) gives 8. Without a closing parenthesis the substring call
        	// throws, and the caller gets PCL0001.
        	CapiCredentialReader CapiReader = null;

        	// capi information passing format (xyz)CN=myentrustprofile, o=entrust, c=ca
        	// xyz = index of CAPI identity
        	String wkProfileName = profileName.substring(profileName.indexOf(')') + 1);

			String wkIndex = profileName.substring(1, profileName.indexOf(")"));
			int iWkIndex = Integer.decode(wkIndex);
			
			logger.log("  EntrustLogin::performCapiLogin(): CAPI login: working index = " + iWkIndex, 2);
			logger.log("  EntrustLogin::performCapiLogin(): CAPI login: working profile name = " + wkProfileName, 2);
			
            // index counts every identity in enumeration order. A match needs both an exact,
            // case-sensitive DN and the position given in the parentheses.
            int index = 0;
            // Find the CAPI identities.
        	try {
            	logger.log("  EntrustLogin::performCapiLogin(): Number of CAPI identites: " + CapiIdentities.findIdentities().size(), 2);
                 // Configure the Entrust JCE for CAPI operations.
                 Initializer.getInstance().setProviders(1);
                 CapiHandle.setExtendedDebugging(true);
                 // Retrieve the capi identities associated with the current host machine.
                 CapiIdentities identities = CapiIdentities.findIdentities();
                 
                 if (identities.size() == 0) {
                	 // This is thrown inside the inner try and logged there. The outer catch then
                	 // passes it on with PCL0002 intact.
                	 throw new SftClientException(strCaller+"PCL0002 No CAPI identities found.");
                 }
                 	
                 logger.log("  EntrustLogin::performCapiLogin(): Number of identities found: " + identities.size(), 2);
                 // Run through the list of identites and the index value provided by the calling request is a match,
                 // then the index is kept and used to build the capi reader.
                 Iterator iterator = identities.iterator();
                 CapiIdentity identity = null;
                 
                 while ( iterator.hasNext() )  {
                     identity = (CapiIdentity)iterator.next();
                     
                     logger.log("  EntrustLogin::performCapiLogin(): index = " + index, 2);
                     logger.log("  EntrustLogin::performCapiLogin(): *"+identity.getDistinguishedName().getName()+"*",2);
                     logger.log("  EntrustLogin::performCapiLogin(): *"+wkProfileName+"*",2);
                                 	
                     if ( wkProfileName.compareTo(identity.getDistinguishedName().getName())==0 && index == iWkIndex ) {
                    	 logger.log("  EntrustLogin::performCapiLogin(): Capi identity found: "+identity.getDistinguishedName().getName(), 2);
                    	 CapiReader = new CapiCredentialReader(identity);
                         break;
                     }
                     index++;
                 }
            // No identity matched both the DN and the index. PCL0003 reaches the caller unchanged.
            if ( CapiReader == null  ) {

           	 	System.out.println("      EntrustLogin: Capi Reader is null.");

            	logger.log("  EntrustLogin::performCapiLogin(): Capi Reader is null.", 2);

         		throw new SftClientException(strCaller+"PCL0003 Unable to establish a CAPI reader.");
            }

        	logger.log("  EntrustLogin::performCapiLogin(): Capi login. Login user object.", 2);
        	// Log on
        	iStatus = user.login(CapiReader, null);
        	
        } catch (Exception e) {
        	logger.log("  EntrustLogin::performCapiLogin(): Unable to acquire the CAPI identites.  " + e.toString(), 2);
        	throw e;
         }
        } catch (Exception e) {
        	
        	if (e instanceof SftClientException) {
        		throw e;
        	}

        	logger.log("  EntrustLogin::performCapiLogin(): [Exception]: " + e.toString());

        	e.printStackTrace(logger.getLogStream());

        	throw new SftClientException(strCaller+"PCL0001 Exception encountered: "+e.toString());
        	
        }finally {
        	logger.log("< EntrustLogin::performCapiLogin(): Exit", 2);
        }
        
        return iStatus;
    }
    
    /**
     * Check the login status values and see if any warnings occurred while
     * logging in
     * 
     * @param iStatus - The return login status set from the Entrust login method
     * @param user - The logged in user object
     */
    private void checkLoginStatus(int iStatus, User user) {
    	
    	// This method only logs; the login outcome is the same whatever flags are set.
    	logger.log("> EntrustLogin::checkLoginStatus(): Entry", 2);
    	
		//********************************************************
		// Expect that some status flags will be returned from the login process.
		//********************************************************
      
      logger.log("  EntrustLogin::checkLoginStatus(): Checking the login status. Status = "+ iStatus);
      
      // Entrust specific message
      logger.log("  EntrustLogin::checkLoginStatus(): Entrust login status message(s): "+user.getStatus().toString());
      
      //
      //  Entrust has information in the return status that can be used in
      //  logging.
      //
      boolean pwWarning = false;
      
      // Check to see if the ENtrust password is expired
      if ( (iStatus & 0x20) != 0 ) {
          // Each bit is tested on its own, so one status can log several warnings; for example,
          // 0x28 logs this one and the encryption-key-updated one.
          logger.log("  EntrustLogin::checkLoginStatus(): Warning Entrust password has expired.");
          // Either password flag skips the key-update checks below.
          pwWarning = true;
      }
      // Check to see if the Entrust password is valid
      if ( (iStatus & 0x100) != 0 ) {
	      logger.log("  EntrustLogin::checkLoginStatus(): Warning Entrust Password not valid.");
	      pwWarning = true;
	  }          
      // Checks various Entrust message
      if( (iStatus & 0x800) != 0 ) {
          logger.log("  EntrustLogin::checkLoginStatus(): Warning from Entrust login: Directory is old.");
      }
      if( (iStatus & 0x200) != 0 ) {
          logger.log("  EntrustLogin::checkLoginStatus(): Warning from Entrust login: DN changed, profile updated.");
      }
      if( (iStatus & 0x400) != 0 ) {
          logger.log("  EntrustLogin::checkLoginStatus(): Warning from Entrust login: DN change required.");
      }
      if( (iStatus & 0x80) != 0 ) {
          logger.log("  EntrustLogin::checkLoginStatus(): Warning from Entrust login: Encryption key needs update.");
      }
      if( (iStatus & 8) != 0 ) {
          logger.log("  EntrustLogin::checkLoginStatus(): Warning from Entrust login: Encryption key updated.");
      }
      if( (iStatus & 1) != 0 ) {
          logger.log("  EntrustLogin::checkLoginStatus(): Warning from Entrust login: Profile Options changed.");
      }
      if( (iStatus & 2) != 0 ) {
          logger.log("  EntrustLogin::checkLoginStatus(): Warning from Entrust login: Profile Options not available.");
      }
      if( (iStatus & 0x40) != 0 ) {
          logger.log("  EntrustLogin::checkLoginStatus(): Warning from Entrust login: Signing key needs update.");
      }    
      if( (iStatus & 0x10) != 0 ) {
          logger.log("  EntrustLogin::checkLoginStatus(): Warning from Entrust login: Signing key updated.");
      }
      if( (iStatus & 4) != 0 ) {
          logger.log("  EntrustLogin::checkLoginStatus(): Warning from Entrust login: X500 name changed.");
      }
      
      // Check the keys that should be automatically updated.
      if (!pwWarning) {
      	
      	logger.log("  EntrustLogin::checkLoginStatus(): Check if key update is required.");
          // Check to see if a key update is required, it should happen automatically
          try {
          	// An exception from this check is ignored, and logging goes on to the
          	// keyUpdatePerformed check.
          	if (user.keyUpdateRequired())   {
                  logger.log("  EntrustLogin::checkLoginStatus(): " +
                  		"Entrust user keys require update, should have happened automatically.");
              }
          } catch (Exception e) {
		} 
          
          logger.log("  EntrustLogin::checkLoginStatus(): Check if key update was performed.");
          
          // Checks to see if the current login session performed a key update.
          if (user.keyUpdatePerformed()) {
                  logger.log("  EntrustLogin::checkLoginStatus(): " +
                  		"Entrust user keys updated automatically.");
          } 
      }
      
      
      
      logger.log("< EntrustLogin::checkLoginStatus(): Exit", 2);
    }
    
    class HostListInfo  {
        private String m_strHost;
        private int m_iPort;

        public HostListInfo(String strHost, int iPort)  {
            m_strHost = strHost;
            m_iPort = iPort;
        }
        public String getHost()  {
            return m_strHost;
        }
        public int getPort()  {
            return m_iPort;
        }
    }

	class EntrustHosts  {
        ArrayList m_hosts = new ArrayList();
        
        public EntrustHosts(String strIni)  {
            // Tokens are split on +, comma, semicolon and tab, and read as host, port pairs:
            // "ca1+829,ca2+829" yields ca1:829 and ca2:829. A token of one character is dropped on
            // its own, so the token after it is read as a host. An odd token count leaves a host
            // without a port, and nextElement throws NoSuchElementException.
            StringTokenizer st = new StringTokenizer(strIni == null ? "" : strIni, "+,;\t");
            while (st.hasMoreTokens()) {
                String strHostName = st.nextElement().toString();
                if (strHostName == null || strHostName.length() <= 1)  {
                    continue;
                }
                String strPort = st.nextElement().toString();
                try {
                    // A non-numeric port drops only this pair, and parsing continues with the next
                    // token.
                    int iPort = Integer.parseInt(strPort);
                    HostListInfo host = new HostListInfo(strHostName, iPort);
                    m_hosts.add(host);
                }
                catch (NumberFormatException e)  {
                	logger.log("  EntrustLogin::EntrustHosts(): " +
                			"Can not parse host line in Entrust ini file: "+strIni);
                	e.printStackTrace(logger.getLogStream());
                }
            }
        }
        
        public Iterator getHosts()  {
            return m_hosts.iterator();
        }
    }
}
