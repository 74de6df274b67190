package torn.gui.form;

/**
 * Puts contents into a field in place of the field's own conversion.
 */
public interface FieldSetMethod {

    public void set(FormField field, Object contents);
}
