/*
 * Supplies six Comparison objects, one per relational operator, each testing the sign of
 * Comparable.compareTo. Each accessor passes a fixed index to getLazyComparison. On first use,
 * getLazyComparison loads the nested class named at that index and caches the instance in the
 * parallel array; later calls return the cached object.
 */
package torn.util;

/**
 * This is the definition of the comparison operators.
 */
public class Comparisons {

    /**
     * Index i here pairs with slot i of comparisonInstances and with the constant each accessor
     * passes. Reordering one without the others changes which operator an accessor returns.
     */
    private final static String [] comparisonClasses = {
	"torn.util.Comparisons$Greater",
	"torn.util.Comparisons$Lesser",
	"torn.util.Comparisons$GreaterOrEqual",
	"torn.util.Comparisons$LesserOrEqual",
	"torn.util.Comparisons$Equal",
	"torn.util.Comparisons$NotEqual"
    };

    private final static Comparison [] comparisonInstances = new Comparison [comparisonClasses.length];

    /**
     * Any reflection failure is rethrown as a RuntimeException that carries only the message.
     * Concurrent first calls may each create and store an instance; the classes have no fields, so
     * either instance behaves the same.
     */
    private static Comparison getLazyComparison(int index) {
	Comparison c = comparisonInstances [index];
	if (c == null) {
	    try {
		Class k = Class.forName(comparisonClasses [index]);
		c = (Comparison) k.newInstance();
	    }
	    catch (Exception e) {
		throw new RuntimeException("Could not instantiate Comparison instance : " + e.getMessage());
	    }
	    comparisonInstances [index] = c;
	}
	return c;
    }

    /**
     * a > b
     */
    public static Comparison greater() {
	return getLazyComparison(0);
    }

    /**
     * a < b
     */
    public static Comparison lesser() {
	return getLazyComparison(1);
    }

    /**
     * a >= b
     */
    public static Comparison greaterOrEqual() {
	return getLazyComparison(2);
    }

    /**
     * a <= b
     */
    public static Comparison lesserOrEqual() {
	return getLazyComparison(3);
    }

    /**
     * a = b
     */
    public static Comparison equal() {
	return getLazyComparison(4);
    }

    /**
     * a <> b
     */
    public static Comparison notEqual() {
	return getLazyComparison(5);
    }
    
    final static class Greater implements Comparison {

	public boolean compare(Object o1, Object o2) {
	    // o1 must implement Comparable or the cast throws ClassCastException; o1's compareTo
	    // decides whether o2 is acceptable.
	    return (((Comparable)o1).compareTo(o2) > 0);
	}
	
    }

    final static class Lesser implements Comparison {

	public boolean compare(Object o1, Object o2) {
	    return (((Comparable)o1).compareTo(o2) < 0);
	}
	
    }

    final static class GreaterOrEqual implements Comparison {

	public boolean compare(Object o1, Object o2) {
	    return (((Comparable)o1).compareTo(o2) >= 0);
	}
	
    }

    final static class LesserOrEqual implements Comparison {

	public boolean compare(Object o1, Object o2) {
	    return (((Comparable)o1).compareTo(o2) <= 0);
	}
	
    }

    final static class Equal implements Comparison {

	public boolean compare(Object o1, Object o2) {
	    return (((Comparable)o1).compareTo(o2) == 0);
	}
	
    }

    final static class NotEqual implements Comparison {

	public boolean compare(Object o1, Object o2) {
	    return (((Comparable)o1).compareTo(o2) != 0);
	}
	
    }

}
