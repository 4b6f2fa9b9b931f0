package quavonia.net.sft;

import com.entrust.toolkit.CertificateSet;
import com.entrust.toolkit.PKCS7DecodeStream;
import com.entrust.toolkit.PKCS7EncodeStream;
import com.entrust.toolkit.User;
import com.entrust.toolkit.x509.directory.JNDIDirectory;

import iaik.asn1.structures.AlgorithmID;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchResult;

/**
 * Cryptographic functions
 */
class SftCrypto 
{
    // Logger class
    private SftLogger i_logger;

    // JNDI directory connection
    private static JNDIDirectory dir = null;

    // Crypto buffer size
    private static final int BYTE_ARRAY_BUFFER_SIZE = 10 * 1024 * 1024;

    SftCrypto(SftLogger logger)
    {
        i_logger = logger;
    }

    private int getBufferSize()
    {
        try
        {
            int res = Integer.parseInt(System.getProperty("cryptobuffersize", String.valueOf(BYTE_ARRAY_BUFFER_SIZE)));
            if (res > 0)
            {
                i_logger.log("> SftCrypto::getBufferSize(): new crypto buffer size : " + res, 2);
                return res;
            }
        }
        catch (Exception e)
        {
            i_logger.log("> SftCrypto::getBufferSize(): failed to overwrite crypto buffer size : " + e.getMessage(), 2);
        }

        i_logger.log("> SftCrypto::getBufferSize(): used crypto default buffer size : " + BYTE_ARRAY_BUFFER_SIZE, 2);
        return BYTE_ARRAY_BUFFER_SIZE;
    }

    /**
     * Secure (encrypt and sign) file with provided encryption recipient (To DN) provided.
     * @param strCaller Caller ID for logging
     * @param user Entrust user object
     * @param strInputFileLocation Absolute path of file to secure
     * @param strOutputFileLocation Absolute path of output file
     * @param bCompress Indicates if file should be compressed
     * @param iOperationCode Encryption operation code
     * @param iEncryptionAlgorithm Encryption algorithm ID
     * @param iSigningAlgorithm Signing algorithm ID
     * @param strDN DN of the recipient's public encryption certificate
     * @throws Exception
     */
    void pkcs7SecureFile(String strCaller,
        User user,
        String strInputFileLocation, 
        String strOutputFileLocation, 
        boolean bCompress, 
        int iOperationCode, 
        int iEncryptionAlgorithm, 
        int iSigningAlgorithm, 
        String strDN)
    throws Exception
    {
        PKCS7EncodeStream encoder = null;
        String[] saDnInfo = null;
        FileOutputStream outputFile = null;
        try
        {
            i_logger.log("> SftCrypto::pkcs7SecureFile(): Entry", 2);
            i_logger.log("  SftCrypto::pkcs7SecureFile(): Input File Location: " + strInputFileLocation, 2);
            i_logger.log("  SftCrypto::pkcs7SecureFile(): Output File Location: " + strOutputFileLocation, 2);
            i_logger.log("  SftCrypto::pkcs7SecureFile(): Compress: " + bCompress, 2);
            i_logger.log("  SftCrypto::pkcs7SecureFile(): Operation Code: " + iOperationCode, 2);
            i_logger.log("  SftCrypto::pkcs7SecureFile(): Encryption Algorithm: " + iEncryptionAlgorithm, 2);
            i_logger.log("  SftCrypto::pkcs7SecureFile(): Signing Algorithm: " + iSigningAlgorithm, 2);
            i_logger.log("  SftCrypto::pkcs7SecureFile(): To DN: " + strDN, 2);

            // Validate
            validateSecureParameters(strCaller, user, strInputFileLocation, strOutputFileLocation, iOperationCode, iEncryptionAlgorithm, iSigningAlgorithm, strDN);

            // Derive information for searching certificate
            saDnInfo = getDnInfo(strCaller, strDN);

            // Search for encryption certificate on the PKI directory
            JNDIDirectory dir = (JNDIDirectory) user.getDirectory();
            String strDirUrl = dir.getURL();
            NamingEnumeration naming = searchDirectory(strCaller, saDnInfo[0], saDnInfo[3], strDirUrl);

            // Get the recipient's public encryption certificate
            CertificateSet certSet = getEncryptionCert(strCaller, saDnInfo[1], naming);

            // Initialize output
            outputFile = new FileOutputStream(strOutputFileLocation);

            // Create encoder
            encoder = createEncoder(strCaller, certSet, iOperationCode, outputFile, user, iEncryptionAlgorithm, iSigningAlgorithm);

            // Secure input file
            secureFile(strCaller, encoder, outputFile, bCompress, strInputFileLocation);

            // Audit and exit
            i_logger.log("  SftCrypto::pkcs7SecureFile(): Input file " + strInputFileLocation + " was secured successfully to output file " + strOutputFileLocation, 2);
        }
        catch(Exception e)
        {
            // An output file that was opened but not secured is closed and removed
            if (outputFile != null)
            {
                try { outputFile.close(); } catch (Exception f) {}
                new File(strOutputFileLocation).delete();
            }

            if (e instanceof SftClientException)
            {
                throw e;
            }
            else
            {
                // Log and re-throw
                i_logger.log("  SftCrypto::pkcs7SecureFile(): [Exception]: " + e.toString());
                e.printStackTrace(i_logger.getLogStream());
                throw new SftClientException(strCaller + "PSF0001 Exception encountered: " + e.toString());
            }
        }
        finally
        {
            i_logger.log("< SftCrypto::pkcs7SecureFile(): Exit", 2);
        }
    }

