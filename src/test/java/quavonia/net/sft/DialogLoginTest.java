/*
 * Tests the interactive login by running sftLogIntoEntrust on its own thread, where its dialog
 * blocks, while the test thread finds the showing dialog, fills it in and presses its buttons.
 * logIn returns a Future for that login. dialog() polls the open windows and tells a login dialog
 * from a message box by whether it holds a Choice. fill and press act on the Swing event thread
 * through onEdt, and failure() unwraps the exception a failed login ends with. Profiles, the work
 * folder and the ini path come from the inherited StandIns fields.
 */
package quavonia.net.sft;

import static org.junit.jupiter.api.Assertions.*;

import com.entrust.toolkit.credentials.CredentialReader;
import com.entrust.toolkit.credentials.CredentialWriter;
import com.entrust.toolkit.util.SecureStringBuffer;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Label;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The login dialog, password change, CAPI identities and token users in it. */
class DialogLoginTest extends StandIns {

    /**
     * Each call gets its own single-thread executor, so the login and its modal dialog block that
     * thread and not the test. The Future completes once the dialog is answered. Only the language
     * and password-change flags vary between calls.
     */
    static Future<SecureStringBuffer> logIn(SftClient client, String strDefaultProfile, boolean bEnglish, boolean bChangePassword) {
        return Executors.newSingleThreadExecutor().submit(() -> client.sftLogIntoEntrust(strDefaultProfile,
                s_pki.getIniPath(), false, true, "S", bEnglish, bChangePassword, "Test Login", "", "", "last", false, null));
    }

