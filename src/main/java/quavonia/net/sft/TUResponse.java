/*
 * Immutable result of one exchange: a return code and message, optional data, and flags for a
 * terminated session and a transmission error with its text. The three constructors build up the
 * fields step by step, and the getters only read them.
 */
package quavonia.net.sft;

class TUResponse
{

    /**
     * -1 is overwritten by every constructor, because each one sets the code.
     */
    private int i_iReturnCode = -1;
    private String i_strReturnMessage = null;
    private String i_strData = null;
    private boolean i_bSessionTerminated = false;
    private boolean i_bTransmissionError = false;
    private String i_strTransmissionErrorMsg = null;

    public TUResponse(int iReturnCode, String strReturnMessage) {
        i_iReturnCode = iReturnCode;
        i_strReturnMessage = strReturnMessage;
    }

    public TUResponse(int iReturnCode, String strReturnMessage, String data) {
        // The shorter constructors leave both flags false and the error text null.
        this(iReturnCode, strReturnMessage);
        i_strData = data;
    }

    public TUResponse(
            int iReturnCode,
            String strReturnMessage,
            String strData,
            boolean bSessionTerminated,
            boolean bTransmissionError,
            String strTransmissionErrorMessage) {
        this(iReturnCode, strReturnMessage);
        i_strData = strData;
        i_bSessionTerminated = bSessionTerminated;
        i_bTransmissionError = bTransmissionError;
        i_strTransmissionErrorMsg = strTransmissionErrorMessage;
    }
    
    public boolean isMessagePresent() {
        if (i_strReturnMessage != null) {
            return true;
        }
        return false;
    }

    /**
     * Data counts as present whenever it is non-null, even if it is empty.
     */
    public boolean isDataPresent() {
        if (i_strData != null) {
            return true;
        }
        return false;
    }

    /**
     * Never returns null: when there is no data it gives an empty string, so callers can use the
     * result directly.
     */
    public String getReturnData() {
        if (isDataPresent()) {
            return i_strData;
        }
        return new String();
    }

    public int getReturnCode() {
        return i_iReturnCode;
    }

    public String getReturnMessage() {
        // Unlike getReturnData, this can return null; check with isMessagePresent first.
        return i_strReturnMessage;
    }

    public String getTransmissionErrorMessage() {
        return i_strTransmissionErrorMsg;
    }

    public boolean isSessionTerminated() {
        return i_bSessionTerminated;
    }

    public boolean isTransmissionError() {
        return i_bTransmissionError;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("ReturnCode = ");
        sb.append( i_iReturnCode);
        sb.append(", ReturnMessage = ");
        if ( i_strReturnMessage == null ) {
            sb.append("No return message");
        } else {
            sb.append( i_strReturnMessage );
        }
        if ( i_strData != null ) {
            sb.append("\n\t, Data = \n");
            sb.append( i_strData);
        }
        sb.append("\n\tsession terminated = " + i_bSessionTerminated );
        sb.append("\n\ttransmission error = " + i_bTransmissionError );
        if ( i_strTransmissionErrorMsg != null ) {
            sb.append("\n\t, Transmission Error Message = \n");
            sb.append( i_strTransmissionErrorMsg);
        }
        
        return sb.toString();
    }
}
