package torn.gui.frame;

import java.awt.Window;

/**
 * Hands out the window of a WindowPopupManager policy.
 */
public interface WindowPopupProxy {

    /**
     * The window, shown.
     */
    public Window popupWindow();

    /**
     * The window, not yet shown; null when none can be had.
     */
    public Window getWindow();
}
