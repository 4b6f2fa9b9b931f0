/*
 * Enrolls a new Entrust identity or recovers an existing one, writing the result to an EPF profile
 * file or to a PKCS#11 token. Each entry point logs its inputs with secrets masked, calls
 * credentialsSetup to read the ini file's Entrust Settings and connect a fresh User to the first
 * CA host and a reachable directory, then pairs a creator or recoverer reader with a file or token
 * writer and runs login then logout. Setup results live in instance fields that each entry point
 * clears in its finally block, so one instance serves one operation at a time. Failures surface as
 * SftClientException text beginning with the caller prefix and an error code.
 */
package quavonia.net.sft;

import com.entrust.toolkit.User;
import com.entrust.toolkit.credentials.CMPCredentialReader;
import com.entrust.toolkit.credentials.CMPTokenCredentialReader;
import com.entrust.toolkit.credentials.CredentialCreator;
import com.entrust.toolkit.credentials.CredentialRecoverer;
import com.entrust.toolkit.credentials.CredentialWriter;
import com.entrust.toolkit.credentials.FilenameProfileWriter;
import com.entrust.toolkit.credentials.TokenCredentialCreator;
import com.entrust.toolkit.credentials.TokenCredentialRecoverer;
import com.entrust.toolkit.credentials.TokenWriter;
import com.entrust.toolkit.pkcs11.PKCS11Information;
import com.entrust.toolkit.pkcs11.PKCS11LibraryConnection;
import com.entrust.toolkit.util.AuthorizationCode;
import com.entrust.toolkit.util.IniFile;
import com.entrust.toolkit.util.ManagerTransport;
import com.entrust.toolkit.util.SecureStringBuffer;
import com.entrust.toolkit.x509.directory.JNDIDirectory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Package-private; callers in the same package build it with a logger and then call one of the
 * four operations, each of which runs its own setup, so no separate initialization call is needed
 * beforehand.
 */
class SftCredentials	
{
    /**
     * Hosts parsed from the Authority value, or from Manager when Authority is empty; only the
     * first entry is ever used, by getNextCA.
     */
    private EntrustHosts    i_authorities;
    /**
     * Hosts parsed from the Server value; getAvailableDIR probes them in list order.
     */
    private EntrustHosts    i_directories;
    /**
     * Created anew by every credentialsSetup call and dropped in each entry point's finally block,
     * so it is null between operations.
     */
    private User            i_user;
    /**
     * CA connection for the first Authority host; attached to i_user together with i_jndiDir once
     * both are known to be non-null.
     */
    private ManagerTransport    i_mt;
    /**
     * Directory connection chosen by getAvailableDIR; it can be one that failed its availability
     * check.
     */
    private JNDIDirectory   i_jndiDir;
    /**
     * The only field kept across operations; every other field is reset after each call.
     */
    private SftLogger       i_logger;


	/**
     * Constructor (supplies the key to logging utilities of this class).
	 */
	SftCredentials( SftLogger logger )
	{
        i_logger = logger;
	}
    
