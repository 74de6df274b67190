/*
 * Installs HookedEventManager and checks two things. An EventHook can refuse events at posting or
 * at dispatch, and the exception and error hooks see what runnables on the event thread throw. The
 * hooks and the manager are removed in a finally block, so a failed assertion does not leave them
 * installed for other tests.
 */
package torn.gui.event;

import static org.junit.Assert.*;

import java.awt.AWTEvent;
import java.awt.event.InvocationEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class HookedEventManagerTest {

    @Test
    public void hooksVetoEventsAndSeeUncaughtThrowables() throws Exception {
        final Object vetoed = new Object();
        final List ran = new ArrayList(), problems = new ArrayList();
        // Events whose source is the string "no-post" are refused when posted. Events from the
        // vetoed object are posted but refused at dispatch.
        EventHook hook = new EventHook() {
            public boolean eventPosted(AWTEvent e) { return !"no-post".equals(e.getSource()); }
            public boolean eventDispatched(AWTEvent e) { return e.getSource() != vetoed; }
        };
        ExceptionHook record = new ExceptionHook() {
            public void unhandledException(Throwable t) { problems.add(t.getMessage()); }
        };
        HookedEventManager.install();
        try {
            HookedEventManager.registerEventHook(hook);
            HookedEventManager.setUnhandledExceptionHook(record);
            // One recorder is set as both hooks, so problems gathers what either of them reports.
            HookedEventManager.setErrorHook(record);
            assertTrue(HookedEventManager.isInstalled());
            HookedEventManager.getEventQueue().postEvent(new InvocationEvent(vetoed, new Runnable() {
                public void run() { ran.add("vetoed"); }
            }));
            HookedEventManager.getEventQueue().postEvent(new InvocationEvent("no-post", new Runnable() {
                public void run() { ran.add("not posted"); }
            }));
            SwingUtilities.invokeLater(new Runnable() {
                public void run() { throw new IllegalStateException("exception"); }
            });
            SwingUtilities.invokeLater(new Runnable() {
                public void run() { throw new AssertionError("error"); }
            });
            // The event queue handles events in the order they were posted, so by the time
            // invokeAndWait returns, the four earlier events have been handled and both lists can
            // be checked.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() { ran.add("ran"); }
            });
            // Only the last runnable ran; neither refused event ran. The two throwing runnables
            // reported their messages in the order they were queued.
            assertEquals("[ran]", ran.toString());
            assertEquals("[exception, error]", problems.toString());
        } finally {
            HookedEventManager.removeEventHook(hook);
            HookedEventManager.setUnhandledExceptionHook(null);
            HookedEventManager.setErrorHook(null);
            HookedEventManager.uninstall();
        }
        assertFalse(HookedEventManager.isInstalled());
    }
}
