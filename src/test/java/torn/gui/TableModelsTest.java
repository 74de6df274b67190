/*
 * Checks three table models built over a DefaultTableModel filled by numbers(): an
 * IndexedTableModel that adds a numbering column in front, a JTableSummary that totals columns of
 * a JTable, and a BufferTableModel that holds edits apart from the data. Each test changes the
 * data model directly and then checks what the wrapper reports. The wrappers must therefore follow
 * changes made to the data after they were built, including row deletion, row insertion and an
 * added column.
 */
package torn.gui;

import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

import torn.util.Int;

public class TableModelsTest {

    /**
     * Builds a four-column model whose row i holds i, 10*i, 1 and 2, with Integer reported as the
     * class of every column. For 3 rows, column b holds 0, 10 and 20.
     */
    static DefaultTableModel numbers(int rows) {
        DefaultTableModel model = new DefaultTableModel(new Object[] {"a", "b", "c", "d"}, 0) {
            public Class getColumnClass(int c) { return Integer.class; }
        };
        for (int i = 0; i < rows; i++)
            model.addRow(new Object[] {new Integer(i), new Integer(10 * i), new Integer(1), new Integer(2)});
        return model;
    }

    @Test
    public void indexedModelNumbersRowsAndRenumbersAfterDeletion() {
        DefaultTableModel data = numbers(5);
        IndexedTableModel indexed = new IndexedTableModel(data, "No.");
        // The numbering column comes first and counts from 1, so row 2 shows "3". Data columns
        // shift right by one, so indexed column 2 is data column b: 10*2 = 20.
        assertEquals(Int.class, indexed.getColumnClass(0));
        assertEquals("No.", indexed.getColumnName(0));
        assertEquals("3", indexed.getValueAt(2, 0).toString());
        assertEquals(new Integer(20), indexed.getValueAt(2, 2));
        final List events = new ArrayList();
        indexed.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                events.add(e.getType() + ":" + e.getFirstRow() + "-" + e.getLastRow() + "@" + e.getColumn());
            }
        });
        // Rows are taken straight out of the data vector, which fires nothing. One deletion event
        // is then fired for both rows, as if model rows 1 and 2 went together.
        data.getDataVector().remove(1);
        data.getDataVector().remove(1);
        data.fireTableRowsDeleted(1, 2);
        // The wrapper passes on the DELETE (-1) for rows 1-2 across all columns (-1). It then
        // fires an UPDATE (0) for column 0 alone over the same rows, marking the numbering column
        // as changed.
        assertEquals("[-1:1-2@-1, 0:1-2@0]", events.toString());
        // With rows 1 and 2 of five gone, the old row 3 sits at index 1 and is numbered 2.
        assertEquals("2", indexed.getValueAt(1, 0).toString());
    }

    @Test
    public void summaryFollowsValuesAndColumnMoves() throws Exception {
        DefaultTableModel data = numbers(3);
        JTable table = new JTable(data);
        // One entry per column: a and b are summed, c gets the string "total" and d gets null.
        JTableSummary summary = new JTableSummary(table, new Object[] {JTableSummary.SUM, JTableSummary.SUM, "total", null});
        final int[] changes = {0};
        summary.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) { changes[0]++; }
        });
        // Column b holds 0, 10 and 20, so its sum is 30.
        assertEquals(new Integer(30), summary.getSum(1));
        data.setValueAt(new Integer(100), 0, 1);
        // Row 0 of b goes from 0 to 100, giving 100 + 10 + 20 = 130, so the summary follows cell
        // updates.
        assertEquals(new Integer(130), summary.getSum(1));
        summary.setMaxRow(1);
        // With the max row set to 1, only rows 0 and 1 count: 100 + 10 = 110.
        assertEquals(new Integer(110), summary.getSum(1));
        // The value change and the max-row change must each have notified listeners.
        assertTrue(changes[0] >= 2);

        // The table gets a size and distinct column widths so each column has its own x. The last
        // column is then moved to the front so that view order and model order differ.
        int[] widths = {10, 20, 30, 40};
        table.setSize(100, 50);
        for (int i = 0; i < 4; i++) table.getColumnModel().getColumn(i).setWidth(widths[i]);
        table.moveColumn(3, 0);
        // getCellRect is private, so it is reached by reflection; it is called here with a model
        // column index.
        Method cell = JTableSummary.class.getDeclaredMethod("getCellRect", new Class[] {int.class});
        cell.setAccessible(true);
        for (int model = 0; model < 4; model++) {
            // For each model column, the summary cell must match the header of that column at its
            // moved view position, in both x and width.
            Rectangle header = table.getTableHeader().getHeaderRect(table.convertColumnIndexToView(model));
            Rectangle shown = (Rectangle) cell.invoke(summary, new Object[] {new Integer(model)});
            assertEquals(header.x + "/" + header.width, shown.x + "/" + shown.width);
        }
    }

    @Test
    public void bufferModelKeepsEditsUntilAcceptedOrCancelled() {
        DefaultTableModel data = numbers(2);
        BufferTableModel buffer = new BufferTableModel(data);
        JTable table = new JTable(buffer);
        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
        table.getColumnModel().getColumn(0).setCellRenderer(renderer);
        buffer.cancelChanges();
        // cancelChanges with nothing buffered must leave the renderer set on the table's column in
        // place. A structure-changed event would make the JTable recreate its columns and drop
        // that renderer.
        assertSame(renderer, table.getColumnModel().getColumn(0).getCellRenderer());
        final int[] changes = {0};
        buffer.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) { changes[0]++; }
        });
        // The edit is held in the buffer: it shows 7 while the data still holds 1 (row 1, column a
        // = i = 1), and listeners are told once.
        buffer.setValueAt(new Integer(7), 1, 0);
        assertEquals(new Integer(7), buffer.getValueAt(1, 0));
        assertEquals(new Integer(1), data.getValueAt(1, 0));
        assertEquals(1, changes[0]);
        buffer.cancelChanges();
        // Cancelling drops the edit, so the buffer shows the data's value again.
        assertEquals(new Integer(1), buffer.getValueAt(1, 0));

        buffer.setAddedRowsCount(1);
        // One added row is appended after the two data rows, giving three rows.
        assertEquals(3, buffer.getRowCount());
        buffer.setValueAt(new Integer(9), 2, 3);
        buffer.setValueAt(new Integer(8), 0, 1);
        // The buffered 8 is written into the data by hand before the buffer is cancelled. After
        // the cancel, the buffer shows the data's 8, and the cell in the added row reads null.
        data.setValueAt(buffer.getCellModifiedValue(0, 1), 0, 1);
        buffer.cancelChanges();
        assertEquals(new Integer(8), buffer.getValueAt(0, 1));
        assertNull(buffer.getValueAt(2, 3));
        // A row inserted at the top shifts the data down, so an edit at buffer row 1 belongs to
        // the data's old row 0. Removing the inserted row brings that row back to index 0, where
        // the buffered 5 must still show.
        data.insertRow(0, new Object[] {null, null, null, null});
        buffer.setValueAt(new Integer(5), 1, 2);
        data.removeRow(0);
        assertEquals(new Integer(5), buffer.getValueAt(0, 2));
        // After the data gains a fifth column, the buffer reads it as null and keeps a separate
        // edit for each row in it.
        data.addColumn("Extra");
        assertNull(buffer.getValueAt(0, 4));
        buffer.setValueAt("x", 0, 4);
        buffer.setValueAt("y", 1, 4);
        assertEquals("x", buffer.getValueAt(0, 4));
        assertEquals("y", buffer.getValueAt(1, 4));
    }
}
