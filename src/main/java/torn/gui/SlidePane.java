package torn.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.UIManager;

import torn.util.ResourceManager;

/**
 * A {@code SlidePane} shows a content component in a sliding manner,
 * with a handle at the left side that toggles the visibility of the
 * content when clicked.
 */
public class SlidePane extends JComponent
{
    private Color darkColor;

    private Color lightColor;

    private Color backgroundColor;

    /*
     * The icons for the sliding state. 
     */

    /**
     * The normal open handle icon image.
     */
    private static final ImageIcon ICON_OPEN = ResourceManager.getIcon("slide-pane/open.gif");
    
    /**
     * The normal close handle icon image.
     */
    private static final ImageIcon ICON_CLOSE = ResourceManager.getIcon("slide-pane/close.gif");


    /**
     * The content this panel slides into view.
     */
    private final Component content;

    /**
     * The handle of this sliding pane.
     */
    final Slider slider;

    /**
     * Creates a new pane that can slide the given component in and
     * out of sight.
     * @param content The content of this pane. Cannot be null. Cannot be
     * the owner of this pane, either.
     */
    public SlidePane(Component content) {
	this(content, 16);
    }

    /**
     * Returns the content component.
     */
    public Component getContent() {
	return content;
    }

    /**
     * Shows or hides the content.
     * @see #isContentVisible
     */
    public void setContentVisible(boolean visibility) {
	// Only an actual change resizes the handle, since the handle's preferred size depends on
	// whether the content is showing.
	if (visibility != content.isVisible()) {
	    content.setVisible(visibility);
	    // The handle must be revalidated so its cached size is cleared; it switches from a
	    // vertical strip to a horizontal one.
	    slider.revalidate();
	    slider.repaint();
	}
    }
    
    /**
     * Tests whether the content is visible.
     */
    public boolean isContentVisible() {
	return content.isVisible();
    }

    /**
     * Creates a new pane that can slide the given component in and
     * out of sight.
     * @param content The content of this pane. Cannot be null. Cannot be
     * the owner of this pane, either.
     * @param handleThickness The thickness of the handle, must be positive.
     */
    public SlidePane(Component content, int handleThickness) {
	// Rejected here because Slider uses the thickness to size itself and to position the icon.
	if (handleThickness <= 0)
	    throw new IllegalArgumentException("invalid handleThickness");
	
	this.content = content;

	setLayout(new BorderLayout());
	setOpaque(true);

	slider = new Slider(this, handleThickness); 
	add(content, BorderLayout.CENTER);
	add(slider, BorderLayout.WEST);

	// The content toggles on release only while the pointer is still inside the handle, so
	// dragging off the handle cancels the toggle.
	slider.addMouseListener(new MouseAdapter() {
		public void mouseReleased(MouseEvent e) {
		    int mx = e.getX();
		    int my = e.getY();
		    
		    if (mx >= 0 && mx < slider.getWidth() &&
			my >= 0 && my < slider.getHeight()) {
			setContentVisible(!isContentVisible());
		    }		    
		}
	    });
	
	darkColor = UIManager.getColor("controlDkShadow");
        lightColor = UIManager.getColor("controlLtHighlight");
        backgroundColor = UIManager.getColor("control");
    }

    /**
     * This does nothing, so the setOpaque(true) call in the constructor has no effect.
     */
    public void setOpaque(boolean opaque) {
    }

    public void paintComponent(Graphics g) {
	// Fills only the clip area with the look-and-feel control colour.
	Rectangle r = g.getClipBounds();
	g.setColor(backgroundColor);
	g.fillRect(r.x, r.y, r.width, r.height);
    }

    /**
     * The handle of a slide pane.
     */
    final static class Slider extends JComponent
    {
        /**
         * Buffered preferred size.
         */
        private Dimension prefSize;
        
        /*
         * The thickness of the slider part (the true part where
         * you can click using your mouse.
         */
        private final int thickness;
	private final SlidePane pane;
	
	private Slider(SlidePane owner, int thickness) {
	    this.pane = owner;
	    this.prefSize = null;
	    this.thickness = thickness;
	}

