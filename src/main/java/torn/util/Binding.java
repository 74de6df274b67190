package torn.util;

/**
 * A symbol bound to a value, as kept by Bindings.
 */
public class Binding {

    private final String symbol;

    private Object value;

    public Binding(String symbol, Object value) {
        this.symbol = symbol;
        this.value = value;
    }

    public String getSymbol() {
        return symbol;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
