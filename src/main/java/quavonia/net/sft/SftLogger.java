/*
 * Writes timestamped trace lines and hex dumps either to a log file or to standard output, and
 * rolls the file over by size. setLogFile opens the file (or a same-named file in the temp
 * directory) and installs a PrintWriter on it, keeping the file's channel for size checks.
 * setTraceLevel turns a bitmask into eight flags, and the level-taking log methods write only when
 * the flag for that bit is set. Every write first calls checkLogSize, which can swap in a fresh
 * stream. stopLoggingToFile closes the file and sends later output to System.out or discards it.
 */
package quavonia.net.sft;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.channels.FileChannel;
import java.util.Calendar;
import java.util.Date;

class SftLogger {
    /**
     * 50 × 1,000,000 = 50,000,000 bytes: the rollover limit in dated-file mode, and the value
     * restored by stopLoggingToFile.
     */
    static final int MAX_LOG_FILE_SIZE_DEFAULT = 50 * (1000 * 1000);  // Approximate 50MB

    // private attributes
    private String i_strLogFile = null;                         // Log file name.
    private java.io.FileOutputStream i_logFileOutputStream = null;  // File Output Stream to Log File.
    private FileChannel i_fileChannel = null;
    private java.io.PrintWriter i_logStream;           // PrintWriter on file output stream.
    /**
     * Zero selects dated-file mode, where names get a date suffix and the default limit applies;
     * any other value is the byte limit for truncating in place.
     */
    private int i_iMaxLogFileSize = MAX_LOG_FILE_SIZE_DEFAULT;      // Max file size

    /**
     * Bitmask stored as given; only values from 0 to 255 also update the eight flags below.
     */
    private int iTraceLevel = 0;

    /**
     * bLevelN mirrors bit N-1 of the trace level, so bLevel3 answers level 4 and bLevel8 answers
     * level 128.
     */
    private boolean bLevel1 = false;
    private boolean bLevel2 = false;
    private boolean bLevel3 = false;
    private boolean bLevel4 = false;
    private boolean bLevel5 = false;
    private boolean bLevel6 = false;
    private boolean bLevel7 = false;
    private boolean bLevel8 = false;

    /**
     * Indentation width for log(String): starts at 1, grows by 2 on ">" messages up to 51 and
     * shrinks by 2 on "<" messages down to 1.
     */
    private int iIndex = 1;
    /**
     * One hundred spaces, cut to iIndex characters; iIndex never passes 51, so the substring stays
     * in range.
     */
    private String strSpaces = "                                                                                                    ";

    public SftLogger() {
    }

    /**
     * iLevel must be exactly one bit value (1, 2, 4 … 128) whose flag is on; a combined value such
     * as 3 matches no branch and logs nothing.
     */
    void log( String strMessage, int iLevel ) {

        if ( iLevel == 1 && bLevel1 ) {
            log( strMessage );
        } else if ( iLevel == 2 && bLevel2 ) {
            log( strMessage );
        } else if ( iLevel == 4 && bLevel3 ) {
            log( strMessage );
        } else if ( iLevel == 8 && bLevel4 ) {
            log( strMessage );
        } else if ( iLevel == 16 && bLevel5 ) {
            log( strMessage );
        } else if ( iLevel == 32 && bLevel6 ) {
            log( strMessage );
        } else if ( iLevel == 64 && bLevel7 ) {
            log( strMessage );
        } else if ( iLevel == 128 && bLevel8 ) {
            log( strMessage );
        }
    }

    /**
     * Same single-bit filter as the String-only overload, but writes through the hex-dump log.
     */
    public void log( String strMessage, byte[] baData, int length, int iLevel ) {

        if ( iLevel == 1 && bLevel1 ) {
            log( strMessage, baData, length );
        } else if ( iLevel == 2 && bLevel2 ) {
            log( strMessage, baData, length );
        } else if ( iLevel == 4 && bLevel3 ) {
            log( strMessage, baData, length );
        } else if ( iLevel == 8 && bLevel4 ) {
            log( strMessage, baData, length );
        } else if ( iLevel == 16 && bLevel5 ) {
            log( strMessage, baData, length );
        } else if ( iLevel == 32 && bLevel6 ) {
            log( strMessage, baData, length );
        } else if ( iLevel == 64 && bLevel7 ) {
            log( strMessage, baData, length );
        } else if ( iLevel == 128 && bLevel8 ) {
            log( strMessage, baData, length );
        }
    }

