package torn.gui.form;

import javax.swing.JComponent;

/**
 * Gives the text fields and areas of a StandardForm their look; flags are the field's flags.
 */
public interface ControlStyle {

    public void setupComponent(JComponent c, int flags);
}
