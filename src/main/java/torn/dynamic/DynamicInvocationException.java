package torn.dynamic;

/**
 * Exception class thrown when anything gone bad during dynamic invocation.
 * This exception is unchecked, because we don't know how robust
 * we'd like to be regarding to all those dynamicly invocation-released
 * exceptions.
 */


public class DynamicInvocationException extends RuntimeException
{
    /**
     * The cause is kept in this field and returned by getNestedException. Constructors given only
     * a message, or no arguments, leave it null.
     */
    private Throwable nested;

    public DynamicInvocationException() 
    {
    }

    public DynamicInvocationException(String msg)
    {
	super(msg);
    }

    public DynamicInvocationException(Throwable e)
    {
	nested = e;
    }

    public DynamicInvocationException(String msg, Throwable th)
    {
	super(msg);
	nested = th;
    }

    public Throwable getNestedException()
    {
	return nested;
    }
}
