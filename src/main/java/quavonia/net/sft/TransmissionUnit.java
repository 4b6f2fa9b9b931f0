package quavonia.net.sft;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Date;

import javax.swing.JProgressBar;

/**
 * Transmission Unit.
 *
 * Contains TU data, methods to send a command, receive a command response, send a data buffer, receive a data buffer,
 * close the connection.
 *
 */
class TransmissionUnit
{
    //
    // Instance Variables
    //
    private boolean i_bSessionTerminated;
    private BufferedInputStream i_inStream;
    private BufferedOutputStream i_outStream;
    private String i_strTuData;
    private SftLogger i_logger;

    /**
     * The constructor...
     */
    public TransmissionUnit(InputStream in, OutputStream out)
    {
        //
        // Create the In and Out streams for communication
        //
        i_bSessionTerminated = false;
        i_inStream = null;
        i_outStream = null;
        i_strTuData = null;
        i_logger = null;

        i_inStream = new BufferedInputStream(in);
        i_outStream = new BufferedOutputStream(out);
    }

  /**
   * sendCommand - Send the command to the remote partner.
   *
   * @param strCommand the command to send
   * @return the TU response
   * @exception none
   */
    TUResponse sendCommand(String strCommand)
    {
        return sendCommand(strCommand, 'C');
    }


  /**
   * sendCommand - Send the command (also used to terminate the session) to the remote partner.
   *
   * @param strCommand the command to send
   * @param cMUType the MU type (E indicates that this is a session termination command)
   * @return the TU response
   * @exception none
   */
    private TUResponse sendCommand(String strCommand, char cMUType)
    {
        int iSize; // size of the command
        byte[] baTU; // transmission
        boolean bErrorFlag = false;
        String strErrorMsg = null;

    logEnterExit("> TransmissionUnit: sendCommand: Entry");
    logEnterExit("  TransmissionUnit: sendCommand: Setup");

        //
        // local init's.
        //
        iSize = strCommand.length();
        baTU = new byte[TUConstants.I_HEADER_MAX_SIZE + iSize + 1];
        Arrays.fill(baTU, (byte)0);

        //
        // Setup the TU as everything except the command value is static.
        //
    logEnterExit("  TransmissionUnit: sendCommand: Setup TU header");
    logEnterExit("  TransmissionUnit: sendCommand: iSize = "+iSize);
        setTuHeader(baTU, cMUType, TUConstants.BYTE_MORE_FALSE, iSize + 1);

        //
        // Setup the command request
        //
    logEnterExit("  TransmissionUnit: sendCommand: Setup the command request");
        for(int i = 0; i < iSize; i++)
        {
            baTU[i+TUConstants.I_HEADER_MAX_SIZE] = (byte) strCommand.charAt(i);
        }
        baTU[TUConstants.I_HEADER_MAX_SIZE+iSize] = 0;

        //
        // Send the TU
        //
    logEnterExit("  TransmissionUnit: sendCommand: Send the TU");
    logPacketDump("  TransmissionUnit: sendCommand: TU Dump", baTU, baTU.length);
        try {
            write(baTU, 0, baTU.length);
        } catch (Exception e) {
            log("Transmission Unit: Sending command failed. Exception: "+e.toString());
            bErrorFlag = true;
            strErrorMsg = "Transmission Unit: Sending command failed. Exception: "+e.toString();
        }
    logEnterExit("< TransmissionUnit: sendCommand: Exit");

        return (new TUResponse(0, null, null, i_bSessionTerminated, bErrorFlag, strErrorMsg));
    }


  /**
   * receiveCommand - Receive and process a command from the remote partner.
   *
   * @param none
   * @return TUResponse - either the command or the session termination
   * @exception none
   */
    TUResponse receiveCommand()
    {
        boolean bErrorFlag = false;
        String strErrorMsg = null;

    logEnterExit("> TransmissionUnit: receiveCommand: Entry");
        i_strTuData = null;
        try
        {
            //
            // Wait for a return message
            //
    logEnterExit("  TransmissionUnit: receiveCommand: Read from the socket.");
            byte[] baTU = read();

    logPacketDump("  TransmissionUnit: receiveCommand: TU Dump", baTU, baTU.length);

            //
            // Examine the MUT field
            //
            if (baTU[1] == 'E')
            {
                //
                // command termination
                //
                logEnterExit("  TransmissionUnit: receiveCommand: MUType E received.");
                i_bSessionTerminated = true;

                //
                // Command may have been specified with the command termination
                //
                if (baTU.length > TUConstants.I_HEADER_MAX_SIZE) {
                	i_strTuData = convertToString(baTU, TUConstants.I_HEADER_MAX_SIZE, baTU.length - TUConstants.I_HEADER_MAX_SIZE);
                }

            }
            else if (baTU[1] == 'C')
            {
                //
                // Regular command
                //
           logEnterExit("  TransmissionUnit: receiveCommand: Mutype C received.");
                i_strTuData = convertToString(baTU, TUConstants.I_HEADER_MAX_SIZE, baTU.length - TUConstants.I_HEADER_MAX_SIZE);
            }
            else
            {
                //
                // unknown MUT field.
                //
                log("TransmissionUnit: receiveCommand: Wrong MUType received: -"+baTU[1]+"-");
                bErrorFlag = true;
                strErrorMsg =  "TransmissionUnit: receiveCommand: Wrong MUType received: -"+baTU[1]+"-";
            }
        }
        catch (Exception e)
        {
            log("TransmissionUnit: receiveCommand: Exception: "+e.toString());
            bErrorFlag = true;
            strErrorMsg =  "TransmissionUnit: receiveCommand: Exception: "+e.toString();
        }

    logEnterExit("< TransmissionUnit: receiveCommand: Exit.");
        return (new TUResponse(0, null, i_strTuData, i_bSessionTerminated, bErrorFlag, strErrorMsg));

    }

