/*
 * Rejects a numeric field value that lies outside an inclusive range, where a null lower or upper
 * bound means no limit on that side. validate reads the field's contents, picks a comparison by
 * the value's class and, on failure, throws with either the caller's message or one that
 * describeError builds from the field description and the bounds.
 */
package torn.gui.form;

import java.math.BigDecimal;
import java.math.BigInteger;

import torn.util.NumberRange;

public class NumberRangeValidator implements FieldValidator
{
    /**
     * Either bound may be null; with both null, no value is ever rejected.
     */
    private final Number min;
    private final Number max;
    /**
     * When not null, this replaces the built error text.
     */
    private final String message;

    public NumberRangeValidator(NumberRange range)
    {
	min =range.getMin();
	max =range.getMax();
	message =null;
    }

    public NumberRangeValidator(Number min, Number max)
    {
	this.min =min;
	this.max =max;
	this.message =null;
    }

    /**
     * Creates validator which throws specified message on error.
     */
    public NumberRangeValidator(NumberRange range, String message)
    {
	min =range.getMin();
	max =range.getMax();
	this.message =message;
    }

    /**
     * Creates validator which throws specified message on error.
     */
    public NumberRangeValidator(Number min, Number max, String message)
    {
	this.min =min;
	this.max =max;
	this.message =message;
    }

    private String describeError(String fieldDescription, 
				 Object value)
    {
	if(message != null)
	    return message;

	// The text variant follows which bound is missing: only min is named, only max is named, or
	// both are named.
	if(max == null)
	    return 

		"Warto\u015b\u0107 liczbowa w polu \"" + fieldDescription +
		"\" musi by\u0107 wi\u0119ksza b\u0105d\u017A r\u00F3wna " + min;

	if(min == null)
	    return 

		"Warto\u015b\u0107 liczbowa w polu \"" + fieldDescription + 
		"\" musi by\u0107 mniejsza b\u0105d\u017A r\u00F3wna " + max;

	return 

	    "Warto\u015b\u0107 liczbowa w polu \"" + fieldDescription + 
	    "\" musi mie\u015Bci\u0107 si\u0119 w zakresie od " + min + " do " + max;
    }

    public void validate(FormField field) throws FieldValidationException
    {
        if(!field.areContentsValid())
	    return; 

	Object value =field.getContents();

        // Empty fields pass, and contents already flagged invalid are skipped above as well.
        if(value == null)
            return;

	// Each branch compares in the value's own type. Integer values are compared as doubles, so a
	// fractional or long bound is neither truncated nor wrapped.
	if(value instanceof Integer) {
	    double v =((Number)value).doubleValue();
	    // Bounds are inclusive: with min 1 and max 10, the value 10 passes and 11 throws.
	    if((min != null && v < min.doubleValue())
	       || (max != null && v > max.doubleValue()))
		throw new FieldValidationException(describeError(field.getDescription(), value));
	}  else if(value instanceof Double) {
	    double v =((Number)value).doubleValue();
	    if((min != null && v < min.doubleValue())
	       || (max != null && v > max.doubleValue()))
		throw new FieldValidationException(describeError(field.getDescription(), value));
        }  else if(value instanceof BigInteger) {
            BigInteger v =(BigInteger)value;
	    // The bounds are cast to BigInteger, so for BigInteger values they must be given as
	    // BigInteger.
	    if((min != null && v.compareTo((BigInteger)min) < 0)
	       || (max != null && v.compareTo((BigInteger)max) >0))
		throw new FieldValidationException(describeError(field.getDescription(), value));
        }  else if(value instanceof BigDecimal) {
            BigDecimal v =(BigDecimal)value;
	    // compareTo ignores scale, so a value of 2.50 equals a bound of 2.5 and passes.
	    if((min != null && v.compareTo((BigDecimal)min) < 0)
	       || (max != null && v.compareTo((BigDecimal)max) >0))
		throw new FieldValidationException(describeError(field.getDescription(), value));
        }  else if(value instanceof Number) {
	    // Other Number types, such as Long or Float, are compared as doubles.
	    double v =((Number)value).doubleValue();
	    if((min != null && v < min.doubleValue())
	       || (max != null && v > max.doubleValue()))
		throw new FieldValidationException(describeError(field.getDescription(), value));
        }  else 
	    throw new RuntimeException("Field type not supported by this validator");
    }
}
