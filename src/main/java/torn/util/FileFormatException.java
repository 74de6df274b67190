package torn.util;

/**
 * An exception which can track an underlying nested exception. The
 * nested exception is available by invoking
 * <code>getNestedException</code> on this exception.
 */
public class FileFormatException extends Exception {
    private Throwable nested;

    /**
     * Constructs a <code>FileFormatException</code> with no detailed
     * message.
     */
    public FileFormatException() {
	super();
    }

    /**
     * Constructs a <code>FileFormatException</code> with the specified
     * detailed message.
     * 
     * @param s the detailed message.
     */
    public FileFormatException(String s) {
	super(s);
    }

    /**
     * Constructs a <code>FileFormatException</code> with a nested
     * exception.
     */
    public FileFormatException(Throwable t) {
	// Leaves the message null; getMessage does not fall back to the nested exception.
	nested = t;
    }

    /**
     * Constructs a <code>FileFormatException</code> with the specified
     * detailed message and a nested exception.
     */
    public FileFormatException(String s, Throwable t) {
	super(s);
	nested = t;
    }

    /**
     * Returns the nested exception or <code>null</code> if such
     * exception was not specified in the constructor.
     * 
     * @return the nested exception.
     */
    public Throwable getNestedException() {
	return nested;
    }
    
}
