package torn.gui;

import javax.swing.JComponent;

/**
 * Gives a component its look, as GUIUtils does to tool-bar and button-bar buttons.
 */
public interface ComponentStyle {

    public void setupComponent(JComponent c);
}
