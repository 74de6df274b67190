package torn.gui.form;

import torn.util.ValidationException;

/**
 * An exception indicating that field contents are not acceptable.
 * FieldValidationException is generally thrown by FieldValidator implementations.
 */

public class FieldValidationException extends ValidationException {

  /**
   * Constructs the FieldValidationException with a null message.
   */

  public FieldValidationException() {}



  /**
   * Constructs a FieldValidationException with the specified message.
   */

  public FieldValidationException(String message) {
    super(message);
  }
}