  /**
   * sendCommandResponse - Send the command response to the remote partner.
   *
   * @param strReturnCode the return code part of the command response
   * @param strReturnMessage the return message part of the command response
   * @param strCommandResponse the command response
   * @return the TU response
   * @exception none
   */
    TUResponse sendCommandResponse(String strReturnCode, String strReturnMessage, String strCommandResponse)
    {
      int iSize; // size of the command response
        byte[] baTU;
        boolean bErrorFlag = false;
        String strErrorMsg = null;

    logEnterExit("> TransmissionUnit: sendCommandResponse: Entry");
    logEnterExit("  TransmissionUnit: sendCommandResponse: Setup");

        //
        // local init's.
        //      - TU header (10) + return info (78) + command response + terminating byte (0)
        iSize = strCommandResponse.length();
        baTU = new byte[88 + iSize + 1];
        Arrays.fill(baTU, (byte)0);

        //
        // Setup the TU
        //      - everything except the command response information is static.
    logEnterExit("  TransmissionUnit: sendCommandResponse: Setup TU header");
        setTuHeader(baTU, 'c', TUConstants.BYTE_MORE_FALSE, iSize + 1);

        //
        // Setup the return header
        //
    logEnterExit("  TransmissionUnit: sendCommandResponse: Setup return header");
        setReturnHeader(baTU, strReturnCode, strReturnMessage);

        //
        // Setup the command response
        //
    logEnterExit("  TransmissionUnit: sendCommandResponse: Setup the command response");
        for(int i = 0; i < iSize; i++)
        {
            baTU[i+TUConstants.I_HEADER_MAX_SIZE+TUConstants.I_RETURN_HEADER_MAX_SIZE] = (byte) strCommandResponse.charAt(i);
        }
        baTU[88+iSize] = 0;


        //
        // Send the TU
        //
    logEnterExit("  TransmissionUnit: sendCommandResponse: Send the TU");
    logPacketDump("  TransmissionUnit: sendCommandResponse: TU Dump", baTU, baTU.length);
        try {
            write(baTU, 0, baTU.length);
        } catch (Exception e) {
            log("Transmission Unit: Sending command response failed. Exception: "+e.toString());
            bErrorFlag = true;
            strErrorMsg = "Transmission Unit: Sending command response failed. Exception: "+e.toString();
        }

    logEnterExit("< TransmissionUnit: sendCommandResponse: Exit");
        return (new TUResponse(0, null, null, i_bSessionTerminated, bErrorFlag, strErrorMsg));
    }

  /**
   * receiveCommandResponse - Receive and process the command response from the remote partner.
   *
   * @param none
   * @return the TU response with the return code, return message and remaining data
   * @exception none
   */
    TUResponse receiveCommandResponse()
    {
        boolean bErrorFlag = false;
        String strErrorMsg = null;
        char cMUType = 0;
        int iReturnCode = 0;
        String strReturnCode;
        String strReturnMsg = null;
        String strTuData = null;
        byte[] baTUresponse = null;

        int iDisplacement = 0;

    logEnterExit("> TransmissionUnit: receiveCommandResponse: Entry");
        try
        {
            //
            // Wait for a return message
            //
            baTUresponse = read();
    logPacketDump("  TransmissionUnit: receiveCommandResponse: received command response: TU Dump", baTUresponse, baTUresponse.length);
        }
        catch(Exception e)
        {
            log("Transmission Unit: receiveCommandResponse: receiving comand response failed. Exception: "+e.toString());
           bErrorFlag = true;
            strErrorMsg = "Transmission Unit: receiveCommandResponse: receiving command response failed. Exception: "+e.toString();
            logEnterExit("< TransmissionUnit: receiveCommandResponse: Exit");
            return(new TUResponse(0, null, null, i_bSessionTerminated, bErrorFlag, strErrorMsg));
       }

        //
        // Check for MU Type
        //
        cMUType = (char) baTUresponse[1];
        if (cMUType != 'c')
        {
            log("Transmission Unit: receiveCommandResponse: command response is the wrong MU Type. Received: -"+cMUType+"-");
            bErrorFlag = true;
            strErrorMsg =  "Transmission Unit: receiveCommandResponse: command response is the wrong MU Type. Received: -"+cMUType+"-";
            logEnterExit("< TransmissionUnit: receiveCommandResponse: Exit");
            return (new TUResponse(0, null, null, i_bSessionTerminated, bErrorFlag, strErrorMsg));
        }

        //
        // Retrieve the return info
        //
        strReturnCode = new String(baTUresponse, TUConstants.I_HEADER_MAX_SIZE, TUConstants.I_SFT_RETURNCODESZ);
        iReturnCode = Integer.parseInt(strReturnCode);

        strReturnMsg = null; // return message
        if (baTUresponse[14] == 49) // '1' = return message present
        {
            strReturnMsg = new String(baTUresponse, 15, TUConstants.I_SFT_RETURNMSGSZ);
            strReturnMsg = strReturnMsg.replace('\u0000', ' ');
            strReturnMsg = strReturnMsg.trim();
        }

        strTuData = null; // Remaining data
        iDisplacement = 88;
        if (baTUresponse.length - iDisplacement > 0)
        {
            strTuData = new String(baTUresponse, iDisplacement, baTUresponse.length - iDisplacement);
        }
        logEnterExit("< TransmissionUnit: receiveCommandResponse: Exit");
        return (new TUResponse(iReturnCode, strReturnMsg, strTuData, i_bSessionTerminated, bErrorFlag, strErrorMsg));
    }

  /**
   * sendDataBuffer - Send a buffer of data to the remote partner.
   *
   * @param sbData - a buffer of data
   * @return the TU response
   * @exception none
   */
 TUResponse sendDataBuffer(StringBuffer sbData)
  {
        logEnterExit("> TransmissionUnit: sendDataBuffer: Entry");
        TUResponse tuResponse = sendData(sbData, null, null);
        logEnterExit("< TransmissionUnit: sendDataBuffer: Exit");

        return tuResponse;
  }


