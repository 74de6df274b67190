/*
 * JUnit tests for NumericField and CalculatorPane that drive the components with synthetic key
 * events through the Swing helper and check both the typed text and the value the field reports.
 * Most test bodies run on the event thread through Swing.run. The calculator popup test instead
 * shows the field in a real frame, opens the dialog by clicking the auxiliary button and waits for
 * that window from the test thread. The @After method disposes every window so the next test
 * starts with none open.
 */
package torn.gui;

import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.math.BigDecimal;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

import torn.util.NumberRange;

public class NumericFieldTest {

    /**
     * Runs after every test, so windows left open by a failing test do not leak into the next one.
     */
    @After
    public void close() throws Exception {
        Swing.disposeAll();
    }

    @Test
    public void typingRangeAndUpDown() throws Exception {
        Swing.run(new Runnable() {
            public void run() {
                // Strict range checking together with the range 0 to 100 is what the typing below
                // is checked against.
                NumericField field = new NumericField(Integer.class, NumericField.ALLOW_EDIT
                        | NumericField.UP_DOWN_BUTTONS | NumericField.STRICT_RANGE_CHECKING);
                field.setRange(new NumberRange(0, 100));
                // Starts from an empty field; the assertion shows that null is accepted and reads
                // back as null.
                field.setValue(null);
                assertNull(field.getValue());
                JTextField text = field.getTextComponent();
                // Typing 1000x is expected to end as 100: neither the fourth digit, which would
                // leave the range, nor the x stays in the text.
                Swing.type(text, "1000x");
                assertEquals("100", field.getTypedText());
                assertEquals(new Integer(100), field.getValue());
                // Two down steps from 100 give 98, and one up step gives 99; the raw text is
                // checked so the display matches the value.
                Swing.key(text, KeyEvent.VK_DOWN);
                Swing.key(text, KeyEvent.VK_DOWN);
                assertEquals(new Integer(98), field.getValue());
                Swing.key(text, KeyEvent.VK_UP);
                assertEquals("99", text.getText());
                // No range here, so stepping up from Integer.MAX_VALUE must stay at the maximum
                // instead of wrapping to a negative number.
                NumericField wide = new NumericField(Integer.class, NumericField.ALLOW_EDIT | NumericField.UP_DOWN_BUTTONS);
                wide.setValue(new Integer(Integer.MAX_VALUE));
                Swing.key(wide.getTextComponent(), KeyEvent.VK_UP);
                assertEquals(new Integer(Integer.MAX_VALUE), wide.getValue());
            }
        });
    }

    @Test
    public void decimalDigitLimitKeepsTextAndValueInStep() throws Exception {
        Swing.run(new Runnable() {
            public void run() {
                NumericField field = new NumericField(BigDecimal.class, NumericField.ALLOW_EDIT);
                field.setMaxDecimalDigits(2);
                field.setValue(null);
                JTextField text = field.getTextComponent();
                // With two decimal digits allowed, 1.234 is expected to keep only 1.23.
                Swing.type(text, "1.234");
                assertEquals("1.23", field.getTypedText());
                // Caret 2 sits just after the point, so the 9 goes into the fraction; whatever
                // text results, the value must equal that text parsed as a BigDecimal.
                text.setCaretPosition(2);
                Swing.type(text, "9");
                assertEquals(new BigDecimal(field.getTypedText()), field.getValue());
                // Lowering the limit to one digit while the text holds more, then typing at the
                // end, checks that text and value still agree.
                field.setMaxDecimalDigits(1);
                text.setCaretPosition(text.getText().length());
                Swing.type(text, "5");
                assertEquals(new BigDecimal(field.getTypedText()), field.getValue());
                NumericField large = new NumericField(Double.class, NumericField.ALLOW_EDIT);
                // A large Double under a digit limit must come back unchanged.
                large.setMaxDecimalDigits(2);
                large.setValue(new Double(1.5e20));
                assertEquals(new Double(1.5e20), large.getValue());
            }
        });
    }

    @Test
    public void calculatorPopupHandsItsResultToTheField() throws Exception {
        // Runs on the test thread, not in Swing.run, because calculate waits for the dialog with
        // sleeps that would block the event thread.
        NumericField field = new NumericField(BigDecimal.class, NumericField.ALLOW_EDIT | NumericField.CALCULATOR);
        calculate(field, "12*3=");
        assertEquals(new BigDecimal(36), field.getValue());
        field = new NumericField(Integer.class, NumericField.ALLOW_EDIT | NumericField.CALCULATOR);
        field.setRange(new NumberRange(0, 10));
        // 7/2 gives 3.5, which the Integer field is expected to turn into 4.
        calculate(field, "7/2=");
        assertEquals(new Integer(4), field.getValue());
        // A result far beyond both the range and int is expected to end as the range's top, 10.
        calculate(field, "99999999999=");
        assertEquals(new Integer(10), field.getValue());
    }

