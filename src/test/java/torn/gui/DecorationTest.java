/*
 * Paints decorative components into images and checks that they cover every pixel, checks the
 * colour a disabled icon gets, and checks that list, combo and tree models send the expected
 * events. Coverage is judged by how many pixels still hold the fill value after painting.
 */
package torn.gui;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;

import org.junit.Test;

public class DecorationTest {

    /**
     * Fill value for the test images. A component passes the coverage test only if every pixel it
     * paints ends up different from this value.
     */
    private static final int MARK = 0xFFFF00FF;

    /** Paints the component on a marked image and counts the pixels left unpainted. */
    private static int unpainted(java.awt.Component c, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < width; x++) for (int y = 0; y < height; y++) image.setRGB(x, y, MARK);
        // The size is set before painting so the component paints over the whole image.
        c.setSize(width, height);
        Graphics2D g = image.createGraphics();
        c.paint(g);
        g.dispose();
        int left = 0;
        for (int x = 0; x < width; x++) for (int y = 0; y < height; y++) if (image.getRGB(x, y) == MARK) left++;
        return left;
    }

    @Test
    public void decorationsPaint() {
        int[] horizontal = {DottedBar.WEST, DottedBar.EAST}, vertical = {DottedBar.NORTH, DottedBar.SOUTH};
        // Every combination of west or east with north or south alignment must fill all 70x70
        // pixels.
        for (int h = 0; h < 2; h++)
            for (int v = 0; v < 2; v++) {
                DottedBar bar = new DottedBar(DottedBar.HORIZONTAL);
                bar.setAlign(horizontal[h], vertical[v]);
                assertEquals("align " + h + "," + v, 0, unpainted(bar, 70, 70));
            }
        // Bevels must cover their full two-pixel thickness along 40 pixels, in both orientations
        // and both styles.
        assertEquals(0, unpainted(new Bevel(Bevel.HORIZONTAL, Bevel.RAISED), 40, 2));
        assertEquals(0, unpainted(new Bevel(Bevel.VERTICAL, Bevel.LOWERED, Color.white, Color.black), 2, 40));

        BufferedImage red = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        red.setRGB(0, 0, 0xFFFF0000);
        ImageIcon gray = GrayFilter.createDisabledIcon(new ImageIcon(red));
        BufferedImage out = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        gray.paintIcon(null, out.getGraphics(), 0, 0);
        int rgb = out.getRGB(0, 0);
        assertEquals(rgb & 0xFF, (rgb >> 8) & 0xFF);
        // A pure red pixel passed through the disabled filter must come out with equal green and
        // blue. The expected blue is 255 - (255 - (int)(0.3*255))*80/100 = 255 - 179*80/100 = 255
        // - 143 = 112.
        assertEquals(255 - (255 - (int) (0.3 * 255)) * 80 / 100, rgb & 0xFF);
    }

    @Test
    public void modelsNotifyTheirListeners() {
        final List events = new ArrayList();
        ListDataListener record = new ListDataListener() {
            public void intervalAdded(ListDataEvent e) { events.add("+" + e.getIndex0()); }
            public void intervalRemoved(ListDataEvent e) { events.add("-" + e.getIndex0()); }
            public void contentsChanged(ListDataEvent e) { events.add("*" + e.getIndex0()); }
        };
        CollectionListModel list = new CollectionListModel(Arrays.asList(new Object[] {"a", "b"}));
        // The augmented model puts "(none)" before the wrapped list, so every index in its events
        // is one higher than in the wrapped list.
        AugmentedListModel augmented = new AugmentedListModel(list, new Object[] {"(none)"});
        augmented.addListDataListener(record);
        list.add("c");
        list.remove("a");
        list.set(0, "B");
        // Adding c at wrapped index 2 arrives as +3, removing a at index 0 arrives as -1, and
        // setting index 0 arrives as *1.
        assertEquals("[+3, -1, *1]", events.toString());
        assertEquals("[(none), B, c]", ChoiceListTest.items(augmented));
        // getContent reflects the changes made through the model.
        assertEquals(Arrays.asList(new Object[] {"B", "c"}), list.getContent());

        String[] months = {"Jan", "Feb"};
        ComboBoxModel combo = DataModels.createComboBoxModel(months);
        JComboBox box = new JComboBox(combo);
        final List selected = new ArrayList();
        box.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent e) { selected.add(e.getItem()); }
        });
        combo.setSelectedItem(months[1]);
        assertSame(months[1], box.getSelectedItem());
        assertFalse(selected.isEmpty());
        // Each call builds a new model instance.
        assertNotSame(DataModels.createListModel(months), DataModels.createListModel(months));
        assertEquals(2, DataModels.createListModel(months).getSize());

        final TreeModel empty = DataModels.emptyTreeModel("ROOT");
        assertEquals("ROOT", empty.getRoot().toString());
        // The empty tree model has a root with no children.
        assertEquals(0, empty.getChildCount(empty.getRoot()));
        final List treeEvents = new ArrayList();
        // The anonymous class supplies only the five navigation methods; listener registration and
        // fireStructureChanged come from AbstractTreeModel.
        AbstractTreeModel tree = new AbstractTreeModel() {
            public Object getRoot() { return "root"; }
            public Object getChild(Object parent, int index) { return null; }
            public int getChildCount(Object parent) { return 0; }
            public boolean isLeaf(Object node) { return true; }
            public int getIndexOfChild(Object parent, Object child) { return -1; }
        };
        tree.addTreeModelListener(new TreeModelListener() {
            public void treeNodesChanged(TreeModelEvent e) {}
            public void treeNodesInserted(TreeModelEvent e) {}
            public void treeNodesRemoved(TreeModelEvent e) {}
            public void treeStructureChanged(TreeModelEvent e) { treeEvents.add(e.getTreePath().getLastPathComponent()); }
        });
        tree.fireStructureChanged();
        // fireStructureChanged with no argument reports a path that ends at the root.
        assertEquals("[root]", treeEvents.toString());
    }
}
