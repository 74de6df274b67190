/*
 * Builds one form from registered subforms. Per-field calls go to the first subform that reports
 * the id, and whole-form calls go to each subform in registration order. The id-to-field map is
 * rebuilt lazily from the subforms whenever needsUpdate is set, which happens on registration and
 * on a subform's fieldAdded event. A listener on each subform relays its events to this form's own
 * listeners. clear and importData lock data-change events while the subforms work, then fire a
 * single summary event.
 */
package torn.gui.form;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.event.ChangeListener;

import torn.plug.DataSource;
import torn.plug.DataTarget;
import torn.util.ListenerList;

/**
 * A Form based on one or several sub-forms. Contains methods for sub-form
 * registration and facilities for dispatching most Form methods to the
 * relevant sub-form, determined by field id.
 */

public abstract class CompoundForm extends Form {

  /**
   * Held in registration order; lookups and broadcasts walk this order.
   */
  private final ArrayList subforms = new ArrayList(2);

  private final HashMap fieldsMap = new HashMap();
  /**
   * The unmodifiable views track fieldsMap, so a collection returned earlier shows the contents of
   * later rebuilds.
   */
  private final Collection fields = Collections.unmodifiableCollection(fieldsMap.keySet());
  private final Collection formFields = Collections.unmodifiableCollection(fieldsMap.values());
  /**
   * Starts true so the first query builds the map.
   */
  private boolean needsUpdate = true;


  /**
   * Rebuilds from scratch. If two subforms share an id, put keeps the later subform's field, while
   * getSubformWithField still routes to the earlier one.
   */
  private void updateFields() {
    fieldsMap.clear();
    for (int i = 0, count = getSubformCount(); i < count; ++i) {
      Form subform = getSubform(i);
      for (Iterator iter = subform.getFields().iterator(); iter.hasNext(); ) {
        Object id = iter.next();
        fieldsMap.put(id, subform.getFormField(id));
      }
    }
    needsUpdate = false;
  }



  public FormField getFormField(Object fieldId) {
    if (needsUpdate)
      updateFields();
    // An unknown id yields null here, whereas the delegating methods below throw.
    return (FormField) fieldsMap.get(fieldId);
  }



  public Collection getFields() {
    if (needsUpdate)
      updateFields();
    return fields;
  }



  protected Collection getFormFields() {
    if (needsUpdate)
      updateFields();
    return formFields;
  }



  /**
   * Listening to the subform marks the map stale when a field is added and forwards data changes.
   * The map is marked stale here too, so fields already present in the subform appear at once.
   */
  protected void registerSubform(Form subform) {
    subform.addFormListener(delegate);
    subforms.add(subform);
    needsUpdate = true;
  }



  /**
   * Validation stops at the first subform that fails. Later subforms are left unchecked, and the
   * failing one is focused before the exception is rethrown.
   */
  public void validateContents() throws FieldValidationException {
    Form subform;
    for (int i = 0, count = getSubformCount(); i < count; ++i) {
      subform = getSubform(i);
      try {
        subform.validateContents();
      }
      catch (FieldValidationException e) {
        focusSubform(i);
        throw e;
      }
    }
  }



  /**
   * Scans the subforms directly instead of using fieldsMap, so it does not depend on the cache
   * being fresh.
   */
  public Form getSubformWithField(Object fieldId) {
    Form subform;
    for (int i = 0, count = getSubformCount(); i < count; ++i) {
      subform = getSubform(i);
      if (subform.getFormField(fieldId) != null)
        return subform;
    }
    // Every per-field method below routes through here, so each throws this for an unknown id.
    throw new IllegalArgumentException("No field with id \"" + fieldId + "\" found");
  }



  public void addFieldValidator(Object fieldId, FieldValidator validator) {
    getSubformWithField(fieldId).addFieldValidator(fieldId, validator);
  }



  public void removeFieldValidator(Object fieldId, FieldValidator validator) {
    getSubformWithField(fieldId).removeFieldValidator(fieldId, validator);
  }



  public void setField(Object fieldId, Object contents) {
    getSubformWithField(fieldId).setField(fieldId, contents);
  }



  public void setFieldAsUser(Object fieldId, Object contents) {
    getSubformWithField(fieldId).setFieldAsUser(fieldId, contents);
  }



  public void setFieldDescription(Object fieldId, String description) {
    getSubformWithField(fieldId).setFieldDescription(fieldId, description);
  }



  public String getFieldDescription(Object fieldId) {
    return getSubformWithField(fieldId).getFieldDescription(fieldId);
  }



  public Object getField(Object fieldId) {
    return getSubformWithField(fieldId).getField(fieldId);
  }



  public void clearField(Object fieldId) {
    getSubformWithField(fieldId).clearField(fieldId);
  }



  public void setFieldToolTipText(Object fieldId, String toolTipText) {
    getSubformWithField(fieldId).setFieldToolTipText(fieldId, toolTipText);
  }



  public void setFieldEnabled(Object fieldId, boolean enabled) {
    getSubformWithField(fieldId).setFieldEnabled(fieldId, enabled);
  }



  public void setFieldEditable(Object fieldId, boolean editable) {
    getSubformWithField(fieldId).setFieldEditable(fieldId, editable);
  }



  public boolean isFieldEnabled(Object fieldId) {
    return getSubformWithField(fieldId).isFieldEnabled(fieldId);
  }



  public boolean isFieldEditable(Object fieldId) {
    return getSubformWithField(fieldId).isFieldEditable(fieldId);
  }



  public void addChangeListener(Object fieldId, ChangeListener listener) {
    getSubformWithField(fieldId).addChangeListener(fieldId, listener);
  }



  public void removeChangeListener(Object fieldId, ChangeListener listener) {
    getSubformWithField(fieldId).removeChangeListener(fieldId, listener);
  }



