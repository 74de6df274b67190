/*
 * Drives InputDialog.getUserInput through Swing.later, which stores the result in answer[0] once
 * the modal dialog closes. Meanwhile the test finds the dialog, presses its buttons or types into
 * it. The cases cover a validator that keeps the dialog open until it accepts, an owner frame,
 * numeric and form elements, and Cancel or a window close, both of which give null.
 */
package torn.gui.input;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import torn.gui.NumericField;
import torn.gui.Swing;
import torn.gui.form.StandardForm;

public class InputDialogTest {

    @After
    public void close() throws Exception {
        Swing.disposeAll();
    }

    @Test
    public void textWithoutParentUntilTheValidatorAccepts() throws Exception {
        // Counts validator calls: once for the rejected "x" and once for the accepted "Anna", so
        // 2.
        final int[] asked = {0};
        Object[] answer = Swing.later(new Callable() {
            public Object call() {
                return InputDialog.getUserInput(null, "Title", "Your name?", InputElements.createStringInput("x"), new InputValidator() {
                    public boolean validate(InputElement input) {
                        asked[0]++;
                        // Accepts strings longer than two characters, so the initial "x" fails and
                        // "Anna" passes.
                        return ((String) input.getValue()).length() > 2;
                    }
                });
            }
        });
        final JDialog dialog = (JDialog) Swing.window(JDialog.class);
        Swing.press(dialog, "OK");
        // A rejected value keeps the dialog on screen.
        assertTrue(dialog.isShowing());
        Swing.run(new Runnable() {
            public void run() {
                ((JTextField) Swing.find(dialog, JTextField.class)).setText("Anna");
            }
        });
        Swing.press(dialog, "OK");
        // The flush lets the dialog close and the call store its result before answer[0] is read.
        Swing.flush();
        assertEquals("Anna", answer[0]);
        assertEquals(2, asked[0]);
    }

    @Test
    public void cancelGivesNullAndOtherElementsGiveTheirValues() throws Exception {
        final JFrame owner = (JFrame) Swing.call(new Callable() {
            public Object call() {
                JFrame f = new JFrame();
                f.setSize(300, 200);
                f.setVisible(true);
                return f;
            }
        });
        Object[] answer = Swing.later(new Callable() {
            public Object call() {
                return InputDialog.getUserInput(owner, "Price", InputElements.createNumericInput(BigDecimal.class, true, new BigDecimal("2.5")));
            }
        });
        JDialog dialog = (JDialog) Swing.window(JDialog.class);
        // When an owner frame is given, the dialog is owned by it.
        assertSame(owner, dialog.getOwner());
        Swing.press(dialog, "OK");
        Swing.flush();
        // Pressing OK without edits returns the initial BigDecimal 2.5.
        assertEquals(new BigDecimal("2.5"), answer[0]);

        final StandardForm form = new StandardForm();
        form.addStringField("a", "A");
        form.addStringField("b", "B");
        form.setDefaultField("b");
        answer = Swing.later(new Callable() {
            public Object call() {
                return InputDialog.getUserInput(owner, "Form", InputElements.createFormInput(form));
            }
        });
        dialog = (JDialog) Swing.window(JDialog.class);
        // Typed keys must reach the default field b, so the test waits for focus and then sleeps
        // to let focus settle.
        Swing.waitForFocus(dialog);
        Thread.sleep(300);
        Swing.typeKeys("Bo");
        Swing.press(dialog, "Cancel");
        Swing.flush();
        assertNull(answer[0]);
        // Cancel returns null, yet the text typed into field b still reached the form.
        assertEquals("Bo", form.getField("b"));

        answer = Swing.later(new Callable() {
            public Object call() {
                return InputDialog.getUserInput(owner, "Closed", InputElements.createStringInput("x"));
            }
        });
        final JDialog closed = (JDialog) Swing.window(JDialog.class);
        Swing.run(new Runnable() {
            public void run() {
                // Sends the window-closing event that the title-bar close would, without pressing
                // any button.
                closed.dispatchEvent(new java.awt.event.WindowEvent(closed, java.awt.event.WindowEvent.WINDOW_CLOSING));
            }
        });
        Swing.flush();
        assertNull(answer[0]);
        // Closing this way yields null and disposes the dialog.
        assertFalse(closed.isDisplayable());
    }
}
