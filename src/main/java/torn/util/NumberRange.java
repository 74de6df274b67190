package torn.util;

/**
 * An object of this type describes a numeric range.
 * Null value of one of member variables indicates infinity.
 */
public final class NumberRange {
    /**
     * Null on either end stands for an unbounded side; no ordering between min and max is checked.
     */
    private final Number min;
    private final Number max;

    public NumberRange(Number min, Number max) {
        this.min = min;
        this.max = max;
    }

    public NumberRange(int min, int max) {
        this.min = new Integer(min);
        this.max = new Integer(max);
    }

    public NumberRange(long min, long max) {
        this.min = new Long(min);
        this.max = new Long(max);
    }

    public NumberRange(double min, double max) {
        this.min = new Double(min);
        this.max = new Double(max);
    }

    /**
     * Get minimum value or null if the value is -inf.
     */
    public Number getMin() {
        return min;
    }

    /**
     * Get maximum value or null if the value is inf.
     */
    public Number getMax() {
        return max;
    }

    public String toString() {
        return "range ["+ (min == null ? "-inf" : String.valueOf(min))
            +", "+ (max == null ? "inf" : String.valueOf(max))
            +"]";
    }
}