    public PrintWriter getLogStream() {
        // Callers print stack traces here; with no log set they go nowhere instead of failing.
        return i_logStream != null ? i_logStream : new PrintWriter(OutputStream.nullOutputStream());
    }

    // *******************************************************
    //
    // setLogFile():
    // Sets the path and name of the log file.
    //
    // Parameters:
    // strLogFile A String indicating the path and name of the log file.
    //
    // *******************************************************
    public void setLogFile( String strCaller, String strLogFile, int iMaxLogFileSize, boolean bAppend ) throws Exception {

        // Any failure, including one from the temp-directory fallback, is printed and rethrown as
        // SftClientException with the caller prefix and code SLF0001.
        try {
            i_strLogFile = strLogFile;
            i_iMaxLogFileSize = iMaxLogFileSize;
            // A nonzero maximum opens the plain name; checkLogSize later truncates it when it
            // grows past that size.
            if ( i_iMaxLogFileSize != 0 ) {
               
                try
                {
                    i_logFileOutputStream = new FileOutputStream(strLogFile, bAppend);
                }
                catch( FileNotFoundException e )
                {
                    // If the path cannot be opened, the same base name is tried in java.io.tmpdir;
                    // a second failure goes to the outer catch.
                    i_logFileOutputStream = new FileOutputStream(System.getProperty("java.io.tmpdir") + File.separator + (new File(strLogFile)).getName(), bAppend);
                    System.out.println("Log file found in : " + System.getProperty("java.io.tmpdir"));
                }
                              
            }
            else
            {                
                // With a maximum of zero, the file name gets the date suffix from getFileNameDate,
                // so each rollover makes a separate file.
                try
                {
                    i_logFileOutputStream = new FileOutputStream(strLogFile+getFileNameDate(), bAppend);
                }
                catch( FileNotFoundException e )
                {
                    i_logFileOutputStream = new FileOutputStream(System.getProperty("java.io.tmpdir") + File.separator + (new File(strLogFile)).getName()+getFileNameDate(), bAppend);
                    System.out.println("Log file found in : " + System.getProperty("java.io.tmpdir"));
                }                
            }
            // The channel comes from the same stream, so its size covers the whole file; in append
            // mode an existing file already over the limit rolls on the first write.
            setLogStream( i_logFileOutputStream );
            i_fileChannel = i_logFileOutputStream.getChannel();
        } catch ( Exception e ) {
            e.printStackTrace();
            throw new SftClientException( strCaller + "SLF0001 Exception encountered: " + e.toString() );
        }
    }

    // *******************************************************
    //
    // stopLoggingToFile():
    // Stops logging to file.
    //
    // Parameters:
    // bToSysout: true, log to syso out, false no logging
    //
    // *******************************************************

    public void stopLoggingToFile( String strCaller, boolean bToSysout ) throws Exception {
        try {
            // Closing the file stream also ends the PrintWriter that wraps it; the writer is
            // replaced just below.
            if ( i_logFileOutputStream != null ) {
                i_logFileOutputStream.close();
            }
            i_logFileOutputStream = null;
            i_fileChannel = null;
            i_strLogFile = null;
            // Resets the state setLogFile set, so a later setLogFile starts from the defaults.
            i_iMaxLogFileSize = MAX_LOG_FILE_SIZE_DEFAULT;
            // With System.out, the start banner is printed there; with null, every log method
            // becomes a no-op because each checks i_logStream first.
            if ( bToSysout ) {
                setLogStream( System.out );
            } else {
                setLogStream( null );
            }
        } catch ( Exception e ) {
            System.out.println( "SftLogger::stopLoggingToFile(): Exception: " + e.toString() );
            e.printStackTrace();
            throw new SftClientException( strCaller + "SLO0001 Exception encountered: " + e.toString() );
        }
    }

    // *******************************************************
    //
    // setLogStream():
    // Sets the output stream to our private PrintWriter.
    //
    // Parameters:
    // Out A java OutputStream.
    //
    // *******************************************************
    private void setLogStream( OutputStream out ) {

        if ( out != null ) {
            // Uses the platform default charset; the banner marks each new file or restart so
            // later sessions can be told apart.
            i_logStream = new PrintWriter( new OutputStreamWriter( out ) );
            i_logStream.println( " " );
            i_logStream.println( "--------------------------------- Start ---------------------------------- " );
            i_logStream.flush();
        } else {
            i_logStream = null;
        }
    }