    /**
    * Validate PKCS7 secure input parameters
    * @param strFileNamePath Absolute path of input file
    * @param strOutputFileNamePath Absolute path of output file
    * @param iOperationCode Operation requested
    * @param iEncryptionAlgorithm Encyrption algorithm ID
    * @param strDN EntrustUser DN
    */
    private void validateSecureParameters(String strCaller, User user, String strFileNamePath, 
        String strOutputFileNamePath, int iOperationCode, int iEncryptionAlgorithm, int iSigningAlgorithm, String strDN)
    throws Exception
    {
        try
        {
            i_logger.log("> SftCrypto::validateSecureParameters(): Entry", 2);

            // Validate the file name path
            if(strFileNamePath == null)
            {
                i_logger.log("  SftCrypto::validateSecureParameters(): File name is null.", 2);
                throw new SftClientException(strCaller + "VSP0001 File name is null." );
            }
            // Validate the file name path
            if(strOutputFileNamePath == null)
            {
                i_logger.log("  SftCrypto::validateSecureParameters(): Output file name is null.", 2);
                throw new SftClientException(strCaller + "VSP0002 Output file name is null." );
            }
            // Validate the operation code (1 to 4).
            if (iOperationCode < SftClient.I_OPERATION_CLEAR_SIGN || 
                iOperationCode > SftClient.I_OPERATION_SIGN_AND_ENCRYPT)
            {
                i_logger.log("  SftCrypto::validateSecureParameters(): Encryption operation is invalid : " + iOperationCode, 2);
                throw new SftClientException(strCaller + "VSP0003 Encryption operation is invalid." );
            }
            // Validate the encryption algorithm ID.
            if (iEncryptionAlgorithm < 0 ||
                iEncryptionAlgorithm >= SftClient.I_MAX_ENCRYPTION_ALGORITHMS)
            {
                i_logger.log("  SftCrypto::validateSecureParameters(): Encryption algorithm is invalid : " + iEncryptionAlgorithm, 2);
                throw new SftClientException(strCaller + "VSP0004 Encryption algorithm is invalid." );
            }
            // Validate the DN
            if (strDN == null)
            {
                i_logger.log("  SftCrypto::validateSecureParameters(): DN is null.", 2);
                throw new SftClientException(strCaller + "VSP0005 DN is null." );
            }
            if ((strDN.indexOf(",ou=")) == -1 || strDN.indexOf("cn=") == -1)
            {
                i_logger.log("  SftCrypto::validateSecureParameters(): DN structure is invalid : " + strDN, 2);
                throw new SftClientException(strCaller + "VSP0006 DN structure is invalid." );
            }
            // Validate the output file's path name
            if (!SftUtil.isValidFilePath(strOutputFileNamePath))
            {
                i_logger.log("  SftCrypto::validateSecureParameters(): Output file name is invalid : " + strOutputFileNamePath, 2);
                throw new SftClientException(strCaller + "VSP0007 Output file name is invalid." );
            }
            // Validate the Entrust user object
            if (user == null)
            {
                i_logger.log("  SftCrypto::validateSecureParameters(): Entrust user object is null.", 2);
                throw new SftClientException(strCaller + "VSP0008 Entrust user object is null." );
            }
            if (iSigningAlgorithm < 0 ||
                iSigningAlgorithm >= SftClient.I_MAX_SIGNING_ALGORITHMS)
            {
                i_logger.log("  SftCrypto::validateSecureParameters(): Signing algorithm is invalid : " + iSigningAlgorithm, 2);
                throw new SftClientException(strCaller + "VSP0010 Signing algorithm is invalid." );
            }

            i_logger.log("  SftCrypto::validateSecureParameters(): Secure parameters accepted.", 2);
        }
        catch(Exception e)
        {
            if (e instanceof SftClientException)
            {
                throw e;
            }
            else
            {
                // Log and re-throw
                i_logger.log("  SftCrypto::validateSecureParameters(): [Exception]: " + e.toString());
                e.printStackTrace(i_logger.getLogStream());
                throw new SftClientException(strCaller + "VSP0009 Exception encountered: " + e.toString());
            }
        }
        finally
        {
            i_logger.log("< SftCrypto::validateSecureParameters(): Exit", 2);
        }
    }    

    /**
    * Generate the required segments of the provided DN to format required for user search on the PKI directory
    * @param strDN DN provided by product calling DLL
    * @return strWorking[0] = cn
    *         strWorking[1] = temporary DN to resemble actual DN for comparison
    *         strWorking[2] = Serial Number of user
    *         strWorking[3] = Search Base of user
    */
    private String[] getDnInfo(String strCaller, String strDN)
    throws Exception
    {
        String strSerialNumber = null;
        String[] saWorking = new String[4];

        try
        {
            i_logger.log("> SftCrypto::getDnInfo(): Entry", 2);

            // split DN into to (cns) and (ou and up)
            //          DN format - cn=CN1,ou=Default,ou=People,ou=Users,o=example,c=ca
            // DN format Alternate- cn="CN2"+22169708,ou=Default,ou=People,ou=Users,o=example,c=ca

            // parse the value of 'toDN' to derive the search base and cn value
            String strToCn = strDN.substring(0, strDN.indexOf(",ou"));
            String strSearchBase = strDN.substring(strDN.indexOf(",ou") + 1);

            // translate strtoCN to strCN (format for lookup in ds)
            // looking for = cn="CN2"+22169708
            // translate into cn=CN2 and serial 22169708 (optional)
            boolean bCnFormat = false;
            String strCn = null;
            if (strToCn == null)
                strCn = strSearchBase;
            else
            {
                String wk_ToCn = strToCn;
                if ((wk_ToCn.indexOf("+") != -1)
                    && (wk_ToCn.indexOf("+") >= wk_ToCn.indexOf("cn=")))
                {
                    // handle case where serial on end:  cn="CN2"+22169708,ou=Default, ...
                    wk_ToCn = wk_ToCn.substring(wk_ToCn.indexOf("cn=") + 3, wk_ToCn.indexOf("+"));
                    wk_ToCn = wk_ToCn.replace( '"', ' ' );
                    wk_ToCn = wk_ToCn.trim();
                    strSerialNumber = strToCn.substring(strToCn.indexOf("+") + 1);
                    strSerialNumber = strSerialNumber.trim();
                }
                else
                {   // handle case without serial, or with serial before cn
                    wk_ToCn = wk_ToCn.substring(wk_ToCn.indexOf("cn=") + 3);    // format is cn="CN1"
                    wk_ToCn = wk_ToCn.replace( '"', ' ' );
                    wk_ToCn = wk_ToCn.trim();
                    if (strToCn.indexOf("+") != -1)
                    {
                        // handle case where serial precedes cn:  22169708+cn="CN2",ou=Default,...
                        strSerialNumber = strToCn.substring(0, strToCn.indexOf("+"));
                        strSerialNumber = strSerialNumber.trim();
                        bCnFormat = true;
                    }
                }
                strCn = "cn=" + wk_ToCn;
            }

            // Generate temp toDN to resemble actual DN in ds
            String strTmpDn = null;
            if (strSerialNumber != null)						// cn=CN2+22169708,ou=Default,ou=People,ou=Users,o=example,c=ca
            {
                if (bCnFormat)
                    strTmpDn = strSerialNumber + "+" + strCn + "," + strSearchBase;
                else
                    strTmpDn = strCn + "+" + strSerialNumber + "," + strSearchBase;
            }
            else
                strTmpDn = strCn + "," + strSearchBase;
            
            // populate the string array with generated values
            saWorking[0] = strCn;				// cn=cn1
            saWorking[1] = strTmpDn;            // cn=cn1+22211,ou=Default,ou=People,ou=Users,o=example,c=ca
            saWorking[2] = strSerialNumber;
            saWorking[3] = strSearchBase;       // ou=Default,ou=People,ou=Users,o=example,c=ca

            // debug
            i_logger.log("  SftCrypto::getDnInfo(): cn = " + saWorking[0], 2);
            i_logger.log("  SftCrypto::getDnInfo(): DN = " + saWorking[1], 2);
            i_logger.log("  SftCrypto::getDnInfo(): Serial Number = " + saWorking[2], 2);
            i_logger.log("  SftCrypto::getDnInfo(): Search Base = " + saWorking[3], 2);
           
        }
        catch(Exception e)
        {
            if (e instanceof SftClientException)
            {
                throw e;
            }
            else
            {
                // Log and re-throw
                i_logger.log("  SftCrypto::getDnInfo(): [Exception]: " + e.toString());
                e.printStackTrace(i_logger.getLogStream());
                throw new SftClientException(strCaller + "GDI0001 Exception encountered: " + e.toString());
            }
        }
        finally
        {
            i_logger.log("< SftCrypto::getDnInfo(): Exit", 2);
        }

        return saWorking;
    }

