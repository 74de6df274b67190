/*
 * Implements the Form operations on top of two subclass hooks: the collection of all fields and
 * lookup of one field by id. Per-field operations resolve the id through getFormFieldImpl, which
 * throws for an unknown id. Programmatic changes set a lock flag so that fireDataChanged calls
 * made during them are dropped; the flag is then restored and a single non-user event is fired.
 * The form also keeps validators in registration order and a snapshot of accepted values that
 * reset restores.
 */
package torn.gui.form;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.event.ChangeListener;

import torn.plug.DataSource;
import torn.plug.DataTarget;
import torn.util.ListenerList;

/**
 *<p>AbstractForm implements all methods from the {@link Form} class
 *which do not depend on how the fields are implemented. Implementors
 *of forms will only have to manage the fields and what is displayed on the screen.
 *</p>
 *
 */
public abstract class AbstractForm
  extends Form {

    /**
     * Constructor for AbstractForm.
     */
    public AbstractForm() {
    }


    /**
     *Returns a collection of all the fields in this form.
     *
     *@returns A collection of the fields.
     */
    protected abstract Collection getFormFields();


    /**
     *Fires a data changed event if any listeners are present in the listener list
     *and events are not locked.
     */
    protected void fireDataChanged(boolean isUserModification) {
        // Events are dropped, not queued, while locked; the bulk operations below send their one
        // event after restoring the lock. Code 4 is shared with the field-id overload, while field
        // additions use 3.
        if (!dataChangeEventsLocked && listeners != null)
            listeners.dispatchEvent(FormEvent.dispatcher,
                                    new FormEvent(AbstractForm.this, 4,
                                                  isUserModification));
    }


    /**
     * Same rule as above, but the event carries the id of the field that changed.
     */
    protected void fireDataChanged(boolean isUserModification, Object fieldId) {
        if (!dataChangeEventsLocked && listeners != null)
            listeners.dispatchEvent(FormEvent.dispatcher,
                                    new FormEvent(AbstractForm.this, 4,
                                                  isUserModification, fieldId));
    }


    /**
     * Ignores the data-change lock, so a field addition is reported whenever listeners exist.
     */
    protected void fireFieldAdded(Object fieldId) {
        if (listeners != null)
            listeners.dispatchEvent(FormEvent.dispatcher,
                                    new FormEvent(AbstractForm.this, 3,
                                                  false, fieldId));
    }


    /**
     * The listener list is created on the first registration; until then every fire method does
     * nothing.
     */
    public void addFormListener(FormListener listener) {
        if (listeners == null)
            listeners = new ListenerList(true);

        listeners.add(listener);
    }


    public void removeFormListener(FormListener listener) {
        if (listeners != null)
            listeners.remove(listener);
    }


    /**
     * The field is resolved now, so an unknown id throws IllegalArgumentException and nothing is
     * added. Adding the same validator twice makes it run twice.
     */
    public void addFieldValidator(Object fieldId, FieldValidator validator) {
        if (validatorsList == null)
            validatorsList = new ArrayList(11);

        FormField field = getFormFieldImpl(fieldId);
        validatorsList.add(new ValidationEntry(fieldId, field, validator));
    }


    /**
     * Every matching entry is removed, so duplicates of one validator for one field go together.
     */
    public void removeFieldValidator(Object fieldId, FieldValidator validator) {
        if (validatorsList == null)
            return;

        for (Iterator i = validatorsList.iterator(); i.hasNext(); ) {
            ValidationEntry entry = (ValidationEntry)i.next();
            // Removes the entries of this field with an equal validator.
            if (entry.validator.equals(validator) && java.util.Objects.equals(entry.fieldId, fieldId))
                i.remove();
        }
    }


    /**
     * Runs validators in registration order and stops at the first failure. With A on field f1 and
     * B on f2, if B fails, f2 receives focus and B's exception propagates. With no validators it
     * returns normally.
     */
    public void validateContents() throws FieldValidationException {
        if (validatorsList == null)
            return;

        for (Iterator i = validatorsList.iterator(); i.hasNext(); ) {
            ValidationEntry entry = (ValidationEntry)i.next();

            FormField field = entry.field;
            FieldValidator validator = entry.validator;
            try {
                validator.validate(field);

            } catch (FieldValidationException exception) {
                focusField(entry.fieldId);
                throw exception;
            }
        }
    }


    /**
     * Turns a null lookup into an IllegalArgumentException naming the id.
     */
    private FormField getFormFieldImpl(Object fieldId) {
        FormField result = getFormField(fieldId);
        if (result != null)
            return result;

        throw new IllegalArgumentException("No field exists in this form with id " + fieldId);
    }


    public void setFieldSetMethod(Object fieldId, FieldSetMethod method) {
        getFormFieldImpl(fieldId).setFieldSetMethod(method);
    }


    public void setFieldGetMethod(Object fieldId, FieldGetMethod method) {
        getFormFieldImpl(fieldId).setFieldGetMethod(method);
    }


    public void setFieldDescription(Object fieldId, String description) {
        getFormFieldImpl(fieldId).setDescription(description);
    }


    public String getFieldDescription(Object fieldId) {
        return getFormFieldImpl(fieldId).getDescription();
    }


    public Object getField(Object fieldId) {
        return getFormFieldImpl(fieldId).getContents();
    }


    /**
     * Change notifications from the field itself are suppressed and replaced by a single non-user
     * event. The previous lock state is restored however the call ends, so nested bulk updates
     * still fire only once and a refused value does not silence the form.
     */
    public void setField(Object fieldId, Object contents) {
        boolean wereEventsLocked = dataChangeEventsLocked;
        dataChangeEventsLocked = true;

        try {
            getFormFieldImpl(fieldId).setContents(contents);
        } finally {
            dataChangeEventsLocked = wereEventsLocked;
        }
        // Reached only when setContents returns normally; if it throws, the lock is still restored
        // but no event is fired.
        fireDataChanged(false, fieldId);
    }


    public void setFieldAsUser(Object fieldId, Object contents) {
        // Unlike setField, this neither locks events nor fires one, so any data-changed event can
        // come only from notifications the field itself triggers.
        getFormFieldImpl(fieldId).setContents(contents);
    }


    /**
     * Same lock-then-fire pattern as setField.
     */
    public void clearField(Object fieldId) {
        boolean wereEventsLocked = dataChangeEventsLocked;
        dataChangeEventsLocked = true;

        try {
            getFormFieldImpl(fieldId).clear();
        } finally {
            dataChangeEventsLocked = wereEventsLocked;
        }
        fireDataChanged(false, fieldId);
    }


    public void focusField(Object fieldId) {
        getFormFieldImpl(fieldId).focusField();
    }


    public void setFieldToolTipText(Object fieldId, String text) {
        getFormFieldImpl(fieldId).setToolTipText(text);
    }


    public void setFieldEnabled(Object fieldId, boolean enabled) {
        getFormFieldImpl(fieldId).setEnabled(enabled);
    }


    public void setFieldEditable(Object fieldId, boolean editable) {
        getFormFieldImpl(fieldId).setEditable(editable);
    }


    public boolean isFieldEnabled(Object fieldId) {
        return getFormFieldImpl(fieldId).isEnabled();
    }


    public boolean isFieldEditable(Object fieldId) {
        return getFormFieldImpl(fieldId).isEditable();
    }


    public void addChangeListener(Object fieldId, ChangeListener listener) {
        getFormFieldImpl(fieldId).addChangeListener(listener);
    }


    public void removeChangeListener(Object fieldId, ChangeListener listener) {
        getFormFieldImpl(fieldId).removeChangeListener(listener);
    }


    /**
     * Applied to every field in turn; the form keeps no enabled state of its own.
     */
    public void setEnabled(boolean enabled) {
        for (Iterator i = getFormFields().iterator(); i.hasNext(); )
            ((FormField)i.next()).setEnabled(enabled);
    }


    public void setEditable(boolean editable) {
        for (Iterator i = getFormFields().iterator(); i.hasNext(); )
            ((FormField)i.next()).setEditable(editable);
    }


    /**
     * Fires one event without a field id after all fields are cleared. If one field's clear
     * throws, the fields after it keep their contents and no event is fired.
     */
    public void clear() {
        boolean wereEventsLocked = dataChangeEventsLocked;
        dataChangeEventsLocked = true;

        try {
            for (Iterator i = getFormFields().iterator(); i.hasNext(); ) {
                FormField field = (FormField)i.next();
                field.clear();
            }
        } finally {
            dataChangeEventsLocked = wereEventsLocked;
        }
        fireDataChanged(false);
    }


    /**
     * Only ids present in both the source and this form are copied; source ids with no matching
     * field are skipped silently rather than throwing.
     */
    public void importData(DataSource source) {
        boolean wereEventsLocked = dataChangeEventsLocked;
        dataChangeEventsLocked = true;

        try {
            for (Object fieldId : source.getFields()) {
                FormField field = getFormField(fieldId);
                if (field != null)
                    field.setContents(source.getField(fieldId));
            }
        } finally {
            dataChangeEventsLocked = wereEventsLocked;
        }
        fireDataChanged(false);
    }


    /**
     * The target's id list decides what is exported; ids the form lacks are skipped.
     */
    public void exportData(DataTarget target) {
        for (Object fieldId : target.getFields()) {
            FormField field = getFormField(fieldId);
            if (field != null)
                target.setField(fieldId, field.getContents());
        }
    }


    /**
     * Records each field's current contents. The map is created on the first call with capacity
     * 2*n+3, for example 23 for 10 fields.
     */
    public void acceptContents() {
        if (acceptedValues == null)
            acceptedValues = new HashMap(2*getFields().size()+3);

        for (Iterator i = getFields().iterator(); i.hasNext(); ) {
            Object fieldId = i.next();
            acceptedValues.put(fieldId, getFormField(fieldId).getContents());
        }
    }


    /**
     * Does nothing before any contents have been accepted. An id that was never accepted gets
     * null, because HashMap.get returns null: if only acceptFieldContents(a) was called, every
     * other field is set to null.
     */
    public void resetToAcceptedContents() {
        if (acceptedValues == null)
            return;

        boolean wereEventsLocked = dataChangeEventsLocked;
        dataChangeEventsLocked = true;

        try {
            for (Iterator i = getFields().iterator(); i.hasNext(); ) {
                Object fieldId = i.next();
                getFormFieldImpl(fieldId).setContents(acceptedValues.get(fieldId));
            }
        } finally {
            dataChangeEventsLocked = wereEventsLocked;
        }
        fireDataChanged(false);
    }


    public void acceptFieldContents(Object fieldId) {
        if (acceptedValues == null)
            acceptedValues = new HashMap(2*getFields().size()+3);

        acceptedValues.put(fieldId, getFormFieldImpl(fieldId).getContents());
    }


    /**
     * Returns null both when nothing has been accepted and when the accepted value itself was
     * null.
     */
    public Object getFieldAcceptedContents(Object fieldId) {
        if (acceptedValues == null)
            return null;

        return acceptedValues.get(fieldId);
    }


    /**
     * The id is not checked here; an unknown id only fails later, when focusDefaultField runs.
     */
    public void setDefaultField(Object fieldId) {
        defaultField = fieldId;
    }


    public Object getDefaultField() {
        return defaultField;
    }


    public void focusDefaultField() {
        if (defaultField != null)
            focusField(defaultField);
    }


    private ListenerList listeners;
    /**
     * True while a bulk update runs; fireDataChanged checks it before dispatching.
     */
    private boolean dataChangeEventsLocked;
    /**
     * Entries in registration order, which validateContents follows.
     */
    private ArrayList validatorsList;
    /**
     * Stays null until the first acceptContents or acceptFieldContents call.
     */
    private HashMap acceptedValues;
    private Object defaultField;

    /**
     * Keeps the id for focusing and removal, plus the field object resolved at registration, which
     * validateContents passes to the validator.
     */
    private static final class ValidationEntry {
        final Object fieldId;
        final FormField field;
        final FieldValidator validator;

        public ValidationEntry(Object fieldId, FormField field, FieldValidator validator) {
            this.fieldId = fieldId;
            this.field = field;
            this.validator = validator;
        }
    }


    {
        listeners = null;
        dataChangeEventsLocked = false;
        validatorsList = null;
        acceptedValues = null;
        defaultField = null;
    }
}
