package torn.gui;

import static org.junit.Assert.*;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.junit.After;
import org.junit.Test;

public class ChoiceListTest {

    @After
    public void close() throws Exception {
        Swing.disposeAll();
    }

    static String items(javax.swing.ListModel model) {
        return GUIUtils.collectAll(model, new ArrayList()).toString();
    }

    static class Events implements MultipleSelectionListener {
        final List seen = new ArrayList();

        public void itemSelected(MultipleSelectionEvent e) { seen.add("+" + e.getItem()); }

        public void itemDeselected(MultipleSelectionEvent e) { seen.add("-" + e.getItem()); }

        public void selectionChanged(MultipleSelectionEvent e) { seen.add("*"); }
    }

    @Test
    public void plusPopupChoosesAndMinusReturns() throws Exception {
        final DefaultMultipleChoiceModel model = new DefaultMultipleChoiceModel(DataModels.createListModel(new Object[] {"c", "a", "b"}));
        final Events events = new Events();
        model.addMultipleSelectionListener(events);
        final MultipleChoiceList list = (MultipleChoiceList) Swing.show(new MultipleChoiceList(model, 3, true));
        Swing.run(new Runnable() {
            public void run() {
                Swing.button(list, "Add").doClick();
                JList unchosen = null;
                java.awt.Window[] windows = java.awt.Window.getWindows();
                for (int i = 0; i < windows.length; i++) {
                    JList found = windows[i].isShowing() ? (JList) Swing.find(windows[i], JList.class) : null;
                    if (found != null && found.getModel().getSize() == 3 && found.getBackground().equals(MultipleChoiceList.unselectedListColor)) unchosen = found;
                }
                assertEquals("[a, b, c]", items(unchosen.getModel()));
                Rectangle row = unchosen.getCellBounds(1, 1);
                Swing.mouse(unchosen, MouseEvent.MOUSE_MOVED, row.x + 2, row.y + 2, 0);
                Swing.mouse(unchosen, MouseEvent.MOUSE_RELEASED, row.x + 2, row.y + 2, 1);
                assertFalse(unchosen.isShowing());
                assertEquals(Arrays.asList(new Object[] {"b"}), new ArrayList(list.getSelectedItems()));
                list.selectItem("c");
                assertTrue(list.isItemSelected("c"));
                JList chosen = (JList) Swing.find(list, JList.class);
                chosen.setSelectedIndex(0);
                Swing.button(list, "Delete").doClick();
                assertEquals("[c]", items(chosen.getModel()));
                assertEquals("[a, b]", items(model.getUnselectedItems()));
            }
        });
        assertEquals(Arrays.asList(new Object[] {"+b", "+c", "-b"}), events.seen);
    }

    @Test
    public void changedItemsReturnToTheUnchosen() {
        DefaultListModel items = new DefaultListModel();
        items.addElement("x");
        items.addElement("y");
        DefaultMultipleChoiceModel model = new DefaultMultipleChoiceModel(items);
        model.selectItem("y");
        items.set(1, "z");
        assertEquals(0, model.getSelectedItems().getSize());
        assertEquals("[x, z]", items(model.getUnselectedItems()));
    }

    @Test
    public void assembleListAddsThroughItsPopupAndDeletes() throws Exception {
        final List changes = new ArrayList();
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
                Swing.button(list, "Usu\u0144").doClick();
                jlist.setSelectedIndex(1);
                Swing.key(jlist, KeyEvent.VK_DELETE);
                assertEquals(1, list.getItemCount());
                assertEquals("item1", list.getItem(0));
            }
        });
        assertEquals(5, changes.size());
    }
}