    /**
     * Search the PKI directory for user specified
     * @param strCaller Caller ID for logging
     * @param strCn cn value to search for in DS
     * @param strSearchBase Search Base
     * @param strDirUrl Directory connection URL
     * @return Search result if user found
     * @throws Exception
     */
    private NamingEnumeration searchDirectory(String strCaller, String strCn, String strSearchBase, String strDirUrl)
    throws Exception
    {
        NamingEnumeration naming = null;
        try
        {
            i_logger.log("> SftCrypto::searchDirectory(): Entry", 2);

            i_logger.log("  SftCrypto::searchDirectory(): cn = " + strCn, 2);
            i_logger.log("  SftCrypto::searchDirectory(): Search Base = " + strSearchBase, 2);
            i_logger.log("  SftCrypto::searchDirectory(): Directory URL = " + strDirUrl, 2);

            // connect to directory if needed
            JNDIDirectory pkiDirectory = getPKILDAPConnection(strDirUrl);

            // search the user
            if (pkiDirectory == null)
            {
                // Directory search failed
                i_logger.log("  SftCrypto::searchDirectory(): Directory search failed, failed to connect to pki ldap " + strCn);
                throw new SftClientException(strCaller + "SDI0002 Directory search failed, user not found: " + strCn);
            }
            naming = pkiDirectory.Search(strSearchBase, strCn);

            if (naming == null)
            {
                // Directory search failed, reset connection for next call
                try { dir.close(); } catch (Exception e) {}
                try { dir = null; } catch (Exception e) {}

                // Directory search failed
                i_logger.log("  SftCrypto::searchDirectory(): Directory search failed, user not found: " + strCn);
                throw new SftClientException(strCaller + "SDI0002 Directory search failed, user not found: " + strCn);
            }
        }
        catch(Exception e)
        {
            // Directory search failed
            i_logger.log("  SftCrypto::searchDirectory(): [Exception]: " + e.toString());

            // Reset directory connection for next call
            try { dir.close(); } catch (Exception f) {}
            dir = null;

            if (e instanceof SftClientException)
            {
                throw e;
            }
            else
            {
                // Log and re-throw
                e.printStackTrace(i_logger.getLogStream());
                throw new SftClientException(strCaller + "SDI0001 Exception encountered: " + e.toString());
            }
        }
        catch(Error e)
        {
            // Directory search error

            // Log
            i_logger.log("  SftCrypto::searchDirectory(): [ERROR]: " + e.toString());

            // Reset directory connection for next call
            try { dir.close(); } catch (Exception f) {}
            dir = null;

            // Log and re-throw
            e.printStackTrace(i_logger.getLogStream());
            throw new SftClientException(strCaller + "SDI0001 Exception encountered: " + e.toString());
        }
        finally
        {
            i_logger.log("< SftCrypto::searchDirectory(): Exit", 2);
        }

        // Return result set
        return naming;
    }


     /**
    * Get the PKI directory connection
    * @return Connected JNDIDirectory object or null if connection error
    */
    private synchronized JNDIDirectory getPKILDAPConnection(String dirURL)
    {
        // check if dir already connected
        try
        {
            if (dir == null)
            {
                try
                {
                    dir = new JNDIDirectory(dirURL);
                    SftUtil.setPKILDAPValueFromIni(dir);
                    dir.connect();

                    i_logger.log("SftCrypto::getPKILDAPConnection() : initialize connection to directory");
                }
                catch (NamingException e)
                {
                    i_logger.log("SftCrypto::getPKILDAPConnection() : " + e.getMessage());
                }
            }
        
            if (dir != null && !dir.isAvailable())
            {
                i_logger.log("SftCrypto::getPKILDAPConnection() : directory is not connected. Trying to connect to directory ");
         
                try
                {
                    SftUtil.setPKILDAPValueFromIni(dir);
                    dir.connect();

                    i_logger.log("SftCrypto::getPKILDAPConnection() : connected to directory ");
                }
                catch (NamingException e)
                {
                    i_logger.log("SftCrypto::getPKILDAPConnection() : " + e.getMessage());
                }
            }
        }
        catch (Error e)
        {
            i_logger.log("SftCrypto::getPKILDAPConnection() System error: " + e.getMessage());
        }

        return dir;
    }

