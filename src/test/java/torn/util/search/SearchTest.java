package torn.util.search;

import static org.junit.Assert.*;

import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

public class SearchTest {

    private static void type(IncrementalSearchPanel panel, String text) {
        JTextField field = (JTextField) panel.getComponent(0);
        for (int i = 0; i < text.length(); i++) field.replaceSelection(text.substring(i, i + 1));
    }

    @Test
    public void typingSelectsTheFirstMatch() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JList list = new JList(new Object[] {"Alpha", "Beta", "Gamma", "Delta"});
                type(new IncrementalSearchPanel(SearchUtils.searchable(list, false)), "ga");
                assertEquals("Gamma", list.getSelectedValue());

                DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
                root.add(new DefaultMutableTreeNode("Beta"));
                root.add(new DefaultMutableTreeNode("Gamma"));
                JTree tree = new JTree(root);
                IncrementalSearchPanel panel = new IncrementalSearchPanel(SearchUtils.searchable(tree, true), true);
                type(panel, "ga");
                assertNull(tree.getSelectionPath());
                panel.setText("Ga");
                assertEquals("Gamma", tree.getSelectionPath().getLastPathComponent().toString());
            }
        });
    }
}
