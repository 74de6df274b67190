/*
 * Presents a wrapped table model with an extra leading column of 1-based row numbers, shifting
 * every other column index by one in both directions. It listens to the wrapped model only while
 * it has listeners of its own. It translates each wrapped event, so deletions and insertions also
 * refresh the numbers of the rows that follow.
 */
package torn.gui;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import torn.util.Int;

public class IndexedTableModel extends AbstractTableModel implements TableModelListener {
	private final TableModel wrappedModel;
	private final String indexColumnName;
	
	private Int cellValue = new Int();
	
	public IndexedTableModel(TableModel wrappedModel, String indexColumnName) {
		this.wrappedModel = wrappedModel;
		this.indexColumnName = indexColumnName;
	}

	public TableModel getWrappedModel() {
		return wrappedModel;
	}

	public int getRowCount() {
		return wrappedModel.getRowCount();
	}

	public int getColumnCount() {
		return wrappedModel.getColumnCount() + 1;
	}

	public String getColumnName(int columnIndex) {
		return (columnIndex == 0) ? indexColumnName : wrappedModel.getColumnName(columnIndex - 1);
	}

	public Class getColumnClass(int columnIndex) {
		return (columnIndex == 0) ? Int.class : wrappedModel.getColumnClass(columnIndex - 1);
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return (columnIndex == 0) ? false : wrappedModel.isCellEditable(rowIndex, columnIndex - 1);
	}

	/**
	 * Row 0 shows 1 and row 4 shows 5; because the Int is shared, a caller must use the value
	 * before asking for another index cell.
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (columnIndex == 0) {
			// the same Int instance is reused for every index cell
			cellValue.value = rowIndex + 1;
			return cellValue;
		} else {
			return wrappedModel.getValueAt(rowIndex, columnIndex - 1);
		}
	}

	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		if (columnIndex == 0)
			throw new RuntimeException("Cannot set value for cell in index column");
		wrappedModel.setValueAt(value, rowIndex, columnIndex - 1);
	}

	public void tableChanged(TableModelEvent event) {
		int firstRow = event.getFirstRow();
		int lastRow  = event.getLastRow();
		int column	 = event.getColumn();
		// shift past the index column
		if (column != TableModelEvent.ALL_COLUMNS) column++;
		
		switch (event.getType()) {
			case TableModelEvent.DELETE: {
				int rowCount = getRowCount();
				fireTableRowsDeleted(firstRow, lastRow);
				// Deleting rows renumbers every row after them, so index cells from firstRow to
				// the end are refreshed too. rowCount is read after the wrapped model has already
				// shrunk, so rows remain after the deleted ones when firstRow < rowCount.
				if (firstRow < rowCount)
					fireTableChanged(new TableModelEvent(this, firstRow, rowCount - 1, 0, TableModelEvent.UPDATE));
				break;
			}
			
			case TableModelEvent.INSERT: {
				int rowCount = getRowCount();
				fireTableRowsInserted(firstRow, lastRow);
				// rowCount is read after the wrapped model has grown. For example, with 10 rows
				// and rows 3 to 4 inserted, rows 5 to 9 get renumbered, and column 0 limits the
				// refresh to the index cells.
				if (lastRow < (rowCount - 1))
					fireTableChanged(new TableModelEvent(this, lastRow + 1, getRowCount() - 1, 0, TableModelEvent.UPDATE));
				break;
			}
				
			// Header-row and whole-table events keep their row values, so listeners still
			// recognise them after forwarding.
			case TableModelEvent.UPDATE:
				fireTableChanged(new TableModelEvent(this, firstRow, lastRow, column, TableModelEvent.UPDATE));
				break;
		}
	}

	public void addTableModelListener(TableModelListener listener) {
		// The count covers listeners of every type. The first registration hooks this model onto
		// the wrapped one and removing the last unhooks it, so an unused wrapper is not held by
		// the wrapped model's listener list.
		if (listenerList.getListenerCount() == 0)
			wrappedModel.addTableModelListener(this);
		super.addTableModelListener(listener);
	}

	public void removeTableModelListener(TableModelListener listener) {
		super.removeTableModelListener(listener);
		if (listenerList.getListenerCount() == 0)
			wrappedModel.removeTableModelListener(this);
	}
		
}
