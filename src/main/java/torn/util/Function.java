/*
 * Base for functions of up to six Object arguments dispatched by argument count: a subclass
 * overrides the invoke overloads it supports, and apply spreads an array onto the matching
 * overload. Unoverridden overloads and arrays longer than six reach badArgsCount, which throws.
 */
package torn.util;

public abstract class Function
{
    /**
     * Used only for getParameterCount and the error text; invoke never checks it against the call.
     */
    private final int paramsCount;
    
    public Function(int numberOfParameters)
    {
        paramsCount = numberOfParameters;
    }
    
    /**
     * Typed as returning Object so callers can write return badArgsCount(n), but it always throws.
     */
    protected Object badArgsCount(int argsCount)
    {
        throw new RuntimeException("Function called with bad number of arguments, was : "+argsCount+", should be : "+getParameterCount());
    }
    
    public Object invoke()
    {
        return badArgsCount(0);
    }
    
    public Object invoke(Object a0)
    {
        return badArgsCount(1);
    }
    
    public Object invoke(Object a0, Object a1)
    {
        return badArgsCount(2);
    }   
    
    public Object invoke(Object a0, Object a1, Object a2)
    {
        return badArgsCount(3);
    } 
    
    public Object invoke(Object a0, Object a1, Object a2, Object a3)
    {
        return badArgsCount(4);
    }
    
    public Object invoke(Object a0, Object a1, Object a2, Object a3, Object a4)
    {
        return badArgsCount(5);
    }
    
    public Object invoke(Object a0, Object a1, Object a2, Object a3, Object a4, Object a5)
    {
        return badArgsCount(6);
    }
    
    public Object apply(Object[] args)
    {
        // For example, three elements call invoke(a0,a1,a2); seven fall through to
        // badArgsCount(7).
        switch(args.length) {
            case 0 : return invoke();
            case 1 : return invoke(args[0]);
            case 2 : return invoke(args[0],args[1]);
            case 3 : return invoke(args[0],args[1],args[2]);
            case 4 : return invoke(args[0],args[1],args[2],args[3]);
            case 5 : return invoke(args[0],args[1],args[2],args[3],args[4]);
            case 6 : return invoke(args[0],args[1],args[2],args[3],args[4],args[5]);
            default: break;
        }
        return badArgsCount(args.length);
    }
    
    public int getParameterCount()
    {
        return paramsCount;
    }
}
