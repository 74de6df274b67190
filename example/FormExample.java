/*
 * Builds an order form in a frame and starts it on the event dispatch thread. Six fields are added
 * by id, and two of those ids also get validators. OK validates the form and prints each field id
 * with its value. Cancel or the close box disposes of the frame. The form's pane and a
 * right-aligned button bar go into a BorderLayout panel; the frame is then packed, centred and
 * shown, and the customer field gets focus.
 */
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.gui.customize.MessageDialogStyle;
import torn.gui.form.FieldValidationException;
import torn.gui.form.FieldValidators;
import torn.gui.form.StandardForm;
import torn.util.Function;
import torn.util.NumberRange;

/**
 * A frame with a form; OK validates it and prints the values, Cancel closes the frame.
 */
public class FormExample {

    public static void main(String[] args) {
        // Swing components must be built on the event dispatch thread, so show runs later from the
        // event queue rather than on the main thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                show();
            }
        });
    }

    static void show() {
        final JFrame frame = new JFrame("Order");
        final StandardForm form = new StandardForm();
        form.addStringField("customer", "Customer", StandardForm.IMPORTANT);
        form.addNumericField("quantity", "Quantity", Integer.class, new NumberRange(1, 100), 0);
        form.addNumericField("price", "Price", BigDecimal.class);
        form.addDateField("delivery", "Delivery", new SimpleDateFormat("dd.MM.yyyy"));
        form.addChoiceField("payment", "Payment", Arrays.asList(new Object[] {"Cash", "Card", "Invoice"}));
        form.addYesNoField("express", "Express");
        // Validators are attached by the same ids the fields were added under, so an id typo here
        // would not reach the field.
        form.addFieldValidator("customer", FieldValidators.notNull());
        form.addFieldValidator("quantity", FieldValidators.withinRange(Integer.valueOf(1), Integer.valueOf(100)));

        Action ok = new GenericAction("&OK", new Function(0) {
            public Object invoke() {
                try {
                    // When validation throws, the loop is skipped, nothing is printed, and the
                    // exception's message is shown in an error dialog over the frame.
                    form.validateContents();
                    // getFields yields the ids that getField accepts, so each printed line pairs
                    // an id with that field's current value.
                    for (Iterator i = form.getFields().iterator(); i.hasNext(); ) {
                        Object id = i.next();
                        System.out.println(id + " = " + form.getField(id));
                    }
                } catch (FieldValidationException e) {
                    MessageDialogStyle.getGlobalInstance().showErrorMessage(frame, e.getMessage());
                }
                return null;
            }
        });
        Action cancel = new GenericAction("&Cancel", new Function(0) {
            public Object invoke() {
                frame.dispose();
                return null;
            }
        });

        JPanel content = new JPanel(new java.awt.BorderLayout());
        content.add(form.getPane(), java.awt.BorderLayout.CENTER);
        content.add(GUIUtils.createButtonBar(SwingConstants.HORIZONTAL, SwingConstants.RIGHT, true, null, new Object[] {ok, cancel}),
                java.awt.BorderLayout.SOUTH);
        frame.setContentPane(content);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        // pack runs before centring so the frame already has its final size when its position on
        // the screen is worked out.
        frame.pack();
        GUIUtils.centerOnScreen(frame);
        frame.setVisible(true);
        // Focus is requested only after setVisible, since a component that is not yet showing
        // cannot take focus.
        form.focusField("customer");
    }
}
