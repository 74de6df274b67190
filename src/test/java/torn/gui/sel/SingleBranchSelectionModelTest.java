/*
 * Checks that SingleBranchSelectionModel keeps the selected paths of a JTree under one parent. The
 * tree has root with children a (a1, a2) and b (b1).
 */
package torn.gui.sel;

import static org.junit.Assert.*;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

public class SingleBranchSelectionModelTest {

    @Test
    public void selectionStaysInOneBranch() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("root"), a = new DefaultMutableTreeNode("a"), b = new DefaultMutableTreeNode("b");
        DefaultMutableTreeNode a1 = new DefaultMutableTreeNode("a1"), a2 = new DefaultMutableTreeNode("a2"), b1 = new DefaultMutableTreeNode("b1");
        root.add(a);
        root.add(b);
        a.add(a1);
        a.add(a2);
        b.add(b1);
        JTree tree = new JTree(root);
        SingleBranchSelectionModel model = new SingleBranchSelectionModel(tree);
        tree.setSelectionModel(model);
        TreePath pa1 = new TreePath(a1.getPath()), pa2 = new TreePath(a2.getPath()), pb1 = new TreePath(b1.getPath());
        model.setSelectionPath(pa1);
        model.addSelectionPath(pa2);
        assertEquals(2, model.getSelectionCount());
        // Adding b1 from another branch replaces the a1, a2 selection instead of adding to it.
        model.addSelectionPath(pb1);
        assertEquals(1, model.getSelectionCount());
        assertEquals(pb1, model.getSelectionPath());
        // Given paths from two branches, the count of 2 with a1 selected shows that the a branch
        // was kept and b1 dropped.
        model.setSelectionPaths(new TreePath[] {pb1, pa1, pa2});
        assertEquals(2, model.getSelectionCount());
        assertTrue(model.isPathSelected(pa1));
        model.clearSelection();
        model.removeSelectionPath(pa1);
        model.removeSelectionPath(pa2);
        // After clearing and removing the a paths, the model reports the root path as its
        // selection rather than none.
        assertEquals(new TreePath(root), model.getSelectionPath());
    }
}
