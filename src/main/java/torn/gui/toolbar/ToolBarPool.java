package torn.gui.toolbar;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.HashMap;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * 
 * Class that holds the ToolBars. The ToolBars can be added and removed from the pool, 
 * their visibility can be toggled and the user can move them around using drag and drop.
 */
public class ToolBarPool extends JComponent {
    private int hgap, vgap;
    private int rowHeight = 0, rows = 0;
    private Dimension prefSize = null;
    private boolean userPrefSize = false; //!< Set to true when the preferred size was set by the user
    private final JPopupMenu menu = new JPopupMenu();
    private final HashMap menuItems = new HashMap(); // Maps toolbar names to their menu items
    private final FloatingBar floatingBar;
    private static final Color COLOR_BG = 
	UIManager.getColor("control"); 
    

    /**
     * Creates a ToolBarPool with a default horizontal and vertical gap of 2 pixels.
     * @see #ToolBarPool(int,int)
     */
    public ToolBarPool() {
        this(2,2);
    }

    /**
     * Creates a ToolBarPool with the specified horizontal and vertical gap in pixels.
     * @see #setHorizontalGap
     * @see #setVerticalGap
     * @param hgap the horizontal gap between two ToolBar's
     * @param vgap the vertical gap between two ToolBar's
     */
    public ToolBarPool(int hgap, int vgap) {
        floatingBar = new FloatingBar(this);
            
        // floatingBar is created before this check, so an invalid gap still throws after it has
        // been built.
        if (hgap < 0 || vgap < 0)
            throw new IllegalArgumentException("argument less than 0");

        this.hgap = hgap;
        this.vgap = vgap;

        // Handles popup menu, for toggling ToolBars
        addMouseListener(new MouseAdapter() {
                // The popup trigger fires on press or on release depending on the platform, so all
                // three events are checked.
                public void mousePressed(MouseEvent e) { maybeShowPopup(e); }
                public void mouseReleased(MouseEvent e) { maybeShowPopup(e); }
                public void mouseClicked(MouseEvent e) { maybeShowPopup(e); }
            });

        // floatingBar is always child 0; every loop over the toolbars starts at index 1 to skip
        // it.
        super.add(floatingBar); // don't want floatingBar to be a ToolBar
    }

    /**
     * Adds the specified ToolBar to the pool. The ToolBar will be added to the
     * end of the pool. The popupmenu gets a check box item with the ToolBar's name.
     * @param t the ToolBar to be added to the pool.
     * @see javax.swing.JComponent#add(java.awt.Component)
     */
    public void add(ToolBar t) {
        addToolBar(t);
    }

    /**
     * Adds the specified ToolBar to the pool. The ToolBar will be added to the
     * end of the pool. The popupmenu gets a check box item with the ToolBar's name.
     * @param t the ToolBar to be added to the pool.
     */
    public void addToolBar(ToolBar t) {
        // ToolBars have to be thoughtful of their owners - therefore assign them a mousehandler.
        t.setMouseHandler(new MouseHandler(t));
        addItemToMenu(t);
        super.add(t); // invalidates too
        if (isShowing()) {
            revalidate();
            repaint();
        }
            
    }
    
    /**
     * Removes the specified ToolBar from the pool. 
     * @param t the ToolBar to be removed.
     * @see #addToolBar
     */
    public void remove(ToolBar t) {
        removeToolBar(t);
    }
    
    /// Removes the specified ToolBar from the pool together with its mousehandler.
    public void removeToolBar(ToolBar t) {
        // Read before the removal, which leaves the toolbar not showing.
        boolean showing = t.isShowing();
        removeItemFromMenu(t);
        t.removeMouseHandler(); // remove mousehandler
        super.remove(t); // invalidates
        // Revalidation runs only when both the toolbar and the pool were showing; a hidden toolbar
        // took no space in the layout.
        if (showing && isShowing()) { // only layout if t and pool are showing
            revalidate();
            repaint();
        }
    }

