/*
 * Combo box that sizes itself like a text field and fires selection changes only when the model's
 * selected item really differs from the remembered one. Model list events are handled directly:
 * edits and removals trigger that check only when the box is not editable. While editable, or
 * before construction finishes, it reports no selected index.
 */
package torn.gui.form;

import java.awt.Dimension;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import torn.gui.GUIUtils;

class FormComboBox extends JComboBox
        implements ListDataListener
{
    public FormComboBox()
    {
        this(GUIUtils.emptyComboBoxModel);
    }

    public FormComboBox(ComboBoxModel dataModel)
    {
        super(dataModel);
        // Until this is set, including during the superclass constructor, getSelectedIndex returns
        // -1.
        initialized = true;
    }

    /**
     * Swaps listeners without firing an action event, registers this box on the new model and
     * remembers its selected item; a null model is rejected when it is read.
     */
    public void setModel(ComboBoxModel dataModel)
    {
        ComboBoxModel oldModel = this.dataModel;
        if(this.dataModel != null)
            this.dataModel.removeListDataListener(this);
        this.dataModel = dataModel;
        selectedItemReminder = dataModel.getSelectedItem();
        firePropertyChange("model", oldModel, this.dataModel);
        this.dataModel.addListDataListener(this);
        invalidate();
    }

    public void contentsChanged(ListDataEvent e)
    {
        if(!isEditable())
            checkIfSelectedItemChanged();
    }

    public void intervalRemoved(ListDataEvent e)
    {
        if(!isEditable())
            checkIfSelectedItemChanged();
    }

    /**
     * Additions are ignored, so only edits and removals can fire a selection change.
     */
    public void intervalAdded(ListDataEvent e)
    {
    }

    private void checkIfSelectedItemChanged()
    {
        Object newItem = getModel().getSelectedItem();
        if(!eq(selectedItemReminder, newItem))
            selectedItemChanged();
    }

    private static boolean eq(Object o1, Object o2)
    {
        // Null-safe equality, so null to null counts as unchanged and null to a value counts as a
        // change.
        return o1 != null ? o1.equals(o2) : o2 == null;
    }

    public Dimension getPreferredSize()
    {
        // All three sizes come from one shared prototype text field plus 2 pixels. The box
        // therefore matches a text field's size whatever its items are, and each call returns a
        // fresh Dimension that can be changed.
        Dimension size = prototype.getPreferredSize();
        size.height += 2;
        return size;
    }

    public Dimension getMinimumSize()
    {
        Dimension size = prototype.getMinimumSize();
        size.height += 2;
        return size;
    }

    public Dimension getMaximumSize()
    {
        Dimension size = prototype.getMaximumSize();
        size.height += 2;
        return size;
    }

    public int getSelectedIndex()
    {
        return !initialized || isEditable() ? -1 : super.getSelectedIndex();
    }

    private static final JTextField prototype = new JTextField("PROTOTYPE");
    private boolean initialized;

}