    /**
     * Extract the first retrieved encryption certificate from the provided result object
     * @param strCaller Caller ID for logging
     * @param strDn Certificate DN that must be matched by the result certificate(s)
     * @param naming Search result of user
     * @return First certificate retrieved that matched the provided requested DN
     */
    private CertificateSet getEncryptionCert(String strCaller, 
        String strDn,
        NamingEnumeration naming)
    throws Exception
    {
        X509Certificate wkCert = null;
        CertificateSet certSet = null;
        try
        {
            i_logger.log("> SftCrypto::getEncryptionCert(): Entry", 2);

            byte[] byteCert = null;
            while(naming.hasMoreElements())
            {
                Object element = naming.nextElement();
                i_logger.log("  SftCrypto::getEncryptionCert(): Enumeration object type = " + element.getClass().getName(), 2);
                SearchResult res = (SearchResult) element;
                i_logger.log("  SftCrypto::getEncryptionCert(): Search result: " + res.toString(), 2);
                Attributes atts = res.getAttributes();
                Attribute certAttribute = atts.get("userCertificate;binary");
                if (certAttribute == null)
                    continue;
                else
                {
                    i_logger.log("  SftCrypto::getEncryptionCert(): User certificate id.: " + certAttribute.getID(), 2);
                    i_logger.log("  SftCrypto::getEncryptionCert(): User certificate size: " + certAttribute.size(), 2);

                    // Retrieve the certificate object
                    Object certObject = certAttribute.get(0);
                    try
                    {
                        byteCert = (byte[]) certObject;
                        i_logger.log("  SftCrypto::getEncryptionCert(): Byte certificate retrieved.", 2);
                        wkCert = new iaik.x509.X509Certificate(byteCert);
                        if (wkCert.getSubjectDN().getName().compareToIgnoreCase(strDn.trim()) != 0)
                        {
                            // continue with next element exists
                            i_logger.log("  SftCrypto::getEncryptionCert(): search for " + strDn.trim() + " found " + wkCert.getSubjectDN().getName() + " continue with next element if exists", 2);
                            byteCert = null;
                        }
                        else
                            // found the correct entry 
                            break;
                    }
                    catch(CertificateException e)
                    {
                        i_logger.log("  SftCrypto::getEncryptionCert(): [Exception]: " + e.toString());
                        e.printStackTrace(i_logger.getLogStream());
                    }
                }
            }

            if (byteCert == null)
            {
                // No certificates found
                i_logger.log("  SftCrypto::getEncryptionCert(): Person was not found on the directory.", 2);

                // Directory search failed, reset connection for next call
                i_logger.log("  SftCrypto::getEncryptionCert(): Directory search failed. Reset connection to directory ");
                try { dir.close(); } catch (Exception f) {} 
                try { dir = null; } catch (Exception f) {}

                // Directory search failed
                throw new SftClientException(strCaller + "GEC0002 Person was not found on the directory.");
            } 

            certSet = new CertificateSet();
            X509Certificate[] certs = new X509Certificate[1];
            certs[0] = new iaik.x509.X509Certificate(byteCert);
            i_logger.log("  SftCrypto::getEncryptionCert(): SubjectDN = " + certs[0].getSubjectDN().getName(), 2);
            if ((certs[0].getSubjectDN().getName().trim()).compareToIgnoreCase(strDn.trim()) != 0)
            {
                // SubjectDN does not correspond to the requested DN
                i_logger.log("  SftCrypto::getEncryptionCert(): SubjectDN does not match requested DN.", 2);
                throw new SftClientException(strCaller + "GEC0003 SubjectDN does not match requested DN: " +
                    "SubjectDN: " + certs[0].getSubjectDN().getName() + ", Requested DN: " + strDn);
            }
            certSet.addElement(certs[0]);
        }
        catch(Exception e)
        {
            if (e instanceof SftClientException)
            {
                throw e;
            }
            else
            {
                // Log and re-throw
                i_logger.log("  SftCrypto::getEncryptionCert(): [Exception]: " + e.toString());
                e.printStackTrace(i_logger.getLogStream());
                throw new SftClientException(strCaller + "GEC0001 Exception encountered: " + e.toString());
            }
        }
        finally
        {
            i_logger.log("< SftCrypto::getEncryptionCert(): Exit", 2);
        }

        return certSet;
    }
     

    /**
    * Return the distinguished name of a certificate.
    *
    * @param cert  to find the distinguished name of.
    *
    * @return  the distinguished name of the input certificate.
    */
    private String getSFTCertDN(X509Certificate cert)
    {
        return cert.getSubjectDN().getName();
    }

    /**
    * Check if the required bits in the certificate KeyUsage extension
    * are set for encryption.
    *
    * @return true, if it is an encryption certificate; otherwise,
    *         false.
    */
    private boolean isEncryptionCert(X509Certificate cert)
    {
        // Return false, if certificate is null
        if (cert == null)
        {
            return false;
        } // end of if ()

        boolean[] keyUsage = cert.getKeyUsage();

        String[] keyUsageDef = {"digitalSignature",
                            "nonRepudiation",
                            "keyEncipherment",
                            "dataEncipherment",
                            "keyAgreement",
                            "keyCertSign",
                            "cRLSign",
                            "encipherOnly",
                            "decipherOnly"};

        // Loop through the key usage to determine if certificate is used for encryption
        for (int j = 0; 
            keyUsage != null && 
            j < keyUsage.length; 
            j++)
        {
            if (keyUsage[j] && j == 2)
            {
                return true;
            } // end of if ()
        } // end of for ()

        return false;
    }

