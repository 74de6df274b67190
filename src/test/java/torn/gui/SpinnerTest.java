/*
 * JUnit tests for the Metal and default spinners, driven by synthetic mouse presses held for a set
 * time and counted by two Counter actions. A short press must step once, a long one must repeat,
 * and a disabled spinner must not step.
 */
package torn.gui;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.concurrent.Callable;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.Test;

public class SpinnerTest {

    /**
     * An action that only counts how often it ran.
     */
    static class Counter extends AbstractAction {
        int count;

        public void actionPerformed(ActionEvent e) {
            count++;
        }
    }

    /**
     * JUnit builds a new test instance for each test, so both counts start at zero.
     */
    private final Counter up = new Counter(), down = new Counter();

    /**
     * Dispatches one mouse event on the event thread and waits until it is handled.
     */
    private static void press(final Component c, final int id, final int x, final int y) throws Exception {
        Swing.run(new Runnable() {
            public void run() {
                Swing.mouse(c, id, x, y, 1);
            }
        });
    }

    /** Presses at a point, holds for the given time and releases. */
    private static void hold(Component c, int x, int y, long millis) throws Exception {
        // Press and release go through the event thread separately while the sleep stays on the
        // test thread, so whatever the spinner does while held can run in between.
        press(c, MouseEvent.MOUSE_PRESSED, x, y);
        Thread.sleep(millis);
        press(c, MouseEvent.MOUSE_RELEASED, x, y);
    }

    @Test
    public void metalSpinnerStepsRepeatsAndObeysEnabled() throws Exception {
        final MetalSpinner spinner = (MetalSpinner) Swing.call(new Callable() {
            public Object call() {
                MetalSpinner s = new MetalSpinner(new JTextField(), up, down);
                s.setSize(20, 20);
                return s;
            }
        });
        // In a 20 by 20 spinner, the upper-left corner steps up and the lower-right corner steps
        // down, each once for a short press.
        hold(spinner, 2, 2, 0);
        hold(spinner, 18, 18, 0);
        assertEquals(1, up.count);
        assertEquals(1, down.count);
        // Held for 900 ms, up must fire more than twice, so holding repeats.
        hold(spinner, 2, 2, 900);
        assertTrue(up.count > 2);
        spinner.setEnabled(false);
        int before = up.count;
        // Once disabled, a 600 ms hold adds nothing.
        hold(spinner, 2, 2, 600);
        assertEquals(before, up.count);
    }

    @Test
    public void defaultSpinnerStepsAndRepeatsWhileHeld() throws Exception {
        final DefaultSpinner spinner = (DefaultSpinner) Swing.call(new Callable() {
            public Object call() {
                DefaultSpinner s = new DefaultSpinner(new JTextField(), up, down);
                s.setSize(20, 40);
                s.doLayout();
                return s;
            }
        });
        // After layout, the first child is the up button and the second the down button.
        JButton upButton = (JButton) spinner.getComponent(0), downButton = (JButton) spinner.getComponent(1);
        hold(downButton, 5, 5, 0);
        assertEquals(1, down.count);
        hold(upButton, 5, 5, 900);
        assertTrue(up.count > 2);
        spinner.setEnabled(false);
        int before = up.count;
        hold(upButton, 5, 5, 600);
        assertEquals(before, up.count);
    }
}
