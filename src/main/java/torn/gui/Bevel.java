/*
 * Draws a two-pixel separator as a highlight line and a shadow line side by side, running along
 * the width or the height. The raise setting decides which color comes first. The component
 * reports a fixed thickness of two pixels and a free length. Only the first constructor's colors
 * are reloaded from the look and feel on updateUI.
 */
package torn.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * Displays a bevel-like component. The component can be raised or lowered.
 * Can rotate the component to be horizontal or vertical. Colors will be the
 * colors of the platform if none are specified.
 */
public class Bevel extends JComponent {

    public static final int LOWERED    = 0;
    public static final int RAISED     = 1;
    /**
     * Orientation and raise constants share one int range, so the constructors reject a raise
     * value passed as orientation and the reverse.
     */
    public static final int HORIZONTAL = 2;
    public static final int VERTICAL   = 3;

    private final int orientation, raise;
    private final boolean explicitColors;
    private Dimension minimumSize, maximumSize;
    private Color highlightColor, shadowColor;

    public Bevel(int orientation, int raise) {

        if(orientation!=HORIZONTAL && orientation!=VERTICAL)
            throw new IllegalArgumentException("Bad value for parameter : orientation");

        if(raise!=RAISED && raise!=LOWERED)
            throw new IllegalArgumentException("Bad value for parameter : raise");

        this.orientation = orientation;
        this.raise       = raise;
        this.highlightColor = UIManager.getColor("controlHighlight");
        this.shadowColor    = UIManager.getColor("controlShadow");
        // The thickness is 2, one pixel per drawn line. Minimum and preferred size both report
        // zero length, so the bevel only gets a length when a layout stretches it toward the
        // maximum.
        this.minimumSize    = orientation==HORIZONTAL ? new Dimension(0, 2) : new Dimension(2, 0);
        this.maximumSize    = orientation==HORIZONTAL ? new Dimension(Integer.MAX_VALUE, 2) : new Dimension(2, Integer.MAX_VALUE);
        this.explicitColors = false;

    }

    public Bevel(int orientation, int raise, 
        Color highlightColor, Color shadowColor) {

        if(orientation!=HORIZONTAL && orientation!=VERTICAL)
            throw new IllegalArgumentException("Bad value for parameter : orientation");

        if(raise!=RAISED && raise!=LOWERED)
            throw new IllegalArgumentException("Bad value for parameter : raise");

        this.orientation = orientation;
        this.raise       = raise;
        // A null color falls back to the current look-and-feel color. Because explicitColors is
        // still set to true, updateUI will not refresh that fallback later.
        this.highlightColor = highlightColor!=null ? highlightColor : UIManager.getColor("controlHighlight");
        this.shadowColor    = shadowColor!=null ? shadowColor : UIManager.getColor("controlShadow");
        this.minimumSize    = orientation==HORIZONTAL ? new Dimension(0, 2) : new Dimension(2, 0);
        this.maximumSize    = orientation==HORIZONTAL ? new Dimension(Integer.MAX_VALUE, 2) : new Dimension(2, Integer.MAX_VALUE);
        this.explicitColors     = true;

    }

    public void paint(Graphics g) {

        Dimension size = this.getSize();

        switch(this.orientation) {
            case HORIZONTAL:
                // Raised puts the highlight on the first row and the shadow on the second. Lowered
                // swaps them, so the line looks cut into the surface.
                g.setColor(raise==RAISED ? this.highlightColor : this.shadowColor);
                g.drawLine(0, 0, size.width-1, 0);
                g.setColor(raise==RAISED ? this.shadowColor : this.highlightColor);
                g.drawLine(0, 1, size.width-1, 1);
                break;
            // Same colour order as the horizontal case, drawn in columns 0 and 1 over the full
            // height.
            case VERTICAL:
                g.setColor(raise==RAISED ? this.highlightColor : this.shadowColor);
                g.drawLine(0, 0, 0, size.height-1);
                g.setColor(raise==RAISED ? this.shadowColor : this.highlightColor);
                g.drawLine(1, 0, 1, size.height-1);
                break;
        }

    }

    public Dimension getMinimumSize() {
        return this.minimumSize;
    }

    public Dimension getPreferredSize() {
        // The preferred size equals the minimum, so the bevel never asks a layout for any length.
        return this.minimumSize;
    }

    public Dimension getMaximumSize() {
        return this.maximumSize;
    }

    public void updateUI() {
        super.updateUI();
        // Only colors taken from UIManager follow a look-and-feel change, so explicit colors
        // survive a theme switch.
        if(!this.explicitColors) {
            highlightColor = UIManager.getColor("controlHighlight");
            shadowColor    = UIManager.getColor("controlShadow");
        }
    }

}
