package torn.gui;

import java.awt.Point;

/**
 * Shows the caller's popup when the add button of an AssembleList is pressed; the popup adds the
 * chosen items with list.addItem.
 */
public interface AssembleListPopup {

    /**
     * @param screenLocation the point just below the add button, in screen coordinates
     */
    public void showPopup(Point screenLocation, AssembleList list);
}
