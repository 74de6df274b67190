/*
 * Abstract contract for a form whose fields are addressed by field ids. It covers per-field
 * contents, descriptions, tooltips, enabled and editable state, validators and change listeners,
 * and form-wide operations such as clear, setEnabled and setEditable. Forms also track accepted
 * contents, which the form or a single field can record and later restore or read back. As both
 * DataSource and DataTarget, a form can take data from and hand data to other sources and targets.
 */
package torn.gui.form;

import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

import torn.plug.DataSource;
import torn.plug.DataTarget;

public abstract class Form
  implements DataSource, DataTarget
{
  public abstract void addFormListener(FormListener listener);

  public abstract void removeFormListener(FormListener listener);

  public abstract void addFieldValidator(Object fieldId, FieldValidator validator);

  public abstract void removeFieldValidator(Object fieldId, FieldValidator validator);

  /**
   * Failure is reported by throwing FieldValidationException, not by a return value.
   */
  public abstract void validateContents()
    throws FieldValidationException;

  public abstract Collection getFields();

  public abstract void setFieldSetMethod(Object fieldId, FieldSetMethod method);

  public abstract void setFieldGetMethod(Object fieldId, FieldGetMethod method);

  public abstract void setFieldDescription(Object fieldId, String description);

  public abstract String getFieldDescription(Object fieldId);

  public abstract Object getField(Object fieldId);

  public abstract void setField(Object fieldId, Object contents);

  public abstract void setFieldAsUser(Object fieldId, Object contents);

  public abstract void focusField(Object fieldId);

  public abstract void clearField(Object fieldId);

  public abstract void setFieldToolTipText(Object fieldId, String text);

  public abstract void setFieldEnabled(Object fieldId, boolean enabled);

  public abstract void setFieldEditable(Object fieldId, boolean editable);

  public abstract boolean isFieldEnabled(Object fieldId);

  public abstract boolean isFieldEditable(Object fieldId);

  public abstract void addChangeListener(Object fieldId, ChangeListener listener);

  public abstract void removeChangeListener(Object fieldId, ChangeListener listener);

  public abstract void setEnabled(boolean enabled);

  public abstract void setEditable(boolean editable);

  public abstract void clear();

  public abstract void importData(DataSource source);

  public abstract void exportData(DataTarget target);

  public abstract void acceptContents();

  public abstract void resetToAcceptedContents();

  public abstract void acceptFieldContents(Object fieldId);

  public abstract Object getFieldAcceptedContents(Object fieldId);

  /**
   * The Swing component that displays the form's fields.
   */
  public abstract JComponent getPane();

  public abstract FormField getFormField(Object fieldId);

  public abstract void setDefaultField(Object fieldId);

  public abstract Object getDefaultField();

  public abstract void focusDefaultField();
}
