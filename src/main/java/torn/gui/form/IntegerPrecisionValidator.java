package torn.gui.form;

import java.math.BigInteger;
import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Validates if the given <code>FormField</code> has proper number of digits
 * in the integer number of specified type (<code>Integer</code> or
 * <code>BigInteger</code>.)
 * <p>
 *
 * Currently supported classes are: <code>Integer</code>,
 * <code>BigInteger</code>.
 * <p>
 */
public class IntegerPrecisionValidator implements FieldValidator
{
    private static final ResourceBundle
        bundle =ResourceBundle.getBundle("torn/text/validators");

    // Number of digits of given type
    private final int digits;

    // Maximum acceptable value for given precision
    private BigInteger limitValue =null;
 
    private static final BigInteger ten = BigInteger.valueOf(10);
    /**
     * Used to multiply ten digits at a time, so the loop runs about digits/10 times rather than
     * digits times.
     */
    private static final BigInteger tenToTenth =
        BigInteger.valueOf(10000000000L);

    public IntegerPrecisionValidator(int digits)
    {
	this.digits =digits;
    }

    /**
     * Computes 10^digits once and caches it; e.g. digits 12 gives 10^10 * 10^2. A value is valid
     * only when its absolute value is below this limit.
     */
    private BigInteger getLimitValue()
    {
        if (limitValue ==null) {

            BigInteger v =BigInteger.ONE;

            int t =digits/10;
            for (int i =0; i<t; ++i)
                v=v.multiply(tenToTenth);

            t =digits%10;
            for (int i =0; i<t; ++i)
                v=v.multiply(ten);

            limitValue =v;
        }
        return limitValue;
    }

    public void validationError(FormField field) throws FieldValidationException
    {
	throw new FieldValidationException(MessageFormat.format(bundle.getString("integerPrecisionViolated"),
							    field.getDescription(), new Integer(digits)));
    }

    public void validate(FormField field) throws FieldValidationException 
    {
        if(!field.areContentsValid())
	    return; 

	Object value =field.getContents();

	if(value == null) // no value to validate set
	    return;	// null values are optional

        if (value instanceof Integer) {
            // The comparison is done as a double, because 10^digits can exceed the int range; the
            // absolute value is taken as a double too, so Integer.MIN_VALUE does not stay negative.
            if (Math.abs(((Integer)value).doubleValue()) >=getLimitValue().doubleValue())
                validationError(field);
        } else if (value instanceof BigInteger) {
            if (((BigInteger)value).abs().compareTo(getLimitValue()) >=0)
                validationError(field);
        } else 
	    throw new IllegalArgumentException("This validator does not support class : "+value
                                               .getClass().getName());
    }
}
