package torn.gui;

import java.util.EventListener;

/**
 * Told of changes in a multiple selection.
 */
public interface MultipleSelectionListener extends EventListener {

    public void itemSelected(MultipleSelectionEvent e);

    public void itemDeselected(MultipleSelectionEvent e);

    public void selectionChanged(MultipleSelectionEvent e);
}
