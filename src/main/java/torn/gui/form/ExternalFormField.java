package torn.gui.form;

import javax.swing.JComponent;

/**
 * A field written by the caller and placed in a StandardForm with addExternalField.
 */
public interface ExternalFormField extends FormField {

    public JComponent getPane();
}
