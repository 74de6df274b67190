/*
 * Base for form fields whose contents pass through optional pluggable get and set methods, falling
 * back to subclass hooks that throw by default. Description and tool tip also throw unless
 * overridden, while focus, enabled and editable are no-ops. Change listeners are created on first
 * registration and notified through fireStateChanged.
 */
package torn.gui.form;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import torn.gui.EventDispatchers;
import torn.util.ListenerList;

public abstract class AbstractFormField
        implements FormField {

    public AbstractFormField() {
    }


    public final void setFieldSetMethod(FieldSetMethod method) {
        setter = method;
    }


    public final void setFieldGetMethod(FieldGetMethod method) {
        getter = method;
    }


    /**
     * A configured getter takes precedence over getContentsImpl and receives this field so it can
     * read from it.
     */
    public final Object getContents() {
        if (getter == null)
            return getContentsImpl();
        else
            return getter.get(this);
    }


    public Object getContentsImpl() {
        throw new RuntimeException("Cannot get contents of field of class " + getClass().getName());
    }


    /**
     * A configured setter takes precedence over setContentsImpl and receives this field along with
     * the value.
     */
    public final void setContents(Object contents) {
        if (setter == null)
            setContentsImpl(contents);
        else
            setter.set(this, contents);
    }


    public void setContentsImpl(Object contents) {
        throw new RuntimeException("Cannot set contents in fields of class " + getClass().getName());
    }


    public void setDescription(String description) {
        throw new RuntimeException("Cannot set description in fields of class " + getClass().getName());
    }


    public String getDescription() {
        throw new RuntimeException("Cannot get description in fields of class " + getClass().getName());
    }


    /**
     * Always throws; the message names either the null value or the rejected value's class.
     */
    protected void illegalContentType(Object contents) {
        if (contents == null)
            throw new RuntimeException("Fields of class " + getClass().getName()
                                       + " do not handle null values");
        else
            throw new RuntimeException("Fields of class " + getClass().getName()
                                       + " do not handle values of type "
                                       + contents.getClass().getName());
    }


    public void setToolTipText(String tipText) {
        throw new RuntimeException("Cannot set tool tip text in fields of class " + getClass().getName());
    }


    public void focusField() {
    }


    public void setEnabled(boolean enabled) {
    }


    public void setEditable(boolean editable) {
    }


    /**
     * The default treats any contents as valid.
     */
    public boolean areContentsValid() {
        return true;
    }


    /**
     * Goes through setContents, so the active setter or setContentsImpl must accept null or
     * clearing throws.
     */
    public void clear() {
        setContents(null);
    }


    public void addChangeListener(ChangeListener listener) {
        if (listeners == null)
            listeners = new ListenerList(true);

        listeners.add(listener);
    }


    public void removeChangeListener(ChangeListener listener) {
        if (listeners != null)
            listeners.remove(listener);
    }


    /**
     * Does nothing until a listener has been added.
     */
    protected void fireStateChanged() {
        if (listeners != null)
            listeners.dispatchEvent(EventDispatchers.changeEventDispatcher, new ChangeEvent(this));
    }


    /**
     * Null means this field supplies no generic validator.
     */
    public FieldValidator createGenericValidator() {
        return null;
    }


    {
        setter = null;
        getter = null;
        listeners = null;
    }


    private FieldSetMethod setter;
    private FieldGetMethod getter;
    private ListenerList listeners;
}
