/*
 * Exercises the GUI helpers end to end. Adapters give text, number, date, colour, check box, combo
 * and radio controls one get/set value view with change listeners. GenericAction objects are
 * turned into buttons, menus, popups and tool bars that must follow later changes to the action.
 * Windows are placed relative to an owner and the screen, and button bars are measured after
 * layout for alignment and default button. Each test builds its own components, so no state passes
 * between tests.
 */
package torn.gui;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.util.Date;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.junit.Test;

import torn.util.Function;
import torn.util.Property;

public class ActionsTest {

    /**
     * Listener that only counts stateChanged calls, so a test can tell whether and how often a
     * control fired.
     */
    static class Count implements ChangeListener {
        int count;

        public void stateChanged(ChangeEvent e) { count++; }
    }

    /**
     * Shared contract check. After setValue the control must return the same value and must have
     * notified a registered listener at least once. A second listener stays attached, so removing
     * the first must not stop the control working. After removal the count must not move, even
     * when the value is reset to null: if count is 1 after setValue, setValue(null) must leave it
     * at 1.
     */
    private static void check(AbstractControl control, Object value) {
        Count count = new Count();
        control.addChangeListener(count);
        control.addChangeListener(new Count());
        control.setValue(value);
        assertEquals(value, control.getValue());
        assertTrue(count.count > 0);
        control.removeChangeListener(count);
        int before = count.count;
        control.setValue(null);
        assertEquals(before, count.count);
    }

    @Test
    public void adaptersGiveOneValueView() throws Exception {
        check(AbstractControlAdapters.asAbstractControl(new NumericField(BigDecimal.class)), new BigDecimal("2.5"));
        check(AbstractControlAdapters.asAbstractControl(new JTextField()), "text");
        check(AbstractControlAdapters.asAbstractControl(new DateField()), DateTimeTest.DAY.parse("01.02.2003"));
        check(AbstractControlAdapters.asAbstractControl(new ColorField()), Color.red);
        AbstractControl box = AbstractControlAdapters.asAbstractControl(new JCheckBox());
        box.setValue(Boolean.TRUE);
        assertEquals(Boolean.TRUE, box.getValue());
        AbstractControl time = AbstractControlAdapters.asAbstractControl(new TimeField(0));
        time.setValue(new Date(0));
        assertEquals(new Date(0), time.getValue());
        // The combo adapter maps the box items "a" and "b" to the values "A" and "B" given in the
        // second array. So setValue("B") must select the second item, and getValue must return "B"
        // rather than "b".
        AbstractControl combo = AbstractControlAdapters.asAbstractControl(new JComboBox(new Object[] {"a", "b"}), new Object[] {"A", "B"});
        Count count = new Count();
        combo.addChangeListener(count);
        combo.setValue("B");
        assertEquals("B", combo.getValue());
        combo.removeChangeListener(count);
        combo.setValue("A");
        // Only the setValue made while the listener was attached may count, so exactly one event
        // is expected; a second would mean removeChangeListener had no effect.
        assertEquals(1, count.count);
        AbstractControl radio = AbstractControlAdapters.asAbstractControl(new JRadioGroup(new Object[] {"x", "y"}));
        radio.setValue("y");
        assertEquals("y", radio.getValue());
    }

