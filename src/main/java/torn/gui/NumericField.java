/*
 * Provides a Swing input component for one number type (Integer, BigInteger, BigDecimal or Double)
 * that filters every edit through a type-specific NumericContext chosen in the constructor.
 * NumericDocument asks that context which characters may go where, parses the proposed text and
 * checks the range, and only when all pass does it change the text, store the parsed number as the
 * cached value and notify change listeners. Programmatic changes (setValue, the arrow keys, the
 * spinner and the calculator dialog) go the other way: they set the cached value first and
 * updateContent rewrites the whole text from it. The private Layout places the text field and, by
 * flags and editability, a spinner or calculator button on its right.
 */
package torn.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.LayoutManager2;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import torn.dynamic.MethodInvocation;
import torn.util.NumberRange;
import torn.util.ResourceManager;

public class NumericField extends JComponent {

	/**
	 * Flag indicating that editing operations are allowed with this field.
	 */
	public static final int ALLOW_EDIT = 1;

	/**
	 * Flag indicating that 'spinner buttons' should be added to the field,
	 * allowing users to increment or decrement numbers with the buttons.
	 */
	public static final int UP_DOWN_BUTTONS = 2;

	/**
	 * Flag indicating that entered characters should overwrite the characters
	 * following the insertion point, as opposed to pushing them.
	 *
	 * <p>Notice that this flag has no effect if the <code>ALLOW_EDIT</code>
	 * flag is not set.
	 */
	public static final int OVERWRITE_EDIT = 4;

	/**
	 * Flag indicating that range checking should be controled before
	 * allowing the changes to be made to text. If this flag is set, every
	 * entered change will be checked for correctness, making it impossible
	 * for the user to enter value outside of the allowed range.
	 */
	public static final int STRICT_RANGE_CHECKING = 8;

	/**
	 * Flag indicating that an auxiliary button with calculator icon should be
	 * added to the field, to provide for access to some handy calculator pane.
	 * <p>
	 * Notice that UP_DOWN_BUTTONS and CALCULATOR flags cannot be used
	 * together.
	 */
	public static final int CALCULATOR = 16;

	/**
	 * -1 means no limit on digits after the decimal point; any other value caps typed decimals in
	 * NumericDocument.insertString and trims formatted text in updateContent.
	 */
	private int maxDecimalDigits = -1;
	/**
	 * Only takes effect when maxDecimalDigits is not -1, and only at the next updateContent.
	 */
	private boolean padWithZeros = false;
	/**
	 * Read by the BigDecimal and Double contexts to allow, format and parse the point, and by
	 * countDecimalDigits; changing it does not reformat the current text.
	 */
	private char decimalPointChar = '.';

	/* The UI component handling the buttons. */
	private Spinner spinner;

	/* Button showing the calculator dialog */
	private JButton calculatorButton;

	/* Text field with editing functionalities. */
	JTextField textField;

	/*
	 * Document for the text field where the content is verified during edits.
	 */
	NumericDocument document = new NumericDocument(this);

	/*
	 * Context contains code to handle all edits.
	 */
	NumericContext numericContext;

	/*
	 * Cached value is the last correct value (could not be always equal to
	 * contents of the text field, f.x. if field is empty or neutral
	 * elements (0 or -0) of the allowed range were derived from text.
	 */
	Number value;

