/*
 * Keeps a List and exposes it both as a List and as a Swing list model. Each mutating method
 * changes the list and then fires the matching list data event, so attached views refresh, while
 * reads are forwarded unchanged. Changes made through getContent, iterator, listIterator or
 * subList reach the list without any event, so views are not told about them.
 */
package torn.gui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javax.swing.AbstractListModel;

public class CollectionListModel extends AbstractListModel
    implements List
{
    private List list;

    public CollectionListModel() {
	    this.list = new ArrayList();
    }

    public CollectionListModel(Collection c) {
	    this.list = new ArrayList(c);
    }
    
    public int getSize() { return list.size(); }
    public int size() { return list.size();}
    
    public Object getElementAt(int i) { return list.get(i); }
    public Object get(int i) { return list.get(i);}
    
    /**
     * Appends the value and reports one new index, the old size; this method always returns true.
     */
    public boolean add(Object value) { 
        int n = list.size();
        list.add(value);
        fireIntervalAdded(this, n, n);
        return true;
    }
    
    public void add(int index, Object value) {
        list.add(index, value);
        fireIntervalAdded(this, index, index);
    }

    /**
     * Removes only the first equal element and reports its former index; when the element is
     * absent, nothing is fired.
     */
    public boolean remove(Object elem) {
	    int pos = list.indexOf(elem);
        if (pos != -1) {
            list.remove(pos);
            fireIntervalRemoved(this, pos, pos);
            return true;
        } else {
            return false;
        }
    }
    
    public Object remove(int i) {
        Object r = list.remove(i);
        fireIntervalRemoved(this, i, i);
        return r;
    }
 
    public List getContent() {
        return list;
    }
    
    public Object set(int i, Object v) {
        Object r = list.set(i, v);
        fireContentsChanged(this, i, i);
        return r;
    }

    /**
     * Refills the same list and reports every index as changed, using Integer.MAX_VALUE as the
     * upper bound; set(int, Object) reports a single index instead.
     */
    public void set(Collection c) {
        list.clear();
        list.addAll(c);
        fireContentsChanged(this, 0, Integer.MAX_VALUE);
    }
    
    /**
     * Uses the given list itself as the backing store, so outside changes to it later fire no
     * events.
     */
    public void setContent(List list) {
        this.list = list;
        fireContentsChanged(this, 0, Integer.MAX_VALUE);
    }
    
    /**
     * An empty list fires nothing, so no event with the range 0 to -1 is ever sent.
     */
    public void clear() {
        if (list.size() > 0) {
            int n = list.size();
            list.clear(); 
            fireIntervalRemoved(this, 0, n - 1);
        }
    }
    
    public boolean addAll(Collection c) {
        if (c.size() > 0) {
            int n = list.size();
            list.addAll(c);
            fireIntervalAdded(this, n, list.size() - 1);
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Reports the inserted block; adding 3 elements at index 2 fires the interval 2 to 4.
     */
    public boolean addAll(int index, Collection c) {
        if (c.size() > 0) {
            list.addAll(index, c);
            fireIntervalAdded(this, index, index + c.size() - 1);
            return true;
        } else {
            return false;
        }
    }
    
    public boolean removeAll(Collection c) { 
        boolean r = list.removeAll(c); 
        if (r) {
            fireContentsChanged(this, 0, Integer.MAX_VALUE);
        }
        return r;
    }

    /**
     * Returns false at once on an empty list; otherwise any change reports the whole range, since
     * the removed positions may be scattered.
     */
    public boolean retainAll(Collection c) { 
        if (list.size() == 0)
            return false;
        boolean r = list.retainAll(c); 
        if (r) {
            fireContentsChanged(this, 0, Integer.MAX_VALUE);
        }
        return r;
    }
    

    public boolean contains(Object elem) { return list.contains(elem); }

    public Object[] toArray() { return list.toArray(); }
    public Object[] toArray(Object[] a) { return list.toArray(a); }

    public List subList(int from, int to) { return list.subList(from, to); }
    public Iterator iterator() { return list.iterator(); }   
    public ListIterator listIterator() { return list.listIterator(); }
    public ListIterator listIterator(int position) { return list.listIterator(position); }
    
    public int indexOf(Object elem) { return list.indexOf(elem); }
    public int lastIndexOf(Object elem) { return list.lastIndexOf(elem); }
   
    public boolean isEmpty() { return list.isEmpty(); }
    public boolean containsAll(Collection c) { return list.containsAll(c); } 
}
