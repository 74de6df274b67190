/*
 * Wraps arrays and a root object in Swing's default list, combo box and tree models, which the
 * caller can then edit further.
 */
package torn.gui;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

/**
 * Factories of data models; each call gives a new model holding the given objects themselves.
 */
public class DataModels {

    public static ListModel createListModel(Object[] items) {
        DefaultListModel model = new DefaultListModel();
        // Elements keep the array's order, and an empty array gives an empty model.
        for (int i = 0; i < items.length; i++) model.addElement(items[i]);
        return model;
    }

    public static ComboBoxModel createComboBoxModel(Object[] items) {
        // DefaultComboBoxModel makes the first item selected when the array is not empty.
        return new DefaultComboBoxModel(items);
    }

    public static TreeModel emptyTreeModel(Object root) {
        // The tree has one node, the root, holding the given object, and no children.
        return new DefaultTreeModel(new DefaultMutableTreeNode(root));
    }
}
