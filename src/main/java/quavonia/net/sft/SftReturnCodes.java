/*
 * Integer return codes: zero means success, and a consecutive block from 1000 to 1019 holds the
 * server-side failure codes named by the constants.
 */
package quavonia.net.sft;

public class SftReturnCodes
{

    /**
     * Zero is the only success value; every other constant lies in the 1000 block.
     */
    public static final int SFT_OK = 0;
    /**
     * Values increase by one from here through SFT_SERVER_DELETEFAILED at 1019, so new codes would
     * continue at 1020.
     */
    public static final int SFT_SERVER_ADDRESSFILE = 1000;
    public static final int SFT_SERVER_ADDRESSFILE_EMPTY = 1001;
    public static final int SFT_SERVER_MUCFAILED = 1002;
    public static final int SFT_SERVER_SENDFAILED = 1003;
    public static final int SFT_SERVER_USER_AUTH = 1004;
    public static final int SFT_SERVER_INVALID_USER = 1005;
    public static final int SFT_SERVER_RECEIVEFAILED = 1006;
    public static final int SFT_SERVER_FILEOPEN = 1007;
    public static final int SFT_SERVER_FILEWRITE = 1008;
    public static final int SFT_SERVER_FILENOTFOUND = 1009;
    public static final int SFT_SERVER_RECEIPTNOTFOUND = 1010;
    public static final int SFT_SERVER_ALLOCFAILED = 1011;
    public static final int SFT_SERVER_ACKFAILED = 1012;
    public static final int SFT_SERVER_CONFIRMATIONFAILED = 1013;
    public static final int SFT_SERVER_NOAUTH = 1014;
    public static final int SFT_SERVER_SESSIONINTERRUPT = 1015;
    public static final int SFT_SERVER_WRONGUSER = 1016;
    public static final int SFT_SERVER_SETVERIFYSTATUSFAILED = 1017;
    public static final int SFT_SERVER_FILESIZE = 1018;
    public static final int SFT_SERVER_DELETEFAILED = 1019;

    public SftReturnCodes()
    {
    }
}
