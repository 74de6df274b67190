/*
 * Presents a TreeModel with each node's children in sorted order without changing the wrapped
 * model. A SortedDataMapper is built for each parent on the first getChild or getIndexOfChild and
 * cached in a WeakHashMap keyed by that node; it maps between sorted and wrapped child indices.
 * Events from the wrapped model arrive through a ListenerProxy that holds this sorter only weakly,
 * are translated into sorted indices and fired again to this model's listeners. Where no mapper is
 * cached, a structure change is fired instead. Setting a comparator drops every mapper.
 */
package torn.gui;

import java.lang.ref.WeakReference;
import java.util.Comparator;
import java.util.WeakHashMap;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;

import torn.util.SortedDataMapper;

public class TreeSorter extends AbstractTreeModel implements TreeModelListener {
    private final TreeModel wrappedModel;
    private ListenerProxy listenerProxy;
    private Comparator comparator;
    
    /**
     * Weak keys let the mapper of a parent node be collected once that node is otherwise
     * unreachable; the mapper's data set holds the node only weakly too, so the value does not
     * keep its key alive.
     */
    private final WeakHashMap sorterCache = new WeakHashMap();
    
    public TreeSorter(TreeModel model) {
        this(model,null);
    }
    
    public TreeSorter(TreeModel model,Comparator comparator) {
        this.wrappedModel = model;
        this.comparator = comparator;
        // The wrapped model holds the proxy, not this sorter, so its listener list does not keep
        // the sorter reachable; dispose unregisters the proxy.
        listenerProxy = new ListenerProxy(model,this);
        model.addTreeModelListener(listenerProxy);
    }
    
    public TreeModel getWrappedModel() {
        return wrappedModel;
    }
    
    /**
     * Every mapper is discarded and rebuilt lazily; the root structure change makes views query
     * all children again.
     */
    public void setComparator(final Comparator comparator) {
        this.comparator = comparator;
        sorterCache.clear();
        fireStructureChanged(new Object[] { wrappedModel.getRoot() });
    }
    
    // -- methods of TreeModel --
    
    public Object getRoot() {
        return wrappedModel.getRoot();
    }
    
    public int getChildCount(Object node) {
        return wrappedModel.getChildCount(node);
    }
    
    public boolean isLeaf(Object node) {
        return wrappedModel.isLeaf(node);
    }
    
    /**
     * Converts a sorted position into the wrapped model's index: with children [c, a, b] and an
     * alphabetical comparator, getChild(node, 0) maps to original index 1 and returns a.
     */
    public Object getChild(Object node,int sortedIndex) {
        SortedDataMapper sorter = (SortedDataMapper) sorterCache.get(node);
  
        // Sorter uninitialized or outdated?
        if (sorter == null) {
            sorter = createSorterForNode(node);
            sorter.sort();
            sorterCache.put(node,sorter);
        }
      
        int originalIndex = sorter.getRootIndex(sortedIndex);
        return wrappedModel.getChild(node,originalIndex);
    }
    
    /**
     * The inverse of getChild: the wrapped model's index of child is mapped to its sorted
     * position, building the mapper first if needed.
     */
    public int getIndexOfChild(Object node,Object child) {
        SortedDataMapper sorter = (SortedDataMapper) sorterCache.get(node);
   
        // Sorter uninitialized or outdated?
        if (sorter == null) {
            sorter = createSorterForNode(node);
            sorter.sort();
            sorterCache.put(node,sorter);
        }
        
        int originalIndex = wrappedModel.getIndexOfChild(node,child);
        return sorter.getSortedIndex(originalIndex);
    }
    
    private SortedDataMapper createSorterForNode(Object node) {
        // A weak reference, so a collected node reads as having no children instead of being
        // pinned by its own cache entry.
        final WeakReference nodeRef = new WeakReference(node);
        SortedDataMapper sorter = new SortedDataMapper(
            new SortedDataMapper.DataSet() {
                public int size() {
                    Object node = nodeRef.get();
                    return node == null ? 0 : wrappedModel.getChildCount(node);
                }
                
                public Object get(int i) {
                    Object node = nodeRef.get();
                    return node == null ? null : wrappedModel.getChild(node,i);
                }
            
            }
        );
        
        // With no comparator the mapper keeps its own default ordering.
        if (comparator != null) 
            sorter.setComparator(comparator);
            
        return sorter;
    }
    
    // -- methods of TreeModelListener --
    
    public void treeNodesChanged(TreeModelEvent e) {
        Object[] path = e.getPath();
        // The last path element is the parent whose children the event concerns.
        Object node = path[path.length-1];
        SortedDataMapper sorter = (SortedDataMapper) sorterCache.get(node);
        
        // Sorter uninitialized or outdated?
        if (sorter == null) {
            fireStructureChanged(path);
            return;
        }
        
        // Was only one node changed?
        int[] childIndices = e.getChildIndices();
        // For a single child its sorted index is read before and after resorting: original 4 at
        // sorted 1 that stays at 1 fires a change at 1, but a move to 3 fires a structure change.
        if (childIndices != null && childIndices.length == 1) {
            // Resort and check whether the changed child has moved.
            int originalIndex = childIndices[0];
            int oldIndex = sorter.getSortedIndex(originalIndex);
            sorter.sort();
            int newIndex = sorter.getSortedIndex(originalIndex);
            
            // The position of the child has not changed?
            if (oldIndex == newIndex) {
                // Then simply fire nodes changed otherwise structure changed
                fireNodesChanged(path,new int[] { newIndex });
            }
            else {
                fireStructureChanged(path);
            }
        }
        
        // Resort all children and fire structure changed.
        else {
            // Null child indices or several changed children are handled by resorting everything
            // and reporting the whole subtree.
            sorter.sort();
            fireStructureChanged(path);
        }
    }
    
