package torn.gui;

import java.util.ArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * A layer that sits between a table model and a table view. Values set
 * through this model are kept in a buffer instead of being written to the
 * wrapped model; cells that were never modified show the wrapped model's
 * values. Extra rows can be appended after the rows of the wrapped model.
 */
public class BufferTableModel extends AbstractTableModel implements TableModelListener {

    private TableModel model;
    private int columnCount;
    private int addedRowCount = 0;
    /**
     * Holds one entry per row: null when no cell in that row was changed, otherwise an Object
     * array of columnCount values where null means unchanged.
     */
    private final ArrayList modifiedValues = new ArrayList(); // holds value which were modified

    /**
     * Grab values from the real model, wrap ourselves around the model.
     */
    public BufferTableModel(TableModel m) {
        this.model  = m;
        this.columnCount = model.getColumnCount();
        m.addTableModelListener(this);
    }

    /**
     * Returns the model we are wrapped around. 
     */
    public TableModel getRootModel() {
        return this.model;
    }

    public String getColumnName(int columnIndex) {
        return this.model.getColumnName(columnIndex);
    }

    public Class getColumnClass(int columnIndex) {
        return this.model.getColumnClass(columnIndex);
    }

    public int getColumnCount() {
        return this.model.getColumnCount();
    }

    public int getRowCount() {
        return this.model.getRowCount() + this.addedRowCount;
    }

    public boolean isCellEditable(int row, int column) {
        return this.model.isCellEditable(row, column);
    }

    /**
     * Get the new value modified by the user, if never modified, 
     * the original from the model. For added rows, just check the
     * buffered values in the lists.
     */
    public Object getValueAt(int row, int column) {
        Object modified = this.getCellModifiedValue(row, column);
        int realRowCount = model.getRowCount();

        // Added rows have no backing row in the wrapped model, so only the buffer is read and an
        // unset cell returns null.
        if( this.addedRowCount>0 && row>=realRowCount ) {
            if( row<( realRowCount+this.addedRowCount ) ) {
                if( column<0 || column>this.columnCount ) 
                    throw new IndexOutOfBoundsException("Illegal column index");
                return modified;
            } else
                throw new IndexOutOfBoundsException("Illegal row index");
        } else        
            return modified!=null ? modified : this.model.getValueAt(row, column);
    }

    /**
     * The table calls us to set a new value.
     */
    public void setValueAt(Object value, int row, int column) {
        this.setCellModifiedValue(value, row, column);
        this.fireTableCellUpdated(row, column);    // tell GUI we modified an cell
        this.fireStateChanged();
    }

    /**
     * Forget the changes made to our private replica of the model (this
     * will reset to the initial settings).
     */
    public void cancelChanges() {
        // Finds the first and last buffered rows so one UPDATE event covers them; with an empty
        // buffer both stay -1 and nothing is fired.
        int startRow =-1;
        int endRow   =-1;
        int rowCount = this.modifiedValues.size(); // rows we reserved

        for(int i=0; i<rowCount; i++) {
            if(modifiedValues.get(i)!=null) { // something there
                if(startRow==-1) startRow = i;
                endRow = i;
            }
        } // delete everything

        modifiedValues.clear();
        if(startRow!=-1)
            this.fireTableChanged(new TableModelEvent(this, startRow, endRow, 
                -1, TableModelEvent.UPDATE));
    }

    /**
     * Get the value from the buffer.
     */
    public Object getCellModifiedValue(int row, int column) {

        // Rows past the end of the buffer have never been modified.
        if(modifiedValues.size()<=row) 
            return null;
        else {
            Object[] aux_values = (Object[])modifiedValues.get(row);
            return aux_values==null || column>=aux_values.length ? null : aux_values[column];
        }
    
    }

    /**
     * Set the value in our private buffer.
     */
    public void setCellModifiedValue(Object value, int row, int column) {

        // Pads the list with null rows up to this row, then creates the row array on first write.
        ensureSize(modifiedValues, row+1);
        Object[] aux_values = (Object[])modifiedValues.get(row);
        if(aux_values==null) {
            aux_values = new Object[columnCount];
            modifiedValues.set(row, aux_values);
        } else if(aux_values.length<columnCount) {
            // A row buffered before the wrapped model gained columns is widened.
            aux_values = java.util.Arrays.copyOf(aux_values, columnCount);
            modifiedValues.set(row, aux_values);
        }
        aux_values[column] = value;
    
    }

    private static void ensureSize(ArrayList v, int size) {
        v.ensureCapacity(size);
        while(v.size()<size)
            v.add(null);
    }

