package torn.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
   Use this class if you want to install a method to be invoked
   on property change event. The method can be invoked on any object
   with no arguments or with a single argument of type PropertyChangeEvent.
*/
public class GenericPropertyChangeListener extends GenericListener implements PropertyChangeListener
{
    /**
     * The method name is resolved on the first property change, not at construction.
     */
    public GenericPropertyChangeListener(Object target,String methodName)
    {
        super(target,methodName);
    }
    
    /**
     * A target method declared with PropertyChangeEvent is not found; it must take EventObject.
     */
    public void propertyChange(PropertyChangeEvent ev)
    {
        invoke(ev);
    }
}
