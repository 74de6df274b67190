/*
 * Unchecked exception that Bindings throws when a looked-up symbol has no binding.
 */
package torn.util;

public class BindingException extends RuntimeException {

    public BindingException() {
	super();
    }

    public BindingException(String message) {
	super(message);
    }
}
