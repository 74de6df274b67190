/*
 * Keeps selection listeners in a ListenerList under the ChangeListener key, and
 * fireSelectionChanged hands them a new ChangeEvent whose source is this selector.
 */
package torn.gui.modules;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import torn.gui.EventDispatchers;
import torn.util.ListenerList;

public abstract class AbstractItemSetSelector implements ItemSetSelector {
    
    protected final ListenerList listenerList = new ListenerList();
    
    public AbstractItemSetSelector() { }
    
    // ItemSetSelector implementation
    
    public void addSelectionListener(ChangeListener changeListener) {
        // Selection listeners are stored under the ChangeListener class key.
        listenerList.add(changeListener, ChangeListener.class);
    }
    
    public void removeSelectionListener(ChangeListener changeListener) {
        listenerList.remove(changeListener, ChangeListener.class);
    }
    
    /**
     * Called by subclasses after their selection changes, and each call builds a new event.
     */
    protected void fireSelectionChanged() {
        listenerList.dispatchEvent(
        	EventDispatchers.changeEventDispatcher, 
        	new ChangeEvent(this));
    }

    private static Class changeListenerClass = null;                
    
    // end: AbstractItemSetSelector
    
}
