package torn.gui.toolbar;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;

/**
 * The ToolBar class defines a component oriented horizontally that can be dragged.
 */
public class ToolBar
        extends JComponent {

    // 3D border support colors
    final static Color	COLOR_DARK = UIManager.getColor("controlDkShadow");
    /**
     * Both colors come from the look and feel when the class loads, and are null if the key is
     * missing.
     */
    final static Color	COLOR_LIGHT = UIManager.getColor("controlLtHighlight");

    // Border styles for different drawing positions within a container
    final static CompoundBorder	leftBorder	=
        BorderFactory.createCompoundBorder(
            BorderFactory.createMatteBorder(0, 1, 0, 0, Color.black),
            BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(1, 0, 0, 0, COLOR_LIGHT),
                BorderFactory.createMatteBorder(0, 0, 1, 1, COLOR_DARK)
            )
        );

    /**
     * The left and right borders add a black outer line on one side to the raised 3D edge.
     */
    final static CompoundBorder	rightBorder	=
        BorderFactory.createCompoundBorder(
            BorderFactory.createMatteBorder(0, 0, 0, 1, Color.black),
            BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(1, 1, 0, 0, COLOR_LIGHT),
                BorderFactory.createMatteBorder(0, 0, 1, 0, COLOR_DARK)
            )
        );

    /**
     * This is the raised edge used by the constructors: light on the top and left, dark on the
     * bottom and right.
     */
    final static CompoundBorder	defaultBorder =
        BorderFactory.createCompoundBorder(
            BorderFactory.createMatteBorder(1, 1, 0, 0, COLOR_LIGHT),
            BorderFactory.createMatteBorder(0, 0, 1, 1, COLOR_DARK)
        );

    // Horizontal and Vertical gap between components.
    final private static int	hgap = 1;
    final private static int	vgap = 1;

    // The name associated with this tool bar.
    final private String		name;

    // The drag component used to detect drags on the handle.
    private ToolBarHandle		dragComponent = null;

    // The mouse handler.
    private ToolBarPool.MouseHandler		mouseHandler = null;

    // The cached preferred dimensions.
    private Dimension			prefSize = null;

    /**
     * Creates a ToolBar using the specified name and containing no actions.
     *
     * @param name the name of this tool bar.
     */
    public ToolBar(String name) {
        // When no handle is given, a grip handle is used.
        this(name, null, HandleFactory.createGripHandle());
    }

    /**
     * Creates a ToolBar with the specified drag component containing no actions.
     *
     * @param name the name of this tool bar.
     * @param handle the special drag component.
     */
    public ToolBar(String name, ToolBarHandle handle) {
        this(name, null, handle);
    }

    /**
     * Creates a ToolBar using the specified name with the specified actions
     *
     * @param name the name of this tool bar.
     * @param actions the actions to add to this tool bar.
     */
    public ToolBar(String name, Action[] actions) {
        this(name, actions, HandleFactory.createGripHandle());
    }

    /**
     * Creates a ToolBar using the specified name with the specified actions
     *
     * @param name the name of this tool bar.
     * @param actions the actions to add to this tool bar.
     * @param handle the handle used for detecting drags.
     */
    public ToolBar(String name, Action[] actions, ToolBarHandle handle) {
        this.name = name;
        setBorder(defaultBorder);

        // Add drag component
        if (handle != null) {
            this.dragComponent = handle;
            // The handle is added first, so it always sits at the far left of the layout.
            add(handle);
        }

        if (actions != null) {
            for (int i = 0; i < actions.length; i++) {
                // Each action becomes a JButton added after the handle, in array order.
                add(actions[i]);
            }
        }
    }

    /**
     * Creates a button on the tool bar for the specified action.
     *
     * @param a the specified action.
     */
    public void add(Action a) {
        JButton b = new JButton(a);
        add(b);
    }

    /**
     * Returns the name of this tool bar.
     *
     * @return the name of this tool bar.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the tool tip text used by the drag label.
     *
     * @return the tool tip text used by the drag label.
     */
    public String getToolTipText() {
        return dragComponent == null ? null : dragComponent.getToolTipText();
    }

    /**
     * Set the tool tip text for the drag label.
     *
     * @param s the tool tip text used by the drag label.
     */
    public void setToolTipText(String s) {
        if (dragComponent != null) dragComponent.setToolTipText(s);
    }

    /**
     * Registers the mouse handler as a listener for mouse events. This allows behavior of dragging the toolbar between
     * toolbox layers. Passing null into this method will set the tool bar to fixed.
     *
     * @param handler the mouse handler.
     */
    protected void setMouseHandler(ToolBarPool.MouseHandler handler) {
        // Any earlier handler is removed first, so listeners are never registered twice.
        removeMouseHandler();

        // The handler is stored before the check, so a rejected handler remains stored even though
        // it is never registered as a listener.
        this.mouseHandler = handler;

        // A handler built for another tool bar is rejected.
        if (handler != null && handler.toolbar != ToolBar.this) throw new IllegalArgumentException();

        // A tool bar without a handle stores the handler but receives no drag events.
        if (handler != null && dragComponent != null) {
            dragComponent.addMouseMotionListener(handler);
            dragComponent.addMouseListener(handler);
        }
    }

    /**
     * Removes the mouse handler from being a listener for mouse events.
     */
    protected void removeMouseHandler() {
        if (mouseHandler != null) {
            if (dragComponent != null) {
                dragComponent.removeMouseMotionListener(mouseHandler);
                dragComponent.removeMouseListener(mouseHandler);
            }
            mouseHandler = null;
        }
    }

    // Computes and caches the preferred size from the visible components.
    protected Dimension recalculateSize() {
        // The new size is cached in prefSize and also returned to the caller.
        Dimension size = prefSize = new Dimension(0, 0);

        for (int i = getComponentCount() - 1; i >= 0; i--) {
            Component comp = getComponent(i);
            if (comp.isVisible()) {
                Dimension d = comp.getPreferredSize();
                size.height = Math.max(size.height, d.height);
                // Each visible child adds its width plus one gap, and the height is the tallest
                // child.
                size.width += hgap + d.width;
            }
        }

        Insets insets = getInsets();
        size.height += insets.top + insets.bottom + vgap * 2;
        // One more gap is added after the last child. For example, children 8 and 24 wide with
        // 2-pixel insets give a width of 1+8+1+24+2+2+1, which is 39.
        size.width += insets.left + insets.right + hgap;

        return size;
    }

    /**
     * Lays out the toolbar components within in the specified size.
     */
    public void doLayout() {
        Insets insets = getInsets();
        Dimension compSize = getSize();
        // Hidden children still count toward the row height, because the next loop takes the
        // largest preferred height of every child.
        int height = compSize.height - (insets.top + insets.bottom) - vgap*2;
        int compCount = getComponentCount();
        // currentX moves left to right from the left inset.
        int currentX = insets.left;

        for (int i = 0; i < compCount; i++) {
            height = Math.max(height, getComponent(i).getPreferredSize().height);
        }

        for (int i = 0; i < compCount; i++) {
            Component comp = getComponent(i);
            if (comp.isVisible()) {
                int compWidth = comp.getPreferredSize().width;
                // Every visible child is stretched to the same row height at its preferred width.
                // The right edge is not clipped.
                comp.setBounds(currentX + hgap, insets.top + vgap, compWidth, height);
                currentX += hgap + compWidth;
            }
        }
    }

    public Dimension getPreferredSize() {
        // The cached size is computed only when needed; invalidate clears it.
        if (prefSize == null) recalculateSize();
        return prefSize;
    }

    public Dimension getMaximumSize() {
        return getPreferredSize();
    }

    /**
     * The minimum, preferred and maximum sizes are the same, so layouts cannot stretch or squeeze
     * the tool bar.
     */
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    /**
     * Clears the cached preferred size and invalidates the component.
     */
    public void invalidate() {
        // The cache is dropped before the normal invalidation, so the next getPreferredSize call
        // measures the children again.
        prefSize = null;
        super.invalidate();
    };
}
