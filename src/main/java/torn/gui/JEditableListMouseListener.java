/*
 * Starts editing the list cell nearest a click when the list's cell editor accepts the event;
 * clicks on an empty list are ignored.
 */
package torn.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class JEditableListMouseListener extends MouseAdapter {
	private final JEditableList list;	

	JEditableListMouseListener(JEditableList list) {
		this.list = list;
	}

	public void mouseClicked(MouseEvent event) {
		int index = list.locationToIndex(event.getPoint());
		if (index != -1) {
			if (list.cellEditor.isCellEditable(event))
				list.setEditorAt(index);
		}
	}
	
}
