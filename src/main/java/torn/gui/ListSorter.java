package torn.gui;

import java.lang.ref.WeakReference;
import java.util.Comparator;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import torn.util.Disposable;
import torn.util.SortedDataMapper;

/**
  * A <tt>ListSorter</tt> is a decorator which puts a sort layer on
  * underlying <tt>ListModel</tt>. Elements of the decorated model
  * are accessed in sorted order when using this model.
  * <p>Any change in sorted data requires the model to be sorted.
  * Some care has been taken to minimize the amount of work done
  * whenever possible.
 **/


public class ListSorter extends AbstractListModel implements ListDataListener, Disposable {
    
    /**
     * Marks a size that must be re-read from the wrapped model; after intervalAdded or a full
     * contentsChanged, no fast path may trust the cached size.
     */
    private static final int
        UNKNOWN = -1;
    private ListModel
        wrappedModel;
    private ListenerProxy
        listenerProxy;
    private boolean
        ascending;
    private int
        size = UNKNOWN;
    /**
     * Set whenever the wrapped data or the ordering changes. Every index lookup sorts first while
     * it is true, so sorting is deferred until someone reads.
     */
    private boolean
        needsSorting = true;
    private Comparator
        comparator;
    private Class
        sortRulesClass;
    private SortedDataMapper
        sorter = null;
    
        
    public ListSorter(ListModel model) {
        this(model, null, true);
    }
    
    public ListSorter(ListModel model, boolean ascending) {
        this(model, null, ascending);
    }
    
    public ListSorter(ListModel model, Comparator comparator) {
        this(model, comparator, true);
    }
    
    
    /**
      * Creates an new ListSorter object. The resulting ListSorter displays
      * data in ascending or descending order as given by <tt>ascending</tt>.
      * <tt>wrappedModel</tt> is the model that ListSorter is based on and
      * cannot be <tt>null</tt>.
      * @exception NullPointerException if <tt>wrappedModel</tt> is <tt>null</tt>
     **/
    
    public ListSorter(ListModel wrappedModel, Comparator comparator, boolean ascending) {
        this.wrappedModel = wrappedModel;
        this.ascending = ascending;
        this.comparator = comparator;
        
        // The proxy holds this sorter only weakly, so a model that outlives the sorter does not
        // keep it reachable. Once the sorter is collected, the proxy removes itself on the next
        // event.
        listenerProxy = new ListenerProxy(wrappedModel, this);
        this.wrappedModel.addListDataListener(listenerProxy);
        needsSorting = true;
    }

    /**
     * The data set reads the wrapped model live, so the mapper always sees its current size and
     * elements. A comparator or sort-rules class stored before the mapper existed is handed over
     * here and then cleared, because from then on the mapper owns it.
     */
    private SortedDataMapper createSorter() {
        SortedDataMapper mapper = new SortedDataMapper(
            new SortedDataMapper.DataSet() {
                public int size() {
                    return wrappedModel.getSize();
                }
                public Object get(int index) {
                    return wrappedModel.getElementAt(index);
                }
            }
        );
        if (comparator != null) {
            mapper.setComparator(comparator);
            comparator = null;
        }
        if (sortRulesClass != null) {
            mapper.setSortRulesForClass(sortRulesClass);
            sortRulesClass = null;
        }
        return mapper;
    }

    /**
     * The cached size is refreshed before sorting so that getSize does not at once flag the
     * freshly sorted state as stale again.
     */
    private void sort() {
        size = wrappedModel.getSize();
        if (sorter == null) {
            sorter = createSorter();
        }
        sorter.sort();
        needsSorting = false;
    }
    
    
    /**
      * Gets element that appears on specified position in sorted list.
     **/
    
    public Object getElementAt(int index) {
        if (needsSorting) {
            sort();
        }
        // In descending order the position is mirrored. For example, with 5 elements index 0 maps
        // to sorted position 4 and index 4 to position 0.
        int rootIndex = sorter.getRootIndex(ascending ? index : getSize() - index - 1);
        return wrappedModel.getElementAt(rootIndex);
    }
    
    
    /**
      * Gets size of the list.
     **/
    
    public int getSize() {
        // Comparing the wrapped size with the cached one catches size changes that came without an
        // event, and forces a re-sort on the next lookup.
        int size = wrappedModel.getSize(); 
        if (size != this.size) {
            this.size = size;
            needsSorting = true;
        }
        return size;
    }
    
    
    /**
      * Sorts by the sort rules registered for the given class.
     **/
    
    public void setSortRulesForClass(Class domainClass) {
        // Before the mapper exists the setting is only stored, and no event fires. Storing one
        // kind of rule clears the other, so the last setter called wins.
        if (sorter != null) {
            sorter.setSortRulesForClass(domainClass);
            needsSorting = true;
            fireContentsChanged(this, 0, Integer.MAX_VALUE);
        }
        else {
            sortRulesClass = domainClass;
            comparator = null;
        }
    }
    
    
    /**
      * Sorts using the given comparator.
     **/
    