    private static void calculate(NumericField shown, final String typed) throws Exception {
        // Shows the field in a frame so the auxiliary button can open a real dialog.
        final NumericField field = (NumericField) Swing.show(shown);
        // The click is posted with invokeLater so the test thread does not wait for the click
        // handler to return and can go on to look for the dialog.
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                ((AbstractButton) Swing.find(field, AuxiliaryButton.class)).doClick();
            }
        });
        // Waits on the test thread until a JDialog is showing.
        final JDialog dialog = (JDialog) Swing.window(JDialog.class);
        Swing.run(new Runnable() {
            public void run() {
                CalculatorPane pane = (CalculatorPane) Swing.find(dialog, CalculatorPane.class);
                // Types the expression into the pane's first text field; OK then hands the result
                // to the field.
                Swing.type(Swing.find(pane, JTextField.class), typed);
                Swing.button(dialog.getContentPane(), "OK").doClick();
            }
        });
        // Flush lets the events queued by OK run before the dialog is checked as closed; disposing
        // all windows leaves nothing for the next call's window search to find.
        Swing.flush();
        assertFalse(dialog.isShowing());
        Swing.disposeAll();
    }

    @Test
    public void aDisabledFieldOpensNoCalculatorAndAReadOnlyOneShowsNoButton() throws Exception {
        final NumericField field = (NumericField) Swing.show(new NumericField(BigDecimal.class, NumericField.ALLOW_EDIT | NumericField.CALCULATOR));
        AbstractButton button = (AbstractButton) Swing.find(field, AuxiliaryButton.class);
        // The middle of the auxiliary button, used both for the click and later to ask what lies
        // at that point.
        int x = button.getX() + button.getWidth() / 2, y = field.getHeight() / 2;
        field.setEnabled(false);
        // A real mouse click on the disabled field; after half a second no CalculatorPane may be
        // showing.
        Swing.robotClick(field, x, y, 1);
        Thread.sleep(500);
        assertNull(Swing.findShowing(CalculatorPane.class));
        field.setEnabled(true);
        // setEditable runs on the event thread; once the field is read-only, its text field itself
        // must lie under the point where the button was.
        Swing.run(new Runnable() {
            public void run() {
                field.setEditable(false);
            }
        });
        Swing.flush();
        assertTrue(javax.swing.SwingUtilities.getDeepestComponentAt(field, x, y) instanceof JTextField);
    }

    /**
     * Plays a key string on the pane's display: < is Backspace, # is Delete and any other
     * character is typed as is; returns the display text.
     */
    private static String keys(CalculatorPane pane, String typed) {
        JTextField display = (JTextField) Swing.find(pane, JTextField.class);
        for (int i = 0; i < typed.length(); i++) {
            char c = typed.charAt(i);
            if (c == '<') Swing.key(display, KeyEvent.VK_BACK_SPACE);
            else if (c == '#') Swing.key(display, KeyEvent.VK_DELETE);
            else Swing.type(display, String.valueOf(c));
        }
        return display.getText();
    }

    @Test
    public void calculatorOperations() throws Exception {
        Swing.run(new Runnable() {
            public void run() {
                CalculatorPane pane = new CalculatorPane();
                // Operations are evaluated left to right: (2+3)*4 gives 20, not 14.
                assertEquals("20", keys(pane, "2+3*4="));
                // Continues from the shown 20: 20/4/2 gives 2.5.
                assertEquals("2.5", keys(pane, "/4/2="));
                // A typed 0.0 stays as typed and is not reduced to 0.
                assertEquals("0.0", keys(pane, "0.0"));
                // Delete clears the display first, so 7 stands alone; 123 followed by Backspace
                // leaves 12.
                assertEquals("7", keys(pane, "#7"));
                assertEquals("12", keys(pane, "#123<"));
                Swing.button(pane, "C").doClick();
                assertEquals("9", keys(pane, "9"));
                AbstractButton sqrt = null;
                // The square root button is the button with an icon in the pane's fourth child;
                // the root of 9 gives 3.
                for (java.awt.Component c : ((java.awt.Container) pane.getComponent(3)).getComponents())
                    if (((AbstractButton) c).getIcon() != null) sqrt = (AbstractButton) c;
                sqrt.doClick();
                assertEquals(new BigDecimal(3), pane.getDisplayedValue());
                // Display 3, ± makes it -3, and a further digit is appended, giving -31.
                keys(pane, "#3");
                Swing.button(pane, "\u00b1").doClick();
                assertEquals("-31", keys(pane, "1"));
                // .00001 squared is shown in plain notation as 0.0000000001.
                assertEquals("0.0000000001", keys(pane, "#.00001*.00001="));
            }
        });
    }

    @Test
    public void backspaceAfterAResultClearsTheDisplayToo() throws Exception {
        Swing.run(new Runnable() {
            public void run() {
                CalculatorPane pane = new CalculatorPane();
                keys(pane, "2+3=");
                // After 2+3= shows 5, Backspace resets the display to 0 instead of deleting a
                // digit, and +1= then gives 1, so the pending value was cleared too.
                assertEquals("0", keys(pane, "<"));
                assertEquals("1", keys(pane, "+1="));
            }
        });
    }
}
