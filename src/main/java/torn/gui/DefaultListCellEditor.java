/*
 * Makes Swing's text-field cell editor usable for list cells. The field gets a black line border,
 * and each edit loads the cell value into the inherited delegate and returns that same field,
 * whatever the list, selection or index.
 */
package torn.gui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JList;
import javax.swing.JTextField;

public class DefaultListCellEditor extends DefaultCellEditor
                                   implements ListCellEditor {
  public DefaultListCellEditor() {
    this(new JTextField());
  }

  public DefaultListCellEditor(JTextField textField) {
    super(textField);
    textField.setBorder(BorderFactory.createLineBorder(Color.black));
  }

  public Component getListCellEditorComponent(JList list, Object value,
                                              boolean isSelected,
                                              int index) {
    delegate.setValue(value);
    return getComponent();
  }
}
