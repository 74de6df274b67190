package torn.util;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
   Use this class if you want to install a method to be invoked
   on list selection event. The method can be invoked on any object
   with no arguments or with a single argument of type ListSelectionEvent.
*/
public class GenericListSelectionListener extends GenericListener implements ListSelectionListener
{
    /**
     * The method lookup is deferred until the first delivered selection event.
     */
    public GenericListSelectionListener(Object target,String methodName)
    {
        super(target,methodName);
    }
    
    public void valueChanged(ListSelectionEvent ev)
    {
        // Events sent while the selection is still adjusting are dropped, so the target runs once
        // per finished change.
        if (ev.getValueIsAdjusting()) return;       
        invoke(ev);
    }
}
