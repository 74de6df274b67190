package torn.dynamic;

/**
 * Creates an object each time it is asked.
 */
public interface Factory {

    public Object createObject();
}
