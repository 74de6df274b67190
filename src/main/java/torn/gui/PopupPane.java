/*
 * Shows a component in a borderless window at a given point, and hides it on Escape, on a mouse
 * press elsewhere in the owner's window, or when that window moves, resizes, is shown, hidden,
 * opened, closed, iconified or deiconified. A single JWindow is shared by all PopupPane instances.
 * It is rebuilt only when the owner sits in a different window than the one it was built for, and
 * its content becomes the pane of whichever instance called show last. popupWindowOwner records
 * that instance. While a popup is shown, the MouseGrabber listens on the parent window and its
 * visible components, and hiding releases those listeners.
 */
package torn.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class PopupPane {

    /**
     * Shared across all instances; popupWindowOwner is null whenever nothing is shown.
     */
    private static JWindow popupWindow = null;
    /**
     * The parent the shared window was built for, held weakly and compared by identity in
     * grabPopupWindow.
     */
    private static WeakReference popupWindowParent = null;
    private static torn.gui.PopupPane popupWindowOwner = null;

    private final JComponent owner;
    private final JComponent pane;
    private boolean autoHandleHidePopup = true;
    private boolean focusOnShow = true;

    /**
     * Shared by all instances and created on first use.
     */
    private static MouseGrabber mouseGrabber = null;
    private boolean ignoreOwnerClicked;



    public PopupPane(JComponent owner, JComponent pane) {
        this.owner = owner;
        this.pane = pane;
    }

    private static JWindow createWindow(Window parent) {
        String version = System.getProperty("java.specification.version");
        // Picks the Java 1.2/1.3 behaviour of FixedPopup from the running specification version.
        boolean workaround = version.startsWith("1.3") || version.startsWith("1.2");
        JWindow window = new torn.gui.PopupPane.FixedPopup(parent, workaround);

	JRootPane rootPane = window.getRootPane();
	KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
	// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes Escape work only while focus is inside the popup
	// window.
	GUIUtils.addKeyBinding(rootPane, new AbstractAction() {
	    public void actionPerformed(ActionEvent evt) {
		torn.gui.PopupPane.hidePopupWindow(true);
	    }
	}, escape, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        return window;
    }

    private void grabPopupWindow() {
        Window parent = SwingUtilities.windowForComponent(owner);
        
        if (popupWindow != null) {
            // The owner now sits in another window, so the old window is disposed and a new one is
            // built for this parent.
            if (popupWindowParent.get() != parent) {
                popupWindow.dispose();
                popupWindow = null;
                popupWindowParent = null;
            }
        }
        if (popupWindow == null) {
            popupWindow = createWindow(parent);
            popupWindowParent = new WeakReference(parent);
            popupWindowOwner = null;
        }
        // Another instance held the window: it is hidden before this pane becomes the content.
        if (popupWindowOwner != this) {
            if (popupWindowOwner != null) {
                popupWindow.hide();
            }
            popupWindow.setContentPane(pane);
            popupWindowOwner = this;
        }
        // Releases listeners left from an earlier show before grabbing again, so no component gets
        // them twice.
        releaseMouseGrabber();
	if (autoHandleHidePopup) {
	    addMouseGrabber(parent);
	}
    }

    //=====================================================================================

    public final void show(int x, int y) {
        show(new Point(x, y));
    }

    public void show(Point location) {
        grabPopupWindow();

        popupWindow.setLocation(location);
        // The window is resized to its content's preferred size on each show, so content that
        // changed since the last show is measured again.
        popupWindow.setSize(popupWindow.getPreferredSize());
        popupWindow.validate();
        GUIUtils.adjustOnScreen(popupWindow);
        // Shown only if hidden; a repeated show just moves and resizes the window.
        if (!popupWindow.isShowing()) {
            popupWindow.show();
        }
        if (focusOnShow) {
            // The window is no Swing component: keys reach the pane's bindings, list or tree only
            // through a focused component inside it. The request waits for the focus events
            // already queued, such as those of the owner's own click.
            Component first = popupWindow.getFocusTraversalPolicy().getFirstComponent(popupWindow);
            // Falls back to the window itself when it holds nothing that can take focus.
            final Component target = first == null ? popupWindow : first;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() { target.requestFocus(); }
            });
        }
    }

    public void hide() {
        // Does nothing once another instance's show has taken the shared window.
        if (popupWindowOwner == this) {
            hidePopupWindow(false);
        }
    }

    public boolean isVisible() {
        // True from this instance's show until its window is hidden or taken over.
        return popupWindowOwner == this;
    }

    public JComponent getPane() {
        return pane;
    }
    
    private static void hidePopupWindow(boolean key) {
        // && binds before ||: returns when nothing is shown, or when Escape called it and the
        // current owner turned automatic hiding off.
        if (popupWindowOwner == null || key && !popupWindowOwner.autoHandleHidePopup) {
            return;
        }
        // A hidden window keeps the focus it had, so the owner takes it back.
        if (popupWindow.isFocused())
            popupWindowOwner.owner.requestFocus();
        popupWindow.setVisible(false);
        // Drops the grabber's listeners, so presses elsewhere stop reaching it once the popup is
        // gone.
        releaseMouseGrabber();
        popupWindowOwner = null;
    }

    //=====================================================================================

    public void setAutoHandleHidePopup(boolean flag) {
        // Escape reads this when pressed; the mouse grabber follows it only from the next show.
        autoHandleHidePopup = flag;
    }

    public boolean getAutoHandleHidePopup() {
        return autoHandleHidePopup;
    }

    public void setFocusOnShow(boolean flag) {
        focusOnShow = flag;
    }

    public boolean getFocusOnShow() {
        return focusOnShow;
    }

    //=====================================================================================

    private static void releaseMouseGrabber() {
        if (mouseGrabber != null) {
            mouseGrabber.ungrabContainers();
        }
    }
    
    private static void addMouseGrabber(Window parent) {
        if (mouseGrabber == null) {
            mouseGrabber = new MouseGrabber();
        }
        mouseGrabber.grabContainer(parent);
    }

    //=====================================================================================

    public void setIgnoreOwnerClicked(boolean flag) {
	// When set, presses on the owner or any component inside it leave the popup open.
	ignoreOwnerClicked = flag;
    }

    public boolean getIgnoreOwnerClicked() {
	return ignoreOwnerClicked;
    }

    //=====================================================================================
    
    static final class MouseGrabber implements MouseListener, MouseMotionListener,
    WindowListener, ComponentListener
    {
        final ArrayList grabbed = new ArrayList(); // Components and windows that are grabbed
        
        /**
         * Hooks the window and, walking its children in depth, every visible component below it;
         * invisible components are skipped along with their children. The popup window itself is
         * never grabbed.
         */
        void grabContainer(Container c) {
            if (c == popupWindow) {
		return;
	    }

            if (c instanceof Window) {
                ((Window) c).addWindowListener(this);
                ((Window) c).addComponentListener(this);
                grabbed.add(c);
            }
            // The children are read and hooked under the AWT tree lock.
            synchronized(c.getTreeLock()) {
                Component[] comps = c.getComponents();
                
                for (int i = 0; i < comps.length; i++) {
                    Component comp = comps[i];
                    if (comp.isVisible()) {
                    	comp.addMouseListener(this);
                    	comp.addMouseMotionListener(this);
                    	grabbed.add(comp);
                    	if (comp instanceof Container) {
                        	grabContainer((Container) comp);
			}
                    }
                }
            }
        }
        
        void ungrabContainers() {
	    // Undoes each grab by the kind added in grabContainer, then empties the list so the next
	    // grab starts fresh.
	    int n = grabbed.size();
            for (int i = 0; i < n; i++) {
                Component comp = (Component) grabbed.get(i);
                if (comp instanceof Window) {
                    ((Window) comp).removeWindowListener(this);
                    ((Window) comp).removeComponentListener(this);
                } else {
                    comp.removeMouseListener(this);
                    comp.removeMouseMotionListener(this);
                }
            }
            grabbed.clear();
        }
        
        //-----------------------------------------------------------------------------

        private void closePopup() {
            // With an owner, hide goes through hidePopupWindow, which also ungrabs; with none,
            // leftover listeners are removed here.
            if (popupWindowOwner != null) {
                popupWindowOwner.hide();
            } else {
                ungrabContainers();
            }
        }

	private boolean ignoreEvent(MouseEvent evt) {
	    // Walks from the pressed component up its parents; reaching the owner means the press was
	    // on it or inside it, so it is ignored.
	    if (popupWindowOwner != null && popupWindowOwner.ignoreOwnerClicked) {
		Component comp = (Component) evt.getSource();
		JComponent owner = popupWindowOwner.owner;
		do {
		    if (comp == owner) {
			return true;
		    }
		    comp = comp.getParent();
		} while (comp != null);
	    }
	    return false;
	}

        //-----------------------------------------------------------------------------

        public void mousePressed(MouseEvent evt) {
	    // Only a press closes the popup; the other mouse callbacks do nothing.
	    if (!ignoreEvent(evt)) {
		closePopup();
	    }
	}
        public void mouseReleased(MouseEvent evt) {}
        public void mouseEntered(MouseEvent evt) {}
        public void mouseExited(MouseEvent evt) {}

        public void mouseMoved(MouseEvent evt) {}
        public void mouseDragged(MouseEvent evt) {}
        public void mouseClicked(MouseEvent evt) {}

        /**
         * Component listeners sit only on the parent window, so any resize, move, show or hide of
         * that window closes the popup.
         */
        public void componentResized(ComponentEvent evt) {
            closePopup();
        }
        public void componentMoved(ComponentEvent evt) {
            closePopup();
        }
        public void componentShown(ComponentEvent evt) {
            closePopup();
        }
        public void componentHidden(ComponentEvent evt) {
            closePopup();
        }

        /**
         * Opening, closing, iconifying and deiconifying the parent also close it; activation
         * changes do not.
         */
        public void windowOpened(WindowEvent evt) {
            closePopup();
        }
        public void windowClosing(WindowEvent evt) {
            closePopup();
        }
        public void windowClosed(WindowEvent evt) {
            closePopup();
        }
        public void windowIconified(WindowEvent evt) {
            closePopup();
        }
        public void windowDeiconified(WindowEvent evt) {
            closePopup();
        }
        public void windowActivated(WindowEvent evt) {}
        public void windowDeactivated(WindowEvent evt) {}

    }
    //=====================================================================================

    /**
     * Popup window that, on Java 1.2/1.3, re-dispatches activation and a Tab
     * key press after gaining focus.
     */
    private static final class FixedPopup extends JWindow implements FocusListener, Runnable {

	private final boolean workaround;

	/**
	 * The focus listener is added only for the Java 1.2/1.3 case.
	 */
	public FixedPopup(Window parent, boolean workaround) {
	    super(parent);
	    this.workaround = workaround;
	    if (workaround) {
		addFocusListener(this);
	    }
	}

	public void focusLost(FocusEvent evt) {}

	public void focusGained(FocusEvent evt) {
	    // Sends the window a WINDOW_ACTIVATED event of its own each time it gains focus.
	    WindowEvent e = new WindowEvent(this, WindowEvent.WINDOW_ACTIVATED);
	    dispatchEvent(e);
	}

	public void requestFocus() {
	    super.requestFocus();
	    if (workaround) {
		// The Tab press in run is queued behind the events already waiting, so it follows the
		// focus change.
		SwingUtilities.invokeLater(this);
	    }
	}

	public void run() {
	    // Simulates a Tab key press on the popup
	    dispatchEvent(new KeyEvent(this, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_TAB, '\t'));
	}
    }
}