     /**
    * Create and initialize a PKCS7EncodeStream with the recipient certificate provided
    * @param strCaller Caller ID for logging
    * @param certSet Recipient's public encryption certificate
    * @param iOperationCode Encryption operation code
    * @param outputFile Output file stream
    * @param user Entrust user object
    * @param iEncryptionAlgorithm Encryption algorithm ID
    * @param iSigningAlgorithm Signing algorithm ID
    * @return Created encryption stream
    */
    private PKCS7EncodeStream createEncoder(String strCaller, CertificateSet certSet, int iOperationCode, FileOutputStream outputFile, User user, int iEncryptionAlgorithm, int iSigningAlgorithm)
    throws Exception
    {
        PKCS7EncodeStream encoder = null;
        try
        {
            i_logger.log("> SftCrypto::createEncoder(): Entry", 2);
            // Check if certificates are valid
           if (certSet.size() <= 0)
           {
                i_logger.log("  SftCrypto::createEncoder(): Certificate is null.", 2);
                throw new SftClientException(strCaller + "CEN0002 Certificate is null.");
           }

            // Map the operation code to the encoder code
            // (5 = clear sign, 3 = sign, 2 = encrypt, 1 = sign and encrypt)
            int iCode = 1;
            switch(iOperationCode)
            {
            case SftClient.I_OPERATION_CLEAR_SIGN:
                iCode = 5;
                break;
            case SftClient.I_OPERATION_SIGN_ONLY:
                iCode = 3;
                break;
            case SftClient.I_OPERATION_ENCRYPT_ONLY:
                iCode = 2;
                break;
            case SftClient.I_OPERATION_SIGN_AND_ENCRYPT:
                iCode = 1;
                break;
            }

            i_logger.log("  SftCrypto::createEncoder(): Clear_Sign = 5", 2);
            i_logger.log("  SftCrypto::createEncoder(): Sign Code = 3", 2);
            i_logger.log("  SftCrypto::createEncoder(): Encrypt code = 2", 2);
            i_logger.log("  SftCrypto::createEncoder(): Sign and Encrypt Code = 1", 2);
            i_logger.log("  SftCrypto::createEncoder(): iCode = " + iCode, 2);

            // Create PKCS7 object to encode to the output file
            encoder = new PKCS7EncodeStream(user, outputFile, iCode );
            encoder.setBlockSize(32000);
            
            // 0 = SHA-256, 1 = SHA-384, otherwise SHA-512
            if (iSigningAlgorithm == SftClient.I_SIGNING_ALGO_SHA256)
            {
                encoder.setDigestAlgorithm(AlgorithmID.sha256);
            }
            else if (iSigningAlgorithm == SftClient.I_SIGNING_ALGO_SHA384)
            {
                encoder.setDigestAlgorithm(AlgorithmID.sha384);
            }
            else
            {
                encoder.setDigestAlgorithm(AlgorithmID.sha512);
            }
            
            i_logger.log("  SftCrypto::createEncoder(): Signing Algorithm: " + encoder.getDigestAlgorithm(), 2);

            AlgorithmID algoId = getAlgorithmId(iEncryptionAlgorithm);
            encoder.setEncryptionAlgorithm(algoId);
            i_logger.log("  SftCrypto::createEncoder(): Encoding parameters: " + encoder.getEncryptionAlgorithm(), 2);
            AlgorithmID aid = encoder.getEncryptionAlgorithm( );
            if ( aid != null )
            {
                i_logger.log("  SftCrypto::createEncoder(): Encoding parameters: " + encoder.getEncryptionAlgorithm().getAlgorithmParameters(), 2);
            }
            CertificateSet rejectSet = encoder.setRecipients(certSet);

            StringBuffer sbFeedback = new StringBuffer("accepted recipients: ");
            Enumeration acceptEnum = certSet.elements();
            while (acceptEnum.hasMoreElements())
            {
                X509Certificate cert = (X509Certificate)acceptEnum.nextElement();
                sbFeedback.append(getSFTCertDN(cert));
            } 
            if (rejectSet != null)
            {
                sbFeedback.append("\n\rrejected recipients: ");
                Enumeration rejectEnum = rejectSet.elements();
                while (rejectEnum.hasMoreElements())
                {
                    X509Certificate cert = (X509Certificate)rejectEnum.nextElement();
                    sbFeedback.append(getSFTCertDN(cert));
                } 
            }
            i_logger.log("  SftCrypto::createEncoder(): " + sbFeedback.toString(), 2);

            // Check for rejected recipient certificates
            if (rejectSet != null && rejectSet.size() > 0)
            {
                if (encoder != null)
                    encoder.close();

                i_logger.log("  SftCrypto::createEncoder(): Certificate has been rejected.", 2);
                throw new SftClientException(strCaller + "CEN0003 Certificate has been rejected.");
            }
        }
        catch(Exception e)
        {
            if (e instanceof SftClientException)
            {
                throw e;
            }
            else
            {
                // Log and re-throw
                i_logger.log("  SftCrypto::createEncoder(): [Exception]: " + e.toString());
                e.printStackTrace(i_logger.getLogStream());
                throw new SftClientException(strCaller + "CEN0001 Exception encountered: " + e.toString());
            }
        }
        catch(Error e)
        {
            // Log and re-throw
            i_logger.log("  SftCrypto::createEncoder(): [ERROR]: " + e.toString());
            e.printStackTrace(i_logger.getLogStream());
            throw new SftClientException(strCaller + "CEN0001 Exception encountered: " + e.toString());
        }
        finally
        {
            i_logger.log("< SftCrypto::createEncoder(): Exit", 2);
        }

        return encoder;
    }