	/**
	 * Create credentials.
	 */
    void createEPF( String strCaller,
                    String strEntrustIni,
                    StringBuffer strReferenceNumber,
                    StringBuffer strAuthorizationCode,
                    StringBuffer strPassword,
                    String strEpfFileName,
                    boolean bV1KeyPair ) throws Exception
    {
        // The reference number, authorization code and password arrive as StringBuffers and are
        // wrapped in the toolkit's secure types before use; strCaller is prepended to every error
        // message raised here or in credentialsSetup, and bV1KeyPair is handed to the reader
        // unchanged.
        try
        {
            i_logger.log( "> SftCredentials::createEPF(): Entry", 2 );
            i_logger.log( "  SftCredentials::createEPF(): Entrust Ini: " + strEntrustIni, 2 );
            // Secrets are logged only as placeholders, while the ini path and EPF name appear in
            // clear text.
            i_logger.log( "  SftCredentials::createEPF(): Reference Number: ********", 2 );
            i_logger.log( "  SftCredentials::createEPF(): Authorization Code: ********", 2 );
            i_logger.log( "  SftCredentials::createEPF(): Password: ********", 2 );
            i_logger.log( "  SftCredentials::createEPF(): Epf Name: " + strEpfFileName, 2 );
            i_logger.log( "  SftCredentials::createEPF(): V1 Key Pair: " + bV1KeyPair, 2 );
            
            i_logger.log( "  SftCredentials::createEPF(): Setup for key creation.", 2 );
            // Must run before i_user is touched below, because it creates i_user and attaches the
            // CA and directory connections; on failure it throws an SftClientException that the
            // catch below passes on unchanged.
            credentialsSetup( strCaller,
                              strEntrustIni );

            SecureStringBuffer secureRefNum = new SecureStringBuffer(strReferenceNumber);
            AuthorizationCode secureAuthCode = new AuthorizationCode(strAuthorizationCode);
            SecureStringBuffer securePassword = new SecureStringBuffer(strPassword);
            // CredentialCreator makes this a new enrollment; recoverEPF follows the same steps
            // except that it builds a CredentialRecoverer here.
            CMPCredentialReader credentialReader = new CredentialCreator(secureRefNum, secureAuthCode);
            credentialReader.setForceV1KeyPair( bV1KeyPair );

            CredentialWriter credentialWriter = new FilenameProfileWriter(strEpfFileName);
            // The writer has to be set on the user before login, since login is the step that
            // produces the credentials the writer stores under strEpfFileName.
            i_user.setCredentialWriter(credentialWriter);

            i_logger.log( "  SftCredentials::createEPF(): Creating the key.", 2 );
            // Performs the creation through the reader and writer set above; logout follows at
            // once because the session is not used afterwards and the User is discarded in the
            // finally block.
            i_user.login(credentialReader, securePassword);
            i_user.logout();
            i_logger.log( "  SftCredentials::createEPF(): Key was successfully created.", 2 );
        }
        catch( Exception e )
        {
            // It was probably thrown by a called function, such as credentialsSetup(),
            // that has already re-thrown it after logging has been done.  Otherwise,
            // log the exception and re-throw it in the form of an SftClientException.
            if( e instanceof SftClientException )
                throw e;

        	i_logger.log( "  SftCredentials::createEPF(): [Exception]: " + e.toString() );
            e.printStackTrace( i_logger.getLogStream() );
            // Any other failure, from the toolkit or the file writer, becomes CEP0001 after its
            // stack trace goes to the log stream; for example, a caller prefix of "X-" yields
            // "X-CEP0001 Exception encountered: " followed by the original exception text.
            throw new SftClientException( strCaller + "CEP0001 Exception encountered: " + e.toString() );
        }
        finally
        {
            // Runs on success and on failure alike, releasing the user and connections so the next
            // call on this instance starts from a fresh setup; the logger is kept.
            i_authorities = null;
            i_directories = null;
            i_user = null;
            i_mt = null;
            i_jndiDir = null;
            i_logger.log( "< SftCredentials::createEPF(): Exit", 2 );
        }
    }

    
	/**
	 * Recover credentials.
	 */
    void recoverEPF( String strCaller,
                     String strEntrustIni,
                     StringBuffer strReferenceNumber,
                     StringBuffer strAuthorizationCode,
                     StringBuffer strPassword,
                     String strEpfFileName,
                     boolean bV1KeyPair ) throws Exception
    {
    	// Error codes from this path are REP0001 for its own failures, or CSU0001 and CSU0002 from
    	// setup passed through unchanged.
    	try
        {
        	i_logger.log( "> SftCredentials::recoverEPF(): Entry", 2 );
            i_logger.log( "  SftCredentials::recoverEPF(): Entrust Ini: " + strEntrustIni, 2 );
            i_logger.log( "  SftCredentials::recoverEPF(): Reference Number: ********", 2 );
            i_logger.log( "  SftCredentials::recoverEPF(): Authorization Code: ********", 2 );
            i_logger.log( "  SftCredentials::recoverEPF(): Password: ********", 2 );
            i_logger.log( "  SftCredentials::recoverEPF(): Epf Name: " + strEpfFileName, 2 );
            i_logger.log( "  SftCredentials::recoverEPF(): V1 Key Pair: " + bV1KeyPair, 2 );
            
            i_logger.log( "  SftCredentials::recoverEPF(): Setup for key recovery.", 2 );
            credentialsSetup( strCaller,
                              strEntrustIni );

        	SecureStringBuffer secureRefNum = new SecureStringBuffer(strReferenceNumber);
        	AuthorizationCode secureAuthCode = new AuthorizationCode(strAuthorizationCode);
            SecureStringBuffer securePassword = new SecureStringBuffer(strPassword);
    	    // Recovery instead of creation is chosen solely by this reader class; the writer,
    	    // login and cleanup match createEPF step for step.
    	    CMPCredentialReader credentialReader = new CredentialRecoverer(secureRefNum, secureAuthCode);
            credentialReader.setForceV1KeyPair( bV1KeyPair );
    	     
    	    CredentialWriter credentialWriter = new FilenameProfileWriter(strEpfFileName);
    	    i_user.setCredentialWriter(credentialWriter);
    	     
    	    i_logger.log( "  SftCredentials::recoverEPF(): Recovering the key.", 2 );
    	    i_user.login(credentialReader, securePassword);
    	    i_user.logout();
    	    i_logger.log( "  SftCredentials::recoverEPF(): Key was recovered successfully.", 2 );
		}
        catch( Exception e )
        {
            // It was probably thrown by a called function, such as credentialsSetup(),
            // that has already re-thrown it after logging has been done.  Otherwise,
            // log the exception and re-throw it in the form of an SftClientException.
            if( e instanceof SftClientException )
                throw e;

        	i_logger.log( "  SftCredentials::recoverEPF(): [Exception]: " + e.toString() );
            e.printStackTrace( i_logger.getLogStream() );
            throw new SftClientException( strCaller + "REP0001 Exception encountered: " + e.toString() );
        }
    	finally
    	{
            // Cleared here as in createEPF, so the User and its connections are never carried into
            // the next operation.
            i_authorities = null;
            i_directories = null;
    	    i_user = null;
    	    i_mt = null;
    	    i_jndiDir = null;
    	    i_logger.log( "< SftCredentials::recoverEPF(): Exit", 2 );
    	}   
    }