	/*
	 * A couple of keystrokes for making increments and decrements.
	 */
	private final static KeyStroke KEY_UP = KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0);
	private final static KeyStroke KEY_DOWN = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0);

	/* Flags for this field */
	private final int flags;
	/**
	 * Masks and compares with the whole flag, so for a combined mask it is true only when every
	 * bit of it is set.
	 */
	private boolean isFlagSet(int flag) {
		return (flags & flag) == flag;
	}

	/**
	 * Created on first use and then reused by every field, so showCalculator resets its content,
	 * digit limit and point character each time.
	 */
	private static CalculatorPane sharedCalculatorPane = null;

	/*-----[ Keystrokes used in the calculator dialog ]--------------------------*/

	private final static KeyStroke ENTER =
		KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
	private final static KeyStroke ESCAPE =
		KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);

	/**
	 * Holds no state of its own, so one instance serves every field; setLayout accepts no other
	 * manager.
	 */
	private final static LayoutManager defaultLayout = new Layout();

	private boolean enabled = true;
	private boolean editable = true;

	/**
	 * Defaults to spinner buttons with editing in insert mode and without strict range checking.
	 */
	public NumericField(Class elementsClass) {
		this(elementsClass, UP_DOWN_BUTTONS | ALLOW_EDIT);
	}

	/**
	 * Instance field initializers, including the document and the up and down actions declared
	 * further down, have already run here, so they can be used below. The context must exist
	 * before updateContent, which formats the default value into the document before any text
	 * field or listener is attached.
	 */
	public NumericField(Class elementsClass, int flags) {

		this.flags = flags;
		// The spinner and the calculator button would share the same spot on the right, so both
		// flags together are rejected.
		if (isFlagSet(CALCULATOR) && isFlagSet(UP_DOWN_BUTTONS)) {
			throw new IllegalArgumentException();
		}

		setLayout(defaultLayout);

		numericContext = createContext(elementsClass);
		if (numericContext == null) {
			throw new IllegalArgumentException("Class " + elementsClass.getName()
									+ " not supported");
		}
		// Starts from the context's zero, so the text shows 0 before the user types anything.
		this.value = numericContext.getDefault();
		document.updateContent();

		textField = new JTextField();
		textField.setDocument(document);
		add(textField);

		// The spinner class follows the current look and feel; updateUI swaps it if that changes.
		if (isFlagSet(UP_DOWN_BUTTONS)) {
			if ("Metal".equals(UIManager.getLookAndFeel().getID())) {
				spinner = new MetalSpinner(textField, upAction, downAction);
			} else {
				spinner = new DefaultSpinner(textField, upAction, downAction);
			}
			add(spinner);
		} else if (isFlagSet(CALCULATOR)) {
			calculatorButton = new AuxiliaryButton(textField,
									ResourceManager.getIcon("calculator.gif"));
			calculatorButton.setMargin(new Insets(0, 4, 0, 4));
			calculatorButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					showCalculator();
				}
			});
			add(calculatorButton);
		}
		// Bound on this component for when a descendant has focus, so the arrow keys step the
		// value from the text field even when no spinner is shown.
		GUIUtils.addKeyBinding(this, upAction, KEY_UP, WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		GUIUtils.addKeyBinding(this, downAction, KEY_DOWN, WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
	}

	private static CalculatorPane getCalculatorPane() {
		if (sharedCalculatorPane == null) {
			sharedCalculatorPane = new CalculatorPane();
		}
		return sharedCalculatorPane;
	}

	/**
	 * The dialog is modal, so show() blocks until ok or cancel disposes it. getValue(false) is
	 * used so an empty or lone-minus text still hands the calculator the last cached value, which
	 * is zero for those texts.
	 */
	private void showCalculator() {
		Frame frame = (Frame) SwingUtilities.getAncestorOfClass
			(Frame.class, this);
		final CalculatorPane calculatorPane = getCalculatorPane();
		Number n = getValue(false);
		calculatorPane.clear();
		// With no decimal limit on the field, the calculator gets 12 digits.
		calculatorPane.setMaxDecimalDigits(maxDecimalDigits != -1 ? maxDecimalDigits : 12);
		calculatorPane.setDecimalPointCharacter(decimalPointChar);
		if (n != null) {
			calculatorPane.setDisplayedValue(numericContext.toBigDecimal(n));
		}

		final JDialog dialog = new JDialog(frame, "", true);
		dialog.setResizable(false);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		// Closes only when the calculator yields a value; setValue then skips the document's
		// character and range checks, so only the context's fromBigDecimal shapes the result (the
		// Integer one rounds and clamps).
		ExtendedAction okAction = new ExtendedAction("ok") {
			public void actionPerformed(ActionEvent e) {
				BigDecimal value = calculatorPane.getDisplayedValue();
				if (value != null) {
					setValue(numericContext.fromBigDecimal(value));
					dialog.dispose();
				}
			}
		};
		// Cancel disposes the dialog through a reflective call with no arguments.
		Action cancelAction = new GenericAction("cancel",
							new MethodInvocation(dialog, "dispose", null));

		ResourceBundle bundle = ResourceBundle.getBundle("torn/text/dialogs");
		JButton ok = GUIUtils.createButton(bundle.getString("ok"));
		ok.addActionListener(okAction);
		JButton cancel = GUIUtils.createButton(bundle.getString("cancel"));
		cancel.addActionListener(cancelAction);
		JPanel buttons = GUIUtils.createButtonPanel(GUIUtils.HORIZONTAL, GUIUtils.CENTER, 2);
		buttons.add(ok);
		buttons.add(cancel);
		buttons.setBorder(new EmptyBorder(4, 0, 0, 0));

		// Enter and Escape are also bound on the root pane, so they act wherever focus is inside
		// the dialog.
		dialog.getRootPane().setDefaultButton(ok);
		GUIUtils.addKeyBinding(dialog.getRootPane(), cancelAction,
									ESCAPE, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		GUIUtils.addKeyBinding(dialog.getRootPane(), okAction,
									ENTER, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		JPanel calculatorPanel = new JPanel(new BorderLayout());
		calculatorPanel.add(calculatorPane, BorderLayout.CENTER);
		calculatorPanel.add(buttons, BorderLayout.SOUTH);
		calculatorPanel.setBorder(new EmptyBorder(6, 6, 6, 6));

		dialog.setContentPane(calculatorPanel);
		dialog.pack();
		GUIUtils.centerOn(dialog, calculatorButton);
		dialog.show();
	}

	/**
	 * Matches the exact class only; subclasses and other Number types such as Long give null,
	 * which the constructor turns into an exception.
	 */
	private NumericContext createContext(Class elementsClass) {
		if (elementsClass == Integer.class) {
			return new IntegerContext();
		}
		else if (elementsClass == BigDecimal.class) {
			return new BigDecimalContext();
		}
		else if (elementsClass == BigInteger.class) {
			return new BigIntegerContext();
		}
		else if (elementsClass == Double.class) {
			return new DoubleContext();
		}
		return null;
	}

	/**
	 * Any other manager, null included, is rejected so the child placement in layoutContainer
	 * cannot be replaced.
	 */
	public void setLayout(LayoutManager manager) {
		if (manager != defaultLayout)
			throw new IllegalArgumentException("Custom layouts not allowed");
		super.setLayout(manager);
	}

	/*package*/ void layoutContainer() {
		Dimension dim = getSize();
		if (isFlagSet(UP_DOWN_BUTTONS) && editable) {
			int height = dim.height;
			textField.setBounds(0, 0, dim.width - height, dim.height);
			spinner.setBounds(dim.width - height, 0, height, dim.height);
		}
		else if (isFlagSet(CALCULATOR) && editable) {
			Dimension bDim = calculatorButton.getMinimumSize();
			textField.setBounds(0, 0, dim.width - bDim.width, dim.height);
			calculatorButton.setBounds(dim.width - bDim.width, 0,
													bDim.width, dim.height);
		}
		else {
			textField.setBounds(0, 0, dim.width, dim.height);
		}
	}

	public boolean isEditable() {
		return editable;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Reports this field's own flag, which setEditable keeps in step with the text field.
	 */
	public void setEditable(boolean isEditable) {
		if (isEditable != editable) {
			textField.setEditable(isEditable);
			editable = isEditable;
			// Layout depends on editable, so hiding or showing the spinner or the calculator button
			// needs a revalidate.
			if (isFlagSet(UP_DOWN_BUTTONS)) {
				spinner.setEnabled(isEditable);
				revalidate();
			} else if (isFlagSet(CALCULATOR)) {
				calculatorButton.setEnabled(isEditable);
				revalidate();
			}
		}
	}

	/**
	 * Keeps its own flag, which isEnabled reports, and forwards the change to the text field and
	 * to the spinner or button.
	 */
	public void setEnabled(boolean isEnabled) {
		if (isEnabled != enabled) {
			textField.setEnabled(isEnabled);
			enabled = isEnabled;
			if (isFlagSet(UP_DOWN_BUTTONS)) {
				spinner.setEnabled(isEnabled);
			} else if (isFlagSet(CALCULATOR)) {
				calculatorButton.setEnabled(isEnabled);
			}
		}
	}

	/**
	 * The range's ends must be of the context's number class or the cast fails; the current value
	 * is not rechecked or clamped.
	 */
	public void setRange(NumberRange range) {
		numericContext.setRange(range);
	}

	/**
	 * Must be of the context's number class; used as the step by the arrow keys and spinner.
	 */
	public void setIncrementAmount(Number amount) {
		numericContext.setIncrementAmount(amount);
	}

	/**
	 * Returns null while the text is empty or a lone minus.
	 */
	public final Number getValue() {
		return getValue(true);
	}

	/**
	 * With complete false it returns the cached value, which after an edit leaving "" or "-" is
	 * the zero those texts parse to.
	 */
	public Number getValue(boolean complete) {
		return complete && incompleteContent() ? null : value;
	}

	/**
	 * Reading 0..length of the document cannot be out of bounds, so the checked exception becomes
	 * an InternalError.
	 */
	public String getTypedText() {
		try {
			return document.getText(0, document.getLength());
		}
		catch (BadLocationException e) {
			throw new InternalError();
		}
	}

	// Content consisting of a lone minus sign is not valid
	public boolean isContentValid() {
		// Empty text counts as valid here, though getValue() returns null for it.
		try {
			return document.getLength() != 1
					|| !document.getText(0, 1).equals("-");
		}
		catch (BadLocationException e) {
			throw new InternalError();
		}
	}

	/**
	 * Both texts checked here parse to zero in every context, so the cached value alone cannot
	 * tell them from a typed 0.
	 */
	private boolean incompleteContent() {
		try {
			return document.getLength() == 0
				|| (document.getLength() == 1
					&& document.getText(0, 1).equals("-"));
		}
		catch (BadLocationException e) {
			throw new InternalError();
		}
	}

	public void requestFocus() {
		textField.requestFocus();
	}

	/**
	 * Only the type is checked, not the range. updateContent may then trim the value to
	 * maxDecimalDigits: with a limit of 2, BigDecimal 1.239 shows as 1.23 and getValue returns
	 * 1.23, cut rather than rounded.
	 */
	public void setValue(Number v) {
		if (v == null) {
			this.value = v;
			document.updateContent();
			fireStateChanged();
		}
		else if (numericContext.getNumberClass().isInstance(v)) {
			this.value = v;
			document.updateContent();
			fireStateChanged();
		} else {
			throw new IllegalArgumentException("Bad type of argument : "
					+ v.getClass().getName() + ", should be instance of "
					+ numericContext.getNumberClass().getName() + " class");
		}
	}

	/**
	 * Adds the point if missing, then the zeros: "5" with 2 gives "5.00" and "5.1" with 1 gives
	 * "5.10".
	 */
	private String appendZeros(String text, int count) {
		StringBuffer buf = new StringBuffer(text.length() + count + 1);
		buf.append(text);
		if (text.indexOf(decimalPointChar) == -1) {
			buf.append(decimalPointChar);
		}
		while (--count >= 0)
			buf.append('0');
		return buf.toString();
	}

	/**
	 * Counts characters after the first point: "12.345" gives 3, "12." gives 0 and text without a
	 * point gives 0.
	 */
	private int countDecimalDigits(StringBuffer text) {
		int idx = indexOf(text, decimalPointChar);
		if (idx != -1) {
			return text.length() - 1 - idx;
		}
		return 0;
	}

	/**
	 * Same count as the StringBuffer version, for the formatted text in updateContent.
	 */
	private int countDecimalDigits(String text) {
		int idx = text.indexOf(decimalPointChar);
		if (idx != -1) {
			return text.length() - 1 - idx;
		}
		return 0;
	}

	private static int indexOf(StringBuffer text, int ch) {
		for (int i = 0, l = text.length(); i < l; i++) {
			if (text.charAt(i) == ch)
				return i;
		}
		return -1;
	}

	public JTextField getTextComponent() {
		return textField;
	}

	/**
	 * Does not reformat the current text; applies at the next updateContent.
	 */
	public void setPadWithZeros(boolean on) {
		padWithZeros = on;
	}

	public boolean getPadWithZeros() {
		return padWithZeros;
	}

	/**
	 * -1 turns the limit off and anything below it is rejected; the current text is not trimmed
	 * until the next updateContent.
	 */
	public void setMaxDecimalDigits(int length) {
		if (length < -1)
			throw new IllegalArgumentException();
		if (maxDecimalDigits != length) {
			maxDecimalDigits = length;
		}
	}

	public int getMaxDecimalDigits() {
		return maxDecimalDigits;
	}

	public void setDecimalPointCharacter(char ch) {
		decimalPointChar = ch;
	}

	public char getDecimalPointCharacter() {
		return decimalPointChar;
	}

	public void setHorizontalAlignment(int alignment) {
		textField.setHorizontalAlignment(alignment);
	}

	public int getHorizontalAlignment() {
		return textField.getHorizontalAlignment();
	}

	public void selectAll() {
		textField.selectAll();
	}

	public void addChangeListener(ChangeListener listener) {
		listenerList.add(ChangeListener.class,
									listener);
	}

	public void removeChangeListener(ChangeListener listener) {
		listenerList.remove(ChangeListener.class,
									listener);
	}

	/**
	 * The listener list stores class and listener in pairs, so the walk steps by two from the end;
	 * one event object is made lazily and shared by all listeners.
	 */
	protected void fireStateChanged() {
		Object[] list = listenerList.getListenerList();
		ChangeEvent event = null;
		for (int i = list.length - 2; i >= 0; i -= 2) {
			if (list[i] == ChangeListener.class) {
				if (event == null) {
					event = new ChangeEvent(this);
				}
				((ChangeListener)list[i + 1]).stateChanged(event);
			}
		}
	}

	/**
	 * Replaces the spinner only when the look and feel moves to or from Metal, keeping the same
	 * text field and actions.
	 */
	public void updateUI() {
		if (isFlagSet(UP_DOWN_BUTTONS)) {
			boolean useMetal = "Metal".equals(UIManager.getLookAndFeel().getID());
			boolean usesMetal = spinner instanceof MetalSpinner;
			if (useMetal != usesMetal) {
				remove(spinner);
				if (useMetal) {
					spinner = new MetalSpinner(textField, upAction, downAction);
				} else {
					spinner = new DefaultSpinner(textField, upAction, downAction);
				}
				add(spinner);
				revalidate();
			}
		}
	}

	/*-----[ Implementation of NumericField handling ]-----------------------*/

	static final class BigIntegerContext extends NumericContext {

		/**
		 * Null ends mean unbounded on that side.
		 */
		BigInteger min = null;
		BigInteger max = null;
		BigInteger increment = BigInteger.ONE;

		public Class getNumberClass() {
			return BigInteger.class;
		}

		public Number getDefault() {
			return BigInteger.ZERO;
		}

		public void setRange(NumberRange range) {
			min = (BigInteger)range.getMin();
			max = (BigInteger)range.getMax();
		}

		public void setIncrementAmount(Number amount) {
			increment = (BigInteger)amount;
		}

		/**
		 * The offset is where the character will land in the new text, so a pasted "-" passes only
		 * at the start.
		 */
		public boolean isCharAllowed(int offset, char ch) {
			// Only the first character may be a minus...
			if (ch == '-')
				return offset == 0 && (min == null || min.compareTo(BigInteger.ZERO) < 0);
			return ch >= '0' && ch <= '9';
		}

		/**
		 * "" and "-" give zero so half-typed input is accepted; when min is not negative "-" falls
		 * through to BigInteger, which rejects it, so the edit is refused.
		 */
		public Number parse(String text) {
			if ((min == null || min.compareTo(BigInteger.ZERO) < 0) && text.equals("-")) {
				return BigInteger.ZERO;
			} else if (text.equals("")) {
				return BigInteger.ZERO;
			}
			try {
				return new BigInteger(text);
			}
			catch (NumberFormatException e) {
				return null;
			}
		}

		/**
		 * Both bounds are inclusive.
		 */
		public boolean isWithinRange(Number value) {
			BigInteger v = (BigInteger)value;
			return ((min == null) || v.compareTo(min) >= 0) &&
				   ((max == null) || v.compareTo(max) <= 0);
		}

		/**
		 * Clamps only upward: with max 10, 9 plus a step of 5 gives 10. The lower bound is not
		 * checked here.
		 */
		public Number increment(Number value) {
			BigInteger v = ((BigInteger)value).add(increment);
			if ((max != null) && (v.compareTo(max) > 0)) {
				v = max;
			}
			return v;
		}

		public Number decrement(Number value) {
			BigInteger v = ((BigInteger)value).subtract(increment);
			if ((min != null) && (v.compareTo(min) < 0)) {
				v = min;
			}
			return v;
		}

		public String format(Number value) {
			return value.toString();
		}

		public BigDecimal toBigDecimal(Number value) {
			return new BigDecimal((BigInteger)value);
		}

		/**
		 * Drops any fraction toward zero: 2.7 gives 2 and -2.7 gives -2.
		 */
		public Number fromBigDecimal(BigDecimal value) {
			return value.toBigInteger();
		}
	}

	/**
	 * Not static because format, parse and isCharAllowed read the enclosing field's decimal point
	 * character.
	 */
	final class BigDecimalContext extends NumericContext {

		BigDecimal min = null;
		BigDecimal max = null;
		BigDecimal increment = ONE;

		public Class getNumberClass() {
			return BigDecimal.class;
		}

		public Number getDefault() {
			return ZERO;
		}

		public void setRange(NumberRange range) {
			min = (BigDecimal)range.getMin();
			max = (BigDecimal)range.getMax();
		}

		public void setIncrementAmount(Number amount) {
			increment = (BigDecimal)amount;
		}

		public boolean isCharAllowed(int offset, char ch) {
			// Only the first character may be a minus...
			if (ch == '-')
				return offset == 0 && (min == null || min.compareTo(ZERO) < 0);
			// Several points pass this test; parse then rejects such text and the edit is refused.
			return (ch >= '0' && ch <= '9') || ch == decimalPointChar;
		}

		/**
		 * Plain notation, since the 'E' of BigDecimal.toString's exponent form is not a character
		 * the user could type back.
		 */
		public String format(Number value) {
			// With ',' as the point, 12.5 shows as 12,5.
			String result = ((BigDecimal)value).toPlainString();
			if (decimalPointChar != '.') {
				result = result.replace('.', decimalPointChar);
			}
			return result;
		}

		/**
		 * BigDecimal accepts "12." and ".5", so a point can be typed after or before digits; a
		 * lone "." throws and is refused.
		 */
		public Number parse(String text) {
			if ((min == null || min.compareTo(ZERO) < 0) && text.equals("-")) {
				return ZERO;
			} else if (text.equals("")) {
				return ZERO;
			}
			try {
				if (decimalPointChar != '.') {
					text = text.replace(decimalPointChar, '.');
				}
				return new BigDecimal(text);
			}
			catch (NumberFormatException e) {
				return null;
			}
		}

		/**
		 * compareTo ignores scale, so 1.0 and a bound of 1.00 count as equal.
		 */
		public boolean isWithinRange(Number value) {
			BigDecimal v = (BigDecimal)value;
			return ((min == null) || v.compareTo(min) >= 0) &&
				   ((max == null) || v.compareTo(max) <= 0);
		}

		public Number increment(Number value) {
			BigDecimal v = ((BigDecimal)value).add(increment);
			if ((max != null) && (v.compareTo(max) > 0)) {
				v = max;
			}
			return v;
		}

		public Number decrement(Number value) {
			BigDecimal v = ((BigDecimal)value).subtract(increment);
			if ((min != null) && (v.compareTo(min) < 0)) {
				v = min;
			}
			return v;
		}

		public BigDecimal toBigDecimal(Number value) {
			return (BigDecimal)value;
		}

		public Number fromBigDecimal(BigDecimal value) {
			return value;
		}
	}

	static final class IntegerContext extends NumericContext {

		/**
		 * Null range ends map to the int extremes, so the checks below need no null tests.
		 */
		int min = Integer.MIN_VALUE;
		int max = Integer.MAX_VALUE;
		int increment = 1;

		public Class getNumberClass() {
			return Integer.class;
		}

		public Number getDefault() {
			return new Integer(0);
		}

		public void setRange(NumberRange range) {
			min = range.getMin() == null ? Integer.MIN_VALUE : ((Integer)range.getMin()).intValue();
			max = range.getMax() == null ? Integer.MAX_VALUE : ((Integer)range.getMax()).intValue();
		}

		public void setIncrementAmount(Number amount) {
			increment = ((Integer)amount).intValue();
		}

		/**
		 * A minus is allowed only when the range reaches below zero.
		 */
		public boolean isCharAllowed(int offset, char ch) {
			// Only the first character may be a minus...
			if (ch == '-')
				return min < 0 && offset == 0;
			return ch >= '0' && ch <= '9';
		}

		/**
		 * Text past the int range makes parseInt throw, so typing a digit that would give
		 * 2147483648 is refused.
		 */
		public Number parse(String text) {
			if ((min < 0) && text.equals("-")) {
				return new Integer(0);
			} else if (text.equals("")) {
				return new Integer(0);
			}
			try {
				return new Integer(Integer.parseInt(text));
			}
			catch (NumberFormatException e) {
				return null;
			}
		}

		public boolean isWithinRange(Number value) {
			int v = ((Integer)value).intValue();
			return v >= min && v <= max;
		}

		public Number increment(Number value) {
			// The sum is taken in long, so MAX_VALUE + 1 is clamped to max instead of wrapping.
			long v = (long)((Integer)value).intValue() + increment;
			if (v > max) {
				v = max;
			}
			return new Integer((int)v);
		}

		public Number decrement(Number value) {
			// Taken in long as in increment, so MIN_VALUE minus a step clamps to min instead of
			// wrapping.
			long v = (long)((Integer)value).intValue() - increment;
			if (v < min) {
				v = min;
			}
			return new Integer((int)v);
		}

		public String format(Number value) {
			return value.toString();
		}

		public BigDecimal toBigDecimal(Number value) {
			return BigDecimal.valueOf(((Integer)value).intValue());
		}

		public Number fromBigDecimal(BigDecimal value) {
			// The calculator's result is rounded to a whole number and clamped to the range, so
			// intValue() never drops a fraction or wraps.
			return new Integer(value.setScale(0, BigDecimal.ROUND_HALF_UP)
					.max(BigDecimal.valueOf(min)).min(BigDecimal.valueOf(max)).intValue());
		}
	}

	/**
	 * Not static for the same reason as BigDecimalContext: it reads the field's decimal point
	 * character.
	 */
	final class DoubleContext extends NumericContext {

		/**
		 * -Double.MAX_VALUE is the most negative finite double; Double.MIN_VALUE would be the
		 * smallest positive one.
		 */
		double min = -Double.MAX_VALUE;
		double max = Double.MAX_VALUE;
		double increment = 1;

		public Class getNumberClass() {
			return Double.class;
		}

		public Number getDefault() {
			return new Double(0);
		}

		public void setRange(NumberRange range) {
			min = range.getMin() == null ? -Double.MAX_VALUE : ((Double)range.getMin()).doubleValue();
			max = range.getMax() == null ? Double.MAX_VALUE : ((Double)range.getMax()).doubleValue();
		}

		public void setIncrementAmount(Number amount) {
			increment = ((Double)amount).doubleValue();
		}

		public boolean isCharAllowed(int offset, char ch) {
			// Only the first character may be a minus...
			if (ch == '-')
				return min < 0 && offset == 0;
			return (ch >= '0' && ch <= '9') || ch == decimalPointChar;
		}

		public String format(Number value) {
			// Plain notation, as typed: 1.0E-5 is shown as 0.000010.
			String result = BigDecimal.valueOf(((Double)value).doubleValue()).toPlainString();
			if (decimalPointChar != '.') {
				result = result.replace('.', decimalPointChar);
			}
			return result;
		}

		public Number parse(String text) {
			// && binds tighter than ||, so "" gives zero whatever min is, while "-" does only when
			// min is negative.
			if ((min < 0) && text.equals("-") || text.equals("")) {
				return new Double(0);
			}
			try {
				if (decimalPointChar != '.') {
					text = text.replace(decimalPointChar, '.');
				}
				return new Double(text);
			}
			catch (NumberFormatException e) {
				return null;
			}
		}

		/**
		 * Both bounds are inclusive.
		 */
		public boolean isWithinRange(Number value) {
			double v = ((Double)value).doubleValue();
			return v >= min && v <= max;
		}

		public Number increment(Number value) {
			double v = ((Double)value).doubleValue() + increment;
			if (v > max) {
				v = max;
			}
			return new Double(v);
		}

		public Number decrement(Number value) {
			double v = ((Double)value).doubleValue() - increment;
			if (v < min) {
				v = min;
			}
			return new Double(v);
		}

		public BigDecimal toBigDecimal(Number value) {
			// The BigDecimal(double) constructor keeps the exact binary value, so 0.1 becomes
			// 0.1000000000000000055511151231257827..., unlike the text that format shows.
			return new BigDecimal((((Double)value).doubleValue()));
		}

		public Number fromBigDecimal(BigDecimal value) {
			// Digits past double precision are lost, and values beyond the double range give an
			// infinity.
			return new Double(value.doubleValue());
		}
	}

	/*-----[ NumericContext class ]------------------*/

	abstract static class NumericContext {

		public abstract Class getNumberClass();

		public abstract Number getDefault();

		public abstract void setRange(NumberRange range);

		public abstract void setIncrementAmount(Number amount);

		/**
		 * The offset is the position the character will take in the proposed text.
		 */
		public abstract boolean isCharAllowed(int offset, char ch);

		/**
		 * The implementations here return null for unreadable text, which makes the document
		 * refuse the edit.
		 */
		public abstract Number parse(String text);

		public abstract String format(Number value);

		public abstract BigDecimal toBigDecimal(Number value);

		public abstract Number fromBigDecimal(BigDecimal value);

		/**
		 * Consulted by the document only when STRICT_RANGE_CHECKING is set.
		 */
		public abstract boolean isWithinRange(Number value);

		/**
		 * The implementations here clamp the result to max, and decrement clamps it to min.
		 */
		public abstract Number increment(Number value);

		public abstract Number decrement(Number value);
	}

	/*-----[ NumericDocument class ]------------------*/

	static final class NumericDocument extends PlainDocument {

		/**
		 * One scratch buffer per document, refilled with the proposed text on each insert and
		 * remove.
		 */
		final StringBuffer buf;

		private final NumericField owner;

		NumericDocument(NumericField field) {
			owner = field;
			buf = new StringBuffer();
		}

		/**
		 * Builds the proposed text, checks its characters, decimal count, parse and range, and
		 * only then edits; any failed step returns silently, leaving text and value unchanged.
		 */
		public void insertString(int offset, String text, AttributeSet set) throws BadLocationException {

			// Only user edits are blocked; updateContent writes through the superclass, so
			// programmatic values still appear.
			if (!owner.isFlagSet(ALLOW_EDIT)) {
				return;
			}

			// Check if the string can go at all
			for (int i = 0, l = text.length(); i < l; i++) {
				// Each character is checked at the position it would land on.
				if (!owner.numericContext.isCharAllowed(offset + i, text.charAt(i))) {
					return;
				}
			}
			int textLength = text.length();

			// ensure that buf contains proposed textfield contents
			if (owner.isFlagSet(OVERWRITE_EDIT)) {
				buf.setLength(0);
				buf.append(getText(0, offset)).append(text);
				// If the inserted text reaches past the end, nothing follows it.
				if (getLength() > offset + textLength) {
					buf.append(getText(offset + textLength, getLength() - textLength - offset));
				}
			}
			else {
				// Insert mode: "1234" with "9" at 1 becomes "19234".
				buf.setLength(0);
				buf.append(getText(0, offset)).append(text).
						append(getText(offset, getLength() - offset));
			}

			// check if the decimal digit limit is not crossed
			if (owner.maxDecimalDigits != -1) {
				// Excess decimal digits are cut from the end of the inserted text and the edit is
				// tried again, so text and value stay in step. With a limit of 2, "1.2" plus "345"
				// inserts only "3". An edit with nothing left to cut is refused.
				int diff = owner.countDecimalDigits(buf) - owner.maxDecimalDigits;
				if (diff > 0) {
					if (textLength > 0)
						insertString(offset, text.substring(0, Math.max(0, textLength - diff)), set);
					return;
				}
			}

			// parse the proposed contents and check them against the range
			Number n = owner.numericContext.parse(buf.toString());
			if ((n == null) || (owner.isFlagSet(STRICT_RANGE_CHECKING)
										&& !owner.numericContext.isWithinRange(n))) {
				return;
			}

			if (owner.isFlagSet(OVERWRITE_EDIT)) {
				if (getLength() > offset + textLength) {
					// Uses super.remove because this class's own remove does nothing in overwrite
					// mode.
					super.remove(offset, textLength);
				}
				else {
					// When the new text runs past the end, only the rest of the old text is
					// removed.
					super.remove(offset, getLength() - offset);
				}
			}
			super.insertString(offset, text, set);
			// The value is stored only after the text has changed, so both always describe the
			// same accepted edit.
			owner.value = n;
			owner.fireStateChanged();
		}

		/**
		 * Refused entirely in overwrite mode, so deleting does nothing there. In insert mode the
		 * rest is checked like an insert: with min below zero, "-5" minus its 5 leaves "-", which
		 * parses to zero.
		 */
		public void remove(int offset, int length) throws BadLocationException {
			if (!owner.isFlagSet(ALLOW_EDIT) || owner.isFlagSet(OVERWRITE_EDIT)) {
				return;
			}

			buf.setLength(0);
			buf.append(getText(0, offset)).append(getText(offset + length,
							getLength() - (offset + length)));
			Number n = owner.numericContext.parse(buf.toString());
			// With strict checking and a range of 1..10, deleting the only digit of "5" leaves "",
			// which parses to zero, so the deletion is refused.
			if (n == null || (owner.isFlagSet(STRICT_RANGE_CHECKING)
							&& !owner.numericContext.isWithinRange(n))) {
				return;
			}
			super.remove(offset, length);
			owner.value = n;
			owner.fireStateChanged();
		}

		/**
		 * Rewrites the whole text from the cached value through the superclass, so ALLOW_EDIT and
		 * the character and range checks do not apply.
		 */
		public void updateContent() {
			try {
				if (getLength() > 0) {
					super.remove(0, getLength());
				}
				// A null value leaves the text empty; listeners are still notified.
				if (owner.value != null) {
					String text = owner.numericContext.format(owner.value);
					if (owner.maxDecimalDigits != -1) {
						int decimalDigits = owner.countDecimalDigits(text);
						if (decimalDigits > owner.maxDecimalDigits) {
							text = text.substring(0, (text.length() -
								(decimalDigits - owner.maxDecimalDigits)));
							// Reparsed so the cached value matches the cut digits shown: a limit
							// of 2 turns 3.14159 into "3.14" and value 3.14.
							owner.value = owner.numericContext.parse(text);
						}
						else if (owner.padWithZeros && decimalDigits < owner.maxDecimalDigits) {
							// With padding on and a limit of 3, "2.5" becomes "2.500".
							text = owner.appendZeros(text, (owner.maxDecimalDigits - decimalDigits));
						}
					}
					super.insertString(0, text, null);
				}
				owner.fireStateChanged();
			}
			catch (BadLocationException e) {
				throw new InternalError();
			}
		}
	}

	/*-----[ Layout manager ]------------------*/

	final static class Layout implements LayoutManager2 {

		/**
		 * Children are placed by NumericField.layoutContainer, so nothing is recorded here.
		 */
		public void addLayoutComponent(Component comp, Object constraints) {}
		public void addLayoutComponent(String name, Component comp) {}
		public void removeLayoutComponent(Component comp) {}

		public Dimension minimumLayoutSize(Container parent) {
			Dimension tfDim = ((NumericField)parent).textField.getPreferredSize();
			// As tall as the text field, and wide enough for a square of that height plus 20
			// pixels.
			return new Dimension(tfDim.height + 20, tfDim.height);
		}

		public Dimension preferredLayoutSize(Container parent) {
			Dimension tfDim = ((NumericField)parent).textField.getPreferredSize();
			// Whatever the flags, the text's preferred width plus a square of its height plus 20:
			// a 100x20 text field gives 140x20.
			return new Dimension(tfDim.width + tfDim.height + 20, tfDim.height);
		}

		public Dimension maximumLayoutSize(Container parent) {
			Dimension tfDim = ((NumericField)parent).textField.getPreferredSize();
			// Grows freely in width but never beyond the text field's preferred height.
			return new Dimension(Integer.MAX_VALUE, tfDim.height);
		}

		public void layoutContainer(Container parent) {
			((NumericField)parent).layoutContainer();
		}

		public void invalidateLayout(Container parent) {}
		public float getLayoutAlignmentX(Container parent) { return 0.5f; }
		public float getLayoutAlignmentY(Container parent) { return 0.5f; }
	}

	/*-----[ Spinner actions and constants ]-----------*/

	private Action upAction = new AbstractAction() {
		// Focus moves to the text first, so a spinner click leaves the caret in the field. Steps
		// from the cached value, so an empty text (cached as zero) goes to one; after
		// setValue(null) nothing happens.
		public void actionPerformed(ActionEvent e) {
			textField.requestFocus();
			if (value == null) return;
			value = numericContext.increment(value);
			document.updateContent();
			fireStateChanged();
		}
	};

	private Action downAction = new AbstractAction() {
		// Same as upAction, but steps down and clamps to min.
		public void actionPerformed(ActionEvent e) {
			textField.requestFocus();
			if (value == null) return;
			value = numericContext.decrement(value);
			document.updateContent();
			fireStateChanged();
		}
	};

	/**
	 * Static, so created at class initialization before any field's BigDecimalContext reads them.
	 */
	private static final BigDecimal ZERO = new BigDecimal(0.0);
	private static final BigDecimal ONE = new BigDecimal(1.0);
}
