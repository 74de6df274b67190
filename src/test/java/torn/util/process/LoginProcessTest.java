/*
 * Runs LoginProcess through its login dialog against the test database, and ProcessMonitor with
 * real background threads. The helpers do all dialog work on the event thread. The tests wait,
 * poll and assert from the test thread.
 */
package torn.util.process;

import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import torn.gui.Swing;
import torn.gui.customize.DefaultMessageDialogStyle;
import torn.gui.customize.MessageDialogStyle;
import torn.stdframe.LoginDialog;
import torn.stdframe.WaitDialog;
import torn.util.SessionTest;

public class LoginProcessTest {

    @After
    public void close() throws Exception {
        MessageDialogStyle.setGlobalInstance(new DefaultMessageDialogStyle());
        Swing.disposeAll();
    }

    /**
     * Fills both fields and presses OK in one event-thread task.
     */
    private static void login(final LoginDialog dialog, final String login, final String password) throws Exception {
        Swing.run(new Runnable() {
            public void run() {
                dialog.setLogin(login);
                dialog.setPassword(password);
                Swing.button(dialog, "OK").doClick();
            }
        });
    }

    /**
     * isShowing is read on the event thread and handed back as a Boolean.
     */
    private static boolean showing(final LoginDialog dialog) throws Exception {
        return ((Boolean) Swing.call(new Callable() {
            public Object call() { return Boolean.valueOf(dialog.isShowing()); }
        })).booleanValue();
    }

    @Test
    public void loginWindowSessionAndReopenOnClose() throws Exception {
        SessionTest.useTestDatabase();
        Swing.Messages messages = Swing.Messages.install();
        final int[] done = {0};
        LoginProcess process = new LoginProcess(true, true, false, new Runnable() {
            public void run() { done[0]++; }
        });
        process.start();
        LoginDialog dialog = process.getLoginDialog();
        assertTrue(showing(dialog));
        // A rejected login leaves no session and shows one error that starts with the session
        // failure text. The dialog stays up with both fields emptied.
        login(dialog, "torn", "wrong");
        assertNull(process.getSession());
        assertEquals(1, messages.shown.size());
        assertTrue(((String) messages.shown.get(0)).startsWith("error: Cannot start the session: "));
        assertTrue(showing(dialog));
        assertEquals("", dialog.getLogin());
        assertEquals("", dialog.getPassword());

        login(dialog, "torn", "secret");
        assertNotNull(process.getSession());
        assertFalse(showing(dialog));
        // Closing the session brings the login dialog back and clears the process's session.
        // Cancel on that dialog then runs the completion task exactly once.
        process.getSession().close();
        assertTrue(showing(dialog));
        assertNull(process.getSession());
        final LoginDialog reopened = process.getLoginDialog();
        Swing.run(new Runnable() {
            public void run() {
                Swing.button(reopened, "Cancel").doClick();
            }
        });
        assertEquals(1, done[0]);
    }

    @Test
    public void monitoredLoginShowsTheWaitDialog() throws Exception {
        SessionTest.useTestDatabase();
        final LoginProcess process = new LoginProcess(true, false, true, null) {
            // Holding initialization for 1.6 s keeps the login busy long enough for the wait
            // dialog, titled Login, to be found.
            protected void initializeSession(torn.util.Session session) {
                try {
                    Thread.sleep(1600);
                } catch (InterruptedException e) {
                }
            }
        };
        process.start();
        login(process.getLoginDialog(), "torn", "secret");
        WaitDialog wait = (WaitDialog) Swing.window(WaitDialog.class);
        assertEquals("Login", wait.getTitle());
        // Polls up to 100 times at 50 ms, 5 s in all, before checking the session.
        for (int i = 0; i < 100 && process.getSession() == null; i++) Thread.sleep(50);
        assertNotNull(process.getSession());
        // Flushing lets the hiding of the dialog be processed before isShowing is checked.
        Swing.flush();
        assertFalse(wait.isShowing());
        process.getSession().close();
    }

    @Test
    public void processMonitorStopsALongProcess() throws Exception {
        final boolean[] finished = {false}, reported = {false};
        ProcessMonitor quick = new ProcessMonitor(1000, new Runnable() {
            public void run() {}
        });
        quick.runWhenMonitoringDone(new Runnable() {
            public void run() { reported[0] = true; }
        });
        quick.start();
        // join waits up to 3 s, and the done callback must have run by then.
        quick.join(3000);
        assertTrue(reported[0]);

        // The task sleeps 20 s, so Cancel has to end it within the 3 s join. finished stays false
        // because the sleep was cut short.
        ProcessMonitor slow = new ProcessMonitor(200, new Runnable() {
            public void run() {
                try {
                    Thread.sleep(20000);
                    finished[0] = true;
                } catch (InterruptedException e) {
                }
            }
        });
        // The newline splits the text, so "on it" shows as a label of its own.
        slow.setWaitDialogText("Working\non it");
        slow.start();
        final WaitDialog wait = (WaitDialog) Swing.window(WaitDialog.class);
        Swing.run(new Runnable() {
            public void run() {
                assertNotNull(Swing.label(wait, "on it"));
                Swing.button(wait, "Cancel").doClick();
            }
        });
        slow.join(3000);
        assertFalse(slow.isAlive());
        assertFalse(finished[0]);
        Swing.flush();
        assertFalse(wait.isShowing());
    }
}
