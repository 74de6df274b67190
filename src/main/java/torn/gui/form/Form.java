package torn.gui.form;

import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

import torn.plug.DataSource;
import torn.plug.DataTarget;

/**
 * Fields are addressed by an opaque key object passed to each method.
 */
public abstract class Form
  implements DataSource, DataTarget
{
  public abstract void addFormListener(FormListener formlistener);

  public abstract void removeFormListener(FormListener formlistener);

  public abstract void addFieldValidator(Object obj, FieldValidator fieldvalidator);

  public abstract void removeFieldValidator(Object obj, FieldValidator fieldvalidator);

  public abstract void validateContents()
    throws FieldValidationException;

  public abstract Collection getFields();

  public abstract void setFieldSetMethod(Object obj, FieldSetMethod fieldsetmethod);

  public abstract void setFieldGetMethod(Object obj, FieldGetMethod fieldgetmethod);

  public abstract void setFieldDescription(Object obj, String s);

  public abstract String getFieldDescription(Object obj);

  public abstract Object getField(Object obj);

  public abstract void setField(Object obj, Object obj1);

  /**
   * Unlike setField, this sets the value as if the user had typed it.
   */
  public abstract void setFieldAsUser(Object obj, Object obj1);

  public abstract void focusField(Object obj);

  public abstract void clearField(Object obj);

  public abstract void setFieldToolTipText(Object obj, String s);

  public abstract void setFieldEnabled(Object obj, boolean flag);

  public abstract void setFieldEditable(Object obj, boolean flag);

  public abstract boolean isFieldEnabled(Object obj);

  public abstract boolean isFieldEditable(Object obj);

  public abstract void addChangeListener(Object obj, ChangeListener changelistener);

  public abstract void removeChangeListener(Object obj, ChangeListener changelistener);

  public abstract void setEnabled(boolean flag);

  public abstract void setEditable(boolean flag);

  public abstract void clear();

  public abstract void importData(DataSource datasource);

  public abstract void exportData(DataTarget datatarget);

  /**
   * Records the current contents so resetToAcceptedContents can return to them later.
   */
  public abstract void acceptContents();

  public abstract void resetToAcceptedContents();

  public abstract void acceptFieldContents(Object obj);

  public abstract Object getFieldAcceptedContents(Object obj);

  public abstract JComponent getPane();

  public abstract FormField getFormField(Object obj);

  public abstract void setDefaultField(Object obj);

  public abstract Object getDefaultField();

  public abstract void focusDefaultField();
}