  /**
   * sendDataFile - Send a file of data to the remote partner.
   *
   * @param dataFile - a file of data to be sent
   * @param progressBar - a progress bar to for tracking the status of the transmission
   * @return the TU response
   * @exception none
   */
  TUResponse sendDataFile(File dataFile, JProgressBar progressBar)
  {
        logEnterExit("> TransmissionUnit: sendDataFile: Entry");
        TUResponse tuResponse = sendData(null, dataFile, progressBar);
        logEnterExit("< TransmissionUnit: sendDataFile: Exit");

        return tuResponse;
  }


  /**
   * sendData - Send either a buffer of data, or a file of data to the remote partner.
   *          - a buffer of data or a file of data can be sent, but not both
   *          - if a buffer is specified, a file is assumed not sent
   * @param sbData - a buffer of data (optionally specified)
   * @param dataFile - a file of data to be sent (optionally specified)
   * @param progressBar - a progress bar to for tracking the status of the transmission
   * @return the TU response
   * @exception none
   */
  private TUResponse sendData(StringBuffer sbData, File dataFile, JProgressBar progressBar)
  {
        byte[] baTU = null;           // data buffer for the TU be sent
        byte[] baTUresponse = null;   // the data response TU
        long iAmountToSend = 0;     // total size of the amount of data to be sent
        int iBaTuSize = 0;            // the size of the data buffer
        long iTotalSent = 0;


        BufferedInputStream inputData = null;
        short shortRead = 0;          // the read amount in memory. Max is 30K (signed)
        byte upperShortValue = 0;     // upper 8 bits of the shortRead
        byte lowerShortValue = 0;     // lower 8 bits of the shortRead
        boolean bCancel = false;
        boolean bErrorFlag = false;     // signifies whether an error has occurred
        String strErrorMsg = null;      // error message

        logEnterExit("> TransmissionUnit: sendData: Entry");

        //
        // Determine the amount of data to be sent
        //
        if(sbData != null)
        {
            iAmountToSend = sbData.length();
        }
        else
        {
            iAmountToSend = dataFile.length();

            //
            // setup the data input
            //
            try {
                inputData = new BufferedInputStream(new FileInputStream(dataFile));
            } catch (Exception e) {
                log("TransmissionUnit: SendData: Send Failed, unable to open the data file." );
                bErrorFlag = true;
                strErrorMsg = "TransmissionUnit: SendData: Send Failed, unable to open the data file.";
                logEnterExit("< TransmissionUnit: sendData: Exit");
                return (new TUResponse(0, null, null, i_bSessionTerminated, bErrorFlag, strErrorMsg));
            }

        }

        if(iAmountToSend <= 0)
        {
            try {
                if(inputData != null) inputData.close();
            } catch (Exception e) {
                log("TransmissionUnit: SendData: Closing inputData failed: Exception: "+e.toString());
            }

            log("TransmissionUnit: SendData: Send Failed, there is no data to send." );
            bErrorFlag = true;
            strErrorMsg = "TransmissionUnit: SendData: Send Failed, there is no data to send.";
            logEnterExit("< TransmissionUnit: sendData: Exit");
            return (new TUResponse(0, null, null, i_bSessionTerminated, bErrorFlag, strErrorMsg));
        }

        //
        // initialize the progressBar
        //
        if (progressBar != null)
        {
            progressBar.setMinimum(0);
            progressBar.setMaximum(100);
        }
        baTU = new byte[30730];


        //
        // Setup the TU
        //   - each individual TU will have the static header stuff setup when sending
        //   - we need to send from 0 to iAmountToSend, in 30K chunks
        for(long x = 0; x < iAmountToSend && !SftUtil.isForcedStopped(); x = iTotalSent)
        {
            //
            // Send DataBuffer: MU type 'D' and MORE byte
            //
            baTU[1] = TUConstants.CHAR_MUTYPE_DATA_REQUEST;
            baTU[0] = TUConstants.BYTE_MORE_FALSE;
            if(iAmountToSend > (iTotalSent + TUConstants.I_TU_IOBUFFER_SIZE_MAX))
            {
                //
                // More data follows this chunk.. so, set MORE byte in TU
                //
                baTU[0] = TUConstants.BYTE_MORE_TRUE;
            }

              //
              // Check for user cancellation notice.
              //
              if ((progressBar != null) && (progressBar.isEnabled() == false))
              {   baTU[0] = TUConstants.BYTE_MORE_CANCEL;
                  bCancel = true;
              }
              // bCancel is checked after this chunk has been sent


            //
            // Now, Send Mu Field length
            // - this is the size of the data not including the data TU header
            //
            if(iAmountToSend - iTotalSent <= TUConstants.I_TU_IOBUFFER_SIZE_MAX)
            {
                iBaTuSize = (int) (iAmountToSend - iTotalSent);
            }
            else
            {
                iBaTuSize = TUConstants.I_TU_IOBUFFER_SIZE_MAX;
            }

            shortRead = (short) iBaTuSize;

            upperShortValue = (byte)(shortRead / 256);
            lowerShortValue = (byte)(shortRead % 256);

            baTU[3] = lowerShortValue;
            baTU[2] = upperShortValue;

            //
            // Get the data - memory or file?
            //

            //
            // Memory
            //

            if(sbData != null)
            {
                for(int j = 0; j < iBaTuSize; j++)
                {
                    baTU[j+TUConstants.I_HEADER_MAX_SIZE] = (byte) sbData.charAt(j + (int)iTotalSent);
                }
            }
            else
            {
                

                //
                // File
                //
                try
                {
                    if (inputData.readNBytes(baTU, TUConstants.I_HEADER_MAX_SIZE, iBaTuSize) < iBaTuSize)
                        throw new IOException("The input data ended before its expected length.");
                }catch (Exception e)
                {
                    try {
                        inputData.close();
                    } catch (Exception f) {
                        log("TransmissionUnit: SendData: Closing inputData failed: Exception: "+f.toString());
                    }
                    log("Transmission Unit: SendData: exception reading input data. Exception: "+e.toString());
                    bErrorFlag = true;
                    strErrorMsg = "Transmission Unit: SendData: exception reading input data. Exception: "+e.toString();
                    logEnterExit("< TransmissionUnit: sendData: Exit");
                    return (new TUResponse(0, null, null, i_bSessionTerminated, bErrorFlag, strErrorMsg));
                }

            }

            //
            // Send the data
            //
            try {
                logPacketDump("  TransmissionUnit: sendData: send data request: TU Dump", baTU, 200);
                write(baTU, 0, iBaTuSize + TUConstants.I_HEADER_MAX_SIZE);
            } catch (Exception e) {
                try {
                    if(inputData != null) inputData.close();
                } catch (Exception f) {
                    log("TransmissionUnit: SendData: Closing inputData failed: Exception: "+f.toString());
                }

                log("Transmission Unit: SendData: sending data failed. Exception: "+e.toString());
                log("Transmission Unit: SendData: Exception stack trace: \r\n"+formatExceptionStackToString(e));
                bErrorFlag = true;
                strErrorMsg = "Transmission Unit: SendData: sending data failed. Exception: "+e.toString();
                logEnterExit("< TransmissionUnit: sendData: Exit");
                return (new TUResponse(0, null, null, i_bSessionTerminated, bErrorFlag, strErrorMsg));
            }

            //
            // Update total data data sent
            //
            iTotalSent += iBaTuSize;

            //
            // Receive the data response
            //

            if ((bCancel)||(SftUtil.isForcedStopped()))
            {
                System.out.println((new Date()) + " : TU cancelled");
                logEnterExit("Transmission Unit: SendData: Cancelled by signal");

                break;  // alright, bail out, terminate.
            }
            try {
                baTUresponse = read();
            logPacketDump("  TransmissionUnit: sendData: received data response: TU Dump", baTUresponse, baTUresponse.length);
            } catch (Exception e) {
                try {
                    if(inputData != null) inputData.close();
                } catch (Exception f) {
                    log("TransmissionUnit: SendData: Closing inputData failed: Exception: "+f.toString());
                }

                log("Transmission Unit: SendData: receiving data response failed. Exception: "+e.toString());
                bErrorFlag = true;
                strErrorMsg = "Transmission Unit: SendData: receiving data response failed. Exception: "+e.toString();
                logEnterExit("< TransmissionUnit: sendData: Exit");
                return (new TUResponse(0, null, null, i_bSessionTerminated, bErrorFlag, strErrorMsg));
            }

            //
            // Check the MUT field
            //
            char cMUType = (char) baTUresponse[1];
            if (cMUType != 'd')
            {
                try {
                    if(inputData != null) inputData.close();
                } catch (Exception e) {
                    log("TransmissionUnit: SendData: Closing inputData failed: Exception: "+e.toString());
                }

                log("Transmission Unit: SendData: data response is the wrong MU Type. Received: -"+cMUType+"-");
                bErrorFlag = true;
                strErrorMsg = "Transmission Unit: SendData: data response is the wrong MU Type. Received: -"+cMUType+"-";
                logEnterExit("< TransmissionUnit: sendData: Exit");
                return(new TUResponse(0, null, null, i_bSessionTerminated, bErrorFlag, strErrorMsg));
            }

            //
            // Return code
            //
            String strReturnCode = new String(baTUresponse, TUConstants.I_HEADER_MAX_SIZE, TUConstants.I_SFT_RETURNCODESZ);
            String strReturnMsg = null;


            if (!strReturnCode.startsWith("0000"))
            {
                try {
                    if(inputData != null) inputData.close();
                } catch (Exception e) {
                    log("TransmissionUnit: SendData: Closing inputData failed: Exception: "+e.toString());
                }


                log("Transmission Unit: SendData: data response return code not zero. Return Code: -"+strReturnCode+"-");
                if (baTUresponse[14] == 49) // '1' = return message present
                {
                    strReturnMsg = new String(baTUresponse, 15, TUConstants.I_SFT_RETURNMSGSZ);
                    log("Transmission Unit: SendData: data response return code not zero. Return Message: -"+strReturnMsg+"-");
                }
                bErrorFlag = true;
                strErrorMsg = "Transmission Unit: SendData: data response return code not zero. Return Code: -"+strReturnCode+"-";
                int iReturnCode = Integer.parseInt(strReturnCode);
                logEnterExit("< TransmissionUnit: sendData: Exit");
                return (new TUResponse(iReturnCode, strReturnMsg, null, i_bSessionTerminated, bErrorFlag, strErrorMsg));
            }

            //
            // Validate the running total
            //
            String strRunningTotal = new String( baTUresponse, 88, 10);
            long lRunningTotal = Long.parseLong(strRunningTotal);
            if(lRunningTotal != iTotalSent)
            {
                try {
                    if(inputData != null) inputData.close();
                } catch (Exception e) {
                    log("TransmissionUnit: SendData: Closing inputData failed: Exception: "+e.toString());
                }
                log("Transmission Unit: SendData: Running total is wrong. Total sent:"+iTotalSent+", Running Total: "+lRunningTotal);
                bErrorFlag = true;
                strErrorMsg=
                "Transmission Unit: SendData: Running total is wrong. Total sent:"+iTotalSent+", Running Total: "+lRunningTotal;
                logEnterExit("< TransmissionUnit: sendData: Exit");
                return (new TUResponse(0, null, null, i_bSessionTerminated, bErrorFlag, strErrorMsg));
            }

            //
            // Update progress bar
            //
            if (progressBar != null)
            {
                int iPercentComplete = (int)(100*iTotalSent/iAmountToSend);
                progressBar.setValue(iPercentComplete);
            }
        }

        //
        // Close data input
        //
        try {
            if(inputData != null) inputData.close();
        } catch (Exception e) {
            log("TransmissionUnit: SendData: Closing inputData failed: Exception: "+e.toString());
        }


        if ((bCancel)||(SftUtil.isForcedStopped()))
        {

            //
            // finish up for user cancellation
            //

            log("TransmissionUnit: SendData: Transmission has been cancelled.");
            bErrorFlag = true;
            strErrorMsg = "TransmissionUnit: SendData: Transmission has been cancelled.";
            logEnterExit("< TransmissionUnit: sendData: Exit");
            return (new TUResponse(0, null, null, i_bSessionTerminated, bErrorFlag, strErrorMsg));
        }

        //
        // Check amount sent is correct
        //
        if(iAmountToSend != iTotalSent)
        {
            log("TransmissionUnit: SendData: Amount to send does not equal anount sent." );
            bErrorFlag = true;
            strErrorMsg = "TransmissionUnit: SendData: Amount to send does not equal anount sent.";
            logEnterExit("< TransmissionUnit: sendData: Exit");
            return (new TUResponse(0, null, null, i_bSessionTerminated, bErrorFlag, strErrorMsg));
        }

        //
        // Data sent successfully
        //
        logEnterExit("< TransmissionUnit: sendData: Exit");
        return (new TUResponse(0, null, null, i_bSessionTerminated, bErrorFlag, strErrorMsg));
    }

