/*
 * Splits the items of a backing list model into selected and unselected views, each a ListModel
 * that stores indexes into the backing model rather than the items. Selection calls look an item
 * up by index, move that index between the views and notify MultipleSelectionListeners. Single
 * changes report the item; bulk changes report only that the selection changed. A listener on the
 * backing model shifts, drops or resets the stored indexes so they keep pointing at the right
 * items. All items start unselected.
 */
package torn.gui;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import torn.util.CollectionUtils;
import torn.util.IntList;

public class DefaultMultipleChoiceModel implements MultipleChoiceModel {

  private ListModel selectableItems;

  private final Sublist selectedItems   = new Sublist(this);
  private final Sublist unselectedItems = new Sublist(this);

  private ListDataListener selectableItemsHandler = new ListDataListener() {
    public void intervalAdded(ListDataEvent e) {
      selectableItemsInserted(e.getIndex0(), e.getIndex1());
    }

    public void intervalRemoved(ListDataEvent e) {
      selectableItemsRemoved(e.getIndex0(), e.getIndex1());
    }

    public void contentsChanged(ListDataEvent e) {
      int index0 = e.getIndex0();
      int index1 = e.getIndex1();

      // An upper index of Integer.MAX_VALUE is taken to mean the whole list changed, the same
      // convention Sublist.fireContentsChanged uses; that case resets every item to unselected.
      if (index1 == Integer.MAX_VALUE) {
        selectableItemsChanged();
      } else {
        selectableItemsChanged(index0, index1);
      }
    }
  };

  protected EventListenerList listenerList = new EventListenerList();

  public DefaultMultipleChoiceModel(ListModel selectableItems) {
    this.selectableItems = selectableItems;

    // The unselected view is filled with every index from 0 to size-1 before the backing listener
    // is attached.
    unselectedItems.addAllItems();

    selectableItems.addListDataListener(selectableItemsHandler);
  }

  public ListModel getSelectedItems() {
    return selectedItems;
  }

  public ListModel getUnselectedItems() {
    return unselectedItems;
  }

  /**
   * An item not found in the backing model is ignored without an event. The index is appended to
   * the end of the selected view, so that view lists items in selection order, not backing order.
   */
  public void selectItem(Object item) {
    int index = GUIUtils.indexOf(selectableItems, item);

    if (index != -1) {
      unselectedItems.remove(index);
      selectedItems.add(index);
      fireItemSelected(item);
    }
  }

  public void deselectItem(Object item) {
    int index = GUIUtils.indexOf(selectableItems, item);

    if (index != -1) {
      unselectedItems.add(index);
      selectedItems.remove(index);
      fireItemDeselected(item);
    }
  }

  /**
   * One item fires itemSelected, so it behaves like a selectItem call. Two or more items fire a
   * single selectionChanged after all the moves. Items missing from the backing model are skipped.
   */
  public void selectItems(Object[] items) {
    int nItems = items.length;

    if (nItems == 0) {
      // We do nothing
    } else if (nItems == 1) {
      Object item = items[0];
      int index = GUIUtils.indexOf(selectableItems, item);

      if (index != -1) {
        selectedItems.add(index);
        unselectedItems.remove(index);
        fireItemSelected(item);
      }

    } else {
      for (int i = 0; i < nItems; i++) {
        Object item = items[i];
        int index   = GUIUtils.indexOf(selectableItems, item);

        if (index != -1) {
          selectedItems.add(index);
          unselectedItems.remove(index);
        }
      }

      fireSelectionChanged();
    }
  }

  public void deselectItems(Object[] items) {
    int nItems = items.length;

    if (nItems == 0) {
      // We do nothing
    } else if (nItems == 1) {
      Object item = items[0];
      int index = GUIUtils.indexOf(selectableItems, item);

      if (index != -1) {
        unselectedItems.add(index);
        selectedItems.remove(index);
      }

      fireItemDeselected(item);

    } else {
      for (int i = 0; i < nItems; i++) {
        Object item = items[i];
        int index = GUIUtils.indexOf(selectableItems, item);

        if (index != -1) {
          unselectedItems.add(index);
          selectedItems.remove(index);
        }
      }

      fireSelectionChanged();
    }
  }