    static ImageIcon icon(int size) {
        return new ImageIcon(new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB));
    }

    @Test
    public void actionsBecomeButtonsMenusAndToolBars() {
        // One-element array so the anonymous Function can change the counter.
        final int[] runs = {0};
        // The & in the name marks the mnemonic: the shown text drops it and the following S
        // becomes the mnemonic, as asserted on the text button and on the File menu. The
        // zero-argument Function runs when the action fires, and bumps runs[0] so each click can
        // be counted.
        GenericAction save = new GenericAction("&Save", new Property(Action.SHORT_DESCRIPTION, "Save the file"),
                new Property(Action.SMALL_ICON, icon(16)), new Function(0) {
                    public Object invoke() { return new Integer(++runs[0]); }
                });
        // The one-argument createButton gives an icon-only button whose tool tip comes from the
        // short description.
        JButton iconOnly = GUIUtils.createButton(save);
        assertEquals("Save the file", iconOnly.getToolTipText());
        // The icon-only button may report null or empty text; both count as no text.
        assertEquals("", iconOnly.getText() == null ? "" : iconOnly.getText());
        JButton withText = GUIUtils.createButton(save, true);
        assertEquals("Save", withText.getText());
        assertEquals('S', withText.getMnemonic());
        withText.doClick();
        assertEquals(1, runs[0]);

        // Nested Object arrays describe menus. The first string is the menu label, actions become
        // items, "-" becomes a separator and an inner array becomes a submenu. File therefore
        // holds three items: Save, a separator and More.
        JMenuBar bar = GUIUtils.createMenuBar(new Object[] {new Object[] {"&File", save, "-", new Object[] {"&More", save}}});
        JMenu file = bar.getMenu(0);
        assertEquals("File", file.getText());
        assertEquals('F', file.getMnemonic());
        assertEquals(3, file.getItemCount());
        JMenuItem item = file.getItem(0);
        assertEquals("Save", item.getText());
        item.doClick();
        assertEquals(2, runs[0]);
        JPopupMenu popup = GUIUtils.createPopupMenu(new Object[] {save});
        assertEquals("Save the file", ((JMenuItem) popup.getComponent(0)).getToolTipText());
        // In a tool bar the "-" also takes a component slot, so two actions and one separator give
        // three components.
        JToolBar tools = GUIUtils.createToolBar(new Object[] {save, "-", save});
        assertEquals(3, tools.getComponentCount());

        // The button and item built earlier stay bound to the action. Enabling, renaming and the
        // extended disabled-icon keys set afterwards must show up on them without rebuilding.
        save.setEnabled(false);
        assertFalse(iconOnly.isEnabled());
        assertFalse(item.isEnabled());
        save.putValue(Action.NAME, "Store");
        assertEquals("Store", withText.getText());
        ImageIcon grey = icon(16);
        save.putValue(ExtendedAction.SMALL_ICON_DISABLED, grey);
        assertSame(grey, iconOnly.getDisabledIcon());
        save.putValue(ExtendedAction.MENU_ITEM_ICON_DISABLED, grey);
        assertSame(grey, item.getDisabledIcon());
    }

    @Test
    public void windowsArePlacedOnTheScreen() throws Exception {
        assertNotNull(MerlinFunctionality.getInstanceIfAvailable());
        JFrame frame = new JFrame();
        GUIUtils.maximize(frame);
        // Maximizing is asserted only where the toolkit supports MAXIMIZED_BOTH, so the test still
        // passes on platforms without it.
        if (Toolkit.getDefaultToolkit().isFrameStateSupported(Frame.MAXIMIZED_BOTH))
            assertEquals(Frame.MAXIMIZED_BOTH, frame.getExtendedState());

        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Window owner = new JWindow();
        owner.setBounds(100, 100, 400, 300);
        Window window = new JWindow();
        window.setSize(200, 100);
        GUIUtils.centerOn(window, owner);
        // Centring on the owner at (100,100) sized 400x300 gives x = 100 + (400-200)/2 = 200 and y
        // = 100 + (300-100)/2 = 200, with the size unchanged.
        assertEquals(new Rectangle(200, 200, 200, 100), window.getBounds());
        GUIUtils.centerOnScreen(window);
        assertEquals((screen.width - 200) / 2, window.getX());
        GUIUtils.toScreenCorner(window, SwingConstants.SOUTH_EAST);
        // Placing at the SOUTH_EAST corner leaves the window 30 pixels above the bottom screen
        // edge. On a 768-pixel-high screen, y is 768 - 100 - 30 = 638.
        assertEquals(screen.height - 100 - 30, window.getY());
        window.setBounds(-50, screen.height, screen.width + 10, 100);
        GUIUtils.adjustOnScreen(window);
        // adjustOnScreen pulls a window that is off the left edge and below the screen back in. x
        // goes from -50 to 0, the width screen.width + 10 is cut to screen.width, and y is lifted
        // to the same 30-pixel bottom margin as the corner placement.
        assertEquals(new Rectangle(0, screen.height - 130, screen.width, 100), window.getBounds());
    }

    @Test
    public void buttonBarsLayOutTheirButtons() {
        Action a = new GenericAction("A", new Function(0) {}), b = new GenericAction("B", new Function(0) {});
        ButtonPane bar = GUIUtils.createButtonBar(SwingConstants.HORIZONTAL, SwingConstants.RIGHT, true, null, new Object[] {a, "-", b});
        bar.setSize(400, 40);
        bar.doLayout();
        JButton last = (JButton) bar.getComponent(1);
        // With right alignment, the right edge of the button at index 1 must reach the full
        // 400-pixel width of the bar.
        assertEquals(400, last.getX() + last.getWidth());

        ButtonPane bottom = GUIUtils.createButtonBar(SwingConstants.VERTICAL, SwingConstants.BOTTOM, true, null, new Object[] {a, b});
        bottom.setSize(100, 400);
        bottom.doLayout();
        JButton lowest = (JButton) bottom.getComponent(1);
        // Bottom alignment in a vertical bar puts the second button's lower edge at the 400-pixel
        // height.
        assertEquals(400, lowest.getY() + lowest.getHeight());

        JPanel panel = GUIUtils.createButtonPanel(SwingConstants.VERTICAL, SwingConstants.BOTTOM, 2, true, new Action[] {a, b});
        JFrame frame = new JFrame();
        frame.getContentPane().add(panel);
        // This overload takes an extra int before the items. Component 0 is the A button, and once
        // the frame is packed that button must be the frame's default button.
        ButtonPane lead = GUIUtils.createButtonBar(SwingConstants.HORIZONTAL, SwingConstants.LEFT, true, null, 0, new Object[] {"-", a});
        frame.getContentPane().add(lead, java.awt.BorderLayout.WEST);
        panel.setPreferredSize(new Dimension(100, 300));
        frame.pack();
        JButton only = (JButton) lead.getComponent(0);
        assertSame(only, frame.getRootPane().getDefaultButton());
        // After pack, the button's right edge must match the bar's width.
        assertEquals(lead.getWidth(), only.getX() + only.getWidth());
        JButton second = (JButton) Swing.button(panel, "B");
        assertTrue(second.getHeight() > 0);
        // Converting the bottom-left corner of B into panel coordinates must give y = 300, the
        // panel's preferred height, so bottom alignment holds inside createButtonPanel too.
        assertEquals(300, javax.swing.SwingUtilities.convertPoint(second, 0, second.getHeight(), panel).y);
        // Released here because this class has no @After cleanup.
        frame.dispose();
    }
}