	/**
	 * Create credentials in token.
	 */
    void createToken( String strCaller,
                      String strEntrustIni,
                      StringBuffer strReferenceNumber,
                      StringBuffer strAuthorizationCode,
                      StringBuffer strPassword,
                      String strP11Library,
                      String strEntrustPath,
                      String strEntrustUser,
                      boolean bV1KeyPair ) throws Exception
    {
        // Token variant of createEPF: besides the ini file it needs the PKCS#11 library to load,
        // plus the Entrust path and user name that the TokenWriter receives in place of an EPF
        // file name.
        try
        {
            i_logger.log( "> SftCredentials::createToken(): Entry", 2 );
            i_logger.log( "  SftCredentials::createToken(): Entrust Ini: " + strEntrustIni, 2 );
            i_logger.log( "  SftCredentials::createToken(): Reference Number: ********", 2 );
            i_logger.log( "  SftCredentials::createToken(): Authorization Code: ********", 2 );
            i_logger.log( "  SftCredentials::createToken(): Password: ********", 2 );
            i_logger.log( "  SftCredentials::createToken(): P11 library: " + strP11Library, 2 );
            i_logger.log( "  SftCredentials::createToken(): Entrust Path: " + strEntrustPath, 2 );
            i_logger.log( "  SftCredentials::createToken(): Entrust User: " + strEntrustUser, 2 );
            i_logger.log( "  SftCredentials::createToken(): V1 Key Pair: " + bV1KeyPair, 2 );
            
            i_logger.log( "  SftCredentials::createToken(): Setup for token creation.", 2 );
            credentialsSetup( strCaller,
                              strEntrustIni );

            // Setup the PKCS#11 connection and get the slot ID to use.
            PKCS11LibraryConnection p11LibConn = new PKCS11LibraryConnection( strP11Library );
            // The first slot ID in the returned list is taken, with no choice among several; if
            // the list is empty the index access throws, and the catch below reports that as
            // CTK0001.
            long slotId = new PKCS11Information( p11LibConn ).getSlotList(true).getSlotIDs()[0];
            i_logger.log( "  SftCredentials::createToken(): Slot ID. = " +  slotId, 2 );

            SecureStringBuffer secureRefNum = new SecureStringBuffer( strReferenceNumber );
            AuthorizationCode secureAuthCode = new AuthorizationCode( strAuthorizationCode );
            SecureStringBuffer securePassword = new SecureStringBuffer( strPassword );
            // The same library connection and slot ID go to the reader, so the credentials are
            // created on the token found above.
            CMPTokenCredentialReader credentialReader = new TokenCredentialCreator( secureRefNum,
                                                                                    secureAuthCode,
                                                                                    slotId,
                                                                                    p11LibConn );
            credentialReader.setForceV1KeyPair( bV1KeyPair );

            // The writer is given a path and a user name rather than a file, and like the file
            // writer it is attached before login.
            CredentialWriter credentialWriter = new TokenWriter( strEntrustPath,
                                                                 strEntrustUser );
            i_user.setCredentialWriter(credentialWriter);

            i_logger.log( "  SftCredentials::createToken(): Creating the token.", 2 );
            i_user.login( credentialReader,
                          securePassword );
            i_user.logout();
            i_logger.log( "  SftCredentials::createToken(): Token was successfully created.", 2 );
        }
        catch( Exception e )
        {
            // It was probably thrown by a called function, such as credentialsSetup(),
            // that has already re-thrown it after logging has been done.  Otherwise,
            // log the exception and re-throw it in the form of an SftClientException.
            if( e instanceof SftClientException )
                throw e;

            i_logger.log( "  SftCredentials::createToken(): [Exception]: " + e.toString() );
            e.printStackTrace( i_logger.getLogStream() );
            // CTK0001 covers PKCS#11 library loading and slot lookup failures as well as
            // enrollment failures; setup failures keep their CSU codes.
            throw new SftClientException( strCaller + "CTK0001 Exception encountered: " + e.toString() );
        }
        finally
        {
            i_authorities = null;
            i_directories = null;
            i_user = null;
            i_mt = null;
            i_jndiDir = null;
            i_logger.log( "< SftCredentials::createToken(): Exit", 2 );
        }
    }


