package torn.gui.form;

import javax.swing.event.ChangeListener;

/**
 * One field of a Form, addressed by the form through its id.
 */
public interface FormField {

    public void setFieldSetMethod(FieldSetMethod method);

    public void setFieldGetMethod(FieldGetMethod method);

    public Object getContents();

    public void setContents(Object contents);

    public void clear();

    public void setDescription(String description);

    public String getDescription();

    public void setToolTipText(String tipText);

    public void focusField();

    public void setEnabled(boolean enabled);

    public void setEditable(boolean editable);

    public boolean isEnabled();

    public boolean isEditable();

    public boolean areContentsValid();

    public void addChangeListener(ChangeListener listener);

    public void removeChangeListener(ChangeListener listener);

    /**
     * The validator every such field needs, or null.
     */
    public FieldValidator createGenericValidator();
}
