/*
 * Shows a modal login dialog where the user picks a profile and types a password, then hands the
 * answer back through an ISftConnectionDialog callback. The constructor fills the profile choice
 * from Windows CAPI identities or from profile files in a directory, then appends token users. It
 * then builds and shows the dialog in the chosen language, so construction blocks until the user
 * answers. buildUICommon2 lays out the panel and waits on the modal dialog, which propertyChange
 * hides when the option pane's value changes. It then passes the password, optional new password
 * and profile path to the callback, returning false on a rejected new password so the language
 * builders show the dialog again.
 */
package quavonia.net.sft;

import com.entrust.toolkit.capi.CapiHandle;
import com.entrust.toolkit.credentials.CapiIdentities;
import com.entrust.toolkit.credentials.CapiIdentity;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**	This class allows to prompt the user for a username and password and
 *	to return these information to the calling class
 *
 *
 **/
class DialogConnect implements ItemListener, PropertyChangeListener {

    //  Reference of interface
    private ISftConnectionDialog i_sslClientConnectDialogInterface = null;
    //  Components of the dialog
    private JPasswordField i_textFieldPass = new JPasswordField (20);
    private JPasswordField i_textFieldNewPass = new JPasswordField (20);
    private JPasswordField i_textFieldConfirmNewPass = new JPasswordField (20);
    private Checkbox i_checkChangePassword = new Checkbox ("", false);
    private Choice i_choicePath = new Choice ();
    /**
     * Directory holding the listed profile files; set only when the default path names an existing
     * file or directory, and prefixed to an .epf selection to form the full profile path.
     */
    private String i_strEpfDirPath = null;
    //  Dialog configuration variables
    private boolean i_bEnglish = true;
    private boolean i_bChangePassword = true;
    /**
     * Holds the last result of buildUICommon2; false means the dialog must be shown again.
     */
    private boolean i_bEndLoop = true;
    /**
     * Length of the longest CAPI identity name, multiplied by three once all identities are read.
     */
    private int i_iChoiceWidth = 0;
    /**
     * True when the default path is the word "windows"; this hides the password row, disables
     * password change and switches how the chosen profile is reported.
     */
    private boolean i_bWindowsLogin = false;

    private JPanel i_connectionPanel;
    private String i_strConnectionTitle = null;
    /**
     * Static, so the OK and Cancel labels written by one instance are seen by every instance of
     * this class.
     */
    private static String[] i_connectOptionNames = {"OK", "Cancel"};
    private JOptionPane i_optionPane = null;
    private JDialog i_dialog = null;

    //  Logger
    private SftLogger i_logger = null;