    // *******************************************************
    //
    // checkLogSize():
    // Checks the log file size. If it goes beyond the maximum size,
    // the log file is restarted (a new dated file when no maximum is set).
    //
    // *******************************************************
    private void checkLogSize() {
        if ( i_logFileOutputStream != null ) {
            try {
                // No channel means there is no file to measure, so no rollover.
                if ( i_fileChannel == null ) {
                    return;
                }
                if ( i_fileChannel.isOpen() ) {
                    // The file's current size in bytes, compared with the limit for the active
                    // mode.
                    long iSize = i_fileChannel.size();
                    // Limit mode: past the limit, the file is closed and reopened without append,
                    // which empties it and starts again under the same name.
                    if( ( i_iMaxLogFileSize != 0 ) && ( iSize > i_iMaxLogFileSize ) ) {
                        i_logFileOutputStream.close();
                        i_logFileOutputStream = new java.io.FileOutputStream( i_strLogFile  );
                        i_fileChannel = i_logFileOutputStream.getChannel();
                        setLogStream( i_logFileOutputStream );
                    }
                    // Dated mode: past 50,000,000 bytes, a new file is opened with a fresh date
                    // suffix; two rollovers within the same minute get the same name.
                    if( ( i_iMaxLogFileSize == 0 ) && ( iSize > MAX_LOG_FILE_SIZE_DEFAULT ) ) {
                        i_logFileOutputStream.close();
                        i_logFileOutputStream = new java.io.FileOutputStream( i_strLogFile+getFileNameDate() );
                        i_fileChannel = i_logFileOutputStream.getChannel();
                        setLogStream( i_logFileOutputStream );
                    }
                }
            } catch ( Exception e ) {
                // Errors are only printed, so a failing size check never stops the message from
                // being logged.
                System.out.println( "SftLogger::checkLogSize: Exception: " + e.toString() );
            }
        }
    }
    
    private String getFileNameDate() 
    {
        Calendar date = Calendar.getInstance();
        // Calendar months count from zero, hence +1; for example, index 2 gives "03".
        String strMonth = String.format("%02d", date.get(Calendar.MONTH)+1);
        String strDayOfMonth = String.format("%02d", date.get(Calendar.DAY_OF_MONTH));
        String strHourOfDay = String.format("%02d", date.get(Calendar.HOUR_OF_DAY));
        String strMinute = String.format("%02d", date.get(Calendar.MINUTE));
        // Builds "." + year + "-" + month + "-" + day + "-" + hour and minute run together, each
        // part except the year padded to two digits.
        String strDate = "." + date.get(Calendar.YEAR)+"-"+strMonth+"-"+strDayOfMonth+"-"+strHourOfDay+strMinute; 
        return strDate; 
    }  

    public int getTraceLevel() {
        return iTraceLevel;
    }

    public void setTraceLevel( int iTraceLevel ) {
        this.iTraceLevel = iTraceLevel;

        // Values outside 0 to 255 are stored in iTraceLevel but leave every flag as it was.
        if ( iTraceLevel >= 0 && iTraceLevel < 256 ) {
            if ( ( 0x1 & iTraceLevel ) > 0 ) {
                bLevel1 = true;
            } else {
                bLevel1 = false;
            }
            if ( ( 0x2 & iTraceLevel ) > 0 ) {
                bLevel2 = true;
            } else {
                bLevel2 = false;
            }
            if ( ( 0x4 & iTraceLevel ) > 0 ) {
                bLevel3 = true;
            } else {
                bLevel3 = false;
            }
            if ( ( 0x8 & iTraceLevel ) > 0 ) {
                bLevel4 = true;
            } else {
                bLevel4 = false;
            }
            if ( ( 0x10 & iTraceLevel ) > 0 ) {
                bLevel5 = true;
            } else {
                bLevel5 = false;
            }
            if ( ( 0x20 & iTraceLevel ) > 0 ) {
                bLevel6 = true;
            } else {
                bLevel6 = false;
            }
            if ( ( 0x40 & iTraceLevel ) > 0 ) {
                bLevel7 = true;
            } else {
                bLevel7 = false;
            }
            if ( ( 0x80 & iTraceLevel ) > 0 ) {
                bLevel8 = true;
            } else {
                bLevel8 = false;
            }
        }
    }

