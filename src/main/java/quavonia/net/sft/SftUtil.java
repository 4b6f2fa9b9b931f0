/*
 * Static helpers: a stop flag read from a system property, hex and zero-padded number formatting,
 * setting and printing directory timeouts from system properties, checking file-path characters,
 * and copying files through channels.
 */
package quavonia.net.sft;

import com.entrust.toolkit.x509.directory.JNDIDirectory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.Date;

class SftUtil {
    
    /**
     * True only when the property sft.forced.stopped equals "true" in any letter case; a missing
     * property or any other value gives false.
     */
    public static boolean isForcedStopped() {
        if(System.getProperty("sft.forced.stopped")==null)
            return false;
        if(System.getProperty("sft.forced.stopped").compareToIgnoreCase("true")==0)
            return true;
        return false;
       
    }

    /**
     * Always returns eight uppercase hex digits, taking one nibble at a time from the right; 255
     * gives "000000FF", and -1 gives "FFFFFFFF" because all 32 bits are read.
     */
    public static String decToHex(int dec)
    {
        String value="0";
        try{
        int sizeOfIntInHalfBytes = 8;
        int numberOfBitsInAHalfByte = 4;
        int halfByte = 15;
        char[] hexDigits = {
            '0', '1', '2', '3', '4', '5', '6', '7','8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
        };
        StringBuilder hexBuilder = new StringBuilder( sizeOfIntInHalfBytes );
        hexBuilder.setLength( sizeOfIntInHalfBytes );
        for(int i = sizeOfIntInHalfBytes - 1; i >= 0; --i)
        {
             int j = dec & halfByte;
             hexBuilder.setCharAt(i, hexDigits[j]);
             dec >>= numberOfBitsInAHalfByte;
        }
        value = hexBuilder.toString();
        }catch(Exception e){
           System.err.println(new Date() + " : Error encoutered while converting dec to hex, return 0 as result : " + e.getMessage()); 
        }
        return value;
    }

    

    /**
     * Left-pads with zeros to ten characters, so 42 becomes "0000000042"; a number of ten or more
     * digits comes back unchanged.
     */
    public static String convertNumberToString(long lNumber) {
        String strNumber = String.valueOf(lNumber);
        int iLength = strNumber.length();

        StringBuffer sb = new StringBuffer("");
        for (int x = iLength; x< 10; x++) {
            sb.append("0");
        }
        sb.append(strNumber);
        return sb.toString();
    }
        
    public static void displayPKILDAPSetting(JNDIDirectory dir)
    {
        if( dir == null )
        {
            System.err.println( new Date() + " setPKILDAPValueFromIni : directory null" );
            return;
        }
                        
        try
        {
            System.out.println(new Date() + " : " 
                + " ConnectTimeout = " + dir.getConnectionTimeout() + " | "
                + " ClientSocketTimeout = " + dir.getSoConnectionTimeout() + " | "
                + " DirectorySearchTimeLimit = " + dir.getSearchTimeout());
        }
        catch(Exception e)
        {
            System.err.println( new Date() + " displayPKILDAPSetting ERROR : " + e.getMessage() );
        }
    }
       
