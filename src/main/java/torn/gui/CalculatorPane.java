/*
 * A Swing calculator panel that holds the number being entered as a BigDecimal and shows it in a
 * read-only text field. Digit, point, sign and backspace buttons edit currentValue. An operator
 * button saves the left operand in previousValue and the operator code in lastArithmeticOperand;
 * the next operator or = wraps operator and right operand in a one-argument Function that perform
 * applies to the left operand. Reciprocal, square root and percent also run through perform, which
 * keeps the Function in lastOperation so a later = can repeat it. Keys reach buttons through panel
 * bindings, and Display forwards its own key events to the same bindings.
 */
package torn.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.EtchedBorder;

import torn.util.Function;
import torn.util.GenericActionListener;
import torn.util.ResourceManager;

/**
 * sqrt() may return an inaccurate result
 */
public class CalculatorPane extends JPanel {

	/**
	 * Scale for division, reciprocal and square-root results, and the cut-off normalize rounds to.
	 */
	private int				maxDecimalDigits	= 12;
	/**
	 * Affects only the display text and the point button's label and key; values themselves always
	 * use '.'.
	 */
	private char			decimalPointChar	= '.';

	private static final BigDecimal ZERO = BigDecimal.valueOf(0L);
	private static final BigDecimal ONE  = BigDecimal.valueOf(1L);

	/**
	 * Function last applied by perform, reapplied by = when no operator is pending; cleared to
	 * null by clear.
	 */
	private Function		lastOperation;

	private BigDecimal		previousValue		= null;
	private BigDecimal		currentValue		= ZERO;
	/**
	 * 0 means no pending operator; otherwise a char or key code that doubles as the operator code
	 * in the switches below.
	 */
	private int				lastArithmeticOperand= 0;
	private boolean			wasDot					= false;
	/**
	 * When true, the next digit or point replaces currentValue instead of extending it.
	 */
	private boolean			startNewValue			= false;

	/**
	 * Display holds this panel so it can route its own key events to the panel's key bindings.
	 */
	private final JTextField	display = new Display(this);
	private final JButton		dotButton;

	public CalculatorPane()
	{
		super(new GridBagLayout());

		display.setEditable(false);
		display.setBorder(new EtchedBorder());
		display.setBackground(Color.white);
		display.setHorizontalAlignment(JTextField.RIGHT);

		displayValue();

		final JPanel numPanel = new JPanel(new GridLayout(4, 3, 0, 0));
		
		numPanel.add(createDigitButton(7));
		numPanel.add(createDigitButton(8));
		numPanel.add(createDigitButton(9));
		
		numPanel.add(createDigitButton(4));
		numPanel.add(createDigitButton(5));
		numPanel.add(createDigitButton(6));
		
		numPanel.add(createDigitButton(1));
		numPanel.add(createDigitButton(2));
		numPanel.add(createDigitButton(3));

		numPanel.add(createOperationButton("±", 0, new ActionListener() {
							public void actionPerformed(final ActionEvent e)
							{
								negate();
							}
						}));
		numPanel.add(createDigitButton(0));
		// Kept in a field so setDecimalPointCharacter can relabel the button and rebind its key.
		numPanel.add(dotButton = createOperationButton(".", KeyEvent.VK_PERIOD, new ActionListener() {
							public void actionPerformed(final ActionEvent e)
							{
								dot();
							}
						}));

		final JPanel arrPanel = new JPanel(new GridLayout(4, 2, 0, 0));

		// KeyEvent.VK_SLASH equals the '/' character code, so createButton's default branch binds
		// the typed '/' and the same code identifies division in commitLastArithmeticOperation and
		// percent.
		arrPanel.add(createOperationButton("/", KeyEvent.VK_SLASH, arithmeticOperation(KeyEvent.VK_SLASH)));
		// A label ending in ".gif" is loaded as an icon; key code 0 gives the button no keyboard
		// shortcut.
		arrPanel.add(createOperationButton("calculator/sqrt.gif", 0, new ActionListener() {
							public void actionPerformed(final ActionEvent e)
							{
								sqrt();
							}
						}));

		arrPanel.add(createOperationButton("*", '*',  arithmeticOperation('*')));
		arrPanel.add(createOperationButton("%", '%',  new ActionListener() {
							public void actionPerformed(ActionEvent e)
							{
								percent();
							}
						}));

		arrPanel.add(createOperationButton("-", KeyEvent.VK_MINUS,  arithmeticOperation(KeyEvent.VK_MINUS)));
		arrPanel.add(createOperationButton("1/x", 0, new ActionListener() {
							public void actionPerformed(ActionEvent e)
							{
								invert();
							}
						}));

		arrPanel.add(createOperationButton("+", '+',  arithmeticOperation('+')));
		arrPanel.add(createOperationButton("=", KeyEvent.VK_EQUALS,  new ActionListener() {
							public void actionPerformed(ActionEvent e)
							{
								perform();
							}
						}));

		final JPanel bsPanel = new JPanel(new GridLayout(1, 2, 0, 0));

		bsPanel.add(createSpecialOperationButton("calculator/back.gif", KeyEvent.VK_BACK_SPACE, new ActionListener() {
							public void actionPerformed(ActionEvent e)
							{
								backspace();
							}
						}));
		// CE resets only the entered number, while C also drops the pending operator and the
		// remembered operation.
		bsPanel.add(createSpecialOperationButton("CE", KeyEvent.VK_DELETE, new GenericActionListener(this, "clearDisplayedValue")));
		bsPanel.add(createSpecialOperationButton("C", 0, new GenericActionListener(this, "clear")));

		final GridBagConstraints constr = new GridBagConstraints();

		constr.insets = new Insets(2, 2, 2, 2);
		constr.ipady = 4;
		constr.fill = GridBagConstraints.BOTH;

		constr.gridwidth = 2;
		constr.gridheight = 1;
		constr.gridx = 0;
		constr.gridy = 0;
		add(display, constr);

		// fill stays NONE for the two panels added after this, so they keep their preferred size.
		constr.ipadx = 0;
		constr.fill = GridBagConstraints.NONE;
		constr.gridx = 0;
		constr.gridy = 1;
		add(bsPanel, constr);

		constr.gridwidth = 1;
		constr.gridx = 0;
		constr.gridy = 2;
		add(numPanel, constr);

		constr.gridx = 1;
		constr.gridy = 2;
		add(arrPanel, constr);
	}

