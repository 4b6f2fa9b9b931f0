package quavonia.net.sft;

/*
 *  Standard SFT Connection Dlg Interface
 */
interface ISftConnectionDialog {
    /**
     * Passwords arrive as char arrays, which callers can overwrite afterwards.
     */
    void setPassword(char[] szPassword);		// Set the user password
	void setNewPassword(char[] szNewPassword);	// Forces a new password for the Entrust profile
    void setProfilePath(String ProfileDirectory); // Profile Directory containing epf files (filesystem path).
}
