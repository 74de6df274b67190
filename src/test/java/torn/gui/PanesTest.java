/*
 * JUnit tests for the scrolling button strip, the slide pane, the popup pane and the hyperlink
 * label and text area. The layout and mouse tests call doLayout and dispatch synthetic events on
 * the test thread without showing a window. The popup test shows a real frame and uses
 * java.awt.Robot, because it checks where the keyboard focus goes. The @After method disposes all
 * windows after each test.
 */
package torn.gui;

import static org.junit.Assert.*;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.junit.After;
import org.junit.Test;

public class PanesTest {

    @After
    public void close() throws Exception {
        Swing.disposeAll();
    }

    /**
     * Gives each button a fixed 50 by 20 size so the layout sums are exact.
     */
    private static JButton wide(String text) {
        JButton b = new JButton(text);
        b.setMinimumSize(new java.awt.Dimension(50, 20));
        b.setPreferredSize(new java.awt.Dimension(50, 20));
        return b;
    }

    @Test
    public void scrollableButtonsStayClearOfTheArrows() {
        ScrollableButtonPane pane = new ScrollableButtonPane(SwingConstants.RIGHT);
        // Six 50-pixel buttons need 300 pixels, more than the 200 given, so the strip must scroll
        // and show its arrows.
        for (int i = 0; i < 6; i++) pane.addButton(wide("b" + i));
        pane.setSize(200, 24);
        pane.doLayout();
        JButton rightArrow = null;
        JButton lastShown = null;
        // The arrows are children of the pane alongside the buttons; the right one is picked by
        // its direction.
        for (int i = 0; i < pane.getComponentCount(); i++) {
            java.awt.Component c = pane.getComponent(i);
            if (c instanceof ScrollableButtonPane.Arrow && ((ScrollableButtonPane.Arrow) c).direction == SwingConstants.RIGHT) rightArrow = (JButton) c;
        }
        for (int i = 0; i < pane.getButtonCount(); i++) if (pane.getButton(i).isVisible()) lastShown = pane.getButton(i);
        assertTrue(rightArrow.isVisible());
        // The last visible button must end at or before the right arrow's left edge, so no button
        // lies under it.
        assertTrue(lastShown.getX() + lastShown.getWidth() <= rightArrow.getX());
        assertFalse(pane.getButton(5).isVisible());
        // Bringing the last button into view scrolls the strip so the first one drops out.
        pane.showButton(pane.getButton(5));
        pane.doLayout();
        assertTrue(pane.getButton(5).isVisible());
        assertFalse(pane.getButton(0).isVisible());
        // At 600 pixels all 300 pixels of buttons fit, so the first button returns and the right
        // arrow hides.
        pane.setSize(600, 24);
        pane.doLayout();
        assertTrue(pane.getButton(0).isVisible());
        assertFalse(rightArrow.isVisible());
    }

    @Test
    public void slidePaneHandleTogglesItsContent() {
        JLabel content = new JLabel("content");
        SlidePane pane = new SlidePane(content);
        pane.setSize(200, 100);
        pane.doLayout();
        // A click at the handle's corner hides the content, and a second click shows it again.
        Swing.click(pane.slider, 2, 2, 1);
        assertFalse(pane.isContentVisible());
        Swing.click(pane.slider, 2, 2, 1);
        assertTrue(content.isVisible());
    }

    @Test
    public void popupPaneTakesKeysAndEscapeHidesIt() throws Exception {
        final JButton owner = new JButton("owner");
        final JTextField content = new JTextField(10);
        Swing.show(owner);
        // The popup is built and shown on the event thread at the owner's screen location, which
        // needs the owner to be showing first.
        final PopupPane popup = (PopupPane) Swing.call(new Callable() {
            public Object call() {
                PopupPane p = new PopupPane(owner, content);
                p.show(owner.getLocationOnScreen());
                return p;
            }
        });
        assertTrue(popup.isVisible());
        // The robot types into whatever has the focus, so the text lands in content only if the
        // popup passed the focus to it.
        Swing.waitForFocus(content);
        Swing.typeKeys("ab");
        assertEquals("ab", content.getText());
        // Escape hides the popup, and content is no longer showing.
        Swing.press(KeyEvent.VK_ESCAPE);
        assertFalse(popup.isVisible());
        assertFalse(content.isShowing());
    }

    @Test
    public void hyperlinksFireOnAClickInside() {
        final List fired = new ArrayList();
        ActionListener record = new ActionListener() {
            public void actionPerformed(ActionEvent e) { fired.add(e.getActionCommand()); }
        };
        HyperlinkLabel label = new HyperlinkLabel("link");
        label.addActionListener(record);
        java.awt.Color normal = label.getForeground();
        // Entering the label changes its foreground as a hover cue.
        Swing.mouse(label, MouseEvent.MOUSE_ENTERED, 1, 1, 0);
        assertFalse(normal.equals(label.getForeground()));
        Swing.mouse(label, MouseEvent.MOUSE_PRESSED, 1, 1, 1);
        Swing.mouse(label, MouseEvent.MOUSE_RELEASED, 1, 1, 1);
        // A press followed by leaving the label and releasing outside must not fire, so only the
        // first click counts.
        Swing.mouse(label, MouseEvent.MOUSE_PRESSED, 1, 1, 1);
        Swing.mouse(label, MouseEvent.MOUSE_EXITED, 1, 1, 0);
        Swing.mouse(label, MouseEvent.MOUSE_RELEASED, 1, 1, 1);
        assertEquals(1, fired.size());
        // Painting a hovered label with null text must not throw; the paint call itself is the
        // check.
        label.setText(null);
        label.setSize(40, 20);
        Swing.mouse(label, MouseEvent.MOUSE_ENTERED, 1, 1, 0);
        label.paint(new java.awt.image.BufferedImage(40, 20, java.awt.image.BufferedImage.TYPE_INT_RGB).getGraphics());

        HyperlinkTextArea area = new HyperlinkTextArea("more text");
        area.setActionCommand("MORE");
        area.addActionListener(record);
        Swing.mouse(area, MouseEvent.MOUSE_ENTERED, 1, 1, 0);
        Swing.mouse(area, MouseEvent.MOUSE_PRESSED, 1, 1, 1);
        Swing.mouse(area, MouseEvent.MOUSE_RELEASED, 1, 1, 1);
        // Once disabled, the area ignores the same clicks, so two actions fire in all, the second
        // carrying the area's command.
        area.setEnabled(false);
        Swing.mouse(area, MouseEvent.MOUSE_ENTERED, 1, 1, 0);
        Swing.mouse(area, MouseEvent.MOUSE_PRESSED, 1, 1, 1);
        Swing.mouse(area, MouseEvent.MOUSE_RELEASED, 1, 1, 1);
        assertEquals(2, fired.size());
        assertEquals("MORE", fired.get(1));
    }
}
