/*
 * Opens a ColorField's picker in a real window and checks each way of closing it: Escape, a mouse
 * release on a swatch, the no-colour button, and a colour chosen in the larger chooser dialog.
 * Picking changes the field's value. A custom preview label placed in the field takes the current
 * colour as its foreground. Windows are disposed after each test.
 */
package torn.gui;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class ColorFieldTest {

    @After
    public void close() throws Exception {
        Swing.disposeAll();
    }

    /**
     * Clicks the field's button on the event thread and fetches the picker that is then showing.
     * It waits until the picker has focus so that key presses reach it.
     */
    private static ColorPicker openPicker(final ColorField field) throws Exception {
        ColorPicker picker = (ColorPicker) Swing.call(new Callable() {
            public Object call() {
                ((JButton) Swing.find(field, JButton.class)).doClick();
                return Swing.findShowing(ColorPicker.class);
            }
        });
        Swing.waitForFocus(picker);
        return picker;
    }

    /**
     * Sends a mouse release over swatch number index, laid out five to a row. span is the
     * preferred width plus one, divided by numSwatches.width, and the point sits 2 pixels inside
     * the cell. For index 15 that is column 0, row 3, at (2, 3*span + 2).
     */
    private static void release(final ColorPicker picker, final int index) throws Exception {
        Swing.run(new Runnable() {
            public void run() {
                int span = (picker.swatchPanel.getPreferredSize().width + 1) / picker.numSwatches.width;
                int x = (index % 5) * span + 2, y = (index / 5) * span + 2;
                Swing.mouse(picker.swatchPanel, MouseEvent.MOUSE_RELEASED, x, y, 1);
            }
        });
    }

    @Test
    public void swatchesNoColourAndMoreColours() throws Exception {
        final ColorField field = (ColorField) Swing.show(new ColorField());
        assertNull(field.getValue());
        ColorPicker picker = openPicker(field);
        Swing.press(KeyEvent.VK_ESCAPE);
        assertNull(Swing.findShowing(ColorPicker.class));
        picker = openPicker(field);
        // Releasing on a swatch sets the field's value and closes the picker.
        release(picker, 0);
        Color first = field.getValue();
        assertNotNull(first);
        assertEquals(first, picker.swatchPanel.getColorForLocation(0, 0));
        // A point just past the right edge of the swatch grid maps to no colour.
        assertNull(picker.swatchPanel.getColorForLocation(picker.swatchPanel.getPreferredSize().width + 2, 2));
        assertNull(Swing.findShowing(ColorPicker.class));

        picker = openPicker(field);
        final ColorPicker shown = picker;
        Swing.run(new Runnable() {
            public void run() {
                Swing.button(shown, "No colour").doClick();
            }
        });
        assertNull(field.getValue());

        picker = openPicker(field);
        final ColorPicker again = picker;
        // The click is queued with invokeLater so this thread can go on to find the dialog it
        // opens, rather than waiting for the click to return.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                Swing.button(again, "More colours...").doClick();
            }
        });
        final JDialog dialog = (JDialog) Swing.window(JDialog.class);
        Swing.run(new Runnable() {
            public void run() {
                ((JColorChooser) Swing.find(dialog, JColorChooser.class)).setColor(new Color(1, 2, 3));
            }
        });
        // The preview's inner area shows the colour; the screen is searched for it, because
        // without a window manager the dialog may not stand where Java places it.
        Component preview = Swing.find(dialog, ColorPicker.PreviewPane.class);
        // seen must reach the size of the preview's inner area. The screen is captured up to 50
        // times, 100 ms apart, and matching pixels are counted afresh each time.
        int area = (preview.getWidth() - 162) * (preview.getHeight() - 10), seen = 0;
        for (int i = 0; i < 50 && seen < area; i++) {
            Thread.sleep(100);
            BufferedImage shot = new Robot().createScreenCapture(new Rectangle(Toolkit.getDefaultToolkit().getScreenSize()));
            seen = 0;
            for (int x = 0; x < shot.getWidth(); x++)
                for (int y = 0; y < shot.getHeight(); y++)
                    if (shot.getRGB(x, y) == new Color(1, 2, 3).getRGB()) seen++;
        }
        assertTrue(seen >= area);
        Swing.press(dialog, "OK");
        // After OK the chosen colour sits under swatch 15, and releasing there makes it the
        // field's value.
        release(picker, 15);
        assertEquals(new Color(1, 2, 3), field.getValue());
        Swing.run(new Runnable() {
            public void run() {
                javax.swing.JLabel own = new javax.swing.JLabel("own");
                field.setColorPreviewPane(own);
                // The own label replaces the field's preview, the field still has two child
                // components, and the label is coloured with the current value.
                assertEquals(2, field.getComponentCount());
                assertEquals(new Color(1, 2, 3), own.getForeground());
            }
        });
    }
}
