package torn.util;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
   Use this class if you want to install a method to be invoked
   on state change event. The method can be invoked on any object
   with no arguments or with a single argument of type ChangeEvent.
*/
public class GenericChangeListener extends GenericListener implements ChangeListener
{
    /**
     * A wrong method name is only detected on the first state change.
     */
    public GenericChangeListener(Object target,String methodName)
    {
        super(target,methodName);
    }   

    /**
     * Passes the event along; a target method with no parameters simply ignores it.
     */
    public void stateChanged(ChangeEvent ev)
    {
        invoke(ev);
    }
}