    /**	Constructor for our class
     *
     *	@param connectDialogInterface	Reference to the interface of the
     *		calling class
     *	@param bEnglish	Flag to define if English should be use
     *	@param bChangePassword	Flag to define if we should give to the user
     *		the ability to change his password.
     *	@param tokenInfo Array of tokens whose Entrust users are added to the
     *		profile choice.
     **/
    public DialogConnect(
        SftLogger logger,
        ISftConnectionDialog connectDialogInterface,
        String strDialogTitle,
        String strDefaultEpfFilePath,
        boolean bEnglish,
        boolean bChangePassword,
        SftTokenInfo[] tokenInfo) {
        // The logger is used before anything else, so a null logger fails here.
        i_logger = logger;
        i_logger.log("> DialogConnect::DialogConnect: Entry", 2);
        i_logger.log("  DialogConnect::DialogConnect: connectDialogInterface = " + connectDialogInterface, 2);
        i_logger.log("  DialogConnect::DialogConnect: strDialogTitle = " + strDialogTitle, 2);
        i_logger.log("  DialogConnect::DialogConnect: strDefaultEpfFilePath = " + strDefaultEpfFilePath, 2);
        i_logger.log("  DialogConnect::DialogConnect: bEnglish = " + bEnglish, 2);
        i_logger.log("  DialogConnect::DialogConnect: bChangePAssword = " + bChangePassword, 2);
        i_logger.log("  DialogConnect::DialogConnect: tokenInfo = " + tokenInfo, 2);
        
        // The default path must not be null; the word "windows" in any letter case selects CAPI
        // identities instead of profile files.
        if ( strDefaultEpfFilePath.compareToIgnoreCase("windows") == 0) {
        	
        	i_bWindowsLogin = true;
        	try {
    			// Identities are looked up once just to log their count and again below to fill
    			// the choice.
    			i_logger.log("  DialogConnect::DialogConnect: Number of CAPI identites: " + CapiIdentities.findIdentities().size(), 2);
				
				// A trace level above 1 also turns on extended CAPI debugging.
				if (i_logger.getTraceLevel() > 1) {
					CapiHandle.setExtendedDebugging(true);
				}

				CapiIdentities identities = CapiIdentities.findIdentities();
				// Add the identities to be managed
				for (Iterator iterator = identities.iterator(); iterator
						.hasNext();) {
					// Each identity's name goes into the choice, and the longest name's length is
					// kept in i_iChoiceWidth.
					CapiIdentity identity = (CapiIdentity) iterator.next();
					i_logger.log("  DialogConnect::DialogConnect: identity: " + identity.getDistinguishedName(), 2);
					i_choicePath.addItem(identity.getName());
					if (identity.getName().length() > i_iChoiceWidth) {
						i_iChoiceWidth = identity.getName().length();
					}
				}
    		} catch (Exception e) {
    			// Any failure is only logged; identities added before it stay in the choice, which
    			// may be left empty.
    			i_logger.log("  DialogConnect::DialogConnect: Unable to acquire the number of CAPI identites. Exception: " + e.toString(), 2);
    		}
        	i_iChoiceWidth *= 3;
        
        } else {
        	
	        File f = new File(strDefaultEpfFilePath);
	        // A path that is neither file nor directory adds no files and leaves i_strEpfDirPath
	        // null.
	        if (f.isFile() || f.isDirectory()) {
	            String strParentDirectoryPath = f.getAbsolutePath();
	            if (f.isFile()) {
	                // For a file, the text after the last separator is cut off to get its folder,
	                // e.g. "/home/u/id.epf" gives "/home/u".
	                strParentDirectoryPath = strParentDirectoryPath.substring(0, strParentDirectoryPath.lastIndexOf(File.separator));
	            }
	            File directory = new File(strParentDirectoryPath);
	            if (directory.isDirectory()) {
	                i_strEpfDirPath = strParentDirectoryPath;
	                // listFiles returns null when the directory cannot be read, which the next
	                // check skips.
	                File[] allEpfFiles = directory.listFiles(new FileExtensionFilter());
	                if (allEpfFiles != null) {
	                    int iNumOfFiles = allEpfFiles.length;
	                    for (int i = 0; i < iNumOfFiles; ++i) {
	                        i_choicePath.addItem(allEpfFiles[i].getName());
	                        i_logger.log("  DialogConnect::DialogConnect: Epf file name = " + allEpfFiles[i].getName(), 2);
	                    }
	                    File defaultEfpPath = new File(strDefaultEpfFilePath);
	                    // Preselects the entry whose name matches the default path's last
	                    // component.
	                    i_choicePath.select(defaultEfpPath.getName());
	                }
	            }
	        }
        }
        // Token users are appended after any files or identities; null array entries are skipped.
        if (tokenInfo != null) {
            int iNumOfFiles = tokenInfo.length;
            for (int i = 0; i < iNumOfFiles; ++i) {
                if (tokenInfo[i] != null) {
                    i_choicePath.addItem(tokenInfo[i].strEntrustUser);
                    i_logger.log("  DialogConnect::DialogConnect: Token Entrust User = " + tokenInfo[i].strEntrustUser, 2);
                }
            }
        }
        i_sslClientConnectDialogInterface = connectDialogInterface;
        i_bEnglish = bEnglish;
        i_bChangePassword = bChangePassword;
        // Windows login never offers a password change, whatever the caller asked.
        if (i_bWindowsLogin) {
        	i_bChangePassword = false;
        }
        // Building the UI shows the modal dialog, so the constructor does not return until the
        // user has answered.
        if (bEnglish) {
            buildUiEnglish(strDialogTitle);
        } else {
            buildUiFrench(strDialogTitle);
        }
        i_logger.log("< DialogConnect::DialogConnect: Exit", 2);
    } //  End of DialogConnect

