/*
 * Keeps item-change listeners for a selector in one ListenerList, filing each under its listener
 * interface as the key. fireItemChanged hands a new ChangeEvent to every ChangeListener through
 * the shared change dispatcher. fireVetoableItemChanged calls each VetoableChangeListener in turn,
 * so a VetoException from one stops the remaining listeners and reaches the caller.
 */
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
        // Each listener type's Class is the key the listener is stored under.
        listenerList.add(vetoableChangeListener, VetoableChangeListener.class);
    }
    
    public void removeVetoableItemListener(VetoableChangeListener vetoableChangeListener) {
        listenerList.remove(vetoableChangeListener, VetoableChangeListener.class);
    }
    
    public void addItemListener(ChangeListener changeListener) {
        listenerList.add(changeListener, ChangeListener.class);
    }
    
    public void removeItemListener(ChangeListener changeListener) {
        listenerList.remove(changeListener, ChangeListener.class);
    }
    
    protected void fireItemChanged() {
        // A fresh event with this selector as source is built on each fire.
        listenerList.dispatchEvent(EventDispatchers.changeEventDispatcher, ChangeListener.class, 
            new ChangeEvent(this));
    }
    
    protected void fireVetoableItemChanged() throws VetoException {
        ChangeEvent changeEvent = new ChangeEvent(this);
        // The loop calls the listeners directly instead of through a dispatcher, so a
        // VetoException thrown by a listener propagates out of this method.
        Iterator iterator = listenerList.iterator(VetoableChangeListener.class);
        while (iterator.hasNext())
            ((VetoableChangeListener)iterator.next()).stateChanged(changeEvent);
    }
    
    private static Class vetoableChangeListenerClass = null;                
    private static Class changeListenerClass = null;                

    // end: AbstractItemSelector
    
}
