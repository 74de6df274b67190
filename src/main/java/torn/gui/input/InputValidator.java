package torn.gui.input;

/**
 * Decides whether an InputDialog may accept the entered value.
 */
public interface InputValidator {

    /**
     * @return true to accept the input
     */
    public boolean validate(InputElement input);
}
