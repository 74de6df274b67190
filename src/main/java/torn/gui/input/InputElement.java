package torn.gui.input;

import java.awt.Component;

/**
 * A value being entered in an InputDialog, with the component that edits it.
 */
public interface InputElement {

    public Object getValue();

    public void setValue(Object value);

    public Component getComponent();

    public void focus();
}