  /**
   * Does nothing when every item is already selected. Otherwise the selected view is rebuilt as
   * all indexes in backing order, each view fires one contents change, and listeners get one
   * selectionChanged.
   */
  public void selectAll() {
    if (unselectedItems.getSize() > 0) {
      selectedItems.addAllItems();
      unselectedItems.clear();
      fireSelectionChanged();
    }
  }

  public void deselectAll() {
    if (selectedItems.getSize() > 0) {
      unselectedItems.addAllItems();
      selectedItems.clear();
      fireSelectionChanged();
    }
  }

  /**
   * Rebuilds both views silently in backing-model order. For example, backing [a,b,c] with
   * selection {c,a} gives selected [0,2] and unselected [1]. It then fires one whole-list change
   * per view and one selectionChanged. Listed items absent from the backing model are ignored.
   */
  public void setSelectedItems(Object[] selectedItems) {
    unselectedItems._clear();
    this.selectedItems._clear();

    int size = selectableItems.getSize();

    for (int i = 0; i < size; i++) {
      if (CollectionUtils.contains(selectedItems, selectableItems.getElementAt(i))) {
        this.selectedItems._add(i);
      } else {
        unselectedItems._add(i);
      }
    }

    unselectedItems.fireContentsChanged();
    this.selectedItems.fireContentsChanged();

    fireSelectionChanged();
  }

  public boolean isItemSelected(Object item) {
    int index = GUIUtils.indexOf(selectableItems, item);
    // Items unknown to the backing model count as not selected.
    return index == -1 ? false : selectedItems.contains(index);
  }

  public void addMultipleSelectionListener(MultipleSelectionListener listener) {
    listenerList.add(MultipleSelectionListener.class, listener);
  }

  public void removeMultipleSelectionListener(MultipleSelectionListener listener) {
    listenerList.remove(MultipleSelectionListener.class, listener);
  }

