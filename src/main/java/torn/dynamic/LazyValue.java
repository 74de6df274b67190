package torn.dynamic;

/**
 * A value computed when it is first asked for.
 */
public interface LazyValue {

    public Object get();
}