  /**
   * receiveDataFile - Receive a data file and write it to the given outputStream
   *                 - optional secondary output stream for creating an archive data file.
   *
   * @param outputFile - the file that data will be written to
   * @param archiveFile - the OPTIONAL secondary data file
   * @param lFileSize - the size of the file to be received
   * @param progressBar - an optional progress bar to be used for tracking the status
   * @return the TU response
   * @exception none
   */
  TUResponse receiveDataFile(FileOutputStream outputFile, FileOutputStream archiveFile, long lFileSize, JProgressBar progressBar)
  {
        logEnterExit("> TransmissionUnit: receiveDataFile: Entry");
        TUResponse tuResponse = receiveData(false, outputFile, archiveFile, lFileSize, progressBar);
        logEnterExit("< TransmissionUnit: receiveDataFile: Exit");

        return tuResponse;
  }

  /**
   * receiveDataTuResponse - Receive data and output it in the TUResponse object
   *
  * @param lFileSize - the size of the data to be received
   * @return the TU response holding the received data
   * @exception none
   */
  TUResponse receiveDataTuResponse(long lFileSize)
  {
        logEnterExit("> TransmissionUnit: receiveDataTuResponse: Entry");
        TUResponse tuResponse = receiveData(true, null, null, lFileSize, null);
        logEnterExit("< TransmissionUnit: receiveDataTuResponse: Exit");

        return tuResponse;
  }

