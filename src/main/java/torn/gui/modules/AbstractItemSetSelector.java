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
        // Selection listeners are stored under the ChangeListener class key, with the class looked
        // up once and cached.
        listenerList.add(changeListener, changeListenerClass == null ? 
            (changeListenerClass = loadClass("javax.swing.event.ChangeListener")) : changeListenerClass);
    }
    
    public void removeSelectionListener(ChangeListener changeListener) {
        listenerList.remove(changeListener, changeListenerClass == null ? 
            (changeListenerClass = loadClass("javax.swing.event.ChangeListener")) : changeListenerClass);
    }
    
    protected void fireSelectionChanged() {
        // Unlike add and remove, dispatch passes no listener class key, so which registered
        // listeners receive the event depends on ListenerList.
        listenerList.dispatchEvent(
        	EventDispatchers.changeEventDispatcher, 
        	new ChangeEvent(this));
    }
    
    /**
     * Failed lookups become NoClassDefFoundError, an unchecked Error.
     */
    private static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException err) {
            throw new NoClassDefFoundError(err.getMessage());
        }
    }

    private static Class changeListenerClass = null;                
    
    // end: AbstractItemSetSelector
    
}
