package torn.gui.frame;

import java.awt.Window;

/**
 * Prepares a pooled window each time it is taken from the pool.
 */
public interface WindowPopupHandler {

    public void prepareWindow(Window window);
}
