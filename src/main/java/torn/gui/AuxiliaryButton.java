package torn.gui;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * A button that never takes the focus itself. When the mouse is released
 * over it, the focus is given to the component passed to the constructor.
 */
class AuxiliaryButton extends JButton implements MouseListener {

    private final JComponent parent;

    public AuxiliaryButton(JComponent parent) {
        super();
        // Clicking the button does not move focus to it.
        setRequestFocusEnabled(false);
        this.parent = parent;
        addMouseListener(this);
    }

    public AuxiliaryButton(JComponent parent, Icon icon) {
        super(icon);
        setRequestFocusEnabled(false);
        this.parent = parent;
        addMouseListener(this);
    }

    public AuxiliaryButton(JComponent parent, String icon) {
        super(icon);
        setRequestFocusEnabled(false);
        this.parent = parent;
        addMouseListener(this);
    }

    /**
     * Always false, so focus traversal skips this button.
     */
    public boolean isFocusTraversable() {
        return false;
    }

    public void mouseEntered(MouseEvent ev) {}
    public void mouseExited(MouseEvent ev) {}
    public void mousePressed(MouseEvent ev) {}
    /**
     * Hands focus to the owner component on release, since this button never takes focus itself.
     */
    public void mouseReleased(MouseEvent ev) { parent.requestFocus(); }
    public void mouseClicked(MouseEvent ev) {}

}
