/*
 * Exposes one selected item that can be read and set, with change listeners to observe it.
 */
package torn.gui;

import javax.swing.event.ChangeListener;

public interface ItemSelectionModel {
	Object getSelectedItem();
	void setSelectedItem(Object item);
	void addChangeListener(ChangeListener listener);
	void removeChangeListener(ChangeListener listener);
}
