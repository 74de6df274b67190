/*
 * Checked exception with an optional message and no added behavior.
 */
package torn.util;

public class VetoException extends Exception
{
    public VetoException()
    {
        super();
    }

    public VetoException(String message)
    {
        super(message);
    }
}
