/*
 * Drives multiple-choice and assemble lists through real windows and checks what their models end
 * up holding. A DefaultMultipleChoiceModel splits a list model into chosen and unchosen items. The
 * tests move items between the two by mouse, keys, the add popup and the delete button, while a
 * listener records each selection event in order. A further test builds an AssembleList whose
 * popup adds items directly and counts change events. After each test every window opened through
 * the Swing helper is disposed.
 */
package torn.gui;

import static org.junit.Assert.*;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JFrame;
import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JWindow;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.junit.After;
import org.junit.Test;

public class ChoiceListTest {

    @After
    public void close() throws Exception {
        Swing.disposeAll();
    }

    /**
     * Renders a list model as a string such as "[a, b, c]" by collecting its items into a fresh
     * list; DecorationTest reuses it.
     */
    static String items(javax.swing.ListModel model) {
        return GUIUtils.collectAll(model, new ArrayList()).toString();
    }

    /**
     * Records events as "+item", "-item" and "*" for whole-selection changes, so the order of
     * notifications can be compared as one list.
     */
    static class Events implements MultipleSelectionListener {
        final List seen = new ArrayList();

        public void itemSelected(MultipleSelectionEvent e) { seen.add("+" + e.getItem()); }

        public void itemDeselected(MultipleSelectionEvent e) { seen.add("-" + e.getItem()); }

        public void selectionChanged(MultipleSelectionEvent e) { seen.add("*"); }
    }

    @Test
    public void plusPopupBelowTheButtonChoosesByKeysAndDeleteReturns() throws Exception {
        final DefaultMultipleChoiceModel model = new DefaultMultipleChoiceModel(DataModels.createListModel(new Object[] {"c", "a", "b"}));
        final Events events = new Events();
        model.addMultipleSelectionListener(events);
        final MultipleChoiceList list = (MultipleChoiceList) Swing.show(new MultipleChoiceList(model, 3, true));
        // The selection is made through Swing.run so the model changes on the event thread.
        Swing.run(new Runnable() {
            public void run() {
                list.selectItem("c");
            }
        });
        JList chosen = (JList) Swing.find(list, JList.class);
        // A real robot click gives the chosen list keyboard focus, so the Delete key below reaches
        // it. Delete moves c back and leaves the chosen list empty.
        Swing.robotClick(chosen, 5, 5, 1);
        Swing.waitForFocus(chosen);
        Swing.press(KeyEvent.VK_DELETE);
        assertEquals("[]", items(chosen.getModel()));

        AbstractButton add = Swing.button(list, "Add");
        Swing.robotClick(add, 5, 5, 1);
        JList unchosen = (JList) Swing.find(Swing.window(JWindow.class), JList.class);
        assertEquals(MultipleChoiceList.unselectedListColor, unchosen.getBackground());
        // After c returns, the unchosen list reads [a, b, c], not in the model's original order of
        // c, a, b.
        assertEquals("[a, b, c]", items(unchosen.getModel()));
        // The popup must open below the Add button, with its top at or under the button's bottom
        // edge.
        assertTrue(unchosen.getLocationOnScreen().y >= add.getLocationOnScreen().y + add.getHeight());
        Swing.waitForFocus(unchosen);
        // Two Down presses and Enter pick "b" and close the popup.
        Swing.press(KeyEvent.VK_DOWN);
        Swing.press(KeyEvent.VK_DOWN);
        Swing.press(KeyEvent.VK_ENTER);
        assertFalse(unchosen.isShowing());
        assertEquals(Arrays.asList(new Object[] {"b"}), new ArrayList(list.getSelectedItems()));
        Swing.robotClick(chosen, 5, 5, 1);
        // Clicking the chosen list and then Delete moves b back, so all three items are unchosen
        // again.
        Swing.robotClick(Swing.button(list, "Delete"), 5, 5, 1);
        assertEquals("[a, b, c]", items(unchosen.getModel()));
        Swing.run(new Runnable() {
            public void run() {
                model.selectItems(new Object[] {"zz"});
            }
        });
        // Exactly four events are expected: one select and one deselect each for c and b. Neither
        // the unknown "zz" nor any whole-selection "*" event appears.
        assertEquals(Arrays.asList(new Object[] {"+c", "-c", "+b", "-b"}), events.seen);
        final JList shownChosen = chosen;
        Swing.run(new Runnable() {
            public void run() {
                model.selectItems(new Object[] {"a", "b", "c"});
                // With a, b and c chosen and rows 0 and 2 highlighted, Delete removes a and c; b
                // remains and becomes the selected row.
                shownChosen.setSelectedIndices(new int[] {0, 2});
                Swing.button(list, "Delete").doClick();
                assertEquals("b", shownChosen.getSelectedValue());
            }
        });
    }

    @Test
    public void changedItemsReturnToTheUnchosen() {
        DefaultListModel items = new DefaultListModel();
        items.addElement("x");
        items.addElement("y");
        DefaultMultipleChoiceModel model = new DefaultMultipleChoiceModel(items);
        model.selectItem("y");
        // Replacing a chosen item in the source model drops it from the choice: y becomes z,
        // nothing stays chosen, and z lands among the unchosen.
        items.set(1, "z");
        assertEquals(0, model.getSelectedItems().getSize());
        assertEquals("[x, z]", items(model.getUnselectedItems()));
    }

    @Test
    public void assembleListAddsThroughItsPopupAndDeletes() throws Exception {
        final List changes = new ArrayList();
        // The popup stub adds "item" plus the current count, so three clicks add item0, item1 and
        // item2.
        final AssembleList list = new AssembleList(new AssembleListPopup() {
            public void showPopup(Point at, AssembleList target) {
                target.addItem("item" + target.getItemCount());
            }
        }, 4);
        list.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) { changes.add(e); }
        });
        Swing.show(list);
        Swing.run(new Runnable() {
            public void run() {
                Swing.button(list, "Dodaj").doClick();
                Swing.button(list, "Dodaj").doClick();
                Swing.button(list, "Dodaj").doClick();
                assertEquals(3, list.getItemCount());
                JList jlist = (JList) Swing.find(list, JList.class);
                jlist.setSelectedIndex(0);
                // Removing row 0 leaves item1 and item2. Selecting row 1 and pressing Delete then
                // removes item2, leaving only item1.
                Swing.button(list, "Usu\u0144").doClick();
                jlist.setSelectedIndex(1);
                Swing.key(jlist, KeyEvent.VK_DELETE);
                assertEquals(1, list.getItemCount());
                assertEquals("item1", list.getItem(0));
            }
        });
        // Five change events are expected: three additions and two removals.
        assertEquals(5, changes.size());
        Swing.run(new Runnable() {
            public void run() {
                list.setEnabled(false);
                // removeAll is called while the list is disabled, and the button used above to add
                // items must stay disabled afterwards.
                list.removeAll();
                assertFalse(Swing.button(list, "Dodaj").isEnabled());
            }
        });
    }
}
