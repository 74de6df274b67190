package torn.gui.form;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.ResourceBundle;

/**
 * This basic supported validator functionality that should be applied for
 * mandatory fields. Note that empty strings ("") are treated as nulls.
 */
public class NotNullFieldValidator implements FieldValidator
{
    private static ResourceBundle bundle =
        ResourceBundle.getBundle("torn/text/validators");

    private final String message;

    public static final NotNullFieldValidator validator =
	new NotNullFieldValidator();

    public NotNullFieldValidator()
    {
	message =null;
    }

    /**
     * Creates validator with specified error message.
     */
    public NotNullFieldValidator(String message)
    {
	this.message =message;
    }

    public void validate(FormField field) throws FieldValidationException
    {
 	Object value =field.getContents();

 	// Also checks fields whose contents are invalid. Null, the empty string and an empty
 	// Collection all count as missing.
 	if(value == null ||
	   value.equals("") ||
	   (value instanceof Collection && ((Collection)value).isEmpty()))
	    throw new FieldValidationException(describeError(field.getDescription()));
    }

    private String describeError(String description)
    {
	// A custom message replaces the bundle text and ignores the field description.
	return message != null ? message :
	    MessageFormat.format(bundle.getString("notNullViolated"), description);
    }
}