	/**
	 * Recover credentials from token.
	 */
    void recoverToken( String strCaller,
                       String strEntrustIni,
                       StringBuffer strReferenceNumber,
                       StringBuffer strAuthorizationCode,
                       StringBuffer strPassword,
                       String strP11Library,
                       String strEntrustPath,
                       String strEntrustUser,
                       boolean bV1KeyPair ) throws Exception
    {
        // Mirrors createToken with TokenCredentialRecoverer as the reader and RTK0001 as the error
        // code; slot selection and writer setup are identical.
        try
        {
            i_logger.log( "> SftCredentials::recoverToken(): Entry", 2 );
            i_logger.log( "  SftCredentials::recoverToken(): Entrust Ini: " + strEntrustIni, 2 );
            i_logger.log( "  SftCredentials::recoverToken(): Reference Number: ********", 2 );
            i_logger.log( "  SftCredentials::recoverToken(): Authorization Code: ********", 2 );
            i_logger.log( "  SftCredentials::recoverToken(): Password: ********", 2 );
            i_logger.log( "  SftCredentials::recoverToken(): P11 library: " + strP11Library, 2 );
            i_logger.log( "  SftCredentials::recoverToken(): Entrust Path: " + strEntrustPath, 2 );
            i_logger.log( "  SftCredentials::recoverToken(): Entrust User: " + strEntrustUser, 2 );
            i_logger.log( "  SftCredentials::recoverToken(): V1 Key Pair: " + bV1KeyPair, 2 );
            
            i_logger.log( "  SftCredentials::recoverToken(): Setup for token recovery.", 2 );
            credentialsSetup( strCaller,
                              strEntrustIni );

            // Setup the PKCS#11 connection and get the slot ID to use.
            PKCS11LibraryConnection p11LibConn = new PKCS11LibraryConnection( strP11Library );
            // Same first-slot rule as createToken: when several slots are listed, the first ID
            // reported is the one used.
            long slotId = new PKCS11Information( p11LibConn ).getSlotList(true).getSlotIDs()[0];
            i_logger.log( "  SftCredentials::recoverToken(): Slot ID. = " +  slotId, 2 );

            SecureStringBuffer secureRefNum = new SecureStringBuffer( strReferenceNumber );
            AuthorizationCode secureAuthCode = new AuthorizationCode( strAuthorizationCode );
            SecureStringBuffer securePassword = new SecureStringBuffer( strPassword );
            CMPTokenCredentialReader credentialReader = new TokenCredentialRecoverer( secureRefNum, 
                                                                                      secureAuthCode,
                                                                                      slotId,
                                                                                      p11LibConn );
            credentialReader.setForceV1KeyPair( bV1KeyPair );

            CredentialWriter credentialWriter = new TokenWriter( strEntrustPath,
                                                                 strEntrustUser );
            i_user.setCredentialWriter(credentialWriter);

            i_logger.log( "  SftCredentials::recoverToken(): Recovering the token.", 2 );
            i_user.login( credentialReader,
                          securePassword);
            i_user.logout();
            i_logger.log( "  SftCredentials::recoverToken(): Token was recovered successfully.", 2 );
        }
        catch( Exception e )
        {
            // It was probably thrown by a called function, such as credentialsSetup(),
            // that has already re-thrown it after logging has been done.  Otherwise,
            // log the exception and re-throw it in the form of an SftClientException.
            if( e instanceof SftClientException )
                throw e;

            i_logger.log( "  SftCredentials::recoverToken(): [Exception]: " + e.toString() );
            e.printStackTrace( i_logger.getLogStream() );
            // Only failures after setup get RTK0001, since SftClientExceptions from
            // credentialsSetup were rethrown above with their original code.
            throw new SftClientException( strCaller + "RTK0001 Exception encountered: " + e.toString() );
        }
        finally
        {
            i_authorities = null;
            i_directories = null;
            i_user = null;
            i_mt = null;
            i_jndiDir = null;
            i_logger.log( "< SftCredentials::recoverToken(): Exit", 2 );
        }
    }