  /**
   * receiveData - Receive data from the remote partner into files and/or the TU response.
   *
   * @param bTuResponse - whether the data is collected into the TU response
   * @param outputFile - output file
   * @param archiveFile - optional additional output file (for archiving)
   * @param lFileSize - size of the file
   * @param progressBar - an optional progress bar
   * @return the TU response
   * @exception none
   */

  private TUResponse receiveData(boolean bTuResponse, FileOutputStream outputFile, FileOutputStream archiveFile, long lFileSize, JProgressBar progressBar)
  {
        byte[] baTU = null;
        StringBuffer sbTuData = new StringBuffer("");
        boolean wantMore = true;
        long lReceivedRunningTotal = 0;
        String strReturnCode = generateStringReturnCode(TUConstants.TU_OK);
        String strReturnMessage = null;
        char cMore;
        String strDataResponse = null;
        boolean bErrorFlag = false;     // signifies whether an error has occurred
        String strErrorMsg = null;      // error message
        logEnterExit("> TransmissionUnit: receiveData: Entry");

        //
        // initialize the progressBar
        //
        if (progressBar != null) {
            progressBar.setMinimum(0);
            progressBar.setMaximum(100);
        }

        //SENDS DATA RESPONSES
        while (wantMore && !SftUtil.isForcedStopped()) {

            //
            // receive the data request TU
            //
            try
            {
                baTU = read();
            logEnterExit("  TransmissionUnit: receiveData: baTU length: "+baTU.length);
            logPacketDump("  TransmissionUnit: receiveData: received data: TU Dump", baTU, 20);
            } catch (Exception e) {
                log("Transmission Unit: receiveData: receiving data failed. Exception: "+e.toString());
                bErrorFlag = true;
                strErrorMsg = "Transmission Unit: receiveData: receiving data failed. Exception: "+e.toString();
                logEnterExit("< TransmissionUnit: receiveData: Exit");
                return(new TUResponse(0, null, null, i_bSessionTerminated, bErrorFlag, strErrorMsg));
            }
            //
            // MUTYPE
            //
            char cMUType = (char) baTU[1];
            if (cMUType != 'D') {
                log("Transmission Unit: receiveData: data request is the wrong MU Type. Received: -"+cMUType+"-");
                bErrorFlag = true;
                strErrorMsg = "Transmission Unit: receiveData: data request is the wrong MU Type. Received: -"+cMUType+"-";
                logEnterExit("< TransmissionUnit: receiveData: Exit");
                return(new TUResponse(0, null, null, i_bSessionTerminated, bErrorFlag, strErrorMsg));
            }

            //
            // MORE byte
            //
            cMore = (char) baTU[0];
            if (cMore == '0') // if no more, then we will terminate on this pass through
                wantMore = false;

            //
            // store data received
            //
            try {
                if(outputFile != null) outputFile.write(baTU, TUConstants.I_HEADER_MAX_SIZE, baTU.length - TUConstants.I_HEADER_MAX_SIZE);
                if(archiveFile != null) archiveFile.write(baTU, TUConstants.I_HEADER_MAX_SIZE, baTU.length - TUConstants.I_HEADER_MAX_SIZE);
                if (bTuResponse) {
                    String strTuData = new String(baTU, TUConstants.I_HEADER_MAX_SIZE, baTU.length - TUConstants.I_HEADER_MAX_SIZE);
                    sbTuData.append(strTuData);
                }
            } catch (Exception e) {
                log("Transmission Unit: receiveData: writing data to the output or archive file, or data buffer failed. Exception: "+e.toString());
                bErrorFlag = true;
                strErrorMsg = "Transmission Unit: receiveData: writing data to the output or archive file failed. Exception: "+e.toString();
                strReturnCode = generateStringReturnCode(TUConstants.TU_FAILURE);
                strReturnMessage = "Transmission Unit: receiveData: Error writing the data.";
                wantMore = false;
            }

            //
            // update the running total of data received
            //
            lReceivedRunningTotal += baTU.length - TUConstants.I_HEADER_MAX_SIZE;
            strDataResponse = generateStringFileLength(lReceivedRunningTotal);

            //
            // Check integrity of received file
            //
            if (lReceivedRunningTotal > lFileSize)
            {
                log("Transmission Unit: receiveData: Session interrupted: File being sent exceeds file size.");
                wantMore = false;
                bErrorFlag = true;
                strErrorMsg = "Transmission Unit: receiveData: Session interrupted: Data being sent exceeds size.";
                strReturnCode = generateStringReturnCode(TUConstants.TU_FAILURE);
                strReturnMessage = "Transmission Unit: receiveData: Session interrupted: Size exceeded.";
            }
            else if (progressBar != null)
            {
                //
                // update progress bar
                //
                int iPercentComplete = (int) (100 * lReceivedRunningTotal / lFileSize);
                progressBar.setValue(iPercentComplete);
            }
            
            if ((progressBar != null)&&(bErrorFlag == false)) {
            	
                if (progressBar.isEnabled() == false)
                {
                    log("Transmission Unit: receiveData: Session interrupted: transfer cancelled.");
                    wantMore = false;

                    bErrorFlag = true;
                    strErrorMsg = "Transmission Unit: receiveData: Session interrupted: transfer cancelled.";
                    strReturnCode = generateStringReturnCode(TUConstants.TU_FAILURE);
                    strReturnMessage = "Transmission Unit: receiveData: Session interrupted: Transfer cancelled.";
                }
            }

            //
            // send data response
            //
            if (sendDataResponse(strReturnCode, strReturnMessage, strDataResponse))
            {
                wantMore = false;
                bErrorFlag = true;
                strErrorMsg = "Transmission Unit: receiveData: Session interrupted: send data response failed.";
            }


        }


        //
        // Handle Forced Stop Request Cases
        //

        if (SftUtil.isForcedStopped())
        {
            log("Transmission Unit: receiveData: Session interrupted: transfer cancelled.");
        	wantMore = false;
            bErrorFlag = true;
            strErrorMsg = "Transmission Unit: receiveData: Session interrupted: transfer cancelled.";
            strReturnCode = generateStringReturnCode(TUConstants.TU_FAILURE);
            strReturnMessage = "Transmission Unit: receiveData: Session interrupted: Transfer cancelled.";

            if( outputFile != null)
            {
            	try {
            	outputFile.getChannel().truncate(0L);
            	outputFile.close();
            	}catch(IOException e)
            		{
            		 e.printStackTrace();
            		 i_logger.log("Transmission Unit: receiveData: warning failed to truncate file : "+e.getMessage());
            		}

            }
            if( archiveFile != null)
            {
            	try {
            	archiveFile.getChannel().truncate(0L);
            	  archiveFile.close();
            	}catch(IOException e)
            		{
            		 e.printStackTrace();
            		 i_logger.log("Transmission Unit: receiveData: warning failed to truncate file : "+e.getMessage());
            		}
            	
            }
            
            

        }	
            
        logEnterExit("  TransmissionUnit: receiveData: bErrorFlag = "+bErrorFlag);
        logEnterExit("  TransmissionUnit: receiveData: strErrorMsg = "+strErrorMsg);
        logEnterExit("< TransmissionUnit: receiveData: Exit");
        return (new TUResponse(0, null, sbTuData.toString(), i_bSessionTerminated, bErrorFlag, strErrorMsg));
  }