  protected void fireItemSelected(Object item) {
    MultipleSelectionEvent event = new MultipleSelectionEvent(this,
                   1000, item);

    Object[] listeners = listenerList.getListenerList();

    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == MultipleSelectionListener.class) {
        ((MultipleSelectionListener) listeners[i+1]).itemSelected(event);
      }
    }
  }

  protected void fireItemDeselected(Object item) {
    MultipleSelectionEvent event = new MultipleSelectionEvent(this,
                 1001, item);

    Object[] listeners = listenerList.getListenerList();

    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == MultipleSelectionListener.class) {
        ((MultipleSelectionListener) listeners[i+1]).itemDeselected(event);
      }
    }
  }

  protected void fireSelectionChanged() {
    MultipleSelectionEvent event = new MultipleSelectionEvent(this,
                    1002, null);

    Object[] listeners = listenerList.getListenerList();

    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == MultipleSelectionListener.class) {
        ((MultipleSelectionListener) listeners[i+1]).selectionChanged(event);
      }
    }
  }

  /**
   * Both views drop references to the removed items and renumber the rest before any listener
   * reads them; only then are the views and the selection listeners notified.
   */
  private void selectableItemsRemoved(int index0, int index1) {
    selectedItems.handleIntervalRemoved(index0, index1);
    unselectedItems.handleIntervalRemoved(index0, index1);

    selectedItems.fireContentsChanged();
    unselectedItems.fireContentsChanged();

    fireSelectionChanged();
  }

  /**
   * Existing references at or after index0 are shifted up first, then the new indexes are appended
   * to the unselected view, so new items always start unselected. Example: selected [1,3] with
   * 2..3 inserted becomes [1,5], and unselected gains 2 and 3. No selection event fires.
   */
  private void selectableItemsInserted(int index0, int index1) {
    selectedItems.handleIntervalAdded(index0, index1);
    unselectedItems.handleIntervalAdded(index0, index1);

    for (int i = index0; i <= index1; i++) {
      unselectedItems._add(i);
    }

    unselectedItems.fireContentsChanged();
  }

  private void selectableItemsChanged() {
    selectedItems.clear();
    unselectedItems.addAllItems();
    fireSelectionChanged();
  }

  /**
   * The changed items lose their selection: selected indexes from index0 to index1 move from the
   * selected view to the unselected one, then the listeners of both and the selection listeners
   * are told.
   */
  private void selectableItemsChanged(int index0, int index1) {
    for (int i = index0; i <= index1; i++) {
      if (selectedItems.contains(i)) {
        selectedItems._remove(i);
        unselectedItems._add(i);
      }
    }

    selectedItems.fireContentsChanged();
    unselectedItems.fireContentsChanged();

    fireSelectionChanged();
  }

  /**
   * A list model over a subset of the owner's items. refList holds backing-model indexes, and
   * getElementAt maps each row through it, so rows always show the backing model's current items.
   */
  static final class Sublist extends AbstractListModel {
    IntList refList;

    private final DefaultMultipleChoiceModel owner;

    Sublist(DefaultMultipleChoiceModel owner) {
      this.owner = owner;
      refList    = new IntList();
    }

    public int getSize() {
      return refList.size();
    }

    public Object getElementAt(int index) {
      return owner.selectableItems.getElementAt(refList.get(index));
    }

    // Methods that delegate to the IntList model...............................

    public void add(int index) {
      // Appends at the end, so the only new row is the last one.
      refList.add(index);
      int listIndex = refList.size() - 1;
      fireIntervalAdded(this, listIndex, listIndex);
    }

    public boolean remove(int index) {
      // The returned value is used as the row that held the index, or -1 when the index was not
      // present, in which case nothing fires.
      int listIndex = refList.remove(index);

      if (listIndex != -1) {
        fireIntervalRemoved(this, listIndex, listIndex);
        return true;
      } else {
        return false;
      }
    }

    public void clear() {
      if (refList.size() > 0) {
        refList.clear();
        fireContentsChanged();
      }
    }

    /**
     * Resets to every backing index in order and fires a whole-list change, even when there are no
     * items.
     */
    public void addAllItems() {
      refList.clear();
      int size = owner.selectableItems.getSize();

      for (int i = 0; i < size; i++) refList.add(i);

      fireContentsChanged();
    }

    /**
     * The underscored variants change refList without firing. A caller that uses them must call
     * fireContentsChanged afterwards, as setSelectedItems does.
     */
    public void _clear() {
      refList.clear();
    }

    public void _add(int index) {
      refList.add(index);
    }

    public void _remove(int index) {
      refList.remove(index);
    }

    // Methods just delegating to AbstractListModel.............................

    public void fireContentsChanged() {
      // Integer.MAX_VALUE as the upper index marks the whole list as changed, whatever its size.
      fireContentsChanged(this, 0, Integer.MAX_VALUE);
    }

    public boolean contains(int index) {
      return refList.contains(index);
    }

    /**
     * Shifts every reference at or after index0 up by the number inserted; references before
     * index0 stay. Inserting 2..4 (three items) turns [1,2,6] into [1,5,9].
     */
    public void handleIntervalAdded(int index0, int index1) {
      int interval = index1 - index0 + 1;
      int size     = refList.size();

      for (int i = 0; i < size; i++) {
        int item = refList.get(i);

        if (item >= index0) {
          refList.set(i, item + interval);
        }
      }
    }

    /**
     * References past the removed range shift down by its length, and references inside it are
     * deleted. Removing 2..3 from [0,2,5] gives [0,3].
     */
    public void handleIntervalRemoved(int index0, int index1) {
      int interval = index1 - index0 + 1;
      int size     = refList.size();

      for (int i = 0; i < size; i++) {
        int item = refList.get(i);

        if (item > index1) {
          refList.set(i, item - interval);

        } else if (item >= index0) {
          // After removeAt the next element slides into slot i, so i and size step back to examine
          // it and to stay within the shortened list.
          refList.removeAt(i);
          i--;
          size--;
        }
      }
    }
  }
}
