/*
 * Constants for the message protocol: header byte positions and sizes, the I/O buffer limit, the
 * flag byte values, message-type letters, return-field sizes and result codes.
 */
package quavonia.net.sft;

class TUConstants
{

    // debug mode
    public static final boolean B_DEBUG = false;
    
    // Indexes
    public static final int I_HEADER_COMMAND_BYTE_INDICATOR = 1;
    /**
     * Header positions: byte 0 is the more flag, byte 1 the command letter, and bytes 2 and 3 the
     * upper and lower read bytes.
     */
    public static final int I_HEADER_MORE_BYTE_INDICATOR = 0;
    public static final int I_HEADER_UPPER_BYTE_READ = 2;
    public static final int I_HEADER_LOWER_BYTE_READ = 3;
    public static final int I_HEADER_MAX_SIZE = 10;
    /**
     * The return header allows 78 bytes, while the fields below take a 4-byte return code and a
     * 73-byte message.
     */
    public static final int I_RETURN_HEADER_MAX_SIZE = 78; 

    // maximum I/O buffer size
    public static final int I_TU_IOBUFFER_SIZE_MAX = 30 * 1024;    
    
    // more bytes configuration
    public static final byte BYTE_MORE_TRUE = 0x31;
    /**
     * The "more" byte uses one of three values: true, false or cancel.
     */
    public static final byte BYTE_MORE_FALSE = 0x30;
    public static final byte BYTE_MORE_CANCEL = 0x63;
    
    // server command definitions
    public static final char CHAR_MUTYPE_COMMAND_REQUEST = 'C';
    /**
     * Upper-case letters are requests and lower-case letters are the matching responses; 'E'
     * closes the connection.
     */
    public static final char CHAR_MUTYPE_COMMAND_RESPONSE = 'c';
    public static final char CHAR_MUTYPE_DATA_REQUEST = 'D';
    public static final char CHAR_MUTYPE_DATA_RESPONSE = 'd';
    public static final char CHAR_MUTYPE_CLOSE_CONNECTION = 'E';    
    
    /**
     * Index 4 holds the message-present marker, and the message starts at index 5.
     */
    public static final int I_MESSAGE_PRESENT_INDEX = 4;
    public static final int I_MESSAGE_START_INDEX = 5;
    public static final int I_SFT_RETURNCODESZ = 4;
    public static final int I_SFT_RETURNMSGSZ = 73;
    
    /**
     * Result codes: TU_OK is 0 and TU_FAILURE is 1.
     */
    public static final int TU_OK = 0;
    public static final int TU_FAILURE = 1;
}