    /**
     * Resorts before mapping, so the inserted children already have sorted positions when their
     * indices are translated.
     */
    public void treeNodesInserted(TreeModelEvent e) {
        Object[] path = e.getPath();
        Object node = path[path.length-1];
        SortedDataMapper sorter = (SortedDataMapper) sorterCache.get(node);
        
        // Sorter uninitialized or outdated?
        if (sorter == null) {
            fireStructureChanged(path);
            return;
        }
        
        // Resort all children and fire inserted
        sorter.sort();
        
        // Create array of indices of inserted children:
        int[] childIndices = e.getChildIndices();
        int[] indices = new int[childIndices.length];
        
        for (int i=childIndices.length-1; i >= 0; i--) {
            indices[i] = sorter.getSortedIndex(childIndices[i]);
        }
        // Mapped positions follow the comparator rather than the wrapped order, so they are sorted
        // ascending: originals {0, 1} that map to {5, 2} are fired as {2, 5}.
        java.util.Arrays.sort(indices);
        
        fireNodesInserted(path, indices);
    }
    /**
     * Sorted positions are read before the mapper drops the removed entries, since afterwards
     * those original indices would no longer map.
     */
    public void treeNodesRemoved(TreeModelEvent e) {
        Object[] path = e.getPath();
        Object node = path[path.length-1];
        SortedDataMapper sorter = (SortedDataMapper) sorterCache.get(node);
        
        // Sorter uninitialized or outdated?
        if (sorter == null) {
            fireStructureChanged(path);
            return;
        }
        
        // Create array of indices of removed children:
        int[] childIndices = e.getChildIndices();
        int[] indices = new int[childIndices.length];
        
        for (int i=childIndices.length-1; i >= 0; i--) {
            indices[i] = sorter.getSortedIndex(childIndices[i]);
        }
        
        // Remove nodes from cache
        for (int i=childIndices.length-1; i >= 0; i--) {
            // Each removed child is dropped from the mapper as a one-element interval, from the
            // last index to the first.
            int originalIndex = childIndices[i];
            sorter.removeRootInterval(originalIndex, originalIndex);
        }
        
        java.util.Arrays.sort(indices);
        fireNodesRemoved(path, indices);
    }
    /**
     * A root-level change clears every mapper; a deeper change drops only that node's mapper, and
     * its descendants' mappers stay cached.
     */
    public void treeStructureChanged(TreeModelEvent e) {
        Object[] path = e.getPath();
        Object node = path[path.length-1];
        if (path.length == 1) {
            sorterCache.clear();
        }
        else {
            sorterCache.remove(node);
        }
        fireStructureChanged(path);
    }
    // contains a WeakReference to a TreeModelListener
    private static final class ListenerProxy implements TreeModelListener {
        /**
         * The observed model is kept so the proxy can unregister itself once its target has been
         * collected.
         */
        final TreeModel observedModel;
        final WeakReference targetRef;
        
        ListenerProxy(TreeModel observedModel, TreeModelListener target) {
            this.observedModel = observedModel;
            this.targetRef = new WeakReference(target);
        }
        
        /**
         * Once the sorter has been collected, the next event unregisters this proxy and returns
         * null, so the callers drop that event; until an event arrives the proxy stays registered.
         */
        TreeModelListener getTarget() {
            TreeModelListener target = (TreeModelListener) targetRef.get();
            if (target == null) {
                // remove dead listener from model
                observedModel.removeTreeModelListener(this);
            }
            return target;
        }
        
        public void treeNodesChanged(TreeModelEvent e) {
            TreeModelListener target = getTarget();
            if (target != null) target.treeNodesChanged(e);
        }
        
        public void treeNodesInserted(TreeModelEvent e) {
            TreeModelListener target = getTarget();
            if (target != null) target.treeNodesInserted(e);
        }
        
        public void treeNodesRemoved(TreeModelEvent e) {
            TreeModelListener target = getTarget();
            if (target != null) target.treeNodesRemoved(e);
        }
        
        public void treeStructureChanged(TreeModelEvent e) {
            TreeModelListener target = getTarget();
            if (target != null) target.treeStructureChanged(e);
        }
    }        
    
    /**
     * Detaches from the wrapped model; a second call finds listenerProxy null and does nothing.
     * The mapper cache is left as it is.
     */
    public void dispose() {
        if (listenerProxy != null) {
            wrappedModel.removeTreeModelListener(listenerProxy);
            listenerProxy = null;
        }
    }
}
