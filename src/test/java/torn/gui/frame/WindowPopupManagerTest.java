/*
 * Checks four popup strategies of WindowPopupManager against a factory that counts the windows it
 * builds. A single window is reused after hiding and dropped on dispose. Multiple windows are each
 * disposed when hidden. One window is kept for reuse until a timer tick passes its idle timeout. A
 * named pool hands out windows that a handler prepares. Popups open on the Swing event thread
 * through popup, and hide waits and flushes events so the manager's reaction to the hide has run
 * before any assertion.
 */
package torn.gui.frame;

import static org.junit.Assert.*;

import java.awt.Window;

import javax.swing.JWindow;

import org.junit.After;
import org.junit.Test;

import torn.dynamic.Factory;
import torn.gui.Swing;

public class WindowPopupManagerTest {

    /**
     * Counts windows made by WINDOWS; the test resets it first because the field is static and
     * outlives a single test.
     */
    static int made;

    static final Factory WINDOWS = new Factory() {
        public Object createObject() {
            made++;
            JWindow window = new JWindow();
            window.setSize(50, 50);
            return window;
        }
    };

    @After
    public void close() throws Exception {
        Swing.disposeAll();
    }

    private static Window popup(final WindowPopupProxy proxy) throws Exception {
        return (Window) Swing.call(new java.util.concurrent.Callable() {
            public Object call() { return proxy.popupWindow(); }
        });
    }

    private static void hide(final Window window) throws Exception {
        Swing.run(new Runnable() {
            public void run() { window.setVisible(false); }
        });
        // The pause and flush let listeners that react to the hide run before the caller checks
        // disposal or reuse.
        Thread.sleep(100);
        Swing.flush();
    }

    @Test
    public void singleMultipleReusedAndPooledWindows() throws Exception {
        made = 0;
        WindowPopupProxy single = WindowPopupManager.createSingleWindow(WINDOWS);
        Window first = popup(single);
        assertTrue(first.isShowing());
        hide(first);
        assertSame(first, popup(single));
        ((torn.util.Disposable) single).dispose();
        assertNull(single.getWindow());

        WindowPopupProxy multiple = WindowPopupManager.createMultipleWindows(WINDOWS);
        Window one = popup(multiple);
        hide(one);
        assertFalse(one.isDisplayable());
        assertNotSame(one, popup(multiple));

        // The cast exposes timerTick, so the test drives the 1000 ms timeout with its own clock
        // values instead of waiting.
        WindowPopupManager.ReuseOneWindowProxy reused = (WindowPopupManager.ReuseOneWindowProxy) WindowPopupManager.reuseOneWindow(WINDOWS, 1000);
        Window kept = popup(reused);
        hide(kept);
        // A tick at the present time is within the 1000 ms timeout, so the hidden window is kept
        // and popped up again.
        reused.timerTick(System.currentTimeMillis());
        assertSame(kept, popup(reused));
        hide(kept);
        // A tick 2000 ms ahead is past the 1000 ms timeout, so the kept window is disposed.
        reused.timerTick(System.currentTimeMillis() + 2000);
        assertFalse(kept.isDisplayable());

        final int[] prepared = {0};
        WindowPopupManager.registerWindowPool("pool", WINDOWS);
        WindowPopupProxy pooled = WindowPopupManager.poolWindows("pool", new WindowPopupHandler() {
            public void prepareWindow(Window w) { prepared[0]++; }
        });
        Window a = popup(pooled), b = popup(pooled);
        assertNotSame(a, b);
        hide(b);
        assertFalse(b.isDisplayable());
        hide(a);
        // With b disposed and a hidden, the pool hands out a again; the counter reads 2 because
        // the handler ran for the two popups through pooled, and this invocation passes a null
        // handler.
        assertSame(a, WindowPopupManager.invocation_poolWindows("pool", null).invoke());
        assertEquals(2, prepared[0]);
        int before = made;
        // The single-window invocation runs on the event thread, and made rising by exactly one
        // shows it built one new window from the factory.
        Swing.run(new Runnable() {
            public void run() { WindowPopupManager.invocation_createSingleWindow(WINDOWS).invoke(); }
        });
        assertEquals(before + 1, made);
        WindowPopupManager.unregisterWindowPool("pool");
        assertFalse(WindowPopupManager.isWindowPoolRegistered("pool"));
    }
}
