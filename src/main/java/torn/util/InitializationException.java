package torn.util;

/**
   If an object detected a problem during initialization,
   it may throw an InitializationException back to the caller.
*/
public class InitializationException extends Exception
{
    /**
     * No message; getMessage returns null.
     */
    public InitializationException()
    {
        
    }
    
    public InitializationException(String reason)
    {
        super(reason);
    }
}
