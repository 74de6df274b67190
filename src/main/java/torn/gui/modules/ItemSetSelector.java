package torn.gui.modules;

import javax.swing.event.ChangeListener;

/**
 * Selects a set of items and tells its listeners when the selection changes.
 */
public interface ItemSetSelector {

    public void addSelectionListener(ChangeListener listener);

    public void removeSelectionListener(ChangeListener listener);
}
