package torn.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * A {@code ScrollableButtonPane} manages a set of {@code JButton}
 * components at constant height and either centers them in the
 * pane, or lines them up at left or right. If the
 * size of the pane is not sufficient, the buttons are not squeezed to
 * fit but are instead made scroll sideway and arrow buttons at the
 * surrounding edges of the pane allow scrolling of the hidden
 * buttons.
 */
public class ScrollableButtonPane extends JPanel implements SwingConstants
{
    /**
     * The distance of the buttons in left-to-right direction.
     */
    private int space = 4;

    /**
     * The width of the arrow buttons used to scroll the set of
     * buttons to right or left. Can be zero if no scroll buttons
     * are needed.
     */
    private int scrollButtonWidth = 18;

    /**
     * The minimum width of the buttons managed by this
     * button pane. If set to zero (the default), no minimum width exists.
     */
    private int minimumButtonWidth = 0;

    /**
     * The fixed width of the buttons managed by this
     * button pane. If set to zero (the default), the buttons are free to
     * adjust their width. If not zero, overrides {@code
     * minimumButtonWidth}.
     */
    private int fixedButtonWidth = 0;

    /*
     * The margin set with {@code setButtonMargin()}. Can be null.
     */
    private Insets margin = null;

    /**
     * The currently first visible button. That is, the scroll value.
     */
    private int firstVisibleButton = 0;

    /**
     * The number of consequtive visible buttons. This field is a
     * buffered value that is recalculated in doLayout().
     */
    private int visibleButtonCount = 0;

    /**
     * The number of buttons.
     */
    private int buttonCount = 0;

    /**
     * List of buttons.
     */
    private ArrayList buttons = new ArrayList(4);

    /**
     * Look-and-feel highlight and shadow colors.
     */
    private static final Color highlight = UIManager.getColor("controlHighlight");
    private static final Color shadow = UIManager.getColor("controlShadow");

    /**
     * Reusable empty insets for arrows.
     */
    private static final Insets emptyInsets = new Insets(0,0,0,0);
    
    /**
     * The left arrow.
     *
     * @see #showArrows
     */
    private Arrow leftArrow;

    /**
     * The right arrow.
     *
     * @see #showArrows
     */
    private Arrow rightArrow;

    /**
     * Cached button sizes, or null if they need to be recalculated.
     */
    private Dimension[] cachedButtonSizes;

    /**
     * Preferred size determined by button sizes and space settings is
     * cached when last needed.
     */
    private Dimension cachedPreferredSize = null;

    /**
     * Alignment of the buttons: LEFT, CENTER, or any other value
     * for right alignment.
     */
    private final int align;

    /**
     * Creates a new button pane.
     * @param align the alignment of the buttons: LEFT, CENTER or RIGHT.
     */
    public ScrollableButtonPane(int align) {
	// Any value other than LEFT or CENTER is laid out as right alignment, so an unknown constant
	// silently aligns right.
	this.align = align;
    }

    /**
     * Sets the spacing between subsequent buttons.
     * @param space how far apart buttons are.
     */
    public void setSpace(int space) {
        // Revalidating only on a real change avoids a needless layout pass when the same spacing
        // is set again.
        if (this.space != space) {
            this.space = space;
            revalidate();
        }
    }
    
    /**
     * Returns the space between subsequent buttons.
     */
    public int getSpace() { return space; }
    
    /**
     * Adds a button to this button pane. The button gets the current
     * button margin, if one has been set.
     */
    public void addButton(JButton button) {
        // A margin set earlier through setButtonMargin() is applied here, so buttons added later
        // match the ones already present.
        if (margin != null)
            button.setMargin(margin);
        // buttonCount must always equal buttons.size(); every loop in this class runs to
        // buttonCount rather than the list size.
        buttonCount++;
        add(button);
        buttons.add(button);
        revalidate();
    }
    
    /**
     * Removes a button from this button pane.
     */
    public void removeButton(JButton button) {
        // The position in the list is the button's scroll index, so removal goes by index to keep
        // both lists and the count in step.
        int idx = buttons.indexOf(button);
        if (idx == -1)
            return; // Not found
        
	// A removal can leave firstVisibleButton past the new end; the next doLayout only resets it
	// when everything fits.
	buttons.remove(idx);
	buttonCount--;
        remove(button); // Removes the button
        revalidate();
    }

