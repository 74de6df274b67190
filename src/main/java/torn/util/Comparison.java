package torn.util;

/**
 * A relation between two objects, such as those of Comparisons.
 */
public interface Comparison {

    public boolean compare(Object o1, Object o2);
}
