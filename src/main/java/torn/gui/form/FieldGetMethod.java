package torn.gui.form;

/**
 * Reads the contents of a field in place of the field's own conversion.
 */
public interface FieldGetMethod {

    public Object get(FormField field);
}
