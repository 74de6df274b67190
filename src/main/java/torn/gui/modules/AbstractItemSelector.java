package torn.gui.modules;

import java.util.Iterator;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import torn.gui.EventDispatchers;
import torn.gui.VetoableChangeListener;
import torn.util.ListenerList;
import torn.util.VetoException;

public abstract class AbstractItemSelector implements ItemSelector {
    
    protected final ListenerList listenerList = new ListenerList();
    
    public AbstractItemSelector() { }
    
    // ItemSelector implementation
    
    public void addVetoableItemListener(VetoableChangeListener vetoableChangeListener) {
        // Each listener type's Class is looked up on first use and cached in a static field, then
        // passed as the key the listener is stored under.
        listenerList.add(vetoableChangeListener, vetoableChangeListenerClass == null ? 
            (vetoableChangeListenerClass = loadClass("torn.gui.VetoableChangeListener")) : vetoableChangeListenerClass);
    }
    
    public void removeVetoableItemListener(VetoableChangeListener vetoableChangeListener) {
        listenerList.remove(vetoableChangeListener, vetoableChangeListenerClass == null ? 
            (vetoableChangeListenerClass = loadClass("torn.gui.VetoableChangeListener")) : vetoableChangeListenerClass);
    }
    
    public void addItemListener(ChangeListener changeListener) {
        listenerList.add(changeListener, changeListenerClass == null ? 
            (changeListenerClass = loadClass("javax.swing.event.ChangeListener")) : changeListenerClass);
    }
    
    public void removeItemListener(ChangeListener changeListener) {
        listenerList.remove(changeListener, changeListenerClass == null ? 
            (changeListenerClass = loadClass("javax.swing.event.ChangeListener")) : changeListenerClass);
    }
    
    protected void fireItemChanged() {
        // Only ChangeListeners receive this event; vetoable listeners are kept under their own
        // key.
        listenerList.dispatchEvent(EventDispatchers.changeEventDispatcher, changeListenerClass == null ? 
            (changeListenerClass = loadClass("javax.swing.event.ChangeListener")) : changeListenerClass, 
            new ChangeEvent(this));
    }
    
    /**
     * Vetoable listeners are called in turn, and the first VetoException ends the loop and reaches
     * the caller, so the remaining listeners are skipped.
     */
    protected void fireVetoableItemChanged() throws VetoException {
        ChangeEvent changeEvent = new ChangeEvent(this);
        Iterator iterator = listenerList.iterator(vetoableChangeListenerClass == null ?
            (vetoableChangeListenerClass = loadClass("torn.gui.VetoableChangeListener")) : vetoableChangeListenerClass);
        while (iterator.hasNext())
            ((VetoableChangeListener)iterator.next()).stateChanged(changeEvent);
    }
    
    private static Class vetoableChangeListenerClass = null;                
    private static Class changeListenerClass = null;                
    

    /**
     * Turns a failed lookup into an Error, so callers need no checked-exception handling for
     * classes that are always on the classpath.
     */
    private static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException err) {
            throw new NoClassDefFoundError(err.getMessage());
        }
    }

    // end: AbstractItemSelector
    
}
