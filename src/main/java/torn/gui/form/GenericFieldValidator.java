/*
 * Rejects a field whose areContentsValid is false. It throws FieldValidationException with a
 * message built from the bundle's "formatViolated" pattern, with the field description as argument
 * {0}.
 */
package torn.gui.form;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class GenericFieldValidator
  implements FieldValidator
{

  public GenericFieldValidator()
  {
  }

  public void validate(FormField field)
    throws FieldValidationException
  {
    if(!field.areContentsValid())
      throw new FieldValidationException(MessageFormat.format(bundle.getString("formatViolated"), new Object[] {
        field.getDescription()
      }));
    else
      return;
  }

  private static final ResourceBundle bundle = ResourceBundle.getBundle("torn/text/validators");
  /**
   * Shared instance, since the validator holds no state.
   */
  public static final GenericFieldValidator validator = new GenericFieldValidator();

}
