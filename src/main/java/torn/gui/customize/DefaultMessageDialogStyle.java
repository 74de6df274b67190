/*
 * Shows modal Swing dialogs through JOptionPane. Titles and button labels come from the
 * "torn/text/dialogs" resource bundle, so they follow the default locale. The bundle is looked up
 * again on each call, and a missing key throws MissingResourceException before any dialog opens.
 */
package torn.gui.customize;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

public class DefaultMessageDialogStyle extends MessageDialogStyle {

    public void showErrorMessage(Component client, String message) {
        String title = ResourceBundle.getBundle("torn/text/dialogs").getString("error");
        JOptionPane.showMessageDialog(client, message, title, JOptionPane.ERROR_MESSAGE);
    }


    public void showInfoMessage(Component client, String message) {
        String title = ResourceBundle.getBundle("torn/text/dialogs").getString("information");
        JOptionPane.showMessageDialog(client, message, title, JOptionPane.INFORMATION_MESSAGE);
    }


    public void showWarningMessage(Component client, String message) {
        String title = ResourceBundle.getBundle("torn/text/dialogs").getString("warning");
        JOptionPane.showMessageDialog(client, message, title, JOptionPane.WARNING_MESSAGE);
    }


    /**
     * Only YES_NO_OPTION and YES_NO_CANCEL_OPTION are accepted; any other type throws before a
     * dialog is built. The result is an index into the localized options array (for example 1 for
     * "no") or JOptionPane.CLOSED_OPTION (-1) when the dialog is closed without a choice.
     */
    public int showConfirmDialog(Component client, String message, String title, int optionType) {
        ResourceBundle bundle = ResourceBundle.getBundle("torn/text/dialogs");
        Object[] options = null;
        switch (optionType) {
            case JOptionPane.YES_NO_OPTION:
                options = new Object[] { bundle.getString("yes"), bundle.getString("no") };
                break;
            case JOptionPane.YES_NO_CANCEL_OPTION:
                options = new Object[] {
                    bundle.getString("yes"),
                    bundle.getString("no"),
                    bundle.getString("cancel")
                };
                break;
            default:
                throw new IllegalArgumentException("Illegal option type");
        }

        // Passing options[0] as the initial value makes the localized "yes" button the default.
        return JOptionPane.showOptionDialog(client, message, title, optionType,
                                            JOptionPane.QUESTION_MESSAGE,
                                            null, options, options[0]);
    }


    /**
     * With null options JOptionPane shows a text field; otherwise it offers the given choices. The
     * result is the entered or chosen object, or null when the user cancels.
     */
    public Object showInputDialog(Component client,
                                  String message,
                                  String title,
                                  Object[] options,
                                  Object initialValue) {
        ResourceBundle.getBundle("torn/text/dialogs");

        return JOptionPane.showInputDialog(client,
                                           message,
                                           title,
                                           JOptionPane.QUESTION_MESSAGE,
                                           null,
                                           options,
                                           initialValue);
    }

}