    /**
     * Set button margin to be used in all the current buttons and
     * (somewhat uniquely) in future buttons.
     */
    public void setButtonMargin(Insets margin) {
    	// A null margin is stored as well, which stops later addButton calls from touching the
    	// margin of new buttons.
    	this.margin = margin;
        for (int i = 0; i < buttonCount; i++) {
	    JButton button = (JButton) buttons.get(i);
	    if (button != null) {
                button.setMargin(margin);
            }
        }
    }

    /**
     * Returns the current button count.
     * @returns how many buttons are managed by this container.
     */
    public int getButtonCount() { return buttonCount; }

    /**
     * Returns the button in the given place.
     * @returns the button in the given location.
     * @exception IndexOutOfBoundsException if the index is incorrect.
     */
    public JButton getButton(int i) {
        return (JButton) buttons.get(i);
    }

    /**
     * Called to move visibility of the visible buttons when pressing
     * the scroll arrows. The direction is -1 when moving left and 1
     * when moving right.
     */
    private void moveVisibleButton(int direction) {
        // Clamps the new first index so the visible window stays inside [0, buttonCount]. With 10
        // buttons and 4 visible, the largest first index is 6.
        int nfirst = firstVisibleButton + direction;
        if (nfirst < 0)
            nfirst = 0;
        // When visibleButtonCount exceeds buttonCount, this bound drops below zero and overrides
        // the zero clamp above.
        if (nfirst + visibleButtonCount > buttonCount)
            nfirst = buttonCount - visibleButtonCount;

        // Layout and repaint happen only when the window actually moved, so pressing an arrow at
        // either end does nothing.
        if (nfirst != firstVisibleButton) {
            firstVisibleButton = nfirst;
            revalidate();
            repaint();
        }
    }

    /**
     * Calculates the list of button sizes, applying the fixed or
     * minimum width and giving all buttons the largest preferred height.
     */
    private Dimension[] calculateButtonSizes() {
        Dimension[] dimensions = new Dimension[buttonCount];
        int maxht = 0;
        
        for (int i = 0; i < buttonCount; i++) {
            JButton button = (JButton) buttons.get(i);
            // A fresh Dimension is made for fixed or minimum widths, but otherwise the returned
            // preferred size object is stored, and its height is overwritten below.
            Dimension size = button.getPreferredSize();
            maxht = Math.max(maxht, size.height);

            if (fixedButtonWidth > 0) {
                size = new Dimension(fixedButtonWidth, size.height);
            }
            else if (minimumButtonWidth > 0) {
                size = new Dimension(Math.max(size.width, minimumButtonWidth),
                                     size.height);
            }

            dimensions[i] = size;
        }

        // Equalising heights needs a second pass because the tallest height is only known once
        // every button has been measured.
        for (int i = 0; i < buttonCount; i++) {
            Dimension size = dimensions[i];
            size.height = maxht;
        }

        return dimensions;
    }

    /**
     * Returns the cached button sizes if those are up. Otherwise,
     * asks calculateButtonSizes(). Makes use of buffered results.
     */
    private Dimension[] getButtonSizes() {
        // The cache is cleared in invalidate(), so every revalidate() recomputes the sizes.
        if (cachedButtonSizes == null)
            cachedButtonSizes = calculateButtonSizes();
        return cachedButtonSizes;
    }


    /**
     * Calculates the preferred size of this component.
     */
    public Dimension calculatePreferredSize() {
        Dimension[] sizes = getButtonSizes();
        
        int total = 0;
        int maxht = 0; // max height

        // Find total preferred size of buttons and find the max
        // height at the same time.

        for (int i = 0; i < buttonCount; i++) {
            Dimension size = sizes[i];

            // Example: widths 50, 60 and 40 with space 4 give 150 + 2*4 = 158.
            total += size.width;
            maxht = Math.max(maxht, size.height);
        }

	// Add distances between the buttons.

        if (buttonCount > 1)
            total += (buttonCount - 1) * space;

	// At least 20 pixels high.
        maxht = Math.max(maxht, 20);
        
        return new Dimension(total, maxht);
    }


