package torn.gui;

import javax.swing.ListModel;

/**
 * Splits a set of items into the chosen and the not chosen ones (see MultipleChoiceList).
 */
public interface MultipleChoiceModel {

    public ListModel getSelectedItems();

    public ListModel getUnselectedItems();

    public void selectItem(Object item);

    public void deselectItem(Object item);

    public void selectItems(Object[] items);

    public void deselectItems(Object[] items);

    public void selectAll();

    public void deselectAll();

    public void setSelectedItems(Object[] selectedItems);

    public boolean isItemSelected(Object item);

    public void addMultipleSelectionListener(MultipleSelectionListener listener);

    public void removeMultipleSelectionListener(MultipleSelectionListener listener);
}