    private static void delete(ArrayList v, int startRow, int endRow) {
        // Removes up to endRow-startRow+1 entries at startRow, stopping early when the buffer is
        // shorter than the deleted range.
        while (endRow >= startRow && v.size() > startRow) {
            v.remove(startRow);
            endRow--;
        }
    }

    private static void insert(ArrayList v, int startRow, int endRow) {
        // Inserts nulls only when the buffer already reaches past startRow; otherwise later rows
        // are not buffered and need no shift.
        if (v.size() > startRow) {
            for (int i = startRow; i <= endRow; i++)
                v.add(startRow, null);
        }
    }

    private static void clear(ArrayList v, int startRow, int endRow) {
        int actualStartRow = Math.max(startRow, 0);
        int actualEndRow   = Math.min(endRow, v.size() - 1);

        for (int i = actualStartRow; i <= actualEndRow; i++)
            v.set(i, null);
    }
    
    private static void clear(ArrayList v, int startRow, int endRow, int column) {
        int actualStartRow = Math.max(startRow, 0);
        int actualEndRow = Math.min(endRow, v.size());

        for (int i = actualStartRow; i <= actualEndRow; i++) {
            ArrayList tmp = (ArrayList)v.get(i);
            
            if(tmp != null) {
                if(tmp.size() > column)
                    tmp.set(column, null);
            }
            
        }
    }

    /**
     * Forwards changes of the wrapped model, keeping the buffered values
     * aligned with inserted and deleted rows.
     */
    public void tableChanged(TableModelEvent ev) {
        int startRow = ev.getFirstRow();
        int endRow   = ev.getLastRow();
        switch(ev.getType()) {
            case TableModelEvent.DELETE:
                delete(modifiedValues, startRow, endRow);
                this.fireTableRowsDeleted(startRow, endRow);
                break;
            case TableModelEvent.INSERT:
                insert(modifiedValues, startRow, endRow);
                this.fireTableRowsInserted(startRow, endRow);
                break;
            case TableModelEvent.UPDATE:
                // A header first row is a structure change, which may bring new columns.
                if(startRow==TableModelEvent.HEADER_ROW)
                    columnCount = model.getColumnCount();
                int column = ev.getColumn();
                fireTableChanged(new TableModelEvent(this, startRow, endRow, column,
                                                    TableModelEvent.UPDATE));
                break;
        }
    }

    /** 
     * A change event is fired whenever a value is set through this model.
    */
    public void addChangeListener(ChangeListener l) {
        listenerList.add(ChangeListener.class, l);
    }
    public void removeChangeListener(ChangeListener l) {
        listenerList.remove(ChangeListener.class, l);
    }
    protected void fireStateChanged() {
        Object[] listeners = listenerList.getListenerList();
        ChangeEvent changeEvent = null;
        // Walks listener pairs from last to first; the event is created only when a ChangeListener
        // is found.
        for(int i=listeners.length-2; i>=0; i-=2 ) {
            if(listeners[i]==ChangeListener.class) {
            if(changeEvent==null) changeEvent = new ChangeEvent(this);
                ((ChangeListener)listeners[i+1]).stateChanged(changeEvent);
            }
        }
    }

    /** 
     * Set the number of additional rows shown after the rows of the
     * wrapped model. Their values are taken only from the buffer.
     */
    public void setAddedRowsCount(int rowCount) {
       
        if(rowCount<0) throw new IllegalArgumentException("Row count must be non-negative");
        
        if(this.addedRowCount!=rowCount) {
            int oldRowCount = this.addedRowCount;
            this.addedRowCount = rowCount;
            int currentRowCount = model.getRowCount();
            // Shrinking drops the buffered values of the removed rows; with 10 real rows and added
            // rows going from 3 to 1, rows 11 and 12 are removed.
            if(this.addedRowCount<oldRowCount) {
                this.fireTableRowsDeleted(currentRowCount+this.addedRowCount, currentRowCount+oldRowCount-1);
                delete(modifiedValues, currentRowCount+this.addedRowCount, currentRowCount+oldRowCount-1);
            } else {
                // Growing pads the buffer to cover the new rows, so with 10 real rows and 0 to 2
                // added rows rows 10 and 11 appear, and the buffer is padded to 12 entries.
                this.fireTableRowsInserted(currentRowCount+oldRowCount, currentRowCount+this.addedRowCount-1);
                ensureSize(modifiedValues, currentRowCount+this.addedRowCount);
            }
        }
    }

    /**
     * Get the current number of additional lines.
     */
    public int getAddedRowsCount() {
        return this.addedRowCount;
    }

}
