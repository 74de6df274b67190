package torn.gui.form;

import torn.util.Comparison;
import torn.util.Function;
import torn.util.NumberRange;

/**
 * Factory methods for common validators.
 */
public class FieldValidators {

  public static FieldValidator notNull() {
    // Returns a shared instance, while the message variant creates a new one each time.
    return NotNullFieldValidator.validator;
  }



  public static FieldValidator notNull(String errorMessage) {
    return new NotNullFieldValidator(errorMessage);
  }



  public static FieldValidator maxChars(int maxCharCount) {
    return new MaxCharsValidator(maxCharCount);
  }



  public static FieldValidator maxDigits(int maxDigitCount) {
    return new IntegerPrecisionValidator(maxDigitCount);
  }



  public static FieldValidator maxDigits(int maxIntDigits, int maxFracDigits) {
    return new DecimalPrecisionValidator(maxIntDigits, maxFracDigits);
  }



  public static FieldValidator withinRange(NumberRange range) {
    return new NumberRangeValidator(range);
  }



  public static FieldValidator withinRange(Number min, Number max) {
    return new NumberRangeValidator(min, max);
  }



  public static FieldValidator withinRange(NumberRange range, String outOfRangeErrorMessage) {
    return new NumberRangeValidator(range, outOfRangeErrorMessage);
  }



  public static FieldValidator withinRange(Number min, Number max, String outOfRangeErrorMessage) {
    return new NumberRangeValidator(min, max, outOfRangeErrorMessage);
  }



  /**
   * Creates a FieldValidator checking that the value of the field is compared to some constant value
   * so as to yield true. When the comparison is false, a FieldValidationException (with the given
   * error message) is thrown.
   * If the field contents are empty, no validation will be done.
   */

  public static FieldValidator comparisonToValueYieldsTrue(final Comparison comparison, final Object compareTo, final String errorMessage) throws FieldValidationException {
    return new FieldValidator() {
      public void validate(FormField field) throws FieldValidationException {
        Object comparee = field.getContents();
        // Null or an empty string counts as empty and is not validated.
        if (comparee == null || comparee.equals(""))
          return;
        if (!comparison.compare(comparee, compareTo))
          throw new FieldValidationException(errorMessage);
      }
    };
  }



  /**
   * Creates a FieldValidator checking that the value of the field is compared to that of another field
   * so as to yield true. When the comparison is false, a FieldValidationException (with the given
   * error message) is thrown.
   * If either of the field's contents are empty, no validation will be done.
   */

  public static FieldValidator fieldComparisonYieldsTrue(final Form form, final Object comparer, final Comparison comparison, final Object compareTo, final String errorMessage) throws FieldValidationException {
    return new FieldValidator() {
      public void validate(FormField field) throws FieldValidationException {
        // The field being validated is ignored; only the two named fields are compared, and both
        // must be non-empty.
        Object comparerObj = form.getField(comparer);
        if (comparerObj == null || comparerObj.equals(""))
          return;
        Object compareToObj = form.getField(compareTo);
        if (compareToObj == null || compareToObj.equals(""))
          return;

        if (!comparison.compare(comparerObj, compareToObj))
          throw new FieldValidationException(errorMessage);
      }
    };
  }



  /**
   * Creates a FieldValidator that takes the contents of some form fields as the arguments for the given
   * function, which is required to return the value true. When anything else is returned, a FieldValidationException
   * with the given error message is thrown.
   * If one of the fields are empty (null) and forNonNull is true, no validation takes place.
   *
   *@param form       the Form containing the fields to be validated
   *@param function   the function that is fed the contents of all the fields, in order
   *@param argumentIds a list of field ids for the argument fields
   *@param forNonNull whether validation is skipped when any argument field is null
   */

  public static FieldValidator functionYieldsTrue(final Form form, final Function function, final Object[] argumentIds, final boolean forNonNull, final String errorMessage) throws FieldValidationException {
    return new FieldValidator() {
      public void validate(FormField field) throws FieldValidationException {
        Object[] args = new Object[argumentIds.length];
        for (int i = 0; i < argumentIds.length; ++i) {
          Object contents = form.getField(argumentIds[i]);
          // Only null skips validation here, and only when forNonNull is set; an empty string is
          // passed on to the function.
          if (forNonNull && contents == null)
            return;
          args[i] = contents;
        }
        Object result = function.apply(args);
        // Any result other than Boolean.TRUE, including null, fails validation.
        if (!Boolean.TRUE.equals(result))
          throw new FieldValidationException(errorMessage);
      }
    };
  }
}