	/**
	 * Setup for credential gathering using the inputs given.
	 */
    private void credentialsSetup( String strCaller,
                                   String strEntrustIni ) throws Exception
    {
        // Called first by each entry point and overwrites all five connection fields; on return
        // i_user carries both connections. It also sets the PKCS#11 trace system property, which
        // is process-wide and stays set after the call. Throws SftClientException with CSU0002
        // when either host list is empty and CSU0001 for any other failure.
        try
        {   
            i_logger.log( "> SftCredentials::credentialsSetup(): Entry", 2 );

            // Enable Entrust PKCS#11 tracing.
            System.setProperty("com.entrust.toolkit.pkcs11.JNIPKCS11.trace", "4");

            // Read the Entrust Settings section here.
            IniFile ini = new IniFile( strEntrustIni );
            // Read the Authority line here to see if the CA host:port parameters are configured.
            String strCaAddr = ini.getString ("Entrust Settings", "Authority");
            // A missing or empty Authority value falls back to the Manager value, while Server has
            // no fallback; for example, Authority empty and Manager set to "ca1+829" gives a CA
            // list of (ca1, 829).
            if (strCaAddr == null || strCaAddr.length() == 0)
            {
                strCaAddr = ini.getString ("Entrust Settings", "Manager");
            }
            // Read the Server line here to see if the Directory host:port parameters are configured.
            String strDirAddress = ini.getString ("Entrust Settings", "Server");

            // Initialize for using Authority line info and Server line info.
            i_authorities = new EntrustHosts( strCaAddr );
            // An empty or missing Authority or Server value gives an empty host list, which leads
            // to the CSU0002 error below rather than a parse error.
            i_directories = new EntrustHosts( strDirAddress );

            // Create user.
            i_user = new User();

            // Get the first CA from the CA list.
            i_mt = getNextCA();
            // Get the first available Directory from the Server list.
            i_jndiDir = getAvailableDIR();
            // getNextCA returns null only for an empty CA list and getAvailableDIR only for an
            // empty Server list, so this check is where a missing ini entry is reported; i_user
            // already exists at this point but has no connections.
            if( i_mt == null || i_jndiDir == null ) {
                i_logger.log( "  SftCredentials::credentialsSetup(): Missing Authority or Server line in ini file.", 2 );
                throw new SftClientException( strCaller + "CSU0002 Missing Authority or Server line in ini file." );
            }

            // Set some internal timeouts and attach the CA and Directory to the user.
            i_mt.setSoTimeout( 300000 ); // 5 minute CA timeout
            // Both connections are attached only after the null check and after the CA timeout is
            // set, so from here the user never receives a missing connection.
            i_user.setConnections( i_jndiDir,
                                   i_mt );
        }
        catch( Exception e )
        {
            // It was probably thrown in a if-clause above.  Log and re-throw.
            if( e instanceof SftClientException )
                throw e;

            i_logger.log( "  SftCredentials::credentialsSetup(): [Exception]: " + e.toString() );
            e.printStackTrace( i_logger.getLogStream() );
            // Any other error becomes CSU0001, for example the NumberFormatException that
            // EntrustHosts throws for a non-numeric port.
            throw new SftClientException( strCaller + "CSU0001 Exception encountered: " + e.toString() );
        }
        finally
        {
            i_logger.log( "< SftCredentials::credentialsSetup(): Exit", 2 );
        }           
    }

