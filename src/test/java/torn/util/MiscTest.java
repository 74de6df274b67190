/*
 * Covers the event-thread Timeout, stacked Bindings, the Disposables group that disposes each item
 * once, and a few small value types.
 */
package torn.util;

import static org.junit.Assert.*;

import java.util.Date;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class MiscTest {

    @Test
    public void timeoutRunsOnceAfterItsDelay() throws Exception {
        final int[] runs = {0};
        final Timeout[] timeout = new Timeout[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                timeout[0] = new Timeout(50, new Runnable() {
                    public void run() { runs[0]++; }
                });
                timeout[0].start();
            }
        });
        assertTrue(timeout[0].isRunning());
        Thread.sleep(400);
        // An empty invokeAndWait holds the test until the events queued before it have been
        // handled, and only then is the count checked.
        SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });
        assertEquals(1, runs[0]);
        assertFalse(timeout[0].isRunning());
    }

    @Test
    public void bindingsShadowAndDisposablesDisposeOnce() throws Exception {
        Bindings bindings = new Bindings();
        bindings.push(new Binding("x", "outer"));
        bindings.push(new Binding("x", "inner"));
        // setValue changes the innermost binding of x, and popping that binding reveals the outer
        // one untouched.
        bindings.setValue("x", "changed");
        assertEquals("changed", bindings.getValue("x"));
        bindings.pop();
        assertEquals("outer", bindings.getValue("x"));
        try {
            bindings.getValue("y");
            fail();
        } catch (BindingException expected) {
        }

        final int[] disposed = {0};
        Disposables group = new Disposables();
        group.add(new Disposable() { public void dispose() { disposed[0]++; } });
        group.disposeAll();
        // The second disposeAll must not dispose the same item again.
        group.disposeAll();
        assertEquals(1, disposed[0]);
    }

    @Test
    public void valueTypes() {
        // A null bound prints as -inf, and a period from 1000 ms to 2000 ms is 1000 ms long.
        assertEquals("range [-inf, 5]", new NumberRange(null, new Integer(5)).toString());
        assertEquals(1000L, new TimePeriod(new Date(1000), new Date(2000)).getPeriodLength());
        assertEquals("RED", new Enum("RED") {}.toString());
    }
}