    /**
     * Returns the preferred size of the button pane
     * @return The height is based on the biggest preferred button
     *         height. The width is the sum of all the button preferred
     *         widths plus the spaces between them.
     */
    public Dimension getPreferredSize() {
        if (cachedPreferredSize == null)
            cachedPreferredSize = calculatePreferredSize();
        return cachedPreferredSize;
    }

    /**
     * Returns the minimum size of the button pane.
     * @return Width is zero (as arrows can scroll an arbitrary sized
     *          element to a zero with) and the height is that of the
     *          preferred size.
     */
    public Dimension getMinimumSize() {
        Dimension ps = getPreferredSize();
        // A zero minimum width lets the pane shrink to any width; the arrows then give access to
        // the buttons that no longer fit.
        return new Dimension(0, ps.height);
    }  

    /**
     * Returns the maximum size of the button pane.
     * @return Width is maximum, height that of the preferred size.
     */
    public Dimension getMaximumSize() {
        Dimension ps = getPreferredSize();
        // The width can grow freely, while the height stays fixed at the preferred height.
        return new Dimension(Short.MAX_VALUE, ps.height);
    }

    /**
     * Clears the cached sizes and invalidates this component.
     */
    public void invalidate() {
        // Both caches must be dropped before the superclass runs, because revalidate() reaches
        // layout through this method.
        cachedButtonSizes = null;
        cachedPreferredSize = null;
        super.invalidate();
    }

    // Assumes an horizontal layout.
    public void doLayout() {
        Dimension[] buttonSizes = getButtonSizes(); // the button sizes
        Dimension d = getSize();    // determines the size of the component
        Dimension ps = getPreferredSize();

        // Scrolling only starts when the pane is narrower than all the buttons plus their gaps.
        if (d.width < ps.width) {
            showArrows();
            
            // Try layouting with start, with enough room for arrows
            int startX = d.width - 2 * (scrollButtonWidth + space);

            // Find how many buttons fit
            int vc = 0;
            // Counts whole buttons from firstVisibleButton until the next one would overflow; a
            // partly fitting button is never shown. vc can be zero if even the first button is too
            // wide.
            while (firstVisibleButton + vc < buttonCount) {
                startX -= buttonSizes[firstVisibleButton + vc].width;
                if (startX < 0)
                    break; // Choose this size
                vc++;
                startX -= space;
            }
            
            visibleButtonCount = vc;
            layoutButtons();
        }
        else {
            hideArrows();
            // Once everything fits, scrolling resets so the first button is the first one shown.
            firstVisibleButton = 0;
            visibleButtonCount = buttonCount;
            layoutButtons();
        }
    }

    /*
     * Do the actual layoutting of buttons: shows the visible buttons,
     * hides the others and places the visible ones according to the
     * alignment. Assumes that visibleButtonCount is valid.
     */
    private void layoutButtons() {
        Dimension[] buttonSizes = getButtonSizes(); // the button sizes
        Dimension d = getSize();    // determines the size of the component

        // When visibleButtonCount is zero, lastVisibleButton comes before firstVisibleButton and
        // every button is hidden.
        int lastVisibleButton = firstVisibleButton + visibleButtonCount - 1;

        for (int i = 0; i < buttonCount; i++) {
            ((JButton) buttons.get(i)).setVisible(i >= firstVisibleButton &&
                                                  i <= lastVisibleButton);
        }

        // Matches doLayout: the arrows are hidden exactly when every button is visible.
        boolean haveEnoughSpace = (visibleButtonCount == buttonCount);
        int startX = scrollButtonWidth + space;

	int x;

        if (align == LEFT)
            x = haveEnoughSpace ? 0 : startX;
        else if (align == CENTER) {
            int totalx = 0; // the width of the visible buttons
            for (int i = this.firstVisibleButton; i <= lastVisibleButton; i++)
                totalx += buttonSizes[i].width;
            totalx += (visibleButtonCount - 1) * space;
            
            if (haveEnoughSpace)
                x = (d.width - totalx) / 2;
            else
                x = startX + (d.width - totalx - 2 * startX) / 2;
        }
        else {
            int totalx = 0; // the width of the visible buttons
            for (int i = this.firstVisibleButton; i <= lastVisibleButton; i++)
                totalx += buttonSizes[i].width;
            totalx += (visibleButtonCount - 1) * space;
            // When scrolling, the buttons end left of the right arrow.
            x = d.width - totalx - (haveEnoughSpace ? 0 : startX);
        }

        /*
         * Perform a sideway layout of the buttons
         */
        
        for (int i = firstVisibleButton; i <= lastVisibleButton; i++) {
            JButton button = (JButton) buttons.get(i);
	    int w = buttonSizes[i].width;
            // Buttons take the full height of the pane

		button.setBounds(x, 0, w, d.height);

            //  move x to the next position (button and horizontal gap)
            x += w + space;
        }
    }