    /**
     * Adds a toolbar item to the popupmenu. Called from addToolBar().
     * @see #addToolBar
     * @see #remove
     * @param t the ToolBar to be added to the menu.
     */
    protected void addItemToMenu(ToolBar t) {
        final ToolBar tb = t;
        // The check state copies the toolbar's visibility at the moment it is added.
        final JMenuItem item = new JCheckBoxMenuItem(tb.getName(), tb.isVisible());
        item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    tb.setVisible(item.isSelected());
                }
            });
        // Menu items are keyed by toolbar name, so a second toolbar with the same name replaces
        // the first one's entry in the map, while both items stay in the menu.
        menuItems.put(t.getName(), item);
        menu.add(item);
        menu.pack();
    }

    /**
     * Removes a toolbar item from the popupmenu.
     * @see #remove
     * @see #addToolBar
     * @see #addItemToMenu
     * @param t the ToolBar to remove from the pull-down menu.
     */
    protected void removeItemFromMenu(ToolBar t) {
        JMenuItem item = (JMenuItem)menuItems.get(t.getName());
        if (item != null) {
            menuItems.remove(t.getName());
            menu.remove(item);
            menu.pack();
        }
    }

    /**
     * Recalculate prefSize
     */
    protected Dimension recalculateSize() {
        Insets insets = getInsets();
        int maxHeight = 0, rows = 1, currentX = 0, maxX = 0;
        int effectiveWidth = getWidth() - (insets.left + insets.right);
        if (effectiveWidth <= 0) {
            // Before the pool has a width, the screen width is used, so the first preferred size
            // assumes one wide row.
            effectiveWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
        }
            
        // starting at component 1 since component 0 is floatingBar
        for (int i = 1, n = getComponentCount(); i < n; i++) {
            Component c = getComponent(i);
            if (c.isVisible()) {
                Dimension size = c.getPreferredSize();
                maxHeight = Math.max(maxHeight, size.height);
                // The width check counts a gap on both sides. Example: hgap=2, currentX=100, width
                // 50 needs 154 pixels or the bar wraps to a new row. The i > 0 test always holds
                // because the loop starts at 1.
                if (hgap+currentX+size.width+hgap > effectiveWidth && i > 0) {
                    currentX = 0;
                    rows++;
                }
                currentX += hgap + size.width;
                maxX = Math.max(maxX, currentX);
            }
        }
            
        // Calculate preferred size with the information obtained.
        int width = insets.left + maxX + hgap + insets.right;
        // Each row takes its height plus vgap, and one more vgap closes the bottom. Example: 2
        // rows of height 24 with vgap=2 give 54 plus the insets.
        int height = insets.top + (rows*(maxHeight+vgap)) + vgap + insets.bottom;
        prefSize = new Dimension(width, height);
            
        return prefSize;
    }

    // this method does pretty much what recalculateSize() does, 
    // the only diff is that it sets the bounds of the layout components
    public void doLayout() {
        Insets insets = getInsets();
        int effectiveWidth = getWidth() - (insets.left + insets.right);
        int componentsSize = getComponentCount();
        int currentX = 0, currentY = 0;

        // Every toolbar gets the height of the tallest visible one, so the rows line up evenly and
        // componentBeforeXIndex can divide y by rowHeight.
        rowHeight = 0;
        // need a first pass 'round the layout before we can set the bounds
            
        // starting at component 1 since component 0 is floatingBar
        for (int i = 1; i < componentsSize; i++) {
            Component c = getComponent(i);
            if (c.isVisible()) {
                Dimension size = c.getPreferredSize();
                rowHeight = Math.max(rowHeight, size.height);
            }
        }
        rows = 1; 
        for (int i = 1; i < componentsSize; i++) {
            Component c = getComponent(i);
            if (c.isVisible()) {
                Dimension size = c.getPreferredSize();
                // The same wrap rule as recalculateSize, so the layout matches the preferred size
                // when the widths agree.
                if (hgap + currentX + size.width + hgap > effectiveWidth && i > 0) {
                    currentX = 0;
                    currentY += rowHeight + vgap;
                    rows++;
                }
                // The leading hgap and vgap keep the first toolbar off the pool's edges.
                c.setBounds(insets.left+hgap+currentX, insets.top+vgap+currentY, size.width, rowHeight);
                currentX += hgap + size.width;
            }
        }
    }

    /**
     * Show popup if the mouse event is a popup trigger
     */
    protected void maybeShowPopup(MouseEvent e) {
        // Never open a menu with zero items...
        if (!e.isPopupTrigger() || menuItems.size() == 0) return;
        menu.show(this, e.getX(), e.getY());
    }

    /** Preferred size of this pool. Falls back on the <code>recalculateSize()</code> method.
     * @see #getMinimumSize
     * @see #getMaximumSize
     * @see #recalculateSize
     */
    public Dimension getPreferredSize() {
        if (prefSize == null) recalculateSize();
        return prefSize;
    }

    public void setPreferredSize(Dimension preferredSize) {
        // The argument is copied so later changes to the caller's Dimension cannot alter the
        // pool's size.
        prefSize = new Dimension(preferredSize);
        userPrefSize = true;
    }

    /** 
     * Returns preferred size.
     * @see #getPreferredSize
     */
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }
    
    public Dimension getMaximumSize() {
        return getPreferredSize();
    }
    
    /**
     * Horizontal gap between ToolBars.
     * @return the horizontal gap.
     * @see #setHorizontalGap
     */
    public int getHorizontalGap() {
        return hgap;
    }

    /**
     * Vertical gap between ToolBars.
     * @return the vertical gap.
     * @see #setVerticalGap
     */
    public int getVerticalGap() {
        return vgap;
    }

    /**
     * Set horizontal gap between ToolBars, call revalidate and repaint.
     * @see #getHorizontalGap
     */
    public void setHorizontalGap(int hgap) {
	if (this.hgap == hgap)
	    return;
	
        // Equality is checked first, so setting the current value again skips the range check as
        // well as the relayout.
        if (hgap < 0) throw new IllegalArgumentException("argument less than 0");
        this.hgap = hgap;
        revalidate();
        repaint();
    }

    /** Set vertical gap between ToolBars, call revalidate and repaint.
     * @see #getVerticalGap
     */
    public void setVerticalGap(int vgap) {
	if (this.vgap == vgap)
	    return;

        if (vgap < 0) throw new IllegalArgumentException("argument less than 0");
        this.vgap = vgap;
        revalidate();
        repaint();
    }

    /** 
     * Invalidates ToolBarPool, also discards the cached preferred size if there isn't
     * any user defined preferred size.
     * @see #getPreferredSize
     */
    public void invalidate() {
        // A preferred size given through setPreferredSize survives invalidation; otherwise it is
        // recomputed on the next getPreferredSize.
        if (!userPrefSize) prefSize = null;
        super.invalidate();
    }
    
    /**
     * Returns the visible ToolBar at the given pool coordinates. Only searches the first level.
     * If none is found, returns the pool itself when the point lies within it, otherwise null.
    */
    private Component componentAt(int x, int y) {
	// No need to check floatingBar
	for (int i = getComponentCount() - 1; i > 0; i--) {
	    Component c = getComponent(i);
            if (! c.isVisible()) continue;
            Dimension size = c.getSize();
	    if ((x >= c.getX()) & (x < (c.getX() + size.width)) &
		(y >= c.getY()) & (y < (c.getY() + size.height))) {
		return c;
	    }
	}

	Dimension size = getSize();
	// Negative coordinates are not checked, so a point above or left of the pool still counts as
	// inside it.
	if (x < size.width && y < size.height) return this; 

	// toolbar is outside the pool...
	return null; 
    }

    /** Helpmethod.
     * Return the index of the component that should be before the mouseevent.x.  
     * Component.x has not yet been updated so we have to search through all
     * components to find the correct index.
     */
    private int componentBeforeXIndex(int x, int y) {
        int currentRow = -1;
	// No need to check floatingBar
	for (int i = getComponentCount() - 1; i > 0; i--) {
	    Component c = getComponent(i);
            if (!c.isVisible()) continue;
            // The row is derived from the y position laid out by doLayout. Example: rowHeight=30
            // and y=64 give row 2. This divides by zero if rowHeight is still 0, i.e. before any
            // layout has run.
            int row = c.getY() / rowHeight;
            if (!(y >= row * rowHeight && y <= row * rowHeight + rowHeight)) {
                // Scanning from the end, once the matching row has been passed, the first toolbar
                // of an earlier row marks the insertion point.
                if (currentRow > -1) return i;
                continue;
            }
            currentRow = row;
            // Returns the last toolbar in the row whose right edge lies at or left of x, so the
            // drop goes after it.
            if (x >= c.getX() + c.getWidth()) return i;
	}
	// A point left of every toolbar in the first row inserts at the front, directly after
	// floatingBar.
	if (currentRow == 0) return 0;
	return -1;
    }
    
    /** Paints the background of the ToolBarPool. */
    public void paintComponent(Graphics g) {
    	g.setColor(COLOR_BG);
	g.fillRect(0, 0, getSize().width, getSize().height);
    }
    
    /**
     * This component will be visible when dragging another component
     * in the pool.
     * @see ToolBarPool.MouseHandler#mousePressed
     */
    static class FloatingBar extends JComponent {
        private final Color barColor;
        private final ToolBarPool pool;
        
        FloatingBar(ToolBarPool pool) {
            this.pool = pool;
            this.barColor = new Color(153, 153, 204);
            setOpaque(false);
            setVisible(false);
        }
        
        protected void paintComponent(Graphics g) { 
            Dimension size = getSize();
            g.setColor(barColor);
            g.drawRect(0, 0, size.width-1, size.height-1);
        }
        
    }
    
    
    /**
     * Mouse handlers for ToolBars in the pool. The MouseHandler is responsible
     * for dragging and dropping ToolBars in the pool.
     */
    class MouseHandler implements MouseListener, MouseMotionListener {
        final ToolBar toolbar;
	/** Store toolbar with decorated leftborder or rightborder. */
        private ToolBar toolbarWithMarker = null;
        private int dx, dy;
        
        MouseHandler(ToolBar toolbar) { this.toolbar = toolbar; }
        
        public void mouseMoved(MouseEvent e) { }
        
        public void mouseClicked(MouseEvent e) { }
        
        public void mouseEntered(MouseEvent e) { }
        
        public void mouseExited(MouseEvent e) { }
        
        public void mousePressed(MouseEvent e) { 
            if ( SwingUtilities.isLeftMouseButton(e) ) {
                // Event coordinates are relative to the toolbar's first child, so its offset turns
                // them into toolbar coordinates.
                Component button = toolbar.getComponent(0);
                // press position relative to the toolbar
                dx = button.getX() + e.getX();
                dy = button.getY() + e.getY();
                // The outline starts over the pressed toolbar and follows the mouse in
                // mouseDragged.
                floatingBar.setSize(toolbar.getSize());
                floatingBar.setLocation(toolbar.getLocation());
                floatingBar.setVisible(true);
            }
        }
        
        public void mouseReleased(MouseEvent e) { 
            // The outline and any marker border are cleared before the drop is handled, so early
            // returns leave nothing drawn.
            floatingBar.setVisible(false);	    
            if (toolbarWithMarker != null) {
                toolbarWithMarker.setBorder(ToolBar.defaultBorder);
                toolbarWithMarker = null;
            }
            // x, y relative ToolBarPool  (from)
            Component button = toolbar.getComponent(0);
            int x = button.getX() + e.getX() + toolbar.getX();
            int y = button.getY() + e.getY() + toolbar.getY();
            Component from = ToolBarPool.this.componentAt(x, y);
            
            if (from == null || from == ToolBarPool.this) { 
                // Dropped outside any toolbar: insert after the toolbar preceding the drop point.
                int to = ToolBarPool.this.componentBeforeXIndex(x, y) + 1;
                // componentBeforeXIndex returns -1 when the point lies in no row of visible
                // toolbars, which makes to zero; index 0 belongs to floatingBar, so the drop is
                // ignored.
                if (to == 0) return;
                
                // From index search
                int iFrom = -1;
                for (int i = ToolBarPool.this.getComponentCount() - 1; i > 0; i--) {
                    if (ToolBarPool.this.getComponent(i) == toolbar) iFrom = i;
                    if (iFrom != -1) break;
                }		
                if (iFrom == -1) return;
                
                // Dropping at to or to-1 puts the toolbar back where it already is, so nothing is
                // moved or revalidated.
                if (iFrom != to && iFrom != to - 1) {
                    // super.remove and super.add reorder the child list directly; this class's
                    // remove(ToolBar) would also detach the toolbar's mouse handler, ending the
                    // drag support for it.
                    ToolBarPool.super.remove(iFrom); // must use super.remove()
                    // Removing iFrom shifts every later index down by one, so a target after the
                    // source becomes to-1. Example: iFrom=2, to=5 gives a final index of 4.
                    if (iFrom < to) {
                        ToolBarPool.super.add(toolbar, to-1);
                    } else {
                        ToolBarPool.super.add(toolbar, to);
                    }
                    ToolBarPool.this.revalidate();
                    ToolBarPool.this.repaint();
                }
            } else if (from != this.toolbar) {
                // Dropping on the left half of the target places the dragged toolbar before it,
                // and the right half places it after.
                int left = x < from.getX() + from.getWidth()/2 ? 1 : 0;

                // From and target index search
                int iFrom = -1, iTo = -1;
                for (int i = ToolBarPool.this.getComponentCount() - 1; i > 0; i--) {
                    Component c = ToolBarPool.this.getComponent(i);
                    if (c == this.toolbar) {
                        iFrom = i;
                    } else if (c == from) {
                        iTo = i;
                    }
                    if (iFrom != -1 && iTo != -1) break;
                }
                // iFrom is always found here because the dragged toolbar is a child of the pool;
                // iTo comes from componentAt, which only returns children with an index above 0.
                ToolBarPool.super.remove(iFrom);
                // After removing iFrom, a target index above it has shifted down by one. Example:
                // iFrom=1, iTo=4, left half gives 3, so the toolbar lands just before the target.
                if (iFrom < iTo) {
                    ToolBarPool.super.add(this.toolbar, left != 0 ? iTo-1 : iTo);
                } else {
                    ToolBarPool.super.add(this.toolbar, left != 0 ? iTo : iTo+1);
                }
                ToolBarPool.this.revalidate();
                ToolBarPool.this.repaint();
            }
        }
        
        public void mouseDragged(MouseEvent e) { 
            if ( SwingUtilities.isLeftMouseButton(e) ) {
                Component button = toolbar.getComponent(0);
                int x = button.getX() + e.getX() + toolbar.getX();
                int y = button.getY() + e.getY() + toolbar.getY();
                Component component = ToolBarPool.this.componentAt(x, y);
                
                if (component == null) {
                    if (toolbarWithMarker != null) {
                        toolbarWithMarker.setBorder(ToolBar.defaultBorder);
                        toolbarWithMarker = null;
                    }
                } else if (component == ToolBarPool.this) {
                    if (toolbarWithMarker != null) {
                        toolbarWithMarker.setBorder(ToolBar.defaultBorder);
                        toolbarWithMarker = null;
                    }
                } else { 
                    boolean leftBorder = x < component.getX() + component.getWidth()/2;
		    // Only one toolbar carries a marker border at a time; the old one is reset before
		    // another is marked.
		    if (toolbarWithMarker != null && toolbarWithMarker != component) {
			// already a leftborder or rightborder toggled
			toolbarWithMarker.setBorder(ToolBar.defaultBorder);
			toolbarWithMarker = null;
		    } 
                    
                    if (component instanceof ToolBar) {
			ToolBar c = (ToolBar) component;
			c.setBorder(leftBorder ? ToolBar.leftBorder : ToolBar.rightBorder);
			toolbarWithMarker = c;
		    }
                }
                // Subtracting the press offset keeps the outline at the same spot relative to the
                // pointer as on the press.
                floatingBar.setLocation(x - dx, y - dy);
            }
        }
    }
    
    
}