  /**
   * sendDataResponse - Send the data response to the remote partner, after receiving some data.
   *
   * @param strReturnCode the data response return code, including result of error checking for the data.
   * @param strReturnMessage the data response return message
   * @param strDataResponse the size of the data received
   * @return true if sending the data response failed
   * @exception none
   */
  private boolean sendDataResponse(String strReturnCode, String strReturnMessage, String strDataResponse)
    {
        int iSize; // size of the data response
        byte[] baTU;
        boolean bErrorFlag = false;

      logEnterExit("> TransmissionUnit: sendDataResponse: Entry");
      logEnterExit("  TransmissionUnit: sendDataResponse: Setup");

        //
        // local init's.
        //      - TU header (10) + return info (78) + data response + terminating byte (0)
        iSize = strDataResponse.length();
        baTU = new byte[88 + iSize + 1];
        Arrays.fill(baTU, (byte)0);

        //
        // Setup the TU
        //      - everything except the data response information is static.
      logEnterExit("  TransmissionUnit: sendDataResponse: Setup TU header");
        setTuHeader(baTU, 'd', TUConstants.BYTE_MORE_FALSE, iSize + 1);

        //
        // Setup the return header
        //
      logEnterExit("  TransmissionUnit: sendDataResponse: Setup return header");
        setReturnHeader(baTU, strReturnCode, strReturnMessage);

        //
        // Setup the data response
        //
      logEnterExit("  TransmissionUnit: sendDataResponse: Setup the data response");
        for(int i = 0; i < iSize; i++)
        {
            baTU[i+TUConstants.I_HEADER_MAX_SIZE+TUConstants.I_RETURN_HEADER_MAX_SIZE] = (byte) strDataResponse.charAt(i);
        }
        baTU[88+iSize] = 0;


        //
        // Send the TU
        //
      logEnterExit("  TransmissionUnit: sendDataResponse: Send the TU");
    logPacketDump("  TransmissionUnit: sendDataResponse: TU Dump", baTU, baTU.length);
        try {
            write(baTU, 0, baTU.length);
        } catch (Exception e) {
            log("Transmission Unit: Sending data response failed. Exception: "+e.toString());
            bErrorFlag = true;
        }
      logEnterExit("< TransmissionUnit: sendDataResponse: Exit");

        return bErrorFlag;
    }

