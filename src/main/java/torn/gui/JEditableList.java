/*
 * Lets a clicked list cell be edited in place: the cell editor decides whether a click starts
 * editing, and its component is then laid over that cell as a child of the list. The list listens
 * to the editor. Stopping reports the value to the EditListener and removes the component;
 * cancelling only removes it. An editedAtIndex of -1 means no edit is in progress.
 */
package torn.gui;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class JEditableList extends JList implements CellEditorListener {

	protected ListCellEditor cellEditor;
	protected Component editorComponent;
	protected int editedAtIndex = -1;
	protected boolean invokesStopCellEditing = false;

	private EditListener editListener = null;

	/**
	 * Static, so every list built with the default shares and registers on one editor; the
	 * editedAtIndex check in editingStopped makes lists that are not editing ignore its events.
	 */
	protected static final ListCellEditor defaultCellEditor = new DefaultListCellEditor();
	
	public JEditableList() {
		this(new DefaultListModel());
	}
	
	public JEditableList(ListModel model) {
		super(model);
		setCellEditor(defaultCellEditor);
		addMouseListener(new JEditableListMouseListener(this));
		addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent event) {
				editingInterrupted();
			}
		});
	}
	
	protected Component prepareCellEditor(int index) {
		return cellEditor.getListCellEditorComponent(this, getModel().getElementAt(index), true, index);
	}

	/**
	 * Runs on every selection change. It either commits through the editor, which calls
	 * editingStopped back, or drops the editor without reporting a value.
	 */
	protected void editingInterrupted() {
		if (invokesStopCellEditing)
			stopEditing();
		else {
			if (editedAtIndex != -1)
				removeEditor();
		}
	}

	public void stopEditing() {
		cellEditor.stopCellEditing();
	}
	
	public void setCellEditor(ListCellEditor cellEditor) {
		// In the constructor cellEditor is still null, but nothing is being edited, so
		// editingInterrupted does not touch it.
		editingInterrupted();
		if (this.cellEditor != null)
			this.cellEditor.removeCellEditorListener(this);
		this.cellEditor = cellEditor;
		this.cellEditor.addCellEditorListener(this);
	}

	public void editingStopped(ChangeEvent e) {
		if (editedAtIndex != -1) {
			if (editListener != null)
				editListener.valueChanged(editedAtIndex, cellEditor.getCellEditorValue());
			removeEditor();
		}
	}

	public void editingCanceled(ChangeEvent e) {
		removeEditor();
	}

	protected void setEditorAt(int index) {
		removeEditor();
		editedAtIndex = index;
		editorComponent = prepareCellEditor(editedAtIndex);
		Rectangle bounds = getCellBounds(editedAtIndex, editedAtIndex);
		editorComponent.setBounds(bounds);
		add(editorComponent);
		editorComponent.requestFocus();
		repaint(bounds);
	}
	
	protected void removeEditor() {
		if (editedAtIndex != -1) {
			remove(editorComponent);
			editorComponent = null;
			repaint(getCellBounds(editedAtIndex, editedAtIndex));
			editedAtIndex = -1;
		}
	}
	
	public void setInvokesStopCellEditing(boolean invokesStopCellEditing) {
		this.invokesStopCellEditing = invokesStopCellEditing;
	}

	public boolean getInvokesStopCellEditing() {
		return invokesStopCellEditing;
	}
	
	public void setEditListener(EditListener editListener) {
		this.editListener = editListener;
	}
	
	public interface EditListener {
		void valueChanged(int index, Object value);
	}
}
