package torn.util;

/**
 * Base class for enumeration types. The string value, if given, is
 * returned by <code>toString</code>.
 */
public abstract class Enum {

    private final String stringValue;

    public Enum() {
        stringValue = null;
    }
    
    public Enum(String value) {
        stringValue = value;
    }
        
    /**
     * Without a value, all instances of one class print alike.
     */
    public String toString() {
        return stringValue != null
            ? stringValue
            : "ENUM of class " + getClass().getName();
    }
}
