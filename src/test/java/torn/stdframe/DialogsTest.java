/*
 * Drives the library's login, change-password and wait dialogs through their real Swing components
 * and records what their delegates and actions receive. Components are touched only inside
 * Swing.run, Swing.call or invokeLater. The recorded calls or shown messages are then checked from
 * the test thread.
 */
package torn.stdframe;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import torn.gui.Swing;
import torn.gui.customize.DefaultMessageDialogStyle;
import torn.gui.customize.MessageDialogStyle;

public class DialogsTest {

    /**
     * Runs after each test so that a message style swapped in or a dialog left open by one test
     * cannot affect the next.
     */
    @After
    public void close() throws Exception {
        MessageDialogStyle.setGlobalInstance(new DefaultMessageDialogStyle());
        Swing.disposeAll();
    }

    @Test
    public void loginDialogAsksItsDelegate() throws Exception {
        final List calls = new ArrayList();
        final LoginDialog dialog = (LoginDialog) Swing.call(new Callable() {
            public Object call() {
                LoginDialog.executeLogin(new LoginDialog.Delegate() {
                    public boolean login(LoginDialog d, String login, String password) {
                        calls.add(login + "/" + password);
                        return password.equals("right");
                    }

                    public void cancel(LoginDialog d) { calls.add("cancel"); }
                }, "Login", null);
                // executeLogin has returned by this point, so the dialog is found as the window
                // that holds the showing password field.
                return javax.swing.SwingUtilities.getWindowAncestor(Swing.findShowing(JPasswordField.class));
            }
        });
        final JTextField login = (JTextField) Swing.find(dialog, JTextField.class);
        final JPasswordField password = (JPasswordField) Swing.find(dialog, JPasswordField.class);
        Swing.run(new Runnable() {
            public void run() {
                login.setText("ann");
                password.setText("wrong");
                // Enter with the wrong password makes the delegate return false, so the dialog
                // empties the login field and stays open. cancel() then reaches the delegate's
                // cancel, and OK with the right password closes the dialog.
                Swing.key(login, java.awt.event.KeyEvent.VK_ENTER);
                assertEquals("", login.getText());
                assertTrue(dialog.isShowing());
                dialog.cancel();
                dialog.setLogin("ann");
                dialog.setPassword("right");
                Swing.button(dialog, "OK").doClick();
                assertFalse(dialog.isShowing());
            }
        });
        // One entry per attempt, in the order the dialog made them.
        assertEquals("[ann/wrong, cancel, ann/right]", calls.toString());
    }

    @Test
    public void changePasswordDialogChecksBeforeItsDelegate() throws Exception {
        final Swing.Messages messages = Swing.Messages.install();
        final List changed = new ArrayList();
        // show() is queued rather than called directly, and Swing.window then looks the dialog up
        // from the test thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                new ChangePasswordDialog(null, "Password", "old", new ChangePasswordDialog.Delegate() {
                    public boolean changePassword(ChangePasswordDialog d, String newPassword) {
                        changed.add(newPassword);
                        return true;
                    }
                }).show();
            }
        });
        final ChangePasswordDialog dialog = (ChangePasswordDialog) Swing.window(ChangePasswordDialog.class);
        // Each row holds the old, new and retyped password: an empty old one, a wrong old one, a
        // mismatched retype, then a valid change. Only the last passes the checks, so the delegate
        // sees just "new" and the dialog closes.
        final String[][] attempts = {{"", "", ""}, {"bad", "new", "new"}, {"old", "new", "other"}, {"old", "new", "new"}};
        for (int i = 0; i < attempts.length; i++) {
            final String[] attempt = attempts[i];
            Swing.run(new Runnable() {
                public void run() {
                    List all = new ArrayList();
                    collect(dialog.getContentPane(), all);
                    // Relies on the first three password fields, in depth-first order, being the
                    // old, new and retype fields.
                    for (int f = 0; f < 3; f++) ((JPasswordField) all.get(f)).setText(attempt[f]);
                    Swing.button(dialog, "OK").doClick();
                }
            });
        }
        // Lets the queued error messages be recorded before they are compared.
        Swing.flush();
        assertEquals("[error: Enter the old password., error: The old password is wrong., "
                + "error: The retyped password differs from the new one.]", messages.shown.toString());
        assertEquals("[new]", changed.toString());
        assertFalse(dialog.isShowing());
    }

    /**
     * Gathers JPasswordFields depth-first in child order, recursing only into containers that are
     * not password fields.
     */
    static void collect(java.awt.Container root, List fields) {
        for (int i = 0; i < root.getComponentCount(); i++) {
            java.awt.Component c = root.getComponent(i);
            if (c instanceof JPasswordField) fields.add(c);
            else if (c instanceof java.awt.Container) collect((java.awt.Container) c, fields);
        }
    }

    @Test
    public void waitDialogStopButtonRunsTheStopAction() throws Exception {
        final int[] stopped = {0};
        Swing.run(new Runnable() {
            public void run() {
                // The newline splits the message, so "Two" is found as a label text of its own.
                WaitDialog dialog = new WaitDialog((java.awt.Frame) null, "Wait", false, "One\nTwo", "Stop");
                dialog.setStopAction(new Runnable() {
                    public void run() { stopped[0]++; }
                });
                assertNotNull(Swing.label(dialog, "Two"));
                Swing.button(dialog, "Stop").doClick();
                // A null button text gives a dialog with no button at all.
                WaitDialog silent = new WaitDialog((java.awt.Frame) null, "Wait", false, "Quiet", null);
                assertNull(Swing.find(silent, javax.swing.JButton.class));
            }
        });
        assertEquals(1, stopped[0]);
    }
}