    /**
     * Walks the component tree depth first and adds a component before its children, so results
     * follow tree order. AWT and Swing types are matched alike.
     */
    static <T extends Component> List<T> find(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                found.addAll(find((Container) component, type));
            }
        }
        return found;
    }

    /** The showing dialog, other than the one given, that holds (or, for a message, lacks) a Choice. */
    static JDialog dialog(boolean bLogin, JDialog previous) throws Exception {
        // Polls every 50 ms for up to 400 rounds, about 20 seconds, then gives up with an
        // AssertionError.
        for (int i = 0; i < 400; i++) {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window != previous && window.isShowing()
                        && find((JDialog) window, Choice.class).isEmpty() != bLogin) {
                    return (JDialog) window;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog showed");
    }

    /**
     * invokeAndWait runs the action on the event thread and waits for it, so the click or field
     * change has been applied when this returns. It must not be called from the event thread
     * itself.
     */
    static void onEdt(Runnable action) throws Exception {
        SwingUtilities.invokeAndWait(action);
    }

    /**
     * Clicks the first button whose text equals strButton exactly and case-sensitively; if no
     * button matches, the test fails.
     */
    static void press(JDialog dialog, String strButton) throws Exception {
        for (JButton button : find(dialog, JButton.class)) {
            if (button.getText().equals(strButton)) {
                onEdt(button::doClick);
                return;
            }
        }
        throw new AssertionError("no button " + strButton);
    }

    /**
     * Passwords go into the password fields in the order find returns them: current, new, then
     * confirmation for a change. More than one password also ticks the first Checkbox. A null
     * strItem keeps the preselected entry.
     */
    static void fill(JDialog dialog, String strItem, String... saPasswords) throws Exception {
        List<JPasswordField> fields = find(dialog, JPasswordField.class);
        onEdt(() -> {
            if (strItem != null) {
                find(dialog, Choice.class).get(0).select(strItem);
            }
            for (int i = 0; i < saPasswords.length; i++) {
                fields.get(i).setText(saPasswords[i]);
            }
            if (saPasswords.length > 1) {
                find(dialog, Checkbox.class).get(0).setState(true);
            }
        });
    }

    static List<String> labels(JDialog dialog) {
        List<String> texts = new ArrayList<>();
        for (Label label : find(dialog, Label.class)) {
            texts.add(label.getText());
        }
        return texts;
    }

    static List<String> items(JDialog dialog) {
        Choice choice = find(dialog, Choice.class).get(0);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < choice.getItemCount(); i++) {
            texts.add(choice.getItem(i));
        }
        return texts;
    }

    /**
     * Waits up to 30 seconds and requires the login to end in an exception. It returns the cause
     * inside the ExecutionException so its message can be checked for an error code.
     */
    static Exception failure(Future<?> login) throws Exception {
        ExecutionException e = assertThrows(ExecutionException.class, () -> login.get(30, TimeUnit.SECONDS));
        return (Exception) e.getCause();
    }

    @Test
    void englishDialogListsProfilesAndLogsIn() throws Exception {
        SftClient client = new SftClient();
        Future<SecureStringBuffer> login = logIn(client, s_alice, true, false);
        JDialog dialog = dialog(true, null);
        assertEquals("Test Login", dialog.getTitle());
        // Lists the file names from the default profile's folder in this order, with the default
        // one preselected.
        assertEquals(List.of("alice.epf", "bob.epf"), items(dialog));
        assertEquals("alice.epf", find(dialog, Choice.class).get(0).getSelectedItem());
        assertTrue(labels(dialog).contains("Password:"));
        fill(dialog, "bob.epf", "bob-pw");
        press(dialog, "OK");
        // The Future yields the typed password, and the client records the profile chosen in the
        // dialog rather than the default passed to logIn.
        assertEquals("bob-pw", login.get(30, TimeUnit.SECONDS).getStringBuffer().toString());
        assertEquals(s_bob, client.sftGetEntrustProfileUsed());
    }

    @Test
    void frenchDialogLogsInTheSameWay() throws Exception {
        SftClient client = new SftClient();
        Future<SecureStringBuffer> login = logIn(client, s_alice, false, false);
        JDialog dialog = dialog(true, null);
        // On failure the assertion message shows the labels found, which helps when a translation
        // changes.
        assertTrue(labels(dialog).containsAll(List.of("Fichier du profil:", "Mot de passe:")), labels(dialog).toString());
        // No item is given, so the preselected alice.epf is used.
        fill(dialog, null, "alice-pw");
        press(dialog, "OK");
        login.get(30, TimeUnit.SECONDS);
        assertEquals("CN=Alice Smith,OU=People,O=example,C=ca", client.sftGetEntrustName());
    }

    @Test
    void cancelEmptyPasswordAndMissingProfile() throws Exception {
        Future<SecureStringBuffer> cancelled = logIn(new SftClient(), s_alice, true, false);
        press(dialog(true, null), "Cancel");
        assertTrue(failure(cancelled).getMessage().contains("GCP0001"));
        Future<SecureStringBuffer> escaped = logIn(new SftClient(), s_alice, true, false);
        // The dialog's content pane is a JOptionPane. The action bound to Escape is invoked
        // directly and ends with the same GCP0001 as Cancel.
        JOptionPane pane = (JOptionPane) dialog(true, null).getContentPane();
        Object escape = pane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStroke("ESCAPE"));
        onEdt(() -> pane.getActionMap().get(escape).actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, null)));
        assertTrue(failure(escaped).getMessage().contains("GCP0001"));
        Future<SecureStringBuffer> empty = logIn(new SftClient(), s_alice, true, false);
        // Pressing OK without typing a password ends with GCP0002.
        press(dialog(true, null), "OK");
        assertTrue(failure(empty).getMessage().contains("GCP0002"));
        File folder = s_work.resolve("vanishing").toFile();
        folder.mkdirs();
        File profile = new File(folder, "gone.epf");
        Files.copy(Path.of(s_alice), profile.toPath());
        Future<SecureStringBuffer> missing = logIn(new SftClient(), profile.getPath(), true, false);
        JDialog dialog = dialog(true, null);
        // Deletes the profile after the dialog has listed it but before OK, so the login finds it
        // gone and ends with GCP0005.
        profile.delete();
        fill(dialog, null, "alice-pw");
        press(dialog, "OK");
        assertTrue(failure(missing).getMessage().contains("GCP0005"));
    }

    @Test
    void passwordChangeAsksAgainOnMismatchThenRewritesTheProfile() throws Exception {
        File folder = s_work.resolve("change").toFile();
        folder.mkdirs();
        File profile = new File(folder, "alice.epf");
        Files.copy(Path.of(s_alice), profile.toPath());
        Future<SecureStringBuffer> login = logIn(new SftClient(), profile.getPath(), true, true);
        JDialog first = dialog(true, null);
        // The new password and its confirmation differ, so a message box appears, followed by a
        // fresh login dialog.
        fill(first, null, "alice-pw", "new-pw-1", "other");
        press(first, "OK");
        JDialog message = dialog(false, null);
        press(message, "OK");
        // Passing first skips the earlier login dialog in case it is still reported as showing.
        JDialog second = dialog(true, first);
        fill(second, null, "alice-pw", "new-pw-1", "new-pw-1");
        press(second, "OK");
        // After the change the Future yields the new password, and the profile opens only with it.
        assertEquals("new-pw-1", login.get(30, TimeUnit.SECONDS).getStringBuffer().toString());
        CredentialReader.load(Files.newInputStream(profile.toPath()), "new-pw-1".toCharArray());
        assertThrows(Exception.class, () -> CredentialReader.load(Files.newInputStream(profile.toPath()), "alice-pw".toCharArray()));
        // Exactly one backup, named alice.epf plus a dot and digits, is left beside the profile
        // and still opens with the old password.
        File[] backups = folder.listFiles((dir, name) -> name.matches("alice\\.epf\\.\\d+"));
        assertEquals(1, backups.length);
        CredentialReader.load(Files.newInputStream(backups[0].toPath()), "alice-pw".toCharArray());
    }

    @Test
    void windowsListsCapiIdentities() throws Exception {
        // Writes both identities as .p12 files with an empty password into one folder, which the
        // system property below points the identity store at.
        File store = s_work.resolve("capi").toFile();
        store.mkdirs();
        File aliceIdentity = new File(store, "1-alice.p12");
        CredentialWriter.store(CredentialReader.load(Files.newInputStream(Path.of(s_alice)), "alice-pw".toCharArray()),
                new char[0], new FileOutputStream(aliceIdentity));
        CredentialWriter.store(CredentialReader.load(Files.newInputStream(Path.of(s_bob)), "bob-pw".toCharArray()),
                new char[0], new FileOutputStream(new File(store, "2-bob.p12")));
        System.setProperty("com.entrust.toolkit.capi.store", store.getPath());
        try {
            SftClient client = new SftClient();
            Future<SecureStringBuffer> login = logIn(client, "windows", true, true);
            JDialog dialog = dialog(true, null);
            // In this mode the list shows the identities' DNs instead of file names, and no
            // password field is showing.
            assertEquals(List.of("CN=Alice Smith,OU=People,O=example,C=ca", "CN=Bob Jones,OU=People,O=example,C=ca"), items(dialog));
            assertTrue(find(dialog, JPasswordField.class).stream().noneMatch(Component::isShowing));
            assertTrue(labels(dialog).contains("Entrust Digital ID:"));
            // No passwords are given, so the Checkbox stays unticked even though logIn asked for a
            // change.
            fill(dialog, "CN=Bob Jones,OU=People,O=example,C=ca");
            press(dialog, "OK");
            login.get(30, TimeUnit.SECONDS);
            assertEquals("CN=Bob Jones,OU=People,O=example,C=ca", client.sftGetEntrustName());

            Future<SecureStringBuffer> moved = logIn(new SftClient(), "windows", true, false);
            JDialog second = dialog(true, null);
            fill(second, "CN=Bob Jones,OU=People,O=example,C=ca");
            // Removing Alice's identity after Bob was chosen but before OK makes the login fail
            // with PCL0003.
            aliceIdentity.delete();
            press(second, "OK");
            assertTrue(failure(moved).getMessage().contains("PCL0003"));
        } finally {
            // Cleared in finally so later tests in the same JVM do not see the folder.
            System.clearProperty("com.entrust.toolkit.capi.store");
        }
    }
}