	private JButton createDigitButton(final int digit)
	{
		// '0' + digit is the character code of the digit, bound as a typed key.
		return createButton(String.valueOf(digit), '0' + digit, pressDigitOperation(digit), false);
	}

	private JButton createSpecialOperationButton(final String label, final int keyCode,
						final ActionListener listener)
	{
		return createButton(label, keyCode, listener, true);
	}

	private JButton createOperationButton(final String label, final int keyCode, final ActionListener listener)
	{
		return createButton(label, keyCode, listener, false);
	}
	
	/**
	 * isSpecial makes the SmallButton one and a half times as wide as it is high.
	 */
	private JButton createButton(final String label, final int keyCode, final ActionListener listener, boolean isSpecial)
	{
		final SmallButton b;

		if (label.endsWith(".gif"))
			b = new SmallButton(ResourceManager.getIcon(label), isSpecial);
		else
			b = new SmallButton(label, isSpecial);

		b.addActionListener(listener);

		if (keyCode != 0) {

			final KeyStroke key;

			// Backspace and Delete produce no typed character, so they are bound as key presses
			// without modifiers; every other code is cast to its char and bound as a typed key.
			switch (keyCode) {
			
			case KeyEvent.VK_BACK_SPACE:
				key = KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0);
				break;
				
			case KeyEvent.VK_DELETE:
				key = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
				break;
			
			default:
				key = KeyStroke.getKeyStroke((char) keyCode);
			}
			
			GUIUtils.addKeyBinding(this, doClick(b), key, JComponent.WHEN_IN_FOCUSED_WINDOW);
			// The display gets its own binding as well, with a separate doClick action for the
			// same button.
			GUIUtils.addKeyBinding(display, doClick(b), key, JComponent.WHEN_IN_FOCUSED_WINDOW);
		}
		return b;
	}

	private static AbstractAction doClick(final JButton b)
	{
		// doClick(30) shows the button pressed for 30 ms and then fires its listeners, so a key
		// gives the same feedback as a mouse click.
		return new AbstractAction() {public void actionPerformed(ActionEvent e) { b.doClick(30); } };
	}

	private ActionListener arithmeticOperation(final int operand) {
			return new ActionListener() {
							public void actionPerformed(ActionEvent e)
							{
								setArithmeticOperand(operand);
							}
						};
	}

	private ActionListener pressDigitOperation(final int digit) {
			return new ActionListener() {
							public void actionPerformed(ActionEvent e)
							{
								digitPressed(digit);
							}
						};
	}
	
	private void negate()
	{
		currentValue = currentValue.negate();
		displayValue();
	}

	private void dot()
	{
		// Pressing the point right after an operator or a result starts a new number at 0, shown
		// as "0.".
		if (startNewValue) {
			currentValue = ZERO;
			startNewValue = false;
		}
		// Only the flag is set; the scale grows when the next digit arrives, and until then
		// displayValue appends the point.
		wasDot = true;
		displayValue();
	}
	
	private void digitPressed(final int digit)
	{
		if (startNewValue) {
			currentValue = BigDecimal.valueOf(digit);
			startNewValue = false;
		} else {
			final int scale = currentValue.scale();
			// A negative value takes the digit with its own sign: -12 then 3 gives -123.
			final int signedDigit = currentValue.signum() < 0 ? -digit : digit;

			// Integer entry shifts left and adds: 12 then 3 gives 123. After a point the digit is
			// added one place beyond the current scale: 1.2 then 5 adds 0.05 to give 1.25, and 7
			// followed by the point and 7 adds 0.7 to give 7.7.
			if (!wasDot && scale <= 0)
				currentValue = currentValue.movePointRight(1).add(

					BigDecimal.valueOf(signedDigit));
			else
				currentValue = currentValue.add(

					BigDecimal.valueOf(signedDigit, scale+1));
		}
		displayValue();
	}

	private void setArithmeticOperand(final int operand)
	{
		// Chaining commits the pending operation first, so 2 + 3 + shows 5. Pressing a second
		// operator with no new number only replaces the operator.
		if (lastArithmeticOperand != 0 && !startNewValue)
			commitLastArithmeticOperation();

		// After a commit this is the running result, which becomes the left operand of the next
		// operator.
		previousValue = currentValue;
		lastArithmeticOperand = operand;

		startNewValue();
	}
	
	/**
	 * Clears the pending operator and marks the next digit as starting a fresh number before
	 * evaluating. An ArithmeticException, from a zero divisor or a negative square root, shows
	 * ERROR in red and leaves currentValue unchanged.
	 */
	private void perform(final Function operation, final BigDecimal value)
	{
		try {
			lastArithmeticOperand = 0;

			startNewValue();

			// The argument value was evaluated before this assignment, so in a commit the
			// operation still receives the old left operand.
			previousValue = currentValue;
			currentValue = normalize((BigDecimal) operation.invoke(value));

			displayValue();

		} catch (ArithmeticException e) {

			displayError("ERROR");
		}
	}

	private void commitLastArithmeticOperation()
	{
		// The operator and right operand are captured now, so a later = reapplies both to the new
		// result: 2 + 3 = gives 5, and = again gives 8.
		lastOperation = new Function(1) {
					final int operand = lastArithmeticOperand;
					final BigDecimal value = currentValue;

					public Object invoke(final Object arg)
					{
						BigDecimal v = (BigDecimal) arg;

						switch (operand) {
						case '+':
							return v.add(value);

						case KeyEvent.VK_MINUS:
							return v.subtract(value);

						case '*':
							return v.multiply(value);

						case KeyEvent.VK_SLASH:
							// Division is rounded half-up to maxDecimalDigits places and then
							// trimmed by normalize: 10 / 4 gives 2.500000000000, shown as 2.5.
							return v.divide(value, maxDecimalDigits, BigDecimal.ROUND_HALF_UP);

						default:
							throw new RuntimeException();
						}
					}
				};
		perform(lastOperation, previousValue);
	}

	private void percent()
	{
		// Percent needs a pending operator and a typed second number; otherwise it does nothing.
		if (lastArithmeticOperand == 0 || startNewValue)
			 return;

		lastOperation = new Function(1) {
					final int operand = lastArithmeticOperand;
					final BigDecimal value = currentValue;

					public Object invoke(final Object arg)
					{
						BigDecimal v = (BigDecimal) arg;

						switch (operand) {
						
						case '+':
							// The percentage is taken of the left operand: 200 + 10 % adds 200 ×
							// 10 / 100, giving 220.
							return v.add(v.multiply(value).movePointLeft(2));

						case KeyEvent.VK_MINUS:
							return v.subtract(v.multiply(value).movePointLeft(2));

						case KeyEvent.VK_SLASH:
						case '*':
							// For multiplication the right operand is read as a fraction: 200 * 10
							// % gives 200 × 0.10 = 20.
							return v.multiply(value.movePointLeft(2));

						default:
							throw new RuntimeException();
						}
					}
		};
		perform(lastOperation, previousValue);
	}

	private void sqrt()
	{
		lastOperation = new Function(1) {
					public Object invoke(final Object arg)
					{
						return sqrt((BigDecimal) arg, maxDecimalDigits, BigDecimal.ROUND_HALF_UP);
					}
				};
		// Square root and reciprocal act on the displayed value alone, and any pending operator is
		// discarded by perform.
		perform(lastOperation, currentValue);
	}

	private void invert()
	{
		lastOperation = new Function(1) {
					public Object invoke(final Object arg)
					{
						// 1/x of 4 gives 0.25 after normalize; 0 throws ArithmeticException and
						// shows ERROR.
						return ONE.divide((BigDecimal) arg, maxDecimalDigits, BigDecimal.ROUND_HALF_UP);
					}
				};
		perform(lastOperation, currentValue);
	}

	private void backspace()
	{
		// equals also compares scale, so 0.00 does not stop here and is shortened one character at
		// a time.
		if (currentValue.equals(ZERO))
			return;

		// After a result or an operator, backspace clears the whole number instead of deleting a
		// digit.
		if (startNewValue) {
			currentValue = ZERO;
			startNewValue = false;
		} else {
			final String s = currentValue.toPlainString();
			final int i = s.length();

			// A single digit, or a minus sign and one digit, becomes 0 instead of leaving an empty
			// or "-" string.
			if (i == 1 || (i == 2 && s.charAt(0) == '-'))
				currentValue = ZERO;
			else {
				final String ns = s.substring(0, i-1);

				// Deleting the last fraction digit of "12.5" leaves "12.", which parses as 12 with
				// scale 0; keeping wasDot true makes the point still show.
				wasDot = (ns.indexOf('.') != -1);

				currentValue = new BigDecimal(ns);
			}
		}
		displayValue();
	}

	/**
	 * With neither a pending operator nor a remembered operation, = does nothing.
	 */
	private void perform()
	{
		if (lastArithmeticOperand != 0) // = after + - * /
			commitLastArithmeticOperation();

		else if (lastOperation != null) // repeat the last operation
			perform(lastOperation, currentValue);
	}

	/**
	 * Removes trailing fraction zeros and rounds anything beyond maxDecimalDigits. For 100.00 the
	 * scan drops both zeros and stops at '.', giving setScale(0), which is 100. The loop never
	 * moves past index 0.
	 */
	private BigDecimal normalize(final BigDecimal v)
	{
		final int scale = v.scale();

		if (scale <= 0)
			return v;
		else {
			final String s = v.toPlainString();
			final int l = s.length()-1;
			int i = l;
			boolean zerosOnly = true;

			// When the first dropped digit is below 5, rounding only truncates, so trailing zeros
			// left after the cut can still be stripped. At 5 or above, no stripping is done and
			// setScale rounds up.
			if (scale > maxDecimalDigits) {
				i -= scale - maxDecimalDigits;
				zerosOnly = s.charAt(i+1) < '5';
			}
			if (zerosOnly) {
				while (i > 0 && s.charAt(i) == '0')
					i--;
			}
			if (l - i > 0)
				return v.setScale(scale - (l - i), BigDecimal.ROUND_HALF_UP);
			else
				return v;
		}
	}
	
	/**
	 * The red colour lasts until the next displayValue, which resets it to black.
	 */
	private void displayError(final String errorString)
	{
		display.setForeground(Color.red);
		display.setText(errorString);
	}

	private void startNewValue()
	{
		startNewValue = true;
		wasDot = false;
	}

	private void displayValue()
	{
		display.setForeground(Color.black);

		// show a trailing decimal point while the fraction is still empty
		
		if (wasDot && currentValue.scale() <= 0)
			display.setText(currentValue.toPlainString() + decimalPointChar);
		else
			display.setText(currentValue.toPlainString().replace('.', decimalPointChar));
	}

	private static BigDecimal sqrt(final BigDecimal v, final int scale, final int roundingMode)
	{
		if (v.compareTo(ZERO) < 0)
			throw new ArithmeticException();

		// The root is computed through a double, and the exact binary expansion is then cut to the
		// requested scale.
		BigDecimal sv = new BigDecimal(Math.sqrt(v.doubleValue()));

		if (sv.scale() > scale)
			sv = sv.setScale(scale, roundingMode);

		return sv;
	}
	
	// ***************************************** Public API ******************************************

	public BigDecimal getDisplayedValue()
	{
		try {
			// Returns null when the text is not a number, for example while ERROR is shown; a
			// trailing point such as "12." parses as 12.
			String s = display.getText();

			if (decimalPointChar != '.')
				s = s.replace(decimalPointChar, '.');

			return new BigDecimal(s);

		} catch (NumberFormatException e) {}
			return null;
	}

	public void setDisplayedValue(BigDecimal v)
	{
		currentValue = normalize(v);
		// wasDot follows the original scale, so 1.50 is shown as 1.5 and further digits continue
		// the fraction.
		wasDot = v.scale() > 0;
		startNewValue = false;
		displayValue();
	}

	/**
	 * Unlike clear, keeps the pending operator, previousValue and lastOperation.
	 */
	public void clearDisplayedValue()
	{
		currentValue = ZERO;
		wasDot = false;
		startNewValue = false;
		displayValue();
	}

	public void clear()
	{
		lastOperation = null;
		lastArithmeticOperand = 0;
		wasDot = false;
		startNewValue = false;
		previousValue = null;
		currentValue = ZERO;
		displayValue();
	}

	public void setMaxDecimalDigits(final int maxDecimalDigits)
	{
		// Negative values are rejected with IllegalArgumentException.
		if (maxDecimalDigits < 0)
			throw new IllegalArgumentException();

		if (this.maxDecimalDigits != maxDecimalDigits) {
			this.maxDecimalDigits = maxDecimalDigits;
			displayValue();
		}
	}

	public int getMaxDecimalDigits()
	{
		return maxDecimalDigits;
	}

	public void setDecimalPointCharacter(final char decimalPointChar)
	{
		if (this.decimalPointChar != decimalPointChar) {
			// The old keystroke is built before the field is overwritten, so the previous binding
			// can still be removed.
			final KeyStroke oldKS = KeyStroke.getKeyStroke(this.decimalPointChar);
			final KeyStroke newKS = KeyStroke.getKeyStroke(decimalPointChar);
			
			this.decimalPointChar = decimalPointChar;

			dotButton.setText(String.valueOf(decimalPointChar));
			GUIUtils.removeKeyBinding(this, oldKS, JComponent.WHEN_IN_FOCUSED_WINDOW);
			GUIUtils.addKeyBinding(this, doClick(dotButton), newKS, JComponent.WHEN_IN_FOCUSED_WINDOW);

			displayValue();
		}
	}
	
	public char getDecimalPointCharacter()
	{
		return decimalPointChar;
	}

	/**
	 * Buttons with a fixed size and no keyboard focus, so focus stays where it was.
	 */
	static final class SmallButton extends JButton {

		static final Insets margin = new Insets(0, 0, 0, 0);

		final boolean isLong;
		
		/**
		 * Cached after the first computation, so later font changes do not resize the button.
		 */
		Dimension	prefSize = null;
		
		SmallButton(final String label) {
			this(label, false);
		}

		SmallButton(final Icon icon, final boolean isLong) {
			super(icon);

			this.isLong = isLong;

			setMargin(margin);
			setRequestFocusEnabled(false);
			setFocusPainted(false);
		}

		SmallButton(final String label, final boolean isLong) {
			super(label);

			this.isLong = isLong;

			setMargin(margin);
			setRequestFocusEnabled(false);
			setFocusPainted(false);
		}

		public Dimension getMinimumSize()
		{
			return getPreferredSize();
		}
		
		public Dimension getMaximumSize()
		{
			return getPreferredSize();
		}

		public Dimension getPreferredSize()
		{
			if (prefSize == null) {
				final Font f = getFont();
				// The height is 14/8 of the font's line height: a 16-pixel line gives 28, and a
				// long button is then 42 wide.
				final int h = getGraphics().getFontMetrics(f).getHeight() * 14 / 8;

				prefSize = new Dimension(isLong ? (3 * h / 2) : h, h);
			}
			return prefSize;
		}

		public boolean isFocusTraversable()
		{
			return false;
		}
	}

	static final class Display extends JTextField {

		private final CalculatorPane calculator;

		Display(CalculatorPane calculator) {

			this.calculator = calculator;
		}

		/**
		 * Converts each event to the KeyStroke form used when bindings were made: typed events by
		 * character, pressed and released events by code and modifiers. A key bound on the panel
		 * runs its action and is consumed, so the text field never handles it; other keys fall
		 * through to normal processing.
		 */
		protected void processKeyEvent(KeyEvent e)
		{
			final KeyStroke keyStroke = e.getID() == KeyEvent.KEY_TYPED ?

				KeyStroke.getKeyStroke(e.getKeyChar()) :

				KeyStroke.getKeyStroke(e.getKeyCode(), e.getModifiers(), e.getID() != KeyEvent.KEY_PRESSED);
			
			final Object binding = calculator.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(keyStroke);

			if (binding != null) {

				final Action action = calculator.getActionMap().get(binding);

				if (action != null) {

					action.actionPerformed(null);

					e.consume();
				}
			}
			if (!e.isConsumed())
				super.processKeyEvent(e);
		}
	}
}
