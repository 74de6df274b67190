/*
 * Checks incremental search over a JList and a JTree, through SearchUtils.searchable adapters that
 * IncrementalSearchPanel drives from its text field. The tests cover real keyboard input in a
 * shown window, backward pre-order iteration and case-sensitive matching.
 */
package torn.util.search;

import static org.junit.Assert.*;

import java.awt.BorderLayout;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

import torn.gui.Swing;

public class SearchTest {

    /**
     * Inserts one character at a time at the field's selection, so each keystroke is a separate
     * edit.
     */
    private static void type(IncrementalSearchPanel panel, String text) {
        JTextField field = (JTextField) panel.getComponent(0);
        for (int i = 0; i < text.length(); i++) field.replaceSelection(text.substring(i, i + 1));
    }

    @Test
    public void typingInThePanelAboveAListSelectsTheFirstMatch() throws Exception {
        final JList list = new JList(new Object[] {"Alpha", "Beta", "Gamma", "Delta"});
        final IncrementalSearchPanel panel = new IncrementalSearchPanel(SearchUtils.searchable(list, false));
        JPanel pane = new JPanel(new BorderLayout());
        pane.add(panel, BorderLayout.NORTH);
        pane.add(list, BorderLayout.CENTER);
        // The pane is actually shown, so the robot click and the typed keys reach the focused
        // search field.
        Swing.show(pane);
        Swing.robotClick(panel, 10, 10, 1);
        Swing.waitForFocus(panel);
        // "mm" occurs only inside Gamma, so a match need not be at the start of an item.
        Swing.typeKeys("mm");
        try {
            assertEquals("Gamma", list.getSelectedValue());
        } finally {
            Swing.disposeAll();
        }
    }

    @Test
    public void treeIteratesBackwardInPreOrder() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
        DefaultMutableTreeNode a = new DefaultMutableTreeNode("a");
        a.add(new DefaultMutableTreeNode("a1"));
        root.add(a);
        root.add(new DefaultMutableTreeNode("b"));
        JTree tree = new JTree(root);
        // The visible rows are root, a and b, with a collapsed, so row 2 is b.
        tree.setSelectionRow(2);
        SearchableIterator it = SearchUtils.searchable(tree, true).iterator(false);
        String visited = "";
        while (it.hasNext()) visited += it.next() + " ";
        // Going backwards in pre-order from b gives a1, a and root. a1 is reached although it is
        // hidden inside the collapsed a.
        assertEquals("b a1 a root ", visited);
    }

    @Test
    public void treeSearchIsCaseSensitive() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
                root.add(new DefaultMutableTreeNode("Beta"));
                root.add(new DefaultMutableTreeNode("Gamma"));
                JTree tree = new JTree(root);
                IncrementalSearchPanel panel = new IncrementalSearchPanel(SearchUtils.searchable(tree, true), true);
                // Lowercase "ga" matches no node, while "Ga" selects Gamma.
                type(panel, "ga");
                assertNull(tree.getSelectionPath());
                panel.setText("Ga");
                assertEquals("Gamma", tree.getSelectionPath().getLastPathComponent().toString());
            }
        });
    }
}