    public void setComparator(Comparator comparator) {
        if (sorter != null) {
            sorter.setComparator(comparator);
            needsSorting = true;
            fireContentsChanged(this, 0, Integer.MAX_VALUE);
        }
        else {
            sortRulesClass = null;
            this.comparator = comparator;
        }
    }
    
    
    /**
      * Gets index in the unsorted list of the item that appears
      * in the sorted list at position <tt>index</tt>.
     **/
    
    public int getRootIndex(int index) {
        if (needsSorting) {
            sort();
        }
        int rootIndex = sorter.getRootIndex(ascending ? index : getSize() - 1 - index);
        return rootIndex;
    }
    
    
    /**
      * Return index of the sorted version of the item specified by 
      * <tt>index</tt> parameter that was an index of an item in 
      * the unsorted list.
     **/
    
    public int getSortedIndex(int index) {
        if (needsSorting) {
            sort();
        }
        int sortedIndex = sorter.getSortedIndex(index);
        // The mapper's position is mirrored for descending order. For example, with size 5 a
        // sorted index of 1 becomes 3.
        return ascending ? sortedIndex : getSize() - 1 - sortedIndex;
    }
    
    
    /**
      * Called when an interval of items was removed from the wrapped model.
     **/
    
    public void intervalRemoved(ListDataEvent event) {
        // Optimize removal if possible 
        if (!needsSorting && size != UNKNOWN && sorter.getMappedIndicesCount() == size) {
            // When the wrapped model's size has not changed since the last sort, this removal has
            // already been taken into account, for example through getSize, so nothing is done.
            if (size == wrappedModel.getSize()) {
                return;
            }
            int index0 = event.getIndex0();
            int index1 = event.getIndex1();
            // The cached size is lowered first so that getSize and the mirrored index below agree
            // with the state after the removal. For example, removing indices 2 through 4
            // subtracts 3.
            size -= index1 - index0 + 1;
            // The sorted position is read before the mapper drops the interval, because afterwards
            // the root index no longer maps; in descending order it is mirrored in the size before
            // the removal, which is size + 1. Only a single-element removal gets a precise removal
            // event; wider ranges are reported as a full contents change.
            int sortedIndex = index0 == index1 ? sorter.getSortedIndex(index0) : UNKNOWN;
            if (sortedIndex != UNKNOWN && !ascending) sortedIndex = size - sortedIndex;
            sorter.removeRootInterval(index0, index1);
            if (sortedIndex == UNKNOWN) {
                fireContentsChanged(this, 0, Integer.MAX_VALUE);
            }
            else {
                fireIntervalRemoved(this, sortedIndex, sortedIndex);
            }
        }
        else {
            needsSorting = true;
            fireContentsChanged(this, 0, Integer.MAX_VALUE);
        }
    }
    
    
    /**
      * Called when an interval of items was added to the wrapped model.
     **/
    
    public void intervalAdded(ListDataEvent event) {
        // Added elements could land anywhere in the sorted order, so the whole list is reported as
        // changed and the cached size is dropped.
        needsSorting = true;
        size = UNKNOWN;
        fireContentsChanged(this, 0, Integer.MAX_VALUE);
    }
    
    
    /**
      * Called when contents of the wrapped model have changed.
     **/
    
    public void contentsChanged(ListDataEvent event) {
        int index1 = event.getIndex1();
        // An upper index of Integer.MAX_VALUE means the whole range changed. In that case, or when
        // the size is unknown, the cached size is also dropped.
        if (size == UNKNOWN || index1 == Integer.MAX_VALUE) {
            size = UNKNOWN;
            needsSorting = true;
            fireContentsChanged(this, 0, Integer.MAX_VALUE);
        }
        else {
            needsSorting = true;
            // The size is known here, so the reported range is limited to it. The order can still
            // change anywhere within it.
            fireContentsChanged(this, 0, size);
        }
    }
    
    
    /**
      * Gets the list wrapped by this model.
     **/
    
    public ListModel getWrappedModel() {
        return wrappedModel;
    }

    /**
     * This method may be called more than once; only the first call detaches the proxy.
     */
    public void dispose() {
        if (listenerProxy != null) {
            wrappedModel.removeListDataListener(listenerProxy);
            listenerProxy = null;
        }
    }

    private final static class ListenerProxy implements ListDataListener {

        final ListModel
            observedModel;
        final WeakReference
            targetRef;

        ListenerProxy(ListModel observedModel, ListDataListener listener) {
            this.observedModel = observedModel;
            this.targetRef = new WeakReference(listener);
        }

        /**
         * When the target has been collected, the proxy unregisters itself and drops the event.
         */
        ListDataListener getTarget() {
            ListDataListener tmpRef = (ListDataListener)targetRef.get();
            if (tmpRef != null)
                return tmpRef;
            observedModel.removeListDataListener(this);
            return null;
        }

        public void intervalAdded(ListDataEvent event) {
            ListDataListener target = getTarget();
            if (target != null)
                target.intervalAdded(event);
        }

        public void intervalRemoved(ListDataEvent event) {
            ListDataListener target = getTarget();
            if (target != null)
                target.intervalRemoved(event);
        }

        public void contentsChanged(ListDataEvent event) {
            ListDataListener target = getTarget();
            if (target != null)
                target.contentsChanged(event);
        }
    }
}
