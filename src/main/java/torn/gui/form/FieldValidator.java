package torn.gui.form;

/**
 * Checks the contents of a field; the exception's message tells the user what is wrong.
 */
public interface FieldValidator {

    public void validate(FormField field) throws FieldValidationException;
}
