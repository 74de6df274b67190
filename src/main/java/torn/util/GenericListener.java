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
   arguments, or with a single argument whose type takes the event.
*/

class GenericListener
{
    /**
     * Adapter that invokes a named public method on a target object. The method may take no
     * arguments or exactly one argument whose type takes the event.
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
     * The no-argument overload wins if both exist. The single-argument overload may be declared
     * with the event's class or any supertype of it.
     */
    private Method findInvokerMethod(Class argc)
    {
        Class cls  = invocationTarget.getClass();
        
        Method method;
                
        try {
            method = cls.getMethod(methodName,new Class[0]);
        } catch(NoSuchMethodException ex) {
            Method[] methods = cls.getMethods();
            for (int i = 0; i < methods.length; i++) {
                Class[] params = methods[i].getParameterTypes();
                if (methods[i].getName().equals(methodName) && params.length == 1
                    && params[0].isAssignableFrom(argc))
                    return methods[i];
            }
            throw new DynamicInvocationException("Could not create invoker "+methodName
                                                 +" for class "
                                                 +invocationTarget.getClass().getName()
                                                 +" - no appropriate method found");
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
            invocation = new MethodInvocation(invocationTarget,findInvokerMethod(ev.getClass()));
            
        if (invocation.getParameterCount() == 0)
            invocation.invoke();
        else
            invocation.invoke(ev);
    }
}
