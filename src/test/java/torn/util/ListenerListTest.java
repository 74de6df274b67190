/*
 * Tests ListenerList's per-class registration, dispatch and iteration, and its weak holding of
 * disposable listeners. It also tests the reflective listeners that call a named method on a
 * target. Recorder stores every ChangeEvent it gets, and WeakRecorder only adds the
 * DisposableEventListener marker.
 */
package torn.util;

import static org.junit.Assert.*;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.junit.Test;

import torn.gui.EventDispatchers;

public class ListenerListTest {

    static class Recorder implements ChangeListener {
        final List events = new ArrayList();

        public void stateChanged(ChangeEvent e) {
            events.add(e);
        }
    }

    static class WeakRecorder extends Recorder implements DisposableEventListener {
    }

    @Test
    public void dispatchesAndRemovesByClass() {
        ListenerList list = new ListenerList();
        Recorder r = new Recorder();
        list.add(r, Integer.class);
        list.add(r, String.class);
        // r stays registered under String. An Integer dispatch reaches nothing, while the String
        // dispatch and the classless dispatch each reach r, two events in all.
        list.remove(r, Integer.class);
        ChangeEvent e = new ChangeEvent(this);
        list.dispatchEvent(EventDispatchers.changeEventDispatcher, Integer.class, e);
        assertTrue(r.events.isEmpty());
        list.dispatchEvent(EventDispatchers.changeEventDispatcher, String.class, e);
        list.dispatchEvent(EventDispatchers.changeEventDispatcher, e);
        assertEquals(2, r.events.size());
        // Removing without a class also drops the remaining String registration.
        list.remove(r);
        assertTrue(list.isEmpty());
        list.add(r, String.class);
        list.add(r);
        // A null class iterates only the listeners added without one, so r appears once although
        // it is also registered under String.
        Iterator classless = list.iterator(null);
        assertSame(r, classless.next());
        assertFalse(classless.hasNext());
    }

    @Test
    public void disposableListenersAreHeldWeakly() throws Exception {
        ListenerList list = new ListenerList(ListenerList.HANDLE_DISPOSABLE_LISTENERS);
        Recorder strong = new Recorder();
        list.add(strong);
        // Nothing else references the WeakRecorder, so collection may clear it. The loop retries
        // GC up to 20 times, 20 ms apart, until only the strong listener is left.
        list.add(new WeakRecorder());
        for (int i = 0; i < 20 && list.getList().size() > 1; i++) {
            System.gc();
            Thread.sleep(20);
        }
        assertEquals(1, list.getList().size());
        list.dispatchEvent(EventDispatchers.changeEventDispatcher, new ChangeEvent(this));
        assertEquals(1, strong.events.size());
    }

    public static class Target {
        public int calls;

        public void fire() {
            calls++;
        }

        public ActionEvent saved;

        public void save(ActionEvent e) {
            saved = e;
        }

        public void veto(ChangeEvent e) throws VetoException {
            throw new VetoException("no");
        }
    }

    @Test
    public void genericListenersCallTheNamedMethod() throws Exception {
        Target t = new Target();
        // fire takes no argument while save takes the event, so the named method is found with or
        // without an event parameter.
        new GenericActionListener(t, "fire").actionPerformed(new ActionEvent(this, 0, null));
        new GenericChangeListener(t, "fire").stateChanged(new ChangeEvent(this));
        assertEquals(2, t.calls);
        ActionEvent action = new ActionEvent(this, 0, null);
        new GenericActionListener(t, "save").actionPerformed(action);
        assertSame(action, t.saved);
        try {
            // The VetoException thrown by the target reaches the caller with its message intact.
            new GenericVetoableChangeListener(t, "veto").stateChanged(new ChangeEvent(this));
            fail();
        } catch (VetoException expected) {
            assertEquals("no", expected.getMessage());
        }
    }
}
