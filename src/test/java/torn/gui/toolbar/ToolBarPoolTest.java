/*
 * Places two toolbars in a ToolBarPool, one through addToolBar and one through plain add. It
 * checks that they are laid out side by side and that removing the first moves the second into its
 * place. It also checks that a right-click on the pool opens a menu whose check item hides the
 * remaining toolbar. Reads of sizes and positions run on the event thread.
 */
package torn.gui.toolbar;

import static org.junit.Assert.*;

import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;

import org.junit.After;
import org.junit.Test;

import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.gui.Swing;
import torn.util.Function;

public class ToolBarPoolTest {

    @After
    public void close() throws Exception {
        Swing.disposeAll();
    }

    private static JPopupMenu rightClick(final ToolBarPool pool) throws Exception {
        return (JPopupMenu) torn.gui.Swing.call(new java.util.concurrent.Callable() {
            public Object call() {
                // Dispatches a synthetic right-button press at 5,5 with the popup-trigger flag
                // true, then returns the JPopupMenu that is showing.
                pool.dispatchEvent(new MouseEvent(pool, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, true, MouseEvent.BUTTON3));
                return Swing.findShowing(JPopupMenu.class);
            }
        });
    }

    @Test
    public void poolLaysOutBarsAndItsMenuTogglesThem() throws Exception {
        Action action = new GenericAction("Go", new Function(0) {});
        final ToolBar edit = GUIUtils.createPooledToolBar("Edit", new Object[] {action, "-", action});
        final ToolBar view = new ToolBar("View", new Action[] {action}, HandleFactory.createDoubleGripHandle());
        final ToolBarPool pool = new ToolBarPool();
        pool.addToolBar(edit);
        pool.add(view);
        Swing.show(pool);
        Swing.run(new Runnable() {
            public void run() {
                // Edit has been laid out with a width and View sits to its right;
                // createPooledToolBar names the bar after its title.
                assertTrue(edit.getWidth() > 0 && view.getX() > edit.getX());
                assertEquals("Edit", edit.getName());
            }
        });
        final int editX = edit.getX();
        // The removal runs in its own event-thread task, ahead of the position check in the next
        // one.
        Swing.run(new Runnable() {
            public void run() {
                pool.removeToolBar(edit);
            }
        });
        Swing.run(new Runnable() {
            public void run() {
                // View takes the x position Edit had.
                assertEquals(editX, view.getX());
            }
        });
        JPopupMenu menu = rightClick(pool);
        // Only the View bar remains, so the menu holds one item.
        assertEquals(1, menu.getComponentCount());
        final JCheckBoxMenuItem viewItem = (JCheckBoxMenuItem) menu.getComponent(0);
        Swing.run(new Runnable() {
            public void run() {
                viewItem.doClick();
                assertFalse(view.isVisible());
            }
        });
        // Hiding a bar does not remove it; the pool's component count stays at 2.
        assertEquals(2, pool.getComponentCount());
    }
}
