package torn.gui.toolbar;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * The ToolBatHandle class is a very small component that is used in layer drag operations.
 */
public abstract class ToolBarHandle extends JComponent {

    /**
     * The width is fixed at 8 pixels, which is wide enough for the handle patterns that reach x 6.
     */
    private final static Dimension MAX_SIZE = new Dimension(8, 40);
    private final static Dimension PREF_SIZE = new Dimension(8, 20);
    private final static Dimension MIN_SIZE = new Dimension(8, 7);

    /**
     * Creates a tool bar handle.
     */
    public ToolBarHandle() {
        // The handle is transparent, so the tool bar background shows between the painted pixels.
        setOpaque(false);
    }

    /**
     * Paints the handle.
     *
     * @param g the graphics context to draw the handle on.
     */
    public abstract void paintComponent(Graphics g);

    /**
     * Returns the preferred dimensions of the handle which is 8x20.
     *
     * @return the preferred dimensions (8x20).
     */
    public Dimension getPreferredSize() {
        // The shared Dimension instances are returned directly, so a caller that changes one
        // affects every handle.
        return PREF_SIZE;
    }

    /**
     * Returns the minimum dimensions for the handle which is 8x7.
     *
     * @return the minimum dimensions (8x7).
     */
    public Dimension getMinimumSize() {
        return MIN_SIZE;
    }

    /**
     * Returns the maximum dimensions for the handle which is 8x40.
     *
     * @return the maximum dimensions (8x40).
     */
    public Dimension getMaximumSize() {
        return MAX_SIZE;
    }
}