    /** Method to build the dialog user interface in English
     *
     **/
    private void buildUiEnglish(String strDialogTitle) {
        i_logger.log("> DialogConnect::buildUiEnglish(): Entry", 2);
        i_logger.log("  DialogConnect::buildUiEnglish(): strDialogTitle = " + strDialogTitle, 2);
        if (strDialogTitle == null) {
            i_strConnectionTitle = "Security Login";
        } else {
            i_strConnectionTitle = strDialogTitle;
        }
        String strProfile = new String("Profile File:");
        if (i_bWindowsLogin) {
        	strProfile = "Entrust Digital ID:";
        }
        // Repeats the whole dialog until buildUICommon2 reports a finished answer; it returns
        // false only after a rejected new password.
        do {
            i_bEndLoop =
                this.buildUICommon2(
                    strProfile,
                    "Password:",
                    "Change Password",
                    "New Password",
                    "Confirm New Password",
                    "OK",
                    "Cancel");
        } while (i_bEndLoop == false);

        i_logger.log("< DialogConnect::buildUiEnglish(): Exit", 2);
    } //	End of buildUiEnglish()

    /** Method to build the dialog user interface in French
     *
     **/
    private void buildUiFrench(String strDialogTitle) {
        i_logger.log("> DialogConnect::buildUiFrench(): Entry", 2);
        i_logger.log("  DialogConnect::buildUiFrench(): strDialogTitle = " + strDialogTitle, 2);
        if (strDialogTitle == null) {
            i_strConnectionTitle = "Authentification de s\u00e9curit\u00e9";
        } else {
            i_strConnectionTitle = strDialogTitle;
        }
        String strProfile = new String("Fichier du profil:");
        if (i_bWindowsLogin) {
        	strProfile = "Entrust Digital ID:";
        }
        do {
            i_bEndLoop =
                this.buildUICommon2(
                    strProfile,
                    "Mot de passe:",
                    "Changer le mot de passe",
                    "Nouveau mot de passe",
                    "Confirmer le nouveau mot de passe",
                    "OK",
                    "Annuler");
        } while (i_bEndLoop == false);

        i_logger.log("< DialogConnect::buildUiFrench(): Exit", 2);
    }
    /** Method to build the dialog user interface. Language independant.
     *
     **/
    private boolean buildUICommon2(
        String strFileLabel,
        String strPassLabel,
        String strChangePassLabel,
        String strNewPassLabel,
        String strConfirmNewPassLabel,
        String strOkButtonLabel,
        String strCancelButtonLabel) {
        i_logger.log("> DialogConnect::buildUICommon2(): Entry", 2);

        // Writes into the shared static label array, which the OK check later compares against.
        i_connectOptionNames[0] = strOkButtonLabel;
        i_connectOptionNames[1] = strCancelButtonLabel;
        
        i_checkChangePassword.addItemListener(this);
        i_checkChangePassword.setFocusable(false);
        
        i_textFieldPass.setEchoChar('*');
        i_textFieldNewPass.setEchoChar('*');
        i_textFieldNewPass.setEditable(false);
        i_textFieldConfirmNewPass.setEchoChar('*');
        i_textFieldConfirmNewPass.setEditable(false);
        // The checkbox keeps its state across repeated rounds, so editability is set again from it
        // here.
        if (i_checkChangePassword.getState()) {
            i_textFieldNewPass.setEditable(true);
            i_textFieldConfirmNewPass.setEditable(true);
        }

        //  Create the layout Manager and the panel
        i_connectionPanel = new JPanel(false);
        GridBagLayout verticalLayout1 = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(5, 5, 5, 5);
        i_connectionPanel.setLayout(verticalLayout1);
        // Each row is a one-cell label followed by a component with REMAINDER width, which ends
        // the row and gives a two-column grid.
        gbc.gridwidth = 1;
        i_connectionPanel.add(new java.awt.Label(strFileLabel), gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        i_connectionPanel.add(i_choicePath, gbc);
        // In Windows mode there is no password row; the password handed back is then whatever the
        // hidden field holds.
        if (!i_bWindowsLogin) {
	        gbc.gridwidth = 1;
	        i_connectionPanel.add(new java.awt.Label(strPassLabel), gbc);
	        gbc.gridwidth = GridBagConstraints.REMAINDER;
	        i_connectionPanel.add(i_textFieldPass, gbc);
        }
        if (i_bChangePassword) {
	        gbc.gridwidth = 1;
	        i_connectionPanel.add(new java.awt.Label(strChangePassLabel), gbc);
	        gbc.gridwidth = GridBagConstraints.REMAINDER;
	        i_connectionPanel.add(i_checkChangePassword, gbc);
	        gbc.gridwidth = 1;
	        i_connectionPanel.add(new java.awt.Label(strNewPassLabel), gbc);
	        gbc.gridwidth = GridBagConstraints.REMAINDER;
	        i_connectionPanel.add(i_textFieldNewPass, gbc);
	        gbc.gridwidth = 1;
	        i_connectionPanel.add(
	            new java.awt.Label(strConfirmNewPassLabel),
	            gbc);
	        gbc.gridwidth = GridBagConstraints.REMAINDER;
	        i_connectionPanel.add(i_textFieldConfirmNewPass, gbc);
        }
        //  Build the "optionPane" and the "dialog"
        i_optionPane =
            new JOptionPane(
                i_connectionPanel,
                JOptionPane.INFORMATION_MESSAGE,
                JOptionPane.OK_CANCEL_OPTION,
                null,
                i_connectOptionNames,
                i_connectOptionNames[0]);
        //  Lets build the dialog
        i_dialog = new JDialog((Frame)null, i_strConnectionTitle, true);
        i_optionPane.addPropertyChangeListener (this);
        i_dialog.setContentPane(i_optionPane);
        // The window's close button does nothing; only the option pane's buttons or keys, through
        // propertyChange, end the dialog.
        i_dialog.setDefaultCloseOperation (JDialog.DO_NOTHING_ON_CLOSE);
        i_dialog.pack();
        i_dialog.setLocationRelativeTo(null);
        
        // Asks for focus on the password field before the dialog becomes visible.
        i_textFieldPass.requestFocusInWindow();
        // Blocks here because the dialog is modal; propertyChange hides it when a button is
        // chosen, and execution continues below.
        i_dialog.setVisible(true);
        i_dialog.dispose();
        
        // Lets analyze the results
        Object value = i_optionPane.getValue();
        // Only the OK label is treated as OK; Cancel and closing with Escape cancel.
        if ( i_connectOptionNames[0].equals(value) ) {
            i_logger.log("  DialogConnect::buildUICommon2(): OK button selected.", 2);
            // With change password checked, the new password must match its confirmation and be
            // non-empty.
            if (i_checkChangePassword.getState()) {
                char[] tmpNewPassword = i_textFieldNewPass.getPassword();
                char[] tmpConfirmNewPassword = i_textFieldConfirmNewPass.getPassword();
                // E.g. "abc" and "abc" pass; "abc" and "abd" fail; two empty fields are equal but
                // fail the length test.
                if (Arrays.equals(tmpNewPassword, tmpConfirmNewPassword)
                        && tmpNewPassword.length >= 1) {
                    i_sslClientConnectDialogInterface.setNewPassword(
                        tmpNewPassword);
                    // Both arrays are overwritten with zeros after the callback returns.
                    for (int x = 0; x < tmpNewPassword.length; x++) {
                        tmpNewPassword[x] = 0;
                    }
                    for (int x = 0; x < tmpConfirmNewPassword.length; x++) {
                        tmpConfirmNewPassword[x] = 0;
                    }
                } else {
                    if ( i_bEnglish) {
                        JOptionPane.showMessageDialog(null, "New password and confirm new password are not the same!");
                    } else {                        
                        JOptionPane.showMessageDialog(null, "Le mot de passe n'a pas \u00e9t\u00e9 confirm\u00e9 correctement.  \nVeuillez vous assurer que le mot de passe et la confirmation sont identiques.");
                    }
                    for (int x = 0; x < tmpNewPassword.length; x++) {
                        tmpNewPassword[x] = 0;
                    }
                    for (int x = 0; x < tmpConfirmNewPassword.length; x++) {
                        tmpConfirmNewPassword[x] = 0;
                    }
                    i_logger.log("< DialogConnect::buildUICommon2(): Exit", 2);
                    // Returns before the asterisk fill below, so the fields keep their text when
                    // the language builder shows the dialog again.
                    return false;
                }
            } else {
                // Null here tells the callback that no password change was requested.
                i_sslClientConnectDialogInterface.setNewPassword(null);
            }
            // The password is handed over after the new-password decision and then zeroed below.
            char[] tmpPassword = i_textFieldPass.getPassword();            
            i_sslClientConnectDialogInterface.setPassword(tmpPassword);
            i_logger.log("  DialogConnect::buildUICommon2(): Selected Index = _" + i_choicePath.getSelectedIndex(), 2);
            i_logger.log("  DialogConnect::buildUICommon2(): Selected Item = _" + i_choicePath.getSelectedItem(), 2);
            // An empty choice has no selected item, and a null profile path is passed on.
            if (i_choicePath.getSelectedItem() == null) {
                i_sslClientConnectDialogInterface.setProfilePath(null);
            } else if (i_choicePath.getSelectedItem().toLowerCase().endsWith(".epf")) {
                i_sslClientConnectDialogInterface.setProfilePath (
                    i_strEpfDirPath
                        + File.separator
                        + i_choicePath.getSelectedItem());
            } else if (i_bWindowsLogin) {
            	// CAPI identities are reported with their index in front, e.g. index 2 named "id"
            	// gives "(2)id".
            	i_sslClientConnectDialogInterface.setProfilePath ( "(" + i_choicePath.getSelectedIndex() + ")" + i_choicePath.getSelectedItem());
            } else {
                // Other entries, such as token users, are passed on as plain names.
                i_sslClientConnectDialogInterface.setProfilePath (i_choicePath.getSelectedItem());
            }
            for (int x = 0; x < tmpPassword.length; x++) {
                tmpPassword[x] = 0;
            }
        } else {
            i_logger.log("  DialogConnect::buildUICommon2(): Cancel button selected.", 2);
            // A null password signals cancellation; the new password and profile path are not set
            // on this path.
            i_sslClientConnectDialogInterface.setPassword(null);
        }
        // After every finished answer, the three password fields are overwritten with asterisks,
        // replacing the text the user typed.
        String fill = new String(
            "********************************************************************************************************************");
        i_textFieldPass.setText(fill);
        i_textFieldNewPass.setText(fill);
        i_textFieldConfirmNewPass.setText(fill);
        i_logger.log("< DialogConnect::buildUICommon2(): Exit", 2);
        return true;
    } // End of buildUICommon2

    /** Method to acquire the event generated by this class and to react
     *  in conconsequence
     *
     **/
    public void itemStateChanged(ItemEvent ie) {
        // Checking the box makes both new-password fields editable; unchecking locks and empties
        // them, so stale text never reaches the mismatch check.
        if (i_checkChangePassword.getState()) {
            i_textFieldNewPass.setEditable(true);
            i_textFieldConfirmNewPass.setEditable(true);
        } else {
            i_textFieldNewPass.setEditable(false);
            i_textFieldNewPass.setText("");
            i_textFieldConfirmNewPass.setEditable(false);
            i_textFieldConfirmNewPass.setText("");
        }
    } //  end of itemStateChanged

    /**
     * Adds a window listener that moves focus to a given component when the window first opens.
     */
    class InitialFocusSetter {

        public void setInitialFocus(Window w, Component c) {
          w.addWindowListener(new FocusSetter(c));
        }

        public class FocusSetter extends WindowAdapter {

          Component initComp;

          FocusSetter(Component c) {
              initComp = c;
          }

          /**
           * Removes itself after the first open, so focus is set only once per call to
           * setInitialFocus.
           */
          public void windowOpened(WindowEvent e) {
              initComp.requestFocus();
              e.getWindow().removeWindowListener(this);
          }
        }
    }

    /**
     * Ends the wait in buildUICommon2: hiding the dialog makes its blocking setVisible(true) call
     * return.
     */
    public void propertyChange(PropertyChangeEvent e) {
        i_logger.log("> DialogConnect::propertyChange(): Entry", 2);
        String prop = e.getPropertyName();

        // Reacts only while the dialog is shown and only to value changes from this option pane,
        // so events fired while building or after hiding are ignored.
        if (i_dialog.isVisible()
                && (e.getSource() == i_optionPane)
                && (JOptionPane.VALUE_PROPERTY.equals(prop)
                || JOptionPane.INPUT_VALUE_PROPERTY.equals(prop))) {
            Object value = i_optionPane.getValue();
            i_logger.log("  DialogConnect::propertyChange(): value = " + value, 2);
            i_dialog.setVisible(false);
            i_logger.log("< DialogConnect::propertyChange(): Exit", 2);
        }
    }
} //  End of DialogConnect