    /**
     * Hides the arrow buttons, if there are any.
     */
    private void hideArrows() {
        if (leftArrow != null)
            leftArrow.setVisible(false);
        if (rightArrow != null)
            rightArrow.setVisible(false);
    }

    /**
     * Shows the arrow buttons and places them at the edges of the pane.
     */
    private void showArrows() {
        // Arrows are created and added lazily the first time scrolling is needed, and after that
        // they are only shown or hidden.
        if (leftArrow == null) {
            leftArrow = new Arrow(this, LEFT);
            add(leftArrow);
        }
        if (rightArrow == null) {
            rightArrow = new Arrow(this, RIGHT);
            add(rightArrow);
        }

        leftArrow.setVisible(true);
        rightArrow.setVisible(true);

        Dimension d = getSize();
        // The arrows sit flush against the edges; the gap of space between each arrow and the
        // buttons comes from doLayout's reservation.
        leftArrow.setBounds(0, 0, scrollButtonWidth, d.height);
        rightArrow.setBounds(d.width - scrollButtonWidth, 0, scrollButtonWidth, d.height);
    }

    /**
     * A ButtonPane never wants focus under any conditions. On these
     * grounds, returns false.
     */
    public boolean isFocusTraversable() { return false; }
    
    /**
     * Being a focus cycle root keeps keyboard traversal within the pane's own buttons.
     */
    public boolean isFocusCycleRoot() { return true; }
    /**
     * As a validate root, revalidate() from the buttons stops here and does not re-layout the
     * ancestors.
     */
    public boolean isValidateRoot() { return true; }

    /**
     * Enables and disables the buttons to match the enabled state of
     * the button pane. That is, when the button pane is disabled, all
     * buttons are made disabled as well.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The enabled state is pushed to every button, including the hidden ones.
        for (int i = 0; i < buttonCount; i++)
            ((JButton) buttons.get(i)).setEnabled(enabled);
    }

    /**
     * Sets the minimum width of the buttons.
     * @param width Width in pixels (horizontal distance).
     */
    public void setMinimumButtonWidth(int width) {
        // This setting is ignored while fixedButtonWidth is above zero.
        minimumButtonWidth = width;
        revalidate();
    }
    
    /**
     * Returns the minimum width of button.
     * @return The minimum width in pixels.
     * @see #setMinimumButtonWidth
     */
    public int getMinimumButtonWidth() {
        return minimumButtonWidth;
    }

    /**
     * Sets the fixed width of the buttons. This setting overrides all
     * minimum width settings.
     * @param width Width in pixels (horizontal distance). Zero (the
     * default) means no fixed width.
     */
    public void setFixedButtonWidth(int width) {
        fixedButtonWidth = width;
        revalidate();
    }
        
    /**
     * Returns the fixed button width.
     * @return The fixed width in pixels.
     * @see #setFixedButtonWidth
     */
    public int getFixedButtonWidth() {
        return fixedButtonWidth;
    }

    /**
     * Sets the width of the left and right scroll buttons. The width
     * includes the insets of the button. Can be zero, if no scroll
     * buttons are needed.
     */
    public void setScrollButtonWidth(int width) {
	if (scrollButtonWidth != width) {
	    scrollButtonWidth = width;
	    revalidate();
	}
    }
    
    /**
     * Returns the width of the scroll buttons shown on the left and
     * right edges of the pane.
     * @return The width used by the buttons.
     * @see #setScrollButtonWidth
     */
    public int getScrollButtonWidth() {
        return scrollButtonWidth;
    }

