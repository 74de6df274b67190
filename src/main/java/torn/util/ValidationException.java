package torn.util;

/**
 * This is special type of exception that
 * is thrown when the input data that are
 * about to be entered into the application
 * are checked and evaluated to be unacceptable.
 *
 */
public class ValidationException extends Exception 
{
    /**
     * A checked exception, so callers must handle rejected input explicitly.
     */
    public ValidationException()
    {
        super();
    }

    public ValidationException(String message)
    {
        super(message);
    }
}
