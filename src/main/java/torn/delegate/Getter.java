package torn.delegate;

/**
 * Something that hands out a value each time it is asked.
 */
public interface Getter {

    public Object get();
}