    /**
    * Secure the specific file with a provided encoder
    * @param strCaller Caller ID for logging
    * @param encoder Pre-initialized PKCS7 encoder
    * @param outputFile Output file stream
    * @param bCompress Indicates if input file should be compressed before being secured
    * @param strFileNamePath Input file to be secured
    */
    private void secureFile(String strCaller, PKCS7EncodeStream encoder, FileOutputStream outputFile, boolean bCompress, String strFileNamePath)
    throws Exception
    {
        GZIPOutputStream zipos = null;
        FileInputStream fis = new FileInputStream(strFileNamePath);
        try
        {
            i_logger.log("> SftCrypto::secureFile(): Entry", 2);

            // Compress?
            if (bCompress)
            {
                i_logger.log("  SftCrypto::secureFile(): Compressing and securing file: " + strFileNamePath, 2);
                byte[] b = new byte[getBufferSize()];
                int i = 0;
                int totalRead = 0;
                i = fis.read(b);
                totalRead += i;
                zipos = new GZIPOutputStream(new BufferedOutputStream(encoder, getBufferSize()));
                while (i >= 0 && !SftUtil.isForcedStopped())
                {
                    zipos.write(b, 0, i);
                    i = fis.read(b);
                    totalRead += i;
                }
                fis.close();
                zipos.close();
                Arrays.fill(b, (byte) 0);
            }
            else
            {
                i_logger.log("  SftCrypto::secureFile(): Securing file: " + strFileNamePath, 2);
                byte[] b = new byte[getBufferSize()];
                int i = fis.read(b);
                while (i >= 0 && !SftUtil.isForcedStopped())
                {
                    encoder.write(b, 0, i);
                    i = fis.read(b);
                }
                fis.close();
                encoder.close();
                Arrays.fill(b, (byte) 0);
            }
            
            if (SftUtil.isForcedStopped())
            {
                if (outputFile != null)
                {
                    try
                    {
                        outputFile.getChannel().truncate(0);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        i_logger.log("SftCrypto::secureFile(): warning failed to truncate file : " + e.getMessage());
                    }
                }
               
                throw new SftClientException("SftCrypto::secureFile(): Aborted due to forced stopped");
            }
        }
        catch(Exception e)
        {
            if (e instanceof SftClientException)
            {
                throw e;
            }
            else
            {
                // Log and re-throw
                i_logger.log("  SftCrypto::secureFile(): [Exception]: " + e.toString());
                e.printStackTrace(i_logger.getLogStream());
                throw new SftClientException(strCaller + "SEF0001 Exception encountered: " + e.toString());
            }
        }
        catch(Error e)
        {
            // Log and re-throw
            i_logger.log("  SftCrypto::secureFile(): [Error]: " + e.toString());
            e.printStackTrace(i_logger.getLogStream());
            throw new SftClientException(strCaller + "SEF0001 Exception encountered: " + e.toString());
        }
        finally
        {
            i_logger.log("  SftCrypto::secureFile(): Closing files.", 2);

            try
            {
                if (outputFile != null)
                {
                    outputFile.close();
                }
            }
            catch(Exception e)
            {
                i_logger.log("  SftCrypto::secureFile(): Closing output files caused an exception: " + e.toString(), 2);
            }

            try
            {
                if (encoder != null)
                {
                    encoder.close();
                }
            }
            catch(Exception e)
            {
                i_logger.log("  SftCrypto::secureFile(): Closing encoder files caused an exception: " + e.toString(), 2);
            }

            try
            {
                if (fis != null)
                {
                    fis.close();
                }
            }
            catch(Exception e)
            {
                i_logger.log("  SftCrypto::secureFile(): Closing input files caused an exception: " + e.toString(), 2);
            }

            try
            {
                if (zipos != null)
                {
                    zipos.close();
                }
            }
            catch(Exception e)
            {
                i_logger.log("  SftCrypto::secureFile(): Closing zip files caused an exception: " + e.toString(), 2);
            }

            i_logger.log("< SftCrypto::secureFile(): Exit", 2);
        }   
    }

   
     /**
    * Verify, and optionally decrypt and write, the pkcs7 file
    * @param user Entrust user object
    * @param bCreateOutputFile If true, file will be decoded, otherwise, file will be scanned only
    * @param bUncompress Indicates if the decoded data should be uncompressed
    * @param strInputFileLocation Fully qualified file path of file to verify
    * @param strOutputFileLocation Fully qualifid file path of decrypted file to create
    */
    void pkcs7VerifyFile(String strCaller, User user, boolean bCreateOutputFile, boolean bUncompress, String strInputFileLocation, String strOutputFileLocation)
    throws Exception
    {
        try
        {
            i_logger.log("> SftCrypto::Pkcs7VerifyFile(): Entry", 2);
            i_logger.log("  SftCrypto::Pkcs7VerifyFile(): Create output file: " + bCreateOutputFile, 2);
            i_logger.log("  SftCrypto::Pkcs7VerifyFile(): Uncompress: " + bUncompress, 2);
            i_logger.log("  SftCrypto::Pkcs7VerifyFile(): Input File Location: " + strInputFileLocation, 2);
            i_logger.log("  SftCrypto::Pkcs7VerifyFile(): Output File Location: " + strOutputFileLocation, 2);

            // Validate
            validateVerifyparameters(strCaller, strInputFileLocation, strOutputFileLocation, user);

            // Verify, and optionally decrypt
            if (bCreateOutputFile)
            {
                decodeFile(strCaller, user, bUncompress, strInputFileLocation, strOutputFileLocation);
            }
            else
            {
                verifyEncodedFile(strCaller, user, strInputFileLocation);
            }

            i_logger.log("  SftCrypto::Pkcs7VerifyFile(): Verify was successful.", 2);
        }
        catch(Exception e)
        {
            if (e instanceof SftClientException)
            {
                throw e;
            }
            else
            {
                // Log and re-throw
                i_logger.log("  SftCrypto::Pkcs7VerifyFile(): [Exception]: " + e.toString());
                e.printStackTrace(i_logger.getLogStream());
                throw new SftClientException(strCaller + "PKC0001 Exception encountered: " + e.toString());
            }
        }
        finally
        {
            i_logger.log("< SftCrypto::Pkcs7VerifyFile(): Exit", 2);
        }
    }

    /**
    * Validate input for verification file locations
    * @param strCaller Caller ID for logging
    * @param strFileNamePath Encoded file to verify/decrypt
    * @param strOutputDirPath Output directory
    * @param user Entrust user object
    */
    private void validateVerifyparameters(String strCaller, String strFileNamePath, String strOutputDirPath, User user)
    throws Exception
    {
        try
        {
            i_logger.log("> SftCrypto::validateVerifyparameters(): Entry", 2);

            // Validate the file name path
            if(strFileNamePath == null)
            {
                i_logger.log("  SftCrypto::validateVerifyparameters(): File name is null.", 2);
                throw new SftClientException(strCaller + "VVP0002 File name is null." );
            }
            // Validate the output directory path
            if(strOutputDirPath == null)
            {
                i_logger.log("  SftCrypto::validateVerifyparameters(): Output directory path is null.", 2);
                throw new SftClientException(strCaller + "VVP0003 Output directory path is null." );
            }
            // Valdiate the entrust user object
            if (user == null)
            {
                i_logger.log("  SftCrypto::validateVerifyparameters(): Entrust user object is null.", 2);
                throw new SftClientException(strCaller + "VVP0004 Entrust user object is null." );
            }

            i_logger.log("  SftCrypto::validateVerifyparameters(): Verify parameters accepted.", 2);
        }
        catch(Exception e)
        {
            if (e instanceof SftClientException)
            {
                throw e;
            }
            else
            {
                // Log and re-throw
                i_logger.log("  SftCrypto::validateVerifyparameters(): [Exception]: " + e.toString());
                e.printStackTrace(i_logger.getLogStream());
                throw new SftClientException(strCaller + "VVP0001 Exception encountered: " + e.toString());
            }
        }
        finally
        {
            i_logger.log("< SftCrypto::validateVerifyparameters(): Exit", 2);
        }
    }

