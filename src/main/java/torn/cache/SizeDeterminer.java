package torn.cache;

/**
 * Tells LimitedVolumeCache how much room a value takes.
 */
public interface SizeDeterminer {

    public int getSize(Object value);
}
