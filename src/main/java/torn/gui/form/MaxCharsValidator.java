package torn.gui.form;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Validates if the given <code>FormField</code> does not exceed the maximum
 * number of characters.
 */
public class MaxCharsValidator implements FieldValidator
{
    private static final ResourceBundle
        bundle =ResourceBundle.getBundle("torn/text/validators");

    private final int maxChars;

    public MaxCharsValidator(int maxChars)
    {
	this.maxChars =maxChars;
    }

    public void validate(FormField field) throws FieldValidationException
    {
        // Fields whose contents are already invalid are skipped here, so no second error is
        // reported for them.
        if(!field.areContentsValid())
	    return; 

        // The contents must be a String or null; any other type throws ClassCastException.
        String content =(String)field.getContents();

        if (content==null) // no value to validate set
            return;

        if (content.length()>maxChars)
	    throw new FieldValidationException(MessageFormat.format(bundle.getString("maxCharsViolated"),
								    field.getDescription(), new Integer(maxChars))
 );
    }
}