    /**
     * Return an initialized manager transport (representing a host:port combination).
     */
	private ManagerTransport getNextCA() 
	{
        // Each call takes a fresh iterator, so it returns a transport for the first CA host every
        // time, or null when the list is empty.
        i_logger.log( "> SftCredentials::getNextCA(): Entry", 2 );

        HostListInfo ca; 
        Iterator icalist = i_authorities.getHosts();
        ManagerTransport mt;
        if( icalist.hasNext() ) 
        {
            ca = (HostListInfo)icalist.next();
            mt = null;
            mt = new ManagerTransport( ca.getHost(), ca.getPort() );
            i_logger.log( "< SftCredentials::getNextCA(): Exit", 2 );
            return mt;
        }
        else
        {
            i_logger.log( "  SftCredentials::getNextCA(): Missing Authority line in ini file.", 2 );
            i_logger.log( "< SftCredentials::getNextCA(): Exit", 2 );
            return null;
        }
	}

    /**
     * Test the available Directory servers and return a connection to the first one that responds.
     * If no Directory servers are available, the first one will be returned anyway.
     */
	private JNDIDirectory getAvailableDIR() {
        // Probes each directory in list order with isAvailable after setting a 45000 connection
        // timeout on it, so the wait grows with every unreachable host listed first; for example,
        // with hosts A and B where only B answers, A is tried and fails, then B is returned.
        i_logger.log( "> SftCredentials::getAvailableDIR(): Entry", 2 );

        HostListInfo dir; 
        Iterator idirlist = i_directories.getHosts();
        JNDIDirectory jndiDir;
        while( idirlist.hasNext() )
		{
            jndiDir = null;
            dir = (HostListInfo)idirlist.next();

            jndiDir = new JNDIDirectory( dir.getHost(), dir.getPort() );
            jndiDir.setConnectionTimeout( 45000 );

            if( jndiDir.isAvailable() ) {
                i_logger.log( "  SftCredentials::getAvailableDIR(): JNDIDirectory is available.", 2 );
                i_logger.log( "< SftCredentials::getAvailableDIR(): Exit", 2 );
                return jndiDir;
            }
        }

        // Use the first in the list just in case none are available at this
        // instant and later retries could then be successful.
        idirlist = i_directories.getHosts();
        // A second iterator is needed because the loop has exhausted the first; the object
        // returned for the first host is newly built, not the one probed earlier, and it is
        // returned without another check.
        if( idirlist.hasNext() )
        {
            jndiDir = null;
            dir = (HostListInfo)idirlist.next();
            jndiDir = new JNDIDirectory( dir.getHost(), dir.getPort() );
            jndiDir.setConnectionTimeout( 45000 );
            i_logger.log( "  SftCredentials::getAvailableDIR(): JNDIDirectory is NOT available.", 2 );
            i_logger.log( "< SftCredentials::getAvailableDIR(): Exit", 2 );
            return jndiDir;
        }
        else
        {
            i_logger.log( "  SftCredentials::getAvailableDIR(): Missing Server line in ini file.", 2 );
            i_logger.log( "< SftCredentials::getAvailableDIR(): Exit", 2 );
            return null;
        } 
    }

