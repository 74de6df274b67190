/*
 * Repeats an Action while the mouse is held on a component. A press starts a Swing timer and
 * resets a tick count, and early ticks only wait. Once those have passed, each tick reads the
 * Action from a Getter and fires it. A release stops the timer.
 */
package torn.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.Timer;

import torn.delegate.Getter;
import torn.util.Disposable;

final class AutoRepeater implements ActionListener, Disposable {

    private final int autoRepeatDelay, ticksBeforeRepeatStarts;
    private final Timer timer;
    private      int ticks;
    private      Getter actionSource = null;

    AutoRepeater(int autoRepeatDelay, int autoRepeatDelayFactor) {
        this.autoRepeatDelay = autoRepeatDelay;
        this.ticksBeforeRepeatStarts = autoRepeatDelayFactor;
        timer = new Timer(autoRepeatDelay, this);
    }

    public void actionPerformed(ActionEvent event) {
        ticks++;
        // The first ticksBeforeRepeatStarts ticks only delay. With a factor of 3 and a 50 ms
        // delay, ticks 1 to 3 are skipped and the action first fires on tick 4, about 200 ms after
        // the press.
        if(ticks <= ticksBeforeRepeatStarts)
            return;
        // The Getter is read on every tick, so the action can change while the button is held; a
        // null result skips that tick.
        Action action = (Action)actionSource.get();
        if(action!=null)
            fireActionEvent(action);
    }

    private void fireActionEvent(Action action) {
        action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "AUTO-REPEAT"));
    }

    public void install(JComponent component, final Getter action) {
        component.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent ev) {
                start(action);
            }

            public void mouseReleased(MouseEvent ev) {
                stop();
            }
        });
    }

    final void start(Getter actionSource) {
        this.actionSource = actionSource;
        // Resetting the count makes each new press wait the full initial delay again.
        this.ticks = 0;
        timer.start();
    }

    public void stop() {
        actionSource = null;
        timer.stop();
    }

    public void dispose() {
        stop();
        timer.removeActionListener(this);
    }

}
