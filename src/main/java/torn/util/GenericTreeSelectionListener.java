package torn.util;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
   Use this class if you want to install a method to be invoked
   on tree selection event. The method can be invoked on any object
   with no arguments or with a single argument of type TreeSelectionEvent.
*/
public class GenericTreeSelectionListener extends GenericListener implements TreeSelectionListener
{
    /**
     * The method name is resolved on the first tree selection event, not at construction.
     */
    public GenericTreeSelectionListener(Object target,String methodName)
    {
        super(target,methodName);
    }
    
    /**
     * Unlike the list selection adapter, every event is forwarded without filtering.
     */
    public void valueChanged(TreeSelectionEvent ev)
    {
        invoke(ev);
    }
}
