/*
 * JUnit tests for TableSorter, ListSorter and TreeSorter, which present a wrapped model in sorted
 * order. The table tests show a real JTable and click its header or cells, checking the view
 * order, the header arrow icons and that edits reach the right model row. The list and tree tests
 * call the sorters directly. The column helper reads a view column as one string, and the arrow
 * helper takes the icon out of a header renderer.
 */
package torn.gui;

import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.junit.After;
import org.junit.Test;

import torn.util.ResourceManager;

public class SorterTest {

    @After
    public void close() throws Exception {
        Swing.disposeAll();
    }

    /**
     * Joins the column's values in view order with single spaces, for example c b a.
     */
    private static String column(JTable table, int column) {
        String s = "";
        for (int row = 0; row < table.getRowCount(); row++) s += table.getValueAt(row, column) + " ";
        return s.trim();
    }

    /**
     * Renders the header cell and takes the icon of its fourth child, where the sort arrow is
     * expected.
     */
    private static Icon arrow(JTable table, int viewColumn) {
        java.awt.Container renderer = (java.awt.Container) table.getColumnModel().getColumn(viewColumn).getHeaderRenderer()
                .getTableCellRendererComponent(table, "x", false, false, -1, viewColumn);
        return ((JLabel) renderer.getComponent(3)).getIcon();
    }

    @Test
    public void headerClicksSortAndTheArrowFollowsTheColumn() throws Exception {
        DefaultTableModel data = new DefaultTableModel(new Object[][] {{"b", new Integer(2)}, {"a", new Integer(3)}, {"c", new Integer(1)}},
                new Object[] {"Name", "Count"}) {
            public Class getColumnClass(int c) { return c == 0 ? String.class : Integer.class; }
        };
        final TableSorter sorter = new TableSorter(data);
        final JTable shown = new JTable(sorter);
        Swing.show(new JScrollPane(shown));
        // Associating the sorter with the table is what lets header clicks sort it.
        sorter.associateWithTable(shown);
        Swing.run(new Runnable() {
            public void run() {
                JTableHeader header = shown.getTableHeader();
                Rectangle count = header.getHeaderRect(1);
                // The first click sorts by Count ascending: counts 1, 2, 3 give the names c b a.
                Swing.click(header, count.x + 3, count.y + 3, 1);
                assertEquals("c b a", column(shown, 0));
                // A second click on the same header reverses the order to descending, a b c.
                Swing.click(header, count.x + 3, count.y + 3, 1);
                assertEquals("a b c", column(shown, 0));
                assertFalse(sorter.isSortedAscending());
                // assertSame expects ResourceManager to hand back the very same Icon object for a
                // path on each call.
                assertSame(ResourceManager.getIcon("sort/sorted-descending.gif"), arrow(shown, 1));
                // Moving the sorted column to view position 0 must carry the descending arrow with
                // it, leaving Name with the gray icon.
                shown.moveColumn(1, 0);
                assertSame(ResourceManager.getIcon("sort/sorted-descending.gif"), arrow(shown, 0));
                assertSame(ResourceManager.getIcon("sort/sorted-gray.gif"), arrow(shown, 1));
                ((DefaultTableModel) sorter.getWrappedModel()).setDataVector(new Object[][] {{"x", new Integer(1), "y"}},
                        new Object[] {"Name", "Count", "Extra"});
                // Replacing the wrapped model's data with three columns and one row must reach the
                // table, so the sorter passes structure changes through.
                assertEquals(3, shown.getColumnCount());
                assertEquals(1, shown.getRowCount());
            }
        });
    }

    @Test
    public void aDoubleClickEditsTheModelRowOfASortedTable() throws Exception {
        final DefaultTableModel data = new DefaultTableModel(new Object[][] {{"b", new Integer(2)}, {"a", new Integer(3)}, {"c", new Integer(1)}},
                new Object[] {"Name", "Count"}) {
            // Only model row 1, the a row, is editable.
            public boolean isCellEditable(int row, int column) { return row == 1; }
        };
        TableSorter sorter = new TableSorter(data);
        // Sorted by Count, the view reads c, b, a: view row 0 is model row 2 and view row 2 is
        // model row 1.
        sorter.sort(1, true, true);
        final JTable shown = new JTable(sorter);
        Swing.show(new JScrollPane(shown));
        Rectangle c = shown.getCellRect(0, 0, true), a = shown.getCellRect(2, 0, true);
        // A double click on c must not start editing, since that model row is read-only.
        Swing.robotClick(shown, c.x + 3, c.y + 3, 2);
        assertFalse(shown.isEditing());
        // Clicking near the cell's right edge puts the caret after the a, so typing z and Enter
        // stores az in model row 1.
        Swing.robotClick(shown, a.x + a.width - 3, a.y + 3, 2);
        assertTrue(shown.isEditing());
        Swing.waitForFocus(shown);
        Swing.typeKeys("z\n");
        assertEquals("az", data.getValueAt(1, 0));
    }

    @Test
    public void listSorterOrdersAndReportsRemovalsInEitherDirection() {
        DefaultListModel data = new DefaultListModel();
        data.addElement("b");
        data.addElement("A");
        data.addElement("c");
        // The one-argument constructor sorts ascending; passing false sorts descending.
        ListSorter ascending = new ListSorter(data);
        ListSorter descending = new ListSorter(data, false);
        assertEquals("[A, b, c]", ChoiceListTest.items(ascending));
        assertEquals("[c, b, A]", ChoiceListTest.items(descending));
        final List removed = new ArrayList();
        descending.addListDataListener(new ListDataListener() {
            public void intervalAdded(ListDataEvent e) {}
            // Removals are recorded by index and a full refresh as all, so the assertion tells
            // which kind of event arrived.
            public void intervalRemoved(ListDataEvent e) { removed.add(new Integer(e.getIndex0())); }
            public void contentsChanged(ListDataEvent e) { removed.add("all"); }
        });
        // b sits at index 1 of the descending view, and the sorter must report it as a removal
        // there rather than as a full change.
        data.removeElement("b");
        assertEquals("[1]", removed.toString());
        assertEquals("[c, A]", ChoiceListTest.items(descending));
    }

    @Test
    public void treeSorterOrdersChildren() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
        root.add(new DefaultMutableTreeNode("pear"));
        root.add(new DefaultMutableTreeNode("apple"));
        root.add(new DefaultMutableTreeNode("fig"));
        DefaultTreeModel model = new DefaultTreeModel(root);
        // The children pear, apple and fig are seen sorted as apple, fig, pear.
        TreeSorter sorter = new TreeSorter(model);
        assertEquals("apple", sorter.getChild(root, 0).toString());
        assertEquals("pear", sorter.getChild(root, 2).toString());
        // The model's first child, pear, is at sorted index 2, so index lookups translate between
        // the two orders.
        assertEquals(2, sorter.getIndexOfChild(root, root.getChildAt(0)));
        // A reversed comparator on the node text puts pear first.
        sorter.setComparator(java.util.Collections.reverseOrder(new java.util.Comparator() {
            public int compare(Object a, Object b) { return a.toString().compareTo(b.toString()); }
        }));
        assertEquals("pear", sorter.getChild(root, 0).toString());
    }
}