    /**
     * Ensures that the given button is visible. This works by
     * changing the current visible button value.
     * @param button A button whose visibility is needed.
     */
    public void showButton(JButton button) {
        int idx = buttons.indexOf(button);
        if (idx == -1)
            return;
        // Scrolls just far enough to bring the button into view: from the left it becomes the
        // first button, from the right it becomes the last.
        int last = (firstVisibleButton + visibleButtonCount - 1);
        if (idx < firstVisibleButton) {
            firstVisibleButton = idx;
	    revalidate();
	}
        else if (idx > last) {
            // This uses the visible count from the last layout; after the relayout doLayout may
            // fit a different number of buttons.
            firstVisibleButton = idx - visibleButtonCount + 1;
	    revalidate();
	}
    }

    /**
     * Arrow to move the visible button section of the pane. These are
     * little buttons with left or right pointing arrow.
     */
    static class Arrow extends JButton implements ActionListener
    {
        /**
         * The direction of this arrow: LEFT or RIGHT.
         */
        final int direction;

        /**
         * The owner of this arrow.
         */
        private final ScrollableButtonPane pane;

        /**
         * Creates a new arrow for the given button pane.
         * @param pane The pane to scroll buttons
         * @param direction Which side arrow: LEFT or RIGHT
         */
        public Arrow(ScrollableButtonPane pane, int direction) {
            this.pane = pane;
            this.direction = direction; // LEFT or RIGHT

            addActionListener(this);
	    setMargin(emptyInsets);
        }
    
        /**
         * Paints a simple scroll button that includes an arrow part
         * to imply the direction it scrolls. The arrow part is drawn
         * in black, white and the look-and-feel shadow color.
         */
        public void paintComponent(Graphics g) {
            super.paintComponent(g);
        
            // Current size, insets
            int w = getWidth();
            int h = getHeight();
            Insets insets = getInsets();

            // Remove insets
            w -= (insets.left + insets.right);
            h -= (insets.top + insets.bottom);
            
            // Kept at zero, so ww and hh equal the space inside the insets.
            final int INSET = 0;

            int ww = w - 2 * INSET;
            int hh = h - 2 * INSET;
            // The arrow starts at two thirds of each side, then shrinks so its height is twice its
            // width. With a 12x30 area, wx=8 and hx=20 give hx<16 false, so hx becomes 16.
            int wx = w / 3 * 2;
            int hx = h / 3 * 2;
        
            // Decide the arrow size: the arrow is twice as high as
            // it is wide and fits into both dimensions.

            if (hx < 2 * wx)
                wx = hx / 2;
            else
                hx = wx * 2;

            int x0 = insets.left + (ww - wx) / 2;
            int y0 = insets.top + (hh - hx) / 2;

            // Any direction other than LEFT draws a right-pointing arrow.
            if (direction == LEFT)
                paintLeftArrow(g, x0, y0, wx, hx);
            else 
                paintRightArrow(g, x0, y0, wx, hx);
        }
        
        private void paintLeftArrow(Graphics g, int x0, int y0, int wx, int hx) {
            g.setColor(Color.black);
            g.drawLine(x0, y0 + hx / 2, x0 + wx, y0);
            g.drawLine(x0, y0 + hx / 2, x0 + wx, y0 + hx);
            g.setColor(shadow);
            g.drawLine(x0 + 1, y0 + hx / 2, x0 + 1 + wx, y0);
            g.drawLine(x0 + 1, y0 + hx / 2, x0 + 1 + wx, y0 + hx);
            g.setColor(Color.white);
            g.drawLine(x0 + wx, y0, x0 + wx, y0 + hx);
        }
        
        private void paintRightArrow(Graphics g, int x0, int y0, int wx, int hx) {
            g.setColor(Color.black);
            g.drawLine(x0, y0, x0, y0 + hx);
            g.setColor(shadow);
            g.drawLine(x0 + 1, y0, x0 + 1, y0 + hx);
            g.setColor(Color.white);
            g.drawLine(x0, y0, x0 + wx, y0 + hx / 2);
            g.drawLine(x0, y0 + hx, x0 + wx, y0 + hx / 2);
        }
        
        /**
         * Called when this button is pressed
         */
        public void actionPerformed(ActionEvent e) {
            // LEFT scrolls toward earlier buttons, and any other direction scrolls toward later
            // ones.
            if (direction == LEFT)
                pane.moveVisibleButton(-1);
            else
                pane.moveVisibleButton(1);
        }
    }
}
