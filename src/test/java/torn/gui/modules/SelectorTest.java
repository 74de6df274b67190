/*
 * Exercises the listener support of AbstractItemSelector and AbstractItemSetSelector through small
 * subclasses. The vetoable listener built by GenericVetoableChangeListener calls Guard.check by
 * name. Locking the guard therefore makes the next select throw before the value changes or any
 * change listener hears of it.
 */
package torn.gui.modules;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.junit.Test;

import torn.util.GenericVetoableChangeListener;
import torn.util.VetoException;

public class SelectorTest {

    /** A caller's selector: a change is offered to the vetoable listeners before it is made. */
    static class NameSelector extends AbstractItemSelector {
        String selected;

        /**
         * Vetoable listeners run first; if one throws VetoException, the assignment and
         * fireItemChanged are skipped and the old selection stays.
         */
        void select(String name) throws VetoException {
            fireVetoableItemChanged();
            selected = name;
            fireItemChanged();
        }
    }

    /**
     * Its check method is called by name through GenericVetoableChangeListener, and it throws only
     * while locked is true.
     */
    public static class Guard {
        public boolean locked;

        public void check() throws VetoException {
            if (locked) throw new VetoException("locked");
        }
    }

    @Test
    public void vetoStopsTheChangeBeforeListenersHear() throws Exception {
        NameSelector selector = new NameSelector();
        final List heard = new ArrayList();
        ChangeListener listener = new ChangeListener() {
            public void stateChanged(ChangeEvent e) { heard.add(((NameSelector) e.getSource()).selected); }
        };
        Guard guard = new Guard();
        selector.addItemListener(listener);
        selector.addVetoableItemListener(new GenericVetoableChangeListener(guard, "check"));
        selector.select("a");
        guard.locked = true;
        try {
            selector.select("b");
            fail();
        } catch (VetoException expected) {
        }
        // The veto left "a" in place.
        assertEquals("a", selector.selected);
        selector.removeItemListener(listener);
        guard.locked = false;
        selector.select("c");
        // Only "a" was heard: "b" was vetoed, and "c" was selected after the listener was removed.
        assertEquals("[a]", heard.toString());
    }

    @Test
    public void setSelectorTellsItsListeners() {
        final int[] heard = {0};
        // An empty anonymous subclass, so only the inherited listener support is exercised.
        AbstractItemSetSelector selector = new AbstractItemSetSelector() {};
        ChangeListener listener = new ChangeListener() {
            public void stateChanged(ChangeEvent e) { heard[0]++; }
        };
        selector.addSelectionListener(listener);
        selector.fireSelectionChanged();
        selector.removeSelectionListener(listener);
        selector.fireSelectionChanged();
        // Only the fire before removal reached the listener.
        assertEquals(1, heard[0]);
    }
}