  public void setFieldSetMethod(Object fieldId, FieldSetMethod method) {
    getSubformWithField(fieldId).setFieldSetMethod(fieldId, method);
  }



  public void setFieldGetMethod(Object fieldId, FieldGetMethod method) {
    getSubformWithField(fieldId).setFieldGetMethod(fieldId, method);
  }



  public void setEnabled(boolean enabled) {
    // Broadcast with no event locking; any events the subforms raise reach listeners through the
    // delegate.
    for (int i = 0, count = getSubformCount(); i < count; ++i)
      getSubform(i).setEnabled(enabled);
  }



  public void setEditable(boolean editable) {
    for (int i = 0, count = getSubformCount(); i < count; ++i)
      getSubform(i).setEditable(editable);
  }



  /**
   * Clears every subform, with one DataChanged event in place of theirs, as importData does.
   */
  public void clear() {
    boolean formerState = dataChangeEventsLocked;
    dataChangeEventsLocked = true;
    try {
      for (int i = 0, count = getSubformCount(); i < count; ++i)
        getSubform(i).clear();
    } finally {
      // Restoring the saved value means that, inside an outer lock, the summary event below is
      // suppressed too.
      dataChangeEventsLocked = formerState;
    }
    // Passes false because the clear comes from the program, not the user.
    fireDataChanged(false);
  }



  public int getSubformCount() {
    return subforms.size();
  }



  public Form getSubform(int i) {
    return (Form) subforms.get(i);
  }



  /**
   * A hook that does nothing here. validateContents calls it with the failing subform's index.
   */
  public void focusSubform(int subformIndex) {}



  /**
   * Imports data into this Form's Fields, without causing multiple DataChanged events.
   */

  public void importData(DataSource source) {
    // Saves and restores the lock so a nested import keeps an outer lock. Subform events are
    // suppressed and one summary event follows; the lock is restored however the call ends.
    boolean formerState = dataChangeEventsLocked;
    dataChangeEventsLocked = true;
    try {
      for (int i = 0, count = getSubformCount(); i < count; ++i)
        getSubform(i).importData(source);
    } finally {
      dataChangeEventsLocked = formerState;
    }
    // The summary event carries no field id because many fields may have changed.
    fireDataChanged(false);
  }



  /**
   * Exports the data of all sub-forms into the given target.
   */

  public void exportData(DataTarget target) {
    // No event locking is needed, since exporting only reads the subforms.
    for (int i = 0, count = getSubformCount(); i < count; ++i)
      getSubform(i).exportData(target);
  }



  public void acceptContents() {
    for (int i = 0, count = getSubformCount(); i < count; ++i)
      getSubform(i).acceptContents();
  }



  public void resetToAcceptedContents() {
    for (int i = 0, count = getSubformCount(); i < count; ++i)
      getSubform(i).resetToAcceptedContents();
  }



  public void focusField(Object fieldId) {
    getSubformWithField(fieldId).focusField(fieldId);
  }



  public void acceptFieldContents(Object fieldId) {
    getSubformWithField(fieldId).acceptFieldContents(fieldId);
  }



  public Object getFieldAcceptedContents(Object fieldId) {
    return getSubformWithField(fieldId).getFieldAcceptedContents(fieldId);
  }



  // ==============
  // Event handling
  // ==============


  private final FormListener delegate = new FormListener() {
    // Marks the map stale so the new id appears on the next query, then relays the id to this
    // form's listeners.
    public void fieldAdded(FormEvent e) {
      needsUpdate = true;
      fireFieldAdded(e.getFieldId());
    }

    public void dataChanged(FormEvent e) {
      // Relayed through fireDataChanged, so these events are dropped while clear or importData
      // hold the lock.
      fireDataChanged(e.isUserAction(), e.getFieldId());
    }
  };

  /**
   * Created on the first addFormListener. Until then every fire method does nothing.
   */
  private ListenerList listeners = null;


  /**
   * Whether the dispatching of DataChanged events to registered listeners is locked.
   * This only concerns the generation of these events, not the ability (or lack of it)
   * of registered listeners to actually make changes to the data.
   */

  private boolean dataChangeEventsLocked = false;



  protected void fireDataChanged(boolean userAction) {
    if (!dataChangeEventsLocked && listeners != null)
      listeners.dispatchEvent(FormEvent.dispatcher, new FormEvent(this, 4, userAction));
  }



  protected void fireDataChanged(boolean userAction, Object fieldId) {
    if (!dataChangeEventsLocked && listeners != null)
      listeners.dispatchEvent(FormEvent.dispatcher, new FormEvent(this, 4, userAction, fieldId));
  }



  /**
   * Unlike data-change events, field-added events ignore the lock.
   */
  protected void fireFieldAdded(Object fieldId) {
    if (listeners != null)
      listeners.dispatchEvent(FormEvent.dispatcher, new FormEvent(this, 3, false, fieldId));
  }



  public void addFormListener(FormListener listener) {
    if (listeners == null)
      listeners = new ListenerList(true);
    listeners.add(listener);
  }



  public void removeFormListener(FormListener listener) {
    // Removing before any listener was added is a no-op.
    if (listeners != null)
      listeners.remove(listener);
  }



  // ================
  // Default handling
  // ================

  private Object defaultField = null;


  /**
   * The id is not checked when stored. An unknown id fails only later, in focusDefaultField.
   */
  public void setDefaultField(Object fieldId) {
    defaultField = fieldId;
  }



  public Object getDefaultField() {
    return defaultField;
  }



  public void focusDefaultField() {
    // With no default set nothing happens. An id that no subform holds makes focusField throw
    // IllegalArgumentException.
    if (defaultField != null)
      focusField(defaultField);
  }
}