    /**
     * Host and port pair produced by EntrustHosts and not changed after construction; as an inner
     * class, each instance belongs to an enclosing SftCredentials.
     */
    class HostListInfo
    {
        private String m_strHost;
        private int m_iPort;

        public HostListInfo( String strHost,
                             int iPort )
        {
            m_strHost = strHost;
            m_iPort = iPort;
        }

        public String getHost()
        {
            return m_strHost;
        }

        public int getPort()
        {
            return m_iPort;
        }
    }

    /**
     * Parses an ini host value into host and port pairs: tokens are split on '+', ',', ';' and tab
     * and read two at a time, a host and then its port. For example, "ca1+829;ca2+829" gives (ca1,
     * 829) and (ca2, 829).
     */
    class EntrustHosts{
        ArrayList m_hosts = new ArrayList();

        public EntrustHosts( String strIni )
        {
            // A null value is treated as empty, giving an empty list instead of an exception.
            StringTokenizer st = new StringTokenizer( strIni == null ? "" : strIni, "+,;\t" );
            while( st.hasMoreTokens() )
            {
                String strHostName = st.nextElement().toString();
                // A token of one character or fewer is skipped rather than taken as a host, and
                // the token after it is then read as the host; for example, "x+ca1+829" skips x
                // and yields (ca1, 829).
                if( strHostName != null && strHostName.length() > 1 )
                {
                    // The next token is taken as the port without checking that one exists, so a
                    // host at the end of the value ends parsing with the tokenizer's
                    // NoSuchElementException.
                    String strPort = st.nextElement().toString();
                    try {
                        int iPort = Integer.parseInt( strPort );
                        HostListInfo host = new HostListInfo( strHostName,
                                                              iPort );
                        m_hosts.add( host );
                    }
                    catch( NumberFormatException e )
                    {
                        // Rethrown with the whole ini value appended so the log shows which line
                        // failed; a space around a port, as in "ca1+ 829", also lands here because
                        // space is not a separator.
                        throw new NumberFormatException( e.toString() + 
                                                         ": EntrustHosts: Can not parse host line in Entrust ini file: " +
                                                         strIni );
                    }

                }
            }                                           
        }

        public Iterator getHosts()
        {
            // Each call returns a new iterator from the start of the list, which getNextCA and
            // getAvailableDIR rely on.
            return m_hosts.iterator();
        }
    }
}