    /**
    * Verify a signature of a file
    * @param strCaller Caller ID for logging
    * @param user Entrust user object
    * @param strFileNamePath Fully qualified path of file to verify
    */
    private void verifyEncodedFile(String strCaller, User user, String strFileNamePath)
    throws Exception
    {
        // Create and initialise a file input stream for reading the file.
        FileInputStream filein = null;
        PKCS7DecodeStream decoder = null;
        try
        {
            i_logger.log("> SftCrypto::verifyEncodedFile(): Entry", 2);
            i_logger.log("  SftCrypto::verifyEncodedFile(): Verifying file: " + strFileNamePath, 2);

            // Input stream to read the file data.
            filein = new FileInputStream( strFileNamePath );

            // Decoder stream which will be used to read the data as normal.
            decoder = new PKCS7DecodeStream(user, new BufferedInputStream(filein, getBufferSize()));

            // Iterate through the data from the input stream.
            byte[] buffer = new byte[getBufferSize()];
            int count = decoder.read(buffer);
            while ( count >= 0 )
            {
                count = decoder.read(buffer);
            }
            decoder.close();

            // Log data
            logInfo(decoder);

            // Without a signature the origin of the file is not verified
            if (decoder.getNumberOfSignatures() == 0)
            {
                i_logger.log("  SftCrypto::verifyEncodedFile(): File is not signed.", 2);
                throw new SftClientException(strCaller + "VEF0002 File is not signed.");
            }
        }
        catch(Exception e)
        {
            if (e instanceof SftClientException)
            {
                throw e;
            }
            else
            {
                // Log and re-throw
                i_logger.log("  SftCrypto::verifyEncodedFile(): [Exception]: " + e.toString());
                e.printStackTrace(i_logger.getLogStream());
                throw new SftClientException(strCaller + "VEF0001 Exception encountered: " + e.toString());
            }
        }
        catch(Error e)
        {
            // Log and re-throw
            i_logger.log("  SftCrypto::verifyEncodedFile(): [ERROR]: " + e.toString());
            e.printStackTrace(i_logger.getLogStream());
            throw new SftClientException(strCaller + "VEF0001 Exception encountered: " + e.toString());
        }
        finally
        {
            try
            {
                // Close the file input stream.
                if (filein != null)
                {
                    i_logger.log("  SftCrypto::verifyEncodedFile(): Closing the file input stream.", 2);
                    filein.close();
                } // end of if ()

                // Close the decoder stream.
                if (decoder != null)
                {
                    i_logger.log("  SftCrypto::verifyEncodedFile(): Closing the decoder stream.", 2);
                    decoder.close();
                } 
            }
            catch (Exception e)
            {
                i_logger.log("  SftCrypto::verifyEncodedFile(): Closing files [Exception]: " + e.toString());
                try
                {
                    i_logger.log("  SftCrypto::verifyEncodedFile(): Trying to close files again.");
                    // Close the file input stream.
                    if (filein != null)
                    {
                        filein.close();
                    } // end of if ()

                    // Close the decoder stream.
                    if (decoder != null)
                    {
                        decoder.close();
                    } 
                }
                catch(Exception f)
                {
                    // Log and re-throw
                    i_logger.log("  SftCrypto::verifyEncodedFile(): [Exception]: " + e.toString());
                    e.printStackTrace(i_logger.getLogStream());
                    throw new SftClientException(strCaller + "VEF0001 Exception encountered: " + f.toString());
                }
            } 
            i_logger.log("< SftCrypto::verifyEncodedFile(): Exit", 2);
        }       
    }

     /**
    * Decrypt a file
    * @param strCaller Caller ID for logging
    * @param user Entrust user object
    * @param bUncompress Indicates if the decoded data should be uncompressed
    * @param encryptedFilename Fully qualified path of file to decrypt
    * @param decryptedFilename Destination file name for decrypted file
    */
    private void decodeFile(String strCaller, User user, boolean bUncompress, String encryptedFilename, String decryptedFilename)
    throws Exception
    {
        // Create and initialise a file input stream for reading the file.
        FileInputStream filein  = null;
        PKCS7DecodeStream decoder = null;
        GZIPInputStream zipin = null;
        FileOutputStream fos = null;
        boolean bDecoded = false;
        try
        {
            i_logger.log("> SftCrypto::decodeFile(): Entry", 2);

            // Create an input stream to read the file data. and an outputstream for writing the decoded file
            filein = new FileInputStream( encryptedFilename );
            fos = new FileOutputStream (decryptedFilename);

            // Create the decoder stream which will be used to read the data.
            decoder = new PKCS7DecodeStream(user, filein);

            // Iterate through the data from the input stream.
            byte[] b = new byte[getBufferSize()];
            int i = 0;
            // Is compressed
            if (bUncompress)
            {
                i_logger.log("  SftCrypto::decodeFile(): Decode and uncompress.", 2);
                zipin = new GZIPInputStream( decoder );
                i = zipin.read(b, 0, getBufferSize());

                while (i >= 0 && !SftUtil.isForcedStopped())
                {
                    fos.write( b, 0, i );
                    i = zipin.read(b, 0, getBufferSize());
                }

                zipin.close();
            }
            else
            {
                // Not compressed
                i_logger.log("  SftCrypto::decodeFile(): Decode.", 2);
                i = decoder.read(b);

                while (i >= 0 && !SftUtil.isForcedStopped())
                {
                    fos.write( b, 0, i );
                    i = decoder.read(b);
                }
                decoder.close();
            }

            // Display information
            logInfo(decoder);
            
            if (SftUtil.isForcedStopped())
            {
                try
                {
                    fos.close();
                    new File(decryptedFilename).delete();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    i_logger.log("SftCrypto::decodeFile(): warning failed to remove partial decrypted file : " + e.getMessage());
                }
               
                throw new SftClientException("SftCrypto::decodeFile(): Aborted due to forced stopped");
            }
            bDecoded = true;
        }
        catch(Exception e)
        {
            if (e instanceof SftClientException)
            {
                throw e;
            }
            else
            {
                // Log and re-throw
                i_logger.log("  SftCrypto::decodeFile(): [Exception]: " + e.toString());
                e.printStackTrace(i_logger.getLogStream());
                throw new SftClientException(strCaller + "COF0001 Exception encountered: " + e.toString());
            }
        }
        catch(Error e)
        {
            // Log and re-throw
            i_logger.log("  SftCrypto::decodeFile(): [ERROR]: " + e.toString());
            e.printStackTrace(i_logger.getLogStream());
            throw new SftClientException(strCaller + "COF0001 Exception encountered: " + e.toString());
        }
        finally
        {
            try
            {
                // Close the file input stream.
                if (filein != null)
                {
                    i_logger.log("  SftCrypto::decodeFile(): Closing the file input stream.", 2);
                    filein.close();
                }
            }
            catch(Exception f)
            {
                i_logger.log("  SftCrypto::decodeFile(): Closing the file input stream. [Exception] " + f.getMessage(), 2);
            }

            try
            {
                // Close the file output stream.
                if (fos != null)
                {
                    i_logger.log("  SftCrypto::decodeFile(): Closing the file output stream.", 2);
                    fos.close();
                    // Unverified or partial plaintext is not left behind
                    if (!bDecoded)
                    {
                        new File(decryptedFilename).delete();
                    }
                }
            }
            catch(Exception f)
            {
                i_logger.log("  SftCrypto::decodeFile(): Closing the file output stream. [Exception] " + f.getMessage(), 2);
            }

            try
            {
                // Close the decoder stream.
                if (decoder != null)
                {
                    i_logger.log("  SftCrypto::decodeFile(): Closing the decoder stream.", 2);
                    decoder.close();
                }
            }
            catch(Exception f)
            {
                i_logger.log("  SftCrypto::decodeFile(): Closing the decoder stream. [Exception] " + f.getMessage(), 2);
            }

            try
            {
                // Zip stream
                if (zipin != null)
                {
                    i_logger.log("  SftCrypto::decodeFile(): Closing the zip stream.", 2);
                    zipin.close();
                }
            }
            catch(Exception f)
            {
                i_logger.log("  SftCrypto::decodeFile(): Closing the zip stream. [Exception] " + f.getMessage(), 2);
            }

            i_logger.log("< SftCrypto::decodeFile(): Exit", 2);
        }
    }

