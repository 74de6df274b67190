package torn.gui.sel;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The <code>SingleBranchSelectionModel</code> defines an implementation of the <code>TreeSelectionModel</code> that
 * support <code>DISCONTIGUOUS_TREE_SELECTION</code> but restricts selection to be within branches only. The selection
 * may be within any branch but must not span branches.
 */
public class SingleBranchSelectionModel extends DefaultTreeSelectionModel {

    // The tree this selection is for.
    private JTree tree;

    // The current parent path to restrict selection to.
    private TreePath packParentPath = null;

    /**
     * Creates a new SingleBranchSelectionMode for the specified tree.
     *
     * @param tree the tree this selection model is for.
     */
    public SingleBranchSelectionModel(JTree tree) {

        // Get rid of weird defect in Java.
        listSelectionModel = PackageUtils.createDefaultListSelectionModel();
        // The mode is set through super because this class only supports discontiguous selection
        // inside a single branch.
        super.setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);

        this.tree = tree;
    }

    // Overridden to select the root node if non is selected.
    protected void fireValueChanged(TreeSelectionEvent e) {
        // An empty selection is never reported; the root is selected instead, and that call fires
        // its own event. This needs a model with a root.
        if (isSelectionEmpty()) {
            addSelectionPath(new TreePath(tree.getModel().getRoot()));
        } else {
            super.fireValueChanged(e);
        }
    }

    /**
     * Sets the current selection to the given path, by calling <code>setSelectionPaths</code> with a single path.
     *
     * @param path The path to add to the selection.
     * @see TreeSelectionModel#setSelectionPath
     */
    public void setSelectionPath(TreePath path) {
        // A null path is passed on as null, which clears the selection.
        setSelectionPaths(path == null ? null : new TreePath[] {path});
    }

    // Overridden
    public void setSelectionPaths(TreePath paths[]) {
        int len = paths == null ? 0 : paths.length;
        if (len <= 1) {
            // With zero or one path, the remembered parent is that path's parent, or null when the
            // selection is cleared.
            packParentPath = len == 0 ? null : paths[0].getParentPath();
            super.setSelectionPaths(paths);
            return;
        }

        packParentPath = null;

        int startIndex = 0;
        // This scan keeps the start of the last run of paths that share a parent. For example,
        // with the parents A, A, B, B it ends with startIndex 2, so only the two paths under B are
        // kept.
        for (int i = 0; i < len; i++) {
            TreePath parent = paths[i].getParentPath();
            if (packParentPath == null || !packParentPath.equals(parent)) {
                packParentPath = parent;
                startIndex = i;
            }
        }

        // Only the trailing run that shares one branch is selected; the earlier paths are dropped.
        if (startIndex > 0) {
            TreePath temp[] = new TreePath[len - startIndex];
            System.arraycopy(paths, startIndex, temp, 0, len - startIndex);
            paths = temp;
        }

        super.setSelectionPaths(paths);
    }

    /**
     * Adds the path to the current selection by calling <code>addSelectionPaths</code> with a single path.
     *
     * @param path The path to add to the selection.
     * @see TreeSelectionModel#addSelectionPath
     */
    public void addSelectionPath(TreePath path) {
        addSelectionPaths(path == null ? null : new TreePath[] {path});
    }

    // Overridden
    public void addSelectionPaths(TreePath[] paths) {
        int len = paths == null ? 0 : paths.length;
        if (len == 0) {
            // An empty add clears the selection, unlike the default, which ignores it.
            super.setSelectionPaths(paths);
            return;
        }

        boolean useSetSelection = false;

        for (int i = 0; i < len; i++) {
            TreePath parent = paths[i].getParentPath();
            // Any path outside the current branch makes this call replace the selection instead of
            // adding to it.
            if (packParentPath == null || !packParentPath.equals(parent)) {
                useSetSelection = true;
            }
        }

        if (useSetSelection) {
            if (len > 1) {
                // When branches are mixed, only the last path is kept, and the selection restarts
                // in its branch.
                paths = new TreePath[] {paths[len - 1]};
            }
            packParentPath = paths[0].getParentPath();
            super.setSelectionPaths(paths);
        } else {
            super.addSelectionPaths(paths);
        }
    }
}
