/*
 * Factory methods that each wrap a Swing editor or a Form in an anonymous InputElement adapting
 * getValue, setValue, getComponent and focus to it. Overloads without a starting value delegate
 * with null, and the others apply the starting value through setValue only when it is non-null.
 */
package torn.gui.input;

import java.awt.Component;
import java.util.Date;

import javax.swing.JTextField;

import torn.gui.DateField;
import torn.gui.NumericField;
import torn.gui.form.Form;
import torn.plug.DataSource;

/**
 * A collection of predefined input elements.
 * @see InputElement
 * @see InputDialog
 */
public class InputElements { 
    
    public static InputElement createStringInput() {
        return createStringInput(null);
    }
        
    public static InputElement createStringInput(String value) {
        final InputElement element = new InputElement() {
            final JTextField input = new JTextField();
            // Returns the field text as is, so an empty field gives an empty string rather than
            // null.
            public Object getValue() { return input.getText(); }
            // Null clears the field, and any other object is shown through its toString.
            public void   setValue(Object value) { input.setText(value == null ? "" : value.toString()); }
            public Component getComponent() { return input; }
            public void focus() { input.requestFocus(); }
        };
        if (value != null)
            element.setValue(value);
        return element;
    }
    
    /** 
     * Create an input element for entering numeric values of the given class.
     */
    public static InputElement createNumericInput(final Class numericClass, final boolean allowNullReturnValue) {
        // Delegates with no starting value, so the field starts empty.
        return createNumericInput(numericClass, allowNullReturnValue, null);
    }
    
    public static InputElement createNumericInput(final Class numericClass, final boolean allowNullReturnValue, Number value) {
        final InputElement element = new InputElement() {
            final NumericField input = new NumericField(numericClass);
            // The null-return flag captured at creation is passed to the field on every read.
            public Object getValue() { return input.getValue(allowNullReturnValue); }
            // The value must be a Number, or the cast throws ClassCastException.
            public void   setValue(Object value) { input.setValue((Number)value); }
            public Component getComponent() { return input; }
            public void focus() { input.requestFocus(); }
        };
        if (value != null)
            element.setValue(value);
        return element;
    }
    
    /** 
     * Create an input element for entering a calendar date. The returned value will be a {java.util.Date}
     * object.
     */
    public static InputElement createDateInput() {
        return createDateInput(null);
    }
    
    public static InputElement createDateInput(Date date) {
        final InputElement element = new InputElement() {
            final DateField input = new DateField();
            public Object getValue() { return input.getValue(); }
            // The value must be a Date, or the cast throws ClassCastException.
            public void   setValue(Object value) { input.setValue((Date)value); }
            public Component getComponent() { return input; }
            public void focus() { input.requestFocus(); }
        };
        if (date != null)
            element.setValue(date);
        return element;
    }
    
    /** 
     * Create an input element holding a {@link Form}. The returned value is the form itself.
     */
    public static InputElement createFormInput(final Form form) {
        // No new component is made: the form supplies both the pane shown and the focus target.
        return new InputElement() {
            // The form itself is returned, not a copy of its data, so callers read the entered
            // fields from it.
            public Object getValue() { return form; }
            public void   setValue(Object value) { 
                // Null clears the form, and any other value must be a DataSource to import from.
                if (value == null) 
                    form.clear();
                else 
                    form.importData((DataSource)value);
            }
            public Component getComponent() { return form.getPane(); }
            public void focus() { form.focusDefaultField(); }
        };
    }
    
    // end: InputElements
    
}