  //----------------------------------------------------
  //
  // Helper Methods
  //
  //----------------------------------------------------

    /**
     * closeTransmission() - closes the transmission - sends command termination, flushes
     * all buffers, then closes the data streams
     *
     * @param none
     * @return none
     * @exception none
     */
    void closeTransmission() {

        try {
          sendCommand("E",'E');
          i_outStream.flush();
          i_outStream.close();
          i_inStream.close();
        } catch (Exception e) {
            log("Transmission Unit: closing socket error: Exception: "+e.toString());
        }

    }

    /**
     * setTuHeader
     *
     * @param baTU the data buffer for the TU
     * @param cMuType the MU type
     * @param byteMore the MORE byte
     * @param iSize the size of the data (return info size is added for response types)
     * @return none
     * @exception none
     */
    private void setTuHeader(byte[] baTU, char cMuType, byte byteMore, int iSize)
    {

        baTU[1] = (byte) cMuType;
        baTU[0] = byteMore;
        short shortRead = 0;
        if ((cMuType == 'C') || (cMuType == 'E') || (cMuType == 'D') )
        {
            shortRead = (short) iSize;
        }
        else
        {
            shortRead = (short) (TUConstants.I_RETURN_HEADER_MAX_SIZE + iSize);

        }
        byte upperShortValue  = (byte)(shortRead / 256);
        byte lowerShortValue  = (byte)(shortRead % 256);

        baTU[3] = lowerShortValue;
        baTU[2] = upperShortValue;
    }

    /**
     * setReturnHeader
     *
     * @param  baTU the data buffer for the TU return info
     * @param strReturnCode the return code field
     * @param strReturnMessage the return message field
     * @return none
     * @exception none
     */
    private void setReturnHeader(byte[] baTU, String strReturnCode, String strReturnMessage)
    {
        //
        // Insert the return code
        //
        for(int j = 0; j < TUConstants.I_SFT_RETURNCODESZ; j++)
        {
            baTU[j+TUConstants.I_HEADER_MAX_SIZE] = (byte) strReturnCode.charAt(j);
        }

        //
        // Was a return message specified?
        //
        if(strReturnMessage != null)
        {
            baTU[14] = 49; // '1' = return message present
            int len = strReturnMessage.length();
            if (len > TUConstants.I_SFT_RETURNMSGSZ)
            {
                len = TUConstants.I_SFT_RETURNMSGSZ;
            }
            //
            // Insert the return message
            //
            for(int j = 0; j < len; j++)
            {
                baTU[j+TUConstants.I_HEADER_MAX_SIZE+TUConstants.I_SFT_RETURNCODESZ+1] = (byte) strReturnMessage.charAt(j);
            }
        }
        else
        {
            baTU[14] = 48; // '0' = no return message
        }
    }

    // ---------------------------------------------------------------------------------
    //  Helper Method
    //
    // ---------------------------------------------------------------------------------
    /**
     * Set the logger for this client
     */
    void setLogger(SftLogger logger) {
        i_logger = logger;
    }

    // ---------------------------------------------------------------------------------
    //  Helper Method
    //
    // ---------------------------------------------------------------------------------
    /**
     * Invoke the logger at its default level
     */
    private void log(String s) {
        if (i_logger != null) {
            i_logger.log(s);
        }
    }

    // ---------------------------------------------------------------------------------
    //  Helper Method
    //
    // ---------------------------------------------------------------------------------
    /**
     * Invoke the logger: method entry/exit
     */
    private void logEnterExit(String s) {
        if (i_logger != null) {
            i_logger.log(s, SftClient.I_LOG_TYPE_ENTER_EXIT);
        }
    }

    // ---------------------------------------------------------------------------------
    //  Helper Method
    //
    // ---------------------------------------------------------------------------------
    /**
     * Invoke the logger: packet dump
     */
    private void logPacketDump(String s, byte[] baTu, int length) {
        if (i_logger != null) {
            i_logger.log(s, baTu, length, SftClient.I_LOG_TYPE_PACKET_DUMP);
        }
    }

