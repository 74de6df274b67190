/*
 * Combo box editor backed by a JTextField that posts an action event on every document change, so
 * action listeners see each edit as it is typed. setItem turns these events off while it replaces
 * the text from code, so only user edits post them.
 */
package torn.gui.form;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.ComboBoxEditor;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

final class FormComboEditor
  implements ComboBoxEditor, DocumentListener
{
  public FormComboEditor(JTextField field)
  {
    actionEventsDisabled = false;
    editor = field;
    editor.getDocument().addDocumentListener(this);
  }

  public Component getEditorComponent()
  {
    return editor;
  }

  public void setItem(Object anObject)
  {
    String text = anObject != null ? anObject.toString() : "";
    // Skipping unchanged text avoids needless document events and caret resets.
    if(!text.equals(editor.getText()))
    {
      // setText may remove and then insert text, and the flag suppresses the action events for
      // both document changes.
      actionEventsDisabled = true;
      editor.setText(text);
      actionEventsDisabled = false;
    }
  }

  public Object getItem()
  {
    // Returns the current text as a String, not the object last passed to setItem.
    return editor.getText();
  }

  public String getText()
  {
    return editor.getText();
  }

  public void selectAll()
  {
    editor.selectAll();
    editor.requestFocus();
  }

  public void addActionListener(ActionListener l)
  {
    editor.addActionListener(l);
  }

  public void removeActionListener(ActionListener l)
  {
    editor.removeActionListener(l);
  }

  public Document getDocument()
  {
    return editor.getDocument();
  }

  public void insertUpdate(DocumentEvent e)
  {
    if(!actionEventsDisabled)
      editor.postActionEvent();
  }

  public void removeUpdate(DocumentEvent e)
  {
    if(!actionEventsDisabled)
      editor.postActionEvent();
  }

  public void changedUpdate(DocumentEvent e)
  {
    if(!actionEventsDisabled)
      editor.postActionEvent();
  }

  private final JTextField editor;
  private boolean actionEventsDisabled;
}
