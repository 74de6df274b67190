package torn.util;

import javax.swing.event.ChangeEvent;

import torn.dynamic.DynamicInvocationException;
import torn.gui.VetoableChangeListener;

/**
   Use this class if you want to install a method to be invoked
   on state change event. The method can be invoked on any object
   with no arguments or with a single argument of type ChangeEvent.
   
   The invoked method action can be vetoed by throwing a VetoException 
   during invocation.
   
   If VetoException is thrown, it is converted back to VetoException
   and rethrown.
*/
public class GenericVetoableChangeListener extends GenericListener implements VetoableChangeListener
{
    public GenericVetoableChangeListener(Object target,String methodName)
    {
        super(target,methodName);
    }
    
    /**
     * A VetoException thrown by the target arrives wrapped in DynamicInvocationException. It is
     * unwrapped and rethrown so the caller can veto. Any other failure is rethrown still wrapped.
     */
    public void stateChanged(ChangeEvent ev)throws VetoException
    {
        try {
            invoke(ev);
        } catch(DynamicInvocationException ex) {
            Throwable th = ex.getNestedException();
            if (th instanceof VetoException)
                throw (VetoException)th;
            throw ex;
        }
    }
}
