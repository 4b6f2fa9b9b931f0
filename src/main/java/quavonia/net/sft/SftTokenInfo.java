/*
 * Holds a user string, a path string and a slot number, all set by the constructor and left as
 * public fields.
 */
package quavonia.net.sft;

// Token info
class SftTokenInfo {
    public String strEntrustUser = null;
    public String strEntrustPath = null;
    public long lSlotNumber = 0;
    
    public SftTokenInfo(String EntrustUser, String EntrustPath, long SlotNumber )
    {
        strEntrustUser = EntrustUser;
        strEntrustPath = EntrustPath;
        lSlotNumber = SlotNumber;
    }
}
