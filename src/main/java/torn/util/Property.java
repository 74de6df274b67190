package torn.util;

/**
 * A name and its value, as put into an Action.
 */
public class Property {

    private final String name;

    private final Object value;

    public Property(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