    /**
     * Reads three system properties in seconds and sets them on dir in milliseconds; each has its
     * own try block, so one failure does not skip the others.
     */
    public static void setPKILDAPValueFromIni(JNDIDirectory dir)
    {
        // If dir is null, ignore
        if( dir == null )
        {
            System.err.println( new Date() + " setPKILDAPValueFromIni : directory null" );
            return;
        }
        
        // This value is to verify that the value entered is a number.
        int newValue = 0;        
        
        // Set client socket timeout
        try 
        {
            try
            {
                // The default is 240 seconds (240,000 ms); a value of zero or less leaves the
                // directory setting unchanged.
                newValue = Integer.parseInt( System.getProperty("ClientSocketTimeout", "240") ) * 1000;            
                // Seconds times 1000 can overflow int: 3,000,000 seconds gives a negative product,
                // which this check skips.
                if( newValue > 0 )
                {
                    dir.setSoConnectionTimeout(newValue);
                }
            }
            catch( NumberFormatException e )
            {
                // Text that is not a number falls back to the same default instead of leaving the
                // old value.
                System.err.println( new Date() + " setPKILDAPValueFromIni : invalid ClientSocketTimeout" );
                dir.setSoConnectionTimeout(240000);
            }
        }
        catch(Exception e)
        {
            System.err.println( new Date() + "setPKILDAPValueFromIni::ClientSocketTimeout exception : " + e.getMessage() );
        }
        
        // Set connection timeout
        try 
        {
            try
            {
                // Same scheme with a default of 30 seconds (30,000 ms).
                newValue = Integer.parseInt( System.getProperty("ConnectTimeout", "30") ) * 1000;    
                if( newValue > 0 )
                {
                    dir.setConnectionTimeout(newValue);
                }
            }
            catch( NumberFormatException e )
            {
                System.err.println( new Date() + " setPKILDAPValueFromIni : invalid ConnectTimeout" );
                dir.setConnectionTimeout(30000);
            }
        } 
        catch(Exception e) 
        {
            System.err.println( new Date() + "setPKILDAPValueFromIni::ConnectTimeout exception : " + e.getMessage() );
        }
                
        // Set LDAP search time limit
        try 
        {
            try
            {
                // Same scheme with a default of 45 seconds (45,000 ms).
                newValue = Integer.parseInt( System.getProperty("DirectorySearchTimeLimit", "45") ) * 1000;
                if( newValue > 0 )
                {
                    dir.setSearchTimeout(newValue);
                }
            }
            catch( NumberFormatException e )
            {
                System.err.println( new Date() + " setPKILDAPValueFromIni : invalid DirectorySearchTimeLimit" );
                dir.setSearchTimeout(45000);
            }
        } 
        catch(Exception e) 
        {
            System.err.println( new Date() + "setPKILDAPValueFromIni::DDirectorySearchTimeLimit exception : " + e.getMessage() );            
        }
    }
   
    // Returns true if every character of the path is allowed in a file path
    // Pre : Must not be null. Must be assured
    static boolean isValidFilePath( String strFilePath ) {

        // Each character must be a slash, an ASCII digit or letter, or an entry of the
        // allowed-character array; an empty path passes.
        int iSize = strFilePath.length();
        for ( int i=0; i < iSize; i++) {
            char currentFileNameChar = strFilePath.charAt( i );
            // '/' is accepted directly only when the platform separator begins with "/".
            if ( File.separator.startsWith( "/" ) && ( currentFileNameChar == '/' ) ) {
                continue;
            }
            if ( isDigit( currentFileNameChar ) ) {
                continue;
            }
            if ( isLetter( currentFileNameChar ) ) {
                continue;
            }
            if ( isOtherValidChar( currentFileNameChar ) ) {
                continue;
            }
            return false;
        }
        
        return true;
    }

    // returns true if the character passed as parameter is one of the valid non-alphanumeric file path characters
    private static boolean isOtherValidChar( char charToCheck ) {
        boolean bResponse = false;
        int iSize = RootConstants.VALIDE_NON_ALPHANUM_FILE_PATH_CHAR_ARRAY.length;
        for( int i=0; i < iSize; i++) {
            if ( charToCheck == RootConstants.VALIDE_NON_ALPHANUM_FILE_PATH_CHAR_ARRAY[i] ) {
                bResponse = true;
                break;
            }
        }
        return bResponse;
    }

    // return true if the character passed as parameter is a digit
    private static boolean isDigit( char charToCheck ) {
        if (( charToCheck >= '0' ) && ( charToCheck <= '9' ) ) {
            return true;
        }
        return false;
    }

    // return true if the character passed as parameter is a char between A_Z or a_z
    private static boolean isLetter( char charToCheck ) {
        if (( ( charToCheck >= 'a' ) && ( charToCheck <= 'z' ) ) ||
            ( ( charToCheck >= 'A' ) && ( charToCheck <= 'Z' ) ) ) {
            return true;
        }
        return false;
    }

    /**
     * dest is created or truncated; if opening the source fails, dest is never opened, and both
     * channels are closed in finally whichever step fails.
     */
    public static void copyFile( File source, File dest )
    throws java.io.IOException {
        FileChannel sourceChannel = null;
        FileChannel destChannel = null;
        try {
            sourceChannel = new FileInputStream( source ).getChannel();
            destChannel = new FileOutputStream( dest ).getChannel();
            destChannel.transferFrom( sourceChannel, 0, sourceChannel.size() );
        } finally {
            if ( sourceChannel != null ) {
                sourceChannel.close();
            }
            if ( destChannel != null ) {
                destChannel.close();
            }
        }
    }
}
