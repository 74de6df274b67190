/*
 * Checks the default MessageDialogStyle, whose show methods block on a JOptionPane dialog, and
 * UIPreferences, a store of texts, colours, icons and component styles looked up by key. Each
 * dialog call goes through answer(). answer() starts the call off the test thread, finds the open
 * dialog, checks its message type, clicks a button and returns what the call gave back.
 */
package torn.gui.customize;

import static org.junit.Assert.*;

import java.awt.Color;
import java.util.concurrent.Callable;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import torn.gui.ComponentStyle;
import torn.gui.Swing;

public class CustomizeTest {

    @After
    public void close() throws Exception {
        Swing.disposeAll();
    }

    /** Opens the dialog of a call, presses the button and returns what the call gave back. */
    private static Object answer(final Callable call, final int messageType, final String button) throws Exception {
        // Swing.later starts the call so it can block in its modal dialog. result[0] is read only
        // after the button click and Swing.flush, by which time the call is expected to have
        // stored its return value.
        Object[] result = Swing.later(call);
        final JDialog dialog = (JDialog) Swing.window(JDialog.class);
        Swing.run(new Runnable() {
            public void run() {
                // The pane's message type shows which kind of dialog the style chose for the call.
                assertEquals(messageType, ((JOptionPane) Swing.find(dialog, JOptionPane.class)).getMessageType());
                Swing.button(dialog, button).doClick();
            }
        });
        Swing.flush();
        return result[0];
    }

    @Test
    public void defaultStyleShowsEachKindOfDialog() throws Exception {
        final MessageDialogStyle style = MessageDialogStyle.getGlobalInstance();
        answer(new Callable() {
            public Object call() { style.showWarningMessage(null, "careful"); return null; }
        }, JOptionPane.WARNING_MESSAGE, "OK");
        answer(new Callable() {
            public Object call() { style.showErrorMessage(null, "broken"); return null; }
        }, JOptionPane.ERROR_MESSAGE, "OK");
        // Pressing No on a YES_NO dialog yields 1, the JOptionPane NO_OPTION value.
        assertEquals(new Integer(1), answer(new Callable() {
            public Object call() { return new Integer(style.showConfirmDialog(null, "Sure?", "Confirm", JOptionPane.YES_NO_OPTION)); }
        }, JOptionPane.QUESTION_MESSAGE, "No"));
        // Pressing Cancel on a YES_NO_CANCEL dialog yields 2, the CANCEL_OPTION value.
        assertEquals(new Integer(2), answer(new Callable() {
            public Object call() { return new Integer(style.showConfirmDialog(null, "Save?", "Confirm", JOptionPane.YES_NO_CANCEL_OPTION)); }
        }, JOptionPane.QUESTION_MESSAGE, "Cancel"));
        // Given a list of options with b as the initial one, pressing OK returns b.
        assertEquals("b", answer(new Callable() {
            public Object call() { return style.showInputDialog(null, "Pick", "Input", new Object[] {"a", "b"}, "b"); }
        }, JOptionPane.QUESTION_MESSAGE, "OK"));
    }

    /**
     * A style that makes a component's font bold; the preferences test names it only by class
     * name.
     */
    public static class Bold implements ComponentStyle {
        public void setupComponent(JComponent c) {
            c.setFont(c.getFont().deriveFont(java.awt.Font.BOLD));
        }
    }

    @Test
    public void preferencesKeepTextsColoursIconsAndStyles() {
        UIPreferences preferences = new UIPreferences();
        preferences.setText("title", "Hello");
        preferences.setColor("back", Color.green);
        // The style is given as a class name. Lookups must yield an instance of that class, and
        // the same instance each time.
        preferences.setLazyComponentStyle("bold", Bold.class.getName());
        assertEquals("Hello", preferences.getText("title"));
        assertEquals(Color.green, preferences.getColor("back"));
        ComponentStyle bold = preferences.getComponentStyle("bold");
        assertTrue(bold instanceof Bold);
        assertSame(bold, preferences.getComponentStyle("bold"));
        // An icon that was never set reads as null.
        assertNull(preferences.getIcon("none"));
    }
}
