/*
 * Maximizes a frame by setting its extended state to the horizontal, vertical or combined
 * maximized flags.
 */
package torn.gui;

import java.awt.Frame;

final class MerlinFunctionalityImpl extends MerlinFunctionality {
    
    public void maximize(Frame f) {
        f.setExtendedState(Frame.MAXIMIZED_HORIZ + Frame.MAXIMIZED_VERT);
    }
    
    public void maximizeHorizontally(Frame f) {
        f.setExtendedState(Frame.MAXIMIZED_HORIZ);
    }
    
    public void maximizeVertically(Frame f) {
        f.setExtendedState(Frame.MAXIMIZED_VERT);
    }
}
