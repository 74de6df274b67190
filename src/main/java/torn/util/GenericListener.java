package torn.util;

import java.lang.reflect.Method;
import java.util.EventObject;

import torn.dynamic.DynamicInvocationException;
import torn.dynamic.MethodInvocation;

/**
   Use this class if you want to install method calls to be invoked
   when any kind of event fires.
   <br>
   The method can be invoked on any object with an empty list of
   arguments, or with a single argument of the EventObject type.
*/

class GenericListener
{
    /**
     * Adapter that invokes a named public method on a target object. The method may take no
     * arguments or exactly one EventObject.
     */
    private Object        invocationTarget;
    private String        methodName;
    private MethodInvocation invocation;
    
    public GenericListener(Object target,String methodName)
    {
        this.invocationTarget = target;
        this.methodName       = methodName;
    }
    
    /**
     * The no-argument overload wins if both exist. The single-argument overload must be declared
     * with EventObject itself, because getMethod matches exact parameter types.
     */
    private Method findInvokerMethod()
    {
        Class cls  = invocationTarget.getClass();
        Class argc = EventObject.class;
        
        Method method;
                
        try {
            method = cls.getMethod(methodName,new Class[0]);
        } catch(NoSuchMethodException ex) {
            try {
                method = cls.getMethod(methodName,new Class[] { argc });
            } catch(NoSuchMethodException ex2) {
                throw new DynamicInvocationException("Could not create invoker "+methodName
                                                     +" for class "
                                                     +invocationTarget.getClass().getName()
                                                     +" - no appropriate method found");
            }
        }
        return method;
    }
    
    /**
     * The invocation is resolved lazily on the first event and then cached. Without a matching
     * method every event throws DynamicInvocationException.
     */
    protected final void invoke(EventObject ev)
    {   
        if (invocation == null)
            invocation = new MethodInvocation(invocationTarget,findInvokerMethod());
            
        if (invocation.getParameterCount() == 0)
            invocation.invoke();
        else
            invocation.invoke(ev);
    }
}
