package torn.gui.print;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

import torn.gui.ExtendedAction;
import torn.gui.GUIUtils;
import torn.gui.customize.MessageDialogStyle;
import torn.util.Property;
import torn.util.ResourceManager;

/**
 * Utility methods for printing elements of the GUI.
 */
public class PrintUtils {

    // Creates the dialog for displaying during printing.
    private static JDialog createPrintDialog(Window parent, final PrinterJob job) {
        // Strings come from the "torn/text/print" bundle, so a missing bundle or key throws
        // MissingResourceException before any dialog is built.
        ResourceBundle bundle = ResourceBundle.getBundle("torn/text/print");
        String title = bundle.getString("printDialog.title");
        JDialog d;
        // JDialog needs a Frame or Dialog owner; any other Window, or null, falls through to an
        // ownerless dialog.
        if (parent instanceof Frame) {
            // The dialog is modeless so that show() returns and the print thread can start.
            d = new JDialog((Frame)parent, title, false);
        } else if(parent instanceof Dialog){
            d = new JDialog((Dialog)parent, title, false);
        } else {
            d = new JDialog((Frame)null, title, false);
        }

        KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        // Escape is bound as the accelerator of the cancel action, so the key and the button both
        // cancel the job.
        Action cancel = new ExtendedAction(bundle.getString("cancelAction.name"), new Property(Action.ACCELERATOR_KEY, stroke)) {
            public void actionPerformed(ActionEvent evt) {
                // Cancelling only flags the job; the print thread still ends through the finally
                // block that disposes the dialog.
                job.cancel();
            }
        };

        JLabel label = new JLabel(bundle.getString("printDialog.label"));
        label.setBorder(new EmptyBorder(4, 4, 4, 4));

        JLabel image = new JLabel(ResourceManager.getIcon("print/printing.gif"));
        image.setBorder(new EmptyBorder(8, 8, 8, 8));

        JPanel buttons = GUIUtils.createButtonPanel(new Action[] {cancel});
        buttons.setBorder(new EmptyBorder(2, 2, 0, 2));

        JPanel content = new JPanel(new BorderLayout());
        content.add(label, BorderLayout.CENTER);
        content.add(image, BorderLayout.WEST);
        content.add(buttons, BorderLayout.SOUTH);
        content.setBorder(new EmptyBorder(2, 4, 2, 4));
        d.setContentPane(content);
        d.setResizable(false);

        return d;
    }

    /**
     * Starts the specified job printing in a seperate thread. A dialog centered over the specified component is displayed
     * while printing. The dialog can be terminated by pressing the ESCAPE key on the keyboard.
     *
     * @param parent the specified parent component to center the dialog displayed while printing.
     * @param job the specified print job.
     */
    public static void printAsynchronously(Window parent, final PrinterJob job) {
        final JDialog dialog = createPrintDialog(parent, job);
        dialog.pack();
        GUIUtils.centerOn(dialog, parent);
        // Because the dialog is modeless, this returns at once and the caller is not blocked while
        // printing.
        dialog.show();
        new Thread() {
            public void run() {
                try {
                    // print() blocks on this background thread, not on the event thread, so the
                    // dialog keeps repainting and responding.
                    job.print();
                } catch (java.awt.print.PrinterAbortException e) {
                    // Cancelled by the user through the dialog: no error to report.
                } catch (PrinterException e) {
                    // The error dialog is shown from the worker thread, with the print dialog as
                    // its parent, before that dialog is disposed.
                    MessageDialogStyle.getGlobalInstance().showErrorMessage(dialog, e.toString());
                } finally {
                    // The dialog is always disposed, whether printing succeeds, fails or is
                    // cancelled.
                    dialog.dispose();
                }
            }
        }.start();
    }
}
