package torn.gui.form;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * A FieldValidator that checks whether the decimal value of a field is within given precision
 * limits. The precision limits are given as the maximum allowable number of digits in the integer part,
 * and the maximum allowable number of digits in the fractional part.
 */

public class DecimalPrecisionValidator implements FieldValidator {

  private final static ResourceBundle bundle = ResourceBundle.getBundle("torn/text/validators");

  private final int lowDigits;
  private final int highDigits;

  private BigDecimal limitValue = null;

  private final static BigDecimal one = BigDecimal.valueOf(1L);
  private final static BigDecimal ten = BigDecimal.valueOf(10L);
  /**
   * Lets getLimitValue multiply by ten digits at a time.
   */
  private final static BigDecimal tenToTenth = BigDecimal.valueOf(10000000000L);


  /**
   * Constructs the DecimalPrecisionValidator with the specified digit limits.
   *
   *@param highDigits         Maximum allowed count of digits in the integer part.
   *@param lowDigits          Maximum allowed count of digits in the fractional part.
   */

  public DecimalPrecisionValidator(int highDigits, int lowDigits) {
    this.lowDigits = lowDigits;
    this.highDigits = highDigits;
  }



  /**
   * Cached 10^highDigits. For example, highDigits 23 gives two multiplications by 10^10 and three
   * by 10, which is 10^23. Zero or negative values give 1.
   */
  private BigDecimal getLimitValue() {
    if (limitValue == null) {
      // Computes 10^highDigits
      BigDecimal theValue = one;
      for (int i = 0, count = highDigits / 10; i < count; ++i)
        theValue = theValue.multiply(tenToTenth);
      for (int i = 0, count = highDigits % 10; i < count; ++i)
        theValue = theValue.multiply(ten);
      limitValue = theValue;
    }
    return limitValue;
  }



  private void validationError(FormField target) throws FieldValidationException {
    throw new FieldValidationException(MessageFormat.format(bundle.getString("decimalPrecisionViolated"), new Object[] {target.getDescription(), new Integer(highDigits), new Integer(lowDigits)}));
  }



  /**
   * Checks whether the field has a value within the given limits.
   */

  public void validate(FormField target) throws FieldValidationException {
    // Contents that fail basic validity, or are null, are left to other validators.
    if (!target.areContentsValid())
      return;

    // Assumes the contents are a BigDecimal; any other type throws ClassCastException.
    BigDecimal val = (BigDecimal) target.getContents();
    if (val == null)
      return;

    // Checks the magnitude, so the sign does not count as a digit. With 3 and 2, 999.99 passes,
    // 1000 fails, and 1.234 fails on scale even when the trailing digits are zeros.
    val = val.abs();
    if (val.compareTo(getLimitValue()) >= 0 || val.scale() > lowDigits)
      validationError(target);
  }
}