    // *******************************************************
    //
    // log():
    // This method prepends a time stamp to the passed-in message and then writes
    // the message to the log's output stream.
    //
    // Parameters:
    // s A String to put into the log.
    //
    // *******************************************************

    public void log( String s ) {
        // s must be non-null, because startsWith is called on it.
        if ( i_logStream != null ) {
            checkLogSize();
            // An entering message is indented before printing; for example, from 1, a ">" line
            // prints with 3 spaces.
            if ( s.startsWith( ">" ) && iIndex < 50 ) {
                iIndex += 2;
            }
            long lTimeStamp = System.currentTimeMillis();
            Date date = new Date( lTimeStamp );
            // The prefix shows Date.toString() and then the raw milliseconds in parentheses.
            String strDate = date.toString() + " (" + lTimeStamp + ")";
            i_logStream.println( "[" + strDate  + "] " + strSpaces.substring( 0, iIndex ) + s );
            i_logStream.flush();
            // An exiting message prints at the current depth and then outdents; from 3 it returns
            // to 1, and at 1 or 2 it stays.
            if ( s.startsWith( "<" ) && iIndex > 2 ) {
                iIndex -= 2;
            }

        }
    }

    public void log( String s, byte[] baData, int length ) {
        if ( i_logStream != null ) {
            checkLogSize();
            long lTimeStamp = System.currentTimeMillis();
            Date date = new Date( lTimeStamp );
            String strDate = date.toString() + " (" + lTimeStamp + ")";
            i_logStream.println( "[" + strDate  + "] " + s );
            i_logStream.flush();

            // Each byte takes six characters, "[0x" + two hex digits + "]", and ten bytes make one
            // row.
            int BYTESPERBYTE = 6;
            int BYTESPERLINE = 10;
            String hexprefix = "[0x";
            int len = length;
            // Only min(length, baData.length) bytes are dumped, so an oversized length cannot read
            // past the array.
            if(baData.length < len){
                len = baData.length;
            }
            StringBuffer pbuf = new StringBuffer(len * BYTESPERBYTE);
            pbuf.append("\t");
            // Starting at -10 makes index + 10 equal 0, so with no full rows the tail check below
            // treats everything from byte 0 as the tail.
            int index = -BYTESPERLINE;  // start of the last full row; none yet
            for(int i=0;i<len;i++){                
                int val = baData[i] & 0xFF;             
                String valStr = Integer.toHexString(val);
                pbuf.append(hexprefix);
                if(valStr.length()<2){
                    try{pbuf.append('0');}catch(Exception e){}
                }
                pbuf.append(valStr);
                try{pbuf.append(']');}catch(Exception e){}
                // After each tenth byte, the row's ten bytes are appended as text with the default
                // charset, then a new row starts.
                if( (i+1) % BYTESPERLINE == 0 ){
                    pbuf.append("\t");
                    index = (i+1 - BYTESPERLINE);
                    String asciistr = new String(baData,index,BYTESPERLINE);
                    // CRLF is replaced first so a pair becomes two spaces, keeping the text the
                    // same width as the bytes; a lone LF is left as is.
                    asciistr = asciistr.replaceAll("\r\n", "  ");
                    asciistr = asciistr.replaceAll("\r", " "); 
                    pbuf.append( asciistr );
                    pbuf.append("\r\n\t");
                }
            }
            // Trailing partial row: for example, len = 13 leaves index 10, relen 3 and empty 7, so
            // 42 spaces pad out the hex column before the text of bytes 10 to 12.
            if(index+BYTESPERLINE < len){
                index = (index + BYTESPERLINE);
                int relen = len-index;
                int empty = BYTESPERLINE - relen;
                for(int i=0;i<empty*BYTESPERBYTE;i++){
                    try{pbuf.append(' ');}catch(Exception e){} 
                }
               
                pbuf.append("\t");
                String asciistr = new String(baData,index,len-index);
                asciistr = asciistr.replaceAll("\r\n", "  ");
                asciistr = asciistr.replaceAll("\r", " "); 
                pbuf.append( asciistr );
                
            }
            i_logStream.println(pbuf.toString());
            i_logStream.println(" ");
            i_logStream.flush();

        }
    }
}