    // ---------------------------------------------------------------------------------
    //  Helper Method
    //
    // ---------------------------------------------------------------------------------
    /**
     * read() - processes the input data stream and returns the data transmission unit
     *
     * @param  none
     * @return byte[] - a data transmission unit
     * @exception IOException i/o error, or not the right transaction type received at this point.
     */
    private byte[] read() throws IOException {
        byte[] byteTU = null;

        long currentTimeMillis = System.currentTimeMillis();

        //
        // Allocate data memory: header + 30K.
        //
        byteTU = new byte[30730];

    	int iRead = 0;
		int iProgressCounter = 0;
        int itimeOutCounter = 0;

    	// receive data for transaction header
    	while(iProgressCounter < TUConstants.I_HEADER_MAX_SIZE)
    	{
               try{
                   iRead = i_inStream.read();
               }
               catch(IOException e)
               {
                 itimeOutCounter++;
                 if (itimeOutCounter >= 1) {
                   throw new IOException(e.getMessage());
                 }
               }
               if (iRead < 0)
                   throw new IOException("SFT Transmission Unit: the partner closed the connection.");

                byteTU[iProgressCounter] = (byte)iRead;
                iProgressCounter++;
    	}

        currentTimeMillis = System.currentTimeMillis();

        // validation for transaction header
        //  i     field                description
        //  -- ---------------------- ---------------
        //   0 Move next indicator      Byte Values:
        //                                48=No more
        //                                49=More TUs to follow
        //   1 Message Unit Type        C, c, D, d, E

        if ( (byteTU[0] != '1') && (byteTU[0] != '0') && (byteTU[1] != 'E'))
        {
            throw new IOException("SFT Transmission Unit Header: More byte is invalid. value="+byteTU[0]);
        }
        if ((byteTU[1]!='C') && (byteTU[1]!='c') && (byteTU[1]!='D') && (byteTU[1]!='d') && (byteTU[1]!='E'))
        {
            throw new IOException("SFT Transmission Unit Header: Command byte is invalid. value="+byteTU[1]);
        }

    	int iTuBufferSize = getLengthFromHeader(byteTU);

    	if (iTuBufferSize <0 || iTuBufferSize > TUConstants.I_TU_IOBUFFER_SIZE_MAX)
    		throw new IOException("SFT Transmission Unit Header: Buffer size is invalid. size="+iTuBufferSize);

        int iExpectedTuSize = getLengthFromHeader(byteTU) + TUConstants.I_HEADER_MAX_SIZE;
    	// receiving the rest of the data that was indicated during the header processing.
    	while(iExpectedTuSize > iProgressCounter) {
            iRead = i_inStream.read();
            if (iRead < 0)
                throw new IOException("SFT Transmission Unit: the partner closed the connection.");
            byteTU[iProgressCounter] = (byte)iRead;
            iProgressCounter++;
    	}

    	// adjust the size of baByte to remove the remaining bytes
    	byte[] tempByte = new byte[iExpectedTuSize];
    	System.arraycopy(byteTU, 0, tempByte, 0, iExpectedTuSize);
    	byteTU = tempByte;

        return byteTU;
    }


    // ---------------------------------------------------------------------------------
    //  Helper Method
    //
    // ---------------------------------------------------------------------------------
    /**
     * write(byte[] baTU, int offset, int length)
     *
     * @param baTU = byte array to send
     * @param int offset from the start of the byte[]
     * @param int length of the data to send
     * @return none
     * @exception IOException i/o error
     */
    private void write(byte[] baTU, int offset, int length) throws IOException {
        i_outStream.write(baTU, offset, length);
        i_outStream.flush();
    }

    // ---------------------------------------------------------------------------------
    //  Helper Method
    //
    // ---------------------------------------------------------------------------------
    /**
     * getLengthFromHeader(byte[]) - provides the packet length, when given a packet header
     *
     * @param baHeader = the packet header (at lease 4 bytes)
     * @return a short integer with the length of the packet (as told in the header)
     * @exception none
     */
    private short getLengthFromHeader(byte[] baHeader)
    {

        short shortLength = 0;
        int tempInt = baHeader[2]*256;
        int iTemp = baHeader[3];
             int iNegativeMask = -1;
             if ((iTemp & iNegativeMask) < 0) {
                 int iMax = 0x7F;
                 iTemp = iTemp & iMax;   // use Max to remove negative.
                 iTemp = iTemp | 0x80;   // Add bit 8
                 tempInt += iTemp;
             } else {
                 tempInt += baHeader[3];
             }
        shortLength = (short) tempInt;

        return shortLength;
    }


    //----------------------------------------------------
    //
    // Data formating methods
    //
    //----------------------------------------------------

    private String convertToString(byte[] byteString, int index, int length) {
        StringBuffer sbRetVal = new StringBuffer("");

        if (  (byteString != null) && (byteString.length > 0) ) {
            int iSize = length;

            for (int i = 0; i < iSize; i++) {
                try {
                    sbRetVal.append((char)byteString[i+index]);
                } catch (Exception e) {
                    //
                    // ignore
                    //
                }
            }
        }

        return sbRetVal.toString();
    }

    private String formatExceptionStackToString(Exception e) {
        StringBuffer sb = new StringBuffer("");
        StackTraceElement[] ste;

        ste = e.getStackTrace();
        if (ste != null) {
            int iSize = ste.length;

            sb.append("Exception Trace\r\n");

            for (int i = 0; i < iSize; i++) {
                try {
                    sb.append('\t');
                    sb.append(ste[i].toString());
                    sb.append("\r\n");
                } catch (Exception e1) {
                    //
                    // ignore
                    //
                }
            }

        }

        return sb.toString() ;
    }

    // ---------------------------------------------------------------------------------
    //  Helper Method
    //
    // ---------------------------------------------------------------------------------
    /**
     * generateStringReturnCode(int) - create a zero-padded 4 character string from the integer passed
     *
     * @param lNumber = the number
     * @return string - return data
     * @exception none
     */

    private String generateStringReturnCode(int lNumber) {
        String strNumber = String.valueOf(lNumber);

        int iLength = strNumber.length();
        StringBuffer sb = new StringBuffer("");
        for (int i = iLength; i < TUConstants.I_SFT_RETURNCODESZ; i++) {
            sb.append("0");
        }

        sb.append(strNumber);

        return sb.toString();
    }


    // ---------------------------------------------------------------------------------
    //  Helper Method
    //
    // ---------------------------------------------------------------------------------
    /**
     * generateStringFileLength(long) - create a zero-padded 10 character string from the number passed
     *
     * @param lNumber = long number
     * @return string - return data
     * @exception none
     */

    private String generateStringFileLength(long lNumber) {
        String strNumber = String.valueOf(lNumber);

        int iLength = strNumber.length();
        StringBuffer sb = new StringBuffer("");
        for (int i = iLength; i < 10; i++) {
            sb.append("0");
        }

        sb.append(strNumber);

        return sb.toString();
    }

}
