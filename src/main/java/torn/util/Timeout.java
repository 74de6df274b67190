/*
 * Runs a Runnable once, a fixed number of milliseconds after start, using a Swing Timer, so the
 * action runs on the event dispatch thread. Calling start again before it fires re-arms the wait
 * from that moment, and stop cancels it.
 */
package torn.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * Runs the supplied action once, when the given number
 * of milliseconds has elapsed after <code>start</code>.
 *
 */
public class Timeout implements ActionListener {
    private final Runnable runWhenTimeout;
    private final Timer timer;
    private int milliseconds;
    @SuppressWarnings("unused")
	private long whenStarted;
    private boolean isRunning = false;

    public Timeout(int milliseconds, Runnable runWhenTimeout) {
        this.runWhenTimeout = runWhenTimeout;
        this.milliseconds = milliseconds;
        timer = new Timer(milliseconds, this);
    }

    public int getMilliseconds() {
        return milliseconds;
    }

    public void setMilliseconds(int milliseconds) {
        this.milliseconds = milliseconds;
        timer.setDelay(milliseconds);
    }

    /**
     * The timer is stopped on its first firing, so the action runs once. The flag is cleared
     * before the action runs, so the action may call start again and leave isRunning true.
     */
    public void actionPerformed(ActionEvent event) {
        timer.stop();
        isRunning = false;
        runWhenTimeout.run();
    }

    /**
     * restart drops any pending firing, so repeated calls keep postponing the action.
     */
    public void start() {
        isRunning = true;
        timer.restart();
    }

    public void stop() {
        timer.stop();
        isRunning = false;
    }

    public boolean isRunning() {
        return isRunning;
    }
}
