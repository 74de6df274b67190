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

    /** Opens getUserInput on the event thread and returns the result once the dialog closes. */
    private static Object[] ask(final Callable question) {
        final Object[] answer = {"pending"};
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    answer[0] = question.call();
                } catch (Exception e) {
                    answer[0] = e;
                }
            }
        });
        return answer;
    }

    private static void press(final JDialog dialog, final String button) throws Exception {
        Swing.run(new Runnable() {
            public void run() {
                Swing.button(dialog, button).doClick();
            }
        });
    }

    @Test
    public void textWithoutParentUntilTheValidatorAccepts() throws Exception {
        final int[] asked = {0};
        Object[] answer = ask(new Callable() {
            public Object call() {
                return InputDialog.getUserInput(null, "Title", "Your name?", InputElements.createStringInput("x"), new InputValidator() {
                    public boolean validate(InputElement input) {
                        asked[0]++;
                        return ((String) input.getValue()).length() > 2;
                    }
                });
            }
        });
        final JDialog dialog = (JDialog) Swing.window(JDialog.class);
        press(dialog, "OK");
        assertTrue(dialog.isShowing());
        Swing.run(new Runnable() {
            public void run() {
                ((JTextField) Swing.find(dialog, JTextField.class)).setText("Anna");
            }
        });
        press(dialog, "OK");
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
        Object[] answer = ask(new Callable() {
            public Object call() {
                return InputDialog.getUserInput(owner, "Price", InputElements.createNumericInput(BigDecimal.class, true, new BigDecimal("2.5")));
            }
        });
        JDialog dialog = (JDialog) Swing.window(JDialog.class);
        assertSame(owner, dialog.getOwner());
        press(dialog, "OK");
        Swing.flush();
        assertEquals(new BigDecimal("2.5"), answer[0]);

        final StandardForm form = new StandardForm();
        form.addStringField("a", "A");
        answer = ask(new Callable() {
            public Object call() {
                return InputDialog.getUserInput(owner, "Form", InputElements.createFormInput(form));
            }
        });
        dialog = (JDialog) Swing.window(JDialog.class);
        press(dialog, "Cancel");
        Swing.flush();
        assertNull(answer[0]);
    }
}