    /**
    * Log decoding information
    * @param decoder Instance of decoder stream let after writing to the decrypted file
    */
    private void logInfo(PKCS7DecodeStream decoder)
    {
        i_logger.log("> SftCrypto::logInfo(): Entry", 2);
        i_logger.log("  SftCrypto::logInfo(): Get Operation.", 2);
        int operation = decoder.getOperation();

        switch (operation) 
        {
            case 1:
                i_logger.log("  SftCrypto::logInfo(): Operation: SIGN_AND_ENCRYPT.", 2);
                break;
            case 2:
                i_logger.log("  SftCrypto::logInfo(): Operation: ENCRYPT_ONLY.", 2);
                break;
            case 3:
                i_logger.log("  SftCrypto::logInfo(): Operation: SIGN_ONLY.", 2);
                break;
            case 4:
                i_logger.log("  SftCrypto::logInfo(): Operation: EXPORT_CERTIFICATES.", 2);
                break;
            case 5:
                i_logger.log("  SftCrypto::logInfo(): Operation: CLEAR_SIGN.", 2);
                break;
        }

        i_logger.log("  SftCrypto::logInfo(): Signer certificate(s) : ", 2);

        // Get the signer certificates.
        if ((operation == 3) || 
            (operation == 1))
        {
            // Only if the operation involved signing.
            i_logger.log("  SftCrypto::logInfo(): Number of signers = " + decoder.getNumberOfSignatures(), 2);
            for (int index = 0; index < decoder.getNumberOfSignatures(); index++)
            {
                X509Certificate signingCert = decoder.getSignerCertificate(index);
                i_logger.log("   SftCrypto::logInfo(): Signer " + (index+1) + ": " + signingCert.getSubjectX500Principal(), 2);
                i_logger.log("   SftCrypto::logInfo(): Signing Digest: " + decoder.getDigestAlgorithm(index), 2);
                i_logger.log("   SftCrypto::logInfo(): Serial Number: " + SftUtil.decToHex(signingCert.getSerialNumber().intValue()), 2);
                i_logger.log("   SftCrypto::logInfo(): Issuer: " + signingCert.getIssuerX500Principal(), 2);
                i_logger.log("   SftCrypto::logInfo(): ", 2);
            }
        }

        // Get the included certificates.
        i_logger.log("  SftCrypto::logInfo(): Included certificate(s) : ", 2);
        if ((operation == 3) || 
            (operation == 1))
        {

            CertificateSet certSet = decoder.getIncludedCertificates();
            if (certSet != null)
            {
                Enumeration certEnum = decoder.getIncludedCertificates().elements();
                if (certEnum != null)
                {
                    while (certEnum.hasMoreElements())
                    {
                        X509Certificate cert = (X509Certificate)certEnum.nextElement();
                        i_logger.log("   SftCrypto::logInfo(): Subject: " + getSFTCertDN(cert), 2);
                        i_logger.log("   SftCrypto::logInfo(): Serial Number: " + SftUtil.decToHex(cert.getSerialNumber().intValue()), 2);
                        i_logger.log("   SftCrypto::logInfo(): Issuer: " + cert.getIssuerDN().getName(), 2);
                        i_logger.log("   SftCrypto::logInfo(): ", 2);
                    }
                }
            }
        } 

        i_logger.log("  SftCrypto::logInfo(): Get encryption algorithm.", 2);
        // Get the encryption algorithm.
        if ((operation == 2) || 
            (operation == 1)){
                try{
                    i_logger.log("  SftCrypto::logInfo(): Encryption Algorithm: " + decoder.getEncryptionAlgorithm(), 2);
                    i_logger.log("  SftCrypto::logInfo(): Encryption Algorithm ImplementationName: " + decoder.getEncryptionAlgorithm().getImplementationName() , 2);
                }catch(Exception e){
                    i_logger.log("  SftCrypto::logInfo(): Encryption Algorithm Info [Exception]: " + e.toString(), 2);
                }
        }
        i_logger.log("< SftCrypto::logInfo(): Exit", 2);
    }


    /**
    * Get identifier of algorithm object based on algorithm ID
    * @param iAlgoType Algorithm ID
    * @return Associated algorithm identifier
    */
    private AlgorithmID getAlgorithmId(int iAlgoType)
    {
        i_logger.log("> SftCrypto::getAlgorithmId(): Entry", 2);
        i_logger.log("  SftCrypto::getAlgorithmId(): Encryption algorithm requested = " + iAlgoType, 2);

        AlgorithmID algo = AlgorithmID.cast5_CBC;
        switch(iAlgoType)
        {
        case SftClient.I_ENCRYPT_ALGO_DES:
            algo = AlgorithmID.des_CBC;
            break;
        case SftClient.I_ENCRYPT_ALGO_CAST_128:
            algo = AlgorithmID.cast5_CBC;
            break;
        case SftClient.I_ENCRYPT_ALGO_AES_128:
            algo = AlgorithmID.aes_128_CBC;
            break;
        case SftClient.I_ENCRYPT_ALGO_AES_196:
            algo = AlgorithmID.aes_192_CBC;
            break;
        case SftClient.I_ENCRYPT_ALGO_AES_256:
            algo = AlgorithmID.aes_256_CBC;
            break;
        case SftClient.I_ENCRYPT_ALGO_3DES:
            algo = AlgorithmID.des_EDE3_CBC;
            break;
        case SftClient.I_ENCRYPT_ALGO_RC4:
            algo = AlgorithmID.rc4;
            break;
        case SftClient.I_ENCRYPT_ALGO_RC2_128:
            algo = AlgorithmID.rc2_CBC;
            break;
        case SftClient.I_ENCRYPT_ALGO_IDEA_128:
            algo = AlgorithmID.idea_CBC;
            break;    
        }
        
        i_logger.log("  SftCrypto::getAlgorithmId(): Encryption algorithm = " + algo, 2);
        i_logger.log("< SftCrypto::getAlgorithmId(): Exit", 2);
        return algo;
    }
}
