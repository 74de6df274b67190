package torn.gui;

import java.awt.Component;

import javax.swing.CellEditor;
import javax.swing.JList;

/**
 * Edits a cell of a JEditableList in place.
 */
public interface ListCellEditor extends CellEditor {

    public Component getListCellEditorComponent(JList list, Object value, boolean isSelected, int index);
}