	/**
	 * A fresh shape is computed on every paint: a diagonal cut, whose end is given by point a, is
	 * made at the bottom-right corner depending on whether the content is showing.
	 */
	public void paintComponent(Graphics g) {
	    Dimension d = getSize();
	    boolean show = pane.content.isVisible();

	    // Positions of the arrow destination.
	    Point a = new Point(show ? (d.width - 2) : (d.width - d.height + 1),
				show ? (d.height - d.width + 1) : (d.height - 2));
	    
	    // Draw the arrow
	    ImageIcon icon = show ? ICON_CLOSE : ICON_OPEN;
	    // The icon is centered in a thickness-by-thickness square at the top left, whatever the
	    // slider's length.
	    int xart = thickness / 2 - icon.getIconWidth() / 2;
	    int yart = thickness / 2 - icon.getIconHeight() / 2;

	    g.drawImage(icon.getImage(), xart, yart, null);
	    
	    // Fill the background with nice stripes

	    int[] px = new int[4];
	    int[] py = new int[4];
	    
	    px[0] = px[3] = 3;
	    py[0] = py[1] = 3;

	    if (show) {
		px[1] = px[2] = d.width - 3;;
		py[2] = a.y - 2;
		py[3] = d.height - 6;
	    } else {
		px[1] = d.width - 6;
		px[2] = a.x - 2;
	 	py[2] = py[3] = d.height - 3;
	    }

	    Polygon boxPolygon = new Polygon(px, py, 4);

	    int xafter = xart + (icon.getIconWidth() + 1);
	    int yafter = yart + (icon.getIconHeight() + 1);

	    int ay = 0;
	    // The dots are placed every 2 pixels across and 4 pixels down, and every other column is
	    // shifted by 2, giving a staggered pattern that leaves the icon's corner blank.
	    for (int x = 1; x < d.width - 1; x += 2) {
		for (int y = 1; y < d.height - 3; y += 4) {
		    if (x < xafter && y < yafter)
			continue;  // Around the arrow.
		    if (boxPolygon.contains(x + 1, y + ay + 1)) {
			g.setColor(pane.lightColor);
			g.drawLine(x, y + ay, x, y + ay);
			g.setColor(pane.darkColor);
			g.drawLine(x + 1, y + ay + 1, x + 1, y + ay + 1);
		    }
		}
		// alternate rows
		ay = ay > 0 ? 0 : 2;
	    }

	    // Highlight, upper and left edges
	    g.setColor(pane.lightColor);
	    g.drawLine(1, 1, 1, d.height - 1);
	    g.drawLine(2, 1, d.width - 1, 1);
	    
	    if (show) {
		g.drawLine(d.width - 1, 2,
			   d.width - 1, a.y);
		g.drawLine(1, d.height - 1,
			   d.width - 2, a.y + 1);
	    } else {
		g.drawLine(d.width - 2, 2,
			   a.x + 1, d.height - 2);
		g.drawLine(1, d.height - 1,
			   a.x, d.height - 1);
	    }

	    // Shadow, lower and right edges
	    g.setColor(pane.darkColor);
	    if (show) {
		g.drawLine(0, 0, 0, d.height - 1);
		g.drawLine(1, 0, d.width - 2, 0);

		g.drawLine(d.width - 2, 1,
			   d.width - 2, a.y);
		g.drawLine(1, d.height - 2,
			   d.width - 3, a.y + 1);
	    } else {
		g.drawLine(0, 0, 0, d.height - 2);
		g.drawLine(1, 0, d.width - 1, 0);

		g.drawLine(d.width - 2, 1,
			   a.x + 1, d.height - 3);
		g.drawLine(0, d.height - 2,
			   a.x, d.height - 2);
	    }
	}

	/**
	 * Calculates the preferred size of this slider, a thin slider bar.
	 */
	public Dimension getPreferredSize() {
	    // The size is cached until invalidate() runs. When the content is showing it is a vertical
	    // strip thickness wide and as tall as the content; otherwise it is a horizontal strip.
	    if (prefSize == null) {
		Dimension cd = pane.content.getPreferredSize();
		boolean show = pane.content.isVisible();

		int pw = show ? thickness : cd.height;
		int ph = show ? cd.height : thickness;

		prefSize = new Dimension(pw, ph);
	    }
	    return prefSize;
	}

	/**
	 * The minimum, preferred and maximum sizes are all the same, so the layout gives the handle
	 * exactly this size.
	 */
	public Dimension getMinimumSize() {
	    return getPreferredSize();
	}

	public Dimension getMaximumSize() {
	    return getPreferredSize();
	}

	public int getThickness() {
	    return thickness;
	}
        
        /**
         * Invalidates the preferred size data.
         */
        public void invalidate() {
            prefSize = null;
            super.invalidate();
        }

        /**
         * The SlidePane's colours are refreshed from here whenever the look and feel changes.
         */
        public void updateUI() {
            super.updateUI();
            pane.darkColor = UIManager.getColor("controlDkShadow");
            pane.lightColor = UIManager.getColor("controlLtHighlight");
            pane.backgroundColor = UIManager.getColor("control");
        }
    }
}
