/*
 * Drives three Swing components on screen through the Swing test helper. These are a JTreeComboBox
 * whose popup is a JTree, a JRadioGroup of radio buttons, and a JEditableList that opens a text
 * field to edit an item. The tree combo test uses robot clicks and real key presses, so it needs a
 * display and working focus. The @After step calls Swing.disposeAll so that no window outlives its
 * test.
 */
package torn.gui;

import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JFrame;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.After;
import org.junit.Test;

public class TreeComboTest {

    @After
    public void close() throws Exception {
        Swing.disposeAll();
    }

    @Test
    public void treeComboChoosesWithEnterAndDoubleClick() throws Exception {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
        final DefaultMutableTreeNode apple = new DefaultMutableTreeNode("apple"), pear = new DefaultMutableTreeNode("pear");
        root.add(apple);
        root.add(pear);
        final JTree tree = new JTree(root);
        final List actions = new ArrayList();
        final JTreeComboBox combo = new JTreeComboBox(tree);
        combo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { actions.add(e.getActionCommand()); }
        });
        Swing.show(combo);
        // Clicking the combo opens the tree popup; key presses are sent only once the tree holds
        // focus.
        Swing.robotClick(combo, 3, 3, 1);
        Swing.waitForFocus(tree);
        Swing.press(KeyEvent.VK_DOWN);
        Swing.press(KeyEvent.VK_DOWN);
        // Two Down presses and Enter choose apple, the first child, and Enter also closes the
        // popup.
        Swing.press(KeyEvent.VK_ENTER);
        assertSame(apple, combo.getSelectedItem());
        assertFalse(tree.isShowing());
        // Focus has to be back on the combo before it is clicked again.
        Swing.waitForFocus(combo);
        Swing.robotClick(combo, 3, 3, 1);
        Swing.waitForFocus(tree);
        // Escape closes the popup without changing the choice.
        Swing.press(KeyEvent.VK_ESCAPE);
        assertFalse(tree.isShowing());
        Swing.robotClick(combo, 3, 3, 1);
        // Row 2 of the tree is pear, below root (row 0) and apple (row 1). A double click on it
        // chooses pear and closes the popup.
        Rectangle row = tree.getRowBounds(2);
        Swing.robotClick(tree, row.x + 2, row.y + 2, 2);
        assertSame(pear, combo.getSelectedItem());
        assertFalse(tree.isShowing());
        // Only the two choices fire actions, so the Escape close adds none; the first command is
        // "selectedItemChanged".
        assertEquals(2, actions.size());
        assertEquals("selectedItemChanged", actions.get(0));
    }

    @Test
    public void radioGroupSelectsOneItem() throws Exception {
        final JRadioGroup group = new JRadioGroup("Size", new Object[] {"S", "M", "L"});
        final int[] changes = {0};
        group.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) { changes[0]++; }
        });
        // Before any click, the first item is the selected one.
        assertEquals("S", group.getSelectedItem());
        ((JRadioButton) group.getComponent(2)).doClick();
        assertEquals(2, group.getSelectedIndex());
        ((JRadioButton) group.getComponent(2)).doClick();
        assertEquals(2, changes[0]);
        // The selection can also be set by value rather than by clicking a button.
        group.setSelectedItem("M");
        assertEquals("M", group.getSelectedItem());
    }

    @Test
    public void editableListEditsOnDoubleClickAndCommitsOnEnter() throws Exception {
        final JEditableList list = new JEditableList();
        final javax.swing.DefaultListModel model = (javax.swing.DefaultListModel) list.getModel();
        model.addElement("one");
        model.addElement("two");
        final List edits = new ArrayList();
        list.setEditListener(new JEditableList.EditListener() {
            public void valueChanged(int index, Object value) {
                edits.add(index + "=" + value);
                // The listener stores the value in the model itself, which is why model.get(1)
                // reads the new text at the end.
                model.set(index, value);
            }
        });
        Swing.show(list);
        // Swing.call runs the clicks on the event thread and hands back the editor it finds. A
        // single click must not open an editor; only the double click does.
        final JTextField editor = (JTextField) Swing.call(new Callable() {
            public Object call() {
                Rectangle cell = list.getCellBounds(1, 1);
                Swing.click(list, cell.x + 2, cell.y + 2, 1);
                assertNull(Swing.find(list, JTextField.class));
                Swing.click(list, cell.x + 2, cell.y + 2, 2);
                return Swing.find(list, JTextField.class);
            }
        });
        // The editor is focused first so that the Enter key reaches it.
        Swing.focus(editor);
        Swing.run(new Runnable() {
            public void run() {
                assertEquals("two", editor.getText());
                editor.setText("zwei");
                // Enter commits the edit: the listener gets index 1 with the new text, and the
                // text field is removed from the list.
                Swing.key(editor, KeyEvent.VK_ENTER);
                assertNull(Swing.find(list, JTextField.class));
            }
        });
        assertEquals("[1=zwei]", edits.toString());
        assertEquals("zwei", model.get(1));
    }
}
