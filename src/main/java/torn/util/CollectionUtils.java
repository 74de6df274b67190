/*
 * Provides set-like difference and sum operations that pick a strategy from the input sizes, along
 * with lookup, mapping and iteration over collections and arrays through Function.invoke, array
 * concatenation, and several private view classes. difference, sum and the map methods copy into a
 * new ArrayList or HashSet. union, singleton, asUnmodifiableList and the createMapped methods
 * instead return views that read through to their arguments. Many loops take an index-based path
 * for an ArrayList and an Iterator path otherwise, and both visit elements in the same order.
 * Matching is equals-based throughout, and null matches only null.
 */
package torn.util;

import java.lang.reflect.Array;
import java.util.AbstractCollection;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class CollectionUtils {

    /**
     * Null-safe equality: two nulls are equal and null never equals a non-null;
     * SingletonList.contains relies on it.
     */
    private static boolean eq(Object o1, Object o2) {
	return o1 == null ? o2 == null : o1.equals(o2);
    }
	
    /**
     * collA - collB
     */
    public static Collection difference(Collection collA, Collection collB) {
	// The result's shape depends on the chosen path: modes 1 and 3 return an ArrayList that keeps
	// A's order and duplicates, while mode 2 returns a HashSet in which A's duplicates collapse.
	int sizeA = collA.size();
	int sizeB = collB.size();
		
	// If either side is empty nothing can be removed, so the result is a plain copy of collA with
	// its order and duplicates.
	if (sizeA == 0 || sizeB == 0) {
	    return new ArrayList(collA);
	}
	else if (sizeA > sizeB) {
	    if (sizeB < 4) return difference_mode1(collA, collB);
	    return difference_mode3(collA, collB);
	}
	else {
	    // A is not larger. Up to 4 elements of A are scanned linearly; a larger A goes to mode 2.
	    // Example: A = [x, x, y, z, w] against a B of 6 elements gives a set of at most {x, y, z,
	    // w}.
	    if (sizeA <= 4) return difference_mode1(collA, collB);
	    return difference_mode2(collA, collB);
	}
    }
	
    /**
     * Keeps each element of a unless an equal element, with null matching null, occurs in b. b is
     * copied once to an array so the inner loops index it directly. The cost is size(a) times
     * size(b) comparisons.
     */
    private static Collection difference_mode1(Collection a, Collection b) {
	Collection result = new ArrayList(a.size());
	Object[] bArray = b.toArray();
	// continue out moves on to the next element of a as soon as a match is found, so a matched
	// element never reaches result.add.
	out : for (Iterator ia = a.iterator(); ia.hasNext();) {
	    Object q = ia.next();
	    if (q == null) {
		for (int j = 0; j < bArray.length; j++) {
		    if (bArray[j] == null) {
			continue out;
		    }
		}
	    }
	    else {
		for (int j = 0; j < bArray.length; j++) {
		    if (q.equals(bArray[j])) {
			continue out;
		    }
		}
	    }
	    result.add(q);
	}
	return result;
    }
	
    /**
     * Hashes a into a set, then removes every element of b from it. The returned HashSet has no
     * defined order. The ArrayList branch only avoids creating an iterator; both branches remove
     * the same elements.
     */
    private static Collection difference_mode2(Collection a, Collection b) {
	HashSet set = new HashSet(a);
	if (b instanceof ArrayList) {
	    ArrayList list = (ArrayList)b;
	    int sz = list.size();
	    for (int i = 0; i < sz; i++) {
		set.remove(list.get(i));
	    }
	    return set;
	}
	for (Iterator ib = b.iterator(); ib.hasNext();) {
	    set.remove(ib.next());
	}
	return set;
    }
	
    private static Collection difference_mode3(Collection a, Collection b) {
	// Hashes b once so each membership test is a hash lookup, then keeps the elements of a that
	// are absent from it, in a's order and with a's duplicates.
	HashSet set = new HashSet(b);
	ArrayList list = new ArrayList(a.size());
	if (a instanceof ArrayList) {
	    ArrayList alist = (ArrayList)a;
	    int sz = alist.size();
	    for (int i = 0; i < sz; i++) {
		Object o = alist.get(i);
		if (!set.contains(o)) list.add(o);
	    }
	    return list;
	}
	for (Iterator ia = a.iterator(); ia.hasNext();) {
	    Object o = ia.next();
	    if (!set.contains(o)) list.add(o);
	}
	return list;
    }

    /**
     * Returns a collection which contains the elements of both given
     * collections, without the elements of the first one that are
     * already in the second.
     */
    public static Collection sum(Collection a, Collection b) {
	// An empty side returns a copy of the other. When both sides have fewer than 4 elements, mode
	// 1 returns b followed by the elements of a not in b; otherwise mode 2 returns a HashSet.
	// Example: a = [1, 1] and b = [2] give [2, 1, 1], while inputs with 4 or more elements on
	// either side collapse to a set such as {1, 2}.
	int sizeA = a.size();
	int sizeB = b.size();
	if (sizeA == 0) return new ArrayList(b);
	if (sizeB == 0) return new ArrayList(a);
		
	return (sizeA < 4 && sizeB < 4) ? sum_mode1(a, b) : sum_mode2(a, b);
    }
	
    /**
     * Copies all of b first, then appends each element of a that equals no element of b.
     * Duplicates within a or within b are kept.
     */
    private static Collection sum_mode1(Collection a, Collection b) {
	ArrayList list = new ArrayList(a.size() + b.size());
	list.addAll(b);
	Object[] bArray = b.toArray();
	out : for (Iterator ia = a.iterator(); ia.hasNext();) {
	    Object q = ia.next();
	    if (q == null) {
		for (int j = 0; j < bArray.length; j++) {
		    if (bArray[j] == null) {
			continue out;
		    }
		}
	    }
	    else {
		for (int j = 0; j < bArray.length; j++) {
		    if (q.equals(bArray[j])) {
			continue out;
		    }
		}
	    }
	    list.add(q);
	}
	return list;
    }

    /**
     * Each equal element appears once in the result, and insertion order is not kept.
     */
    private static Collection sum_mode2(Collection a, Collection b) {
	HashSet set = new HashSet(a);
	set.addAll(b);
	return set;
    }
	
    /**
     * Returns a view holding both collections by reference rather than a copy. Duplicates are not
     * removed, and later changes to a or b show through.
     */
    public static Collection union(Collection a, Collection b) {
	return new Union(a, b);
    }
	
    /**
     * The list has a fixed size of one: AbstractList refuses add, set and remove(int), and the
     * iterator refuses remove.
     */
    public static List singleton(Object o) {
	return new SingletonList(o);
    }
	
    public static boolean contains(Object [] array, Object object) {
	return indexOf(array, object) != -1;
    }
    
    /**
     * Scans from index 0. A null object matches only null slots; otherwise object.equals is called
     * on each slot, so the argument's equals decides the match. Returns -1 for an empty array or
     * no match.
     */
    public static int indexOf(Object [] array, Object object) {
	if (object == null) {
	    for (int i = 0, len = array.length; i < len; i++) {
		if (array [i] == null) {
		    return i;
		}
	    }
	}
	else {
	    for (int i = 0, len = array.length; i < len; i++) {
		if (object.equals(array [i])) {
		    return i;
		}
	    }
	}
	return -1;
    }

    /**
     * Uses the same matching rule as indexOf but scans from the end, so it returns the highest
     * matching index.
     */
    public static int lastIndexOf(Object [] array, Object object) {
	if (object == null) {
	    for (int i = array.length - 1; i >= 0; i--) {
		if (array [i] == null) {
		    return i;
		}
	    }
	}
	else {
	    for (int i = array.length - 1; i >= 0; i--) {
		if (object.equals(array [i])) {
		    return i;
		}
	    }
	}
	return -1;
    }

    public static Collection createMappedCollection(Collection c, Function f) {
	return createMappedCollection(c, f, false);
    }

    public static List createMappedList(List l, Function f) {
	return createMappedList(l, f, false);
    }
    
    /**
     * A null source gives null rather than a view. The view calls f each time an element is read;
     * when it is modifiable, add and remove calls pass their arguments to the source unmapped.
     */
    public static Collection createMappedCollection(Collection c, Function f, boolean modifiable) {
	if (c == null) return null;
	return new MappedCollection(c, f, modifiable);
    }

    public static List createMappedList(List l, Function f, boolean modifiable) {
	if (l == null) return null;
	return new MappedList(l, f, modifiable);
    }
    
    /**
     * Eager copy: f runs exactly once per element, in iteration order, and its results go into a
     * new ArrayList. An empty input returns a new empty list without calling f.
     */
    public static Collection mapCollection(Collection c, Function f) {
	if (c == null) return null;
	int size = c.size();
	if (size == 0) return new ArrayList();
		
	ArrayList result = new ArrayList(size);
	if (c instanceof ArrayList) {
	    ArrayList list = (ArrayList)c;
	    int sz = list.size();
	    for (int i = 0; i < sz; i++) {
		Object o = list.get(i);
		result.add(f.invoke(o));
	    }
	    return result;
	}
		
	for (Iterator iter = c.iterator(); iter.hasNext();) {
	    Object o = iter.next();
	    result.add(f.invoke(o));
	}
	return result;
    }

    /**
     * List form of mapCollection with the same rules: null gives null, empty gives a new list, and
     * results keep the source order.
     */
    public static List mapList(List c, Function f) {
	if (c == null) return null;
        int size = c.size();
        if (size == 0) return new ArrayList();
                
        ArrayList result = new ArrayList(size);
        if (c instanceof ArrayList) {
            ArrayList list = (ArrayList) c;
            int sz = list.size();
            for (int i = 0; i < sz; i++) {
                Object o = list.get(i);
                result.add(f.invoke(o));
            }
            return result;
        }
                
        for (Iterator iter = c.iterator(); iter.hasNext(); ) {
            Object o = iter.next();
            result.add(f.invoke(o));
        }
        return result;
    }
    
    /**
     * The result array's runtime type is componentType, so a value from f that cannot be stored in
     * it throws ArrayStoreException.
     */
    public static Object[] mapArray(Class componentType, Object[] array, Function f) {
	if (array == null) return null;
        
	int sz = array.length;
        Object[] result = (Object[]) Array.newInstance(componentType, sz);

	for (int i = 0; i < sz; i++) {
            Object o = array[i];
            result[i] = f.invoke(o);
        }
	return result;
    }

    /**
     * Same as the typed form, but results go into a plain Object[], so any value from f can be
     * stored.
     */
    public static Object[] mapArray(Object[] array, Function f) {
	if (array == null) return null;
        
	int sz = array.length;
        Object[] result = new Object[sz];

	for (int i = 0; i < sz; i++) {
            Object o = array[i];
            result[i] = f.invoke(o);
        }
	return result;
    }
    
    /**
     * Returns the first item in the collection which matches the
     * predicate, or null if there is no such thing.
     */
    public static Object findThat(Collection c, Function f) {
	// Only a result equal to Boolean.TRUE counts as a match; null, Boolean.FALSE or any other
	// value from f does not. A matching null element returns the same null as no match at all.
	if (c instanceof ArrayList) {
	    ArrayList list = (ArrayList)c;
	    int sz = list.size();
	    for (int i = 0; i < sz; i++) {
		Object o = list.get(i);
		if (Boolean.TRUE.equals(f.invoke(o))) {
		    return o;
		}
	    }
	    return null;
	}
		
	for (Iterator iter = c.iterator(); iter.hasNext();) {
	    Object o = iter.next();
	    if (Boolean.TRUE.equals(f.invoke(o))) {
		return o;
	    }
	}
	return null;
    }

    /**
     * Array form of findThat: scans from index 0 with the same Boolean.TRUE test.
     */
    public static Object findThat(Object [] array, Function f) {
        for (int i = 0, sz = array.length; i < sz; i ++) {
            Object obj = array [i];
            if (Boolean.TRUE.equals(f.invoke(obj))) {
                return obj;
            }
        }
        return null;
    }

    /**
     * Calls f once per element for its side effects and ignores what f returns. The ArrayList
     * branch reads the size once, so elements that f appends during the loop are not visited.
     */
    public static void forEach(Collection c, Function f) {
	if (c instanceof ArrayList) {
	    ArrayList list = (ArrayList)c;
	    int sz = list.size();
	    for (int i = 0; i < sz; i++) {
		Object o = list.get(i);
		f.invoke(o);
	    }
	    return;
	}
		
	for (Iterator iter = c.iterator(); iter.hasNext();) {
	    Object o = iter.next();
	    f.invoke(o);
	}
    }

    public static void forEach(Object[] array, Function f) {
        for (int i = 0, sz = array.length; i < sz; i ++) {
            Object obj = array [i];
            f.invoke(obj);
        }
    }
    
    /**
     * Returns an array, formed by appending the second array after
     * the first one.
     */
    public static Object[] join(Object [] a, Object [] b) {
        // Copies a and then b into a new Object[] of their combined length. Example: with lengths
        // 2 and 3, b lands at indices 2 to 4.
        int lena = a.length;
        int lenb = b.length;
        Object [] out = new Object [lena + lenb];
        System.arraycopy(a, 0, out, 0, lena);
        System.arraycopy(b, 0, out, lena, lenb);
        return out;
    }

    /**
     * The result array has type componentType, so System.arraycopy throws ArrayStoreException for
     * an element that is not of that type.
     */
    public static Object[] join(Class componentType, Object [] a, Object [] b) {
        int lena = a.length;
        int lenb = b.length;
        Object [] out = (Object []) Array.newInstance(componentType, lena + lenb);
        System.arraycopy(a, 0, out, 0, lena);
        System.arraycopy(b, 0, out, lena, lenb);
        return out;
    }

    /**
     * The third array starts at offset lena + lenb.
     */
    public static Object[] join(Object [] a, Object [] b, Object [] c) {
        int lena = a.length;
        int lenb = b.length;
        int lenc = c.length;
        Object [] out = new Object [lena + lenb + lenc];
        System.arraycopy(a, 0, out, 0, lena);
        System.arraycopy(b, 0, out, lena, lenb);
        System.arraycopy(c, 0, out, lena + lenb, lenc);
        return out;
    }
    
    public static Object[] join(Class componentType, Object [] a, Object [] b, Object [] c) {
        int lena = a.length;
        int lenb = b.length;
        int lenc = c.length;
        Object [] out = (Object []) Array.newInstance(componentType, lena + lenb + lenc);
        System.arraycopy(a, 0, out, 0, lena);
        System.arraycopy(b, 0, out, lena, lenb);
        System.arraycopy(c, 0, out, lena + lenb, lenc);
        return out;
    }

    /**
     * d starts at offset lena + lenb + lenc. Example: lengths 1, 2, 0 and 3 place d at indices 3
     * to 5.
     */
    public static Object[] join(Object [] a, Object [] b, Object [] c, Object [] d) {
        int lena = a.length;
        int lenb = b.length;
        int lenc = c.length;
        int lend = d.length;
        Object [] out = new Object [lena + lenb + lenc + lend];
        System.arraycopy(a, 0, out, 0, lena);
        System.arraycopy(b, 0, out, lena, lenb);
        System.arraycopy(c, 0, out, lena + lenb, lenc);
        System.arraycopy(d, 0, out, lena + lenb + lenc, lend);
        return out;
    }

    public static Object[] join(Class componentType, Object [] a, Object [] b, Object [] c, Object [] d) {
        int lena = a.length;
        int lenb = b.length;
        int lenc = c.length;
        int lend = d.length;
        Object [] out = (Object []) Array.newInstance(
                componentType, lena + lenb + lenc + lend);
        System.arraycopy(a, 0, out, 0, lena);
        System.arraycopy(b, 0, out, lena, lenb);
        System.arraycopy(c, 0, out, lena + lenb, lenc);
        System.arraycopy(d, 0, out, lena + lenb + lenc, lend);
        return out;
    }

    /**
     * Returns true if both collections are empty or null, or if both
     * collections contain the same set of elements.
     */
    public static boolean compare(Collection a, Collection b) {
	// Checks containment both ways, so it compares membership and ignores counts and order: [x, x,
	// y] and [y, x] compare equal. A null side is treated like an empty one.
	if (a == b) return true;
	if (a == null) return b == null || b.isEmpty();
	if (b == null) return a.isEmpty();
		
	return a.containsAll(b) && b.containsAll(a);
    }

    /**
     * Returns an unmodifiable collection containing the objects in the
     * specified array.
     */
    public static List asUnmodifiableList(Object[] array) {
        // The list wraps the caller's array without copying it, so later writes to the array show
        // through the list. A null array throws NullPointerException.
        return new UArrayList(array);
    }

    /**
     * Returns an array of the componentType which contains all the items from
     * the supplied collection.
     */
    public static Object[] toArray(Collection collection, Class componentType) {
        // The new array is sized to the collection, so Collection.toArray fills that array and
        // returns it. Elements that are not of componentType make toArray throw
        // ArrayStoreException.
        return collection.toArray((Object[])
                Array.newInstance(componentType, collection.size()));
    }

    /**
     * An Unmodifiable list which is backed by an array of objects.
     */
    private final static class UArrayList extends AbstractList {

        /**
         * The same array the caller passed in; this class never writes to it.
         */
        final Object [] array;
        
        UArrayList(Object[] array) {
            if (array == null) throw new NullPointerException();
            this.array = array;
        }
        
        public int size() {
            return array.length;
        }

        public Object[] toArray() {
            // Returns a clone, so writes to the returned array do not reach the backing array.
            return (Object[])array.clone();
        }
        
        public Object get(int index) {
            return array[index];
        }
        
        /**
         * Refuses changes; AbstractList already refuses add and remove(int).
         */
        public Object set(int index, Object ignore) {
            throw new UnsupportedOperationException();
        }
        
        /**
         * Replaces AbstractList's iterator-based search with a direct null-aware scan of the
         * array, using the same rule as the outer indexOf.
         */
        public int indexOf(Object e) {
            if (e == null) {
                for (int i = 0; i < array.length; i++)
                    if (array[i] == null) return i;
            } else {
                for (int i = 0; i < array.length; i++)
                    if (e.equals(array[i])) return i;
            }
            return -1;
        }
        
        public boolean contains(Object e) {
            return indexOf(e) != -1;
        }        
    }        
    
    /**
     * An unmodifiable list containing just one object.
     */
    private final static class SingletonList extends AbstractList {

	/**
	 * May be null; contains and get both handle a null element.
	 */
	final Object object;
	
	public SingletonList(Object o) {
	    object = o;
	}
	
	public int size() {
	    return 1;
	}
	
	public Iterator iterator() {
	    return new Iterator() {
		    // One-shot flag: the first next clears it, and any later next throws
		    // NoSuchElementException.
		    boolean hasNext = true;
		    public boolean hasNext() {
			return hasNext;
		    }
		    public Object next() {
			if (hasNext) {
			    hasNext = false;
			    return object;
			}
			throw new NoSuchElementException();
		    }
		    public void remove() {
			throw new UnsupportedOperationException();
		    }
		};
	}
	
	public boolean contains(Object o) {
	    return eq(object, o);
	}
	
	public Object get(int index) {
	    // Only index 0 is valid; any other index, negative ones included, throws with the size in
	    // the message.
	    if (index != 0) {
		throw new IndexOutOfBoundsException
		    ("index = " + index + ", size = 1");
	    }
	    return object;
	}
    }

    /**
     * A collection view that contains all the items in two backing
     * collections.
     */
    private final static class Union  extends AbstractCollection {
	
	/**
	 * Both collections are held by reference, so the view reflects later changes to either one.
	 */
	final Collection first, second;

	public Union(Collection a, Collection b) {
	    first = a;
	    second = b;
	}
	
	public int size() {
	    // Duplicates across the two sides are counted twice: [a, b] and [b] give a size of 3.
	    return first.size() + second.size();
	}
	
	public Iterator iterator() {
	    return new Iterator() {
		    Iterator firstIterator = first.iterator();
		    Iterator secondIterator = second.iterator();
		    // Starts on the first collection's iterator and switches to the second only once, on
		    // the first hasNext that finds the first exhausted.
		    Iterator iter = firstIterator;
		    
		    public boolean hasNext() {
			if (iter.hasNext()) return true;
			if (iter == firstIterator) {
			    iter = secondIterator;
			    return iter.hasNext();
			}
			return false;
		    }
		    
		    public Object next() {
			// Calling hasNext here performs the switch even when next is called without a prior
			// hasNext.
			if (!hasNext()) throw new NoSuchElementException();
			return iter.next();
		    }
		    
		    public void remove() {
			// delegates to the iterator of the current backing collection
			iter.remove();
		    }
		};
	}
    }

    /**
     * Read-through view: every read returns function.invoke of the backing element. Results are
     * not cached, so f runs again on each pass.
     */
    private final static class MappedCollection extends AbstractCollection {

        final Collection collection;
        final Function function;
        /**
         * When false, every mutator below and the iterator's remove throw
         * UnsupportedOperationException.
         */
        final boolean modifiable;

        public MappedCollection(Collection c, Function f, boolean mod) {
            collection = c;
            function = f;
            modifiable = mod;
        }

        public int size() {
            return collection.size();
        }
        
        public Iterator iterator() {
            return new Iterator() {
                final Iterator iter = collection.iterator();
                public boolean hasNext() {
                    return iter.hasNext();
                }
                public Object next() {
                    Object o = iter.next();
                    return function.invoke(o);
                }
                public void remove() {
                    if (!modifiable) {
                        throw new UnsupportedOperationException();
                    }
                    iter.remove();
                }
            };
        }

        public boolean add(Object o) {
            if (!modifiable) {
                throw new UnsupportedOperationException();
            }
            // Stores o unmapped in the backing collection, so a later read yields
            // function.invoke(o) rather than o.
            return collection.add(o);
        }

        public boolean remove(Object o) {
            if (!modifiable) {
                throw new UnsupportedOperationException();
            }
            // Matches o against the unmapped backing elements, not against the mapped values that
            // iteration yields.
            return collection.remove(o);
        }

        public boolean addAll(Collection coll) {
            if (!modifiable) {
                throw new UnsupportedOperationException();
            }
            return collection.addAll(coll);
        }

        public boolean removeAll(Collection coll) {
            if (!modifiable) {
                throw new UnsupportedOperationException();
            }
            return collection.removeAll(coll);
        }

        public boolean retainAll(Collection coll) {
            if (!modifiable) {
                throw new UnsupportedOperationException();
            }
            return collection.retainAll(coll);
        }
    }
    
    /**
     * List form of the mapped view: get and the iterator return mapped values, while size and
     * indices come from the backing list.
     */
    private final static class MappedList extends AbstractList {

        final List list;
        final Function function;
        final boolean modifiable;

        public MappedList(List l, Function f, boolean mod) {
            list = l;
            function = f;
            modifiable = mod;
        }

        public int size() {
            return list.size();
        }
        
        public Iterator iterator() {
            return new Iterator() {
                final Iterator iter = list.iterator();
                public boolean hasNext() {
                    return iter.hasNext();
                }
                public Object next() {
                    Object o = iter.next();
                    return function.invoke(o);
                }
                public void remove() {
                    if (!modifiable) {
                        throw new UnsupportedOperationException();
                    }
                    iter.remove();
                }
            };
        }

        public Object get(int i) {
            // Invokes function on every call, so repeated get(i) calls run it again.
            return function.invoke(list.get(i));
        }
        
        public Object set(int i, Object value) {
            if (!modifiable) {
                throw new UnsupportedOperationException();
            }
            // Writes value unmapped and returns the previous backing element unmapped.
            return list.set(i, value);
        }
        
        public boolean add(Object o) {
            if (!modifiable) {
                throw new UnsupportedOperationException();
            }
            return list.add(o);
        }

        public boolean remove(Object o) {
            if (!modifiable) {
                throw new UnsupportedOperationException();
            }
            return list.remove(o);
        }

        public Object remove(int i) {
            if (!modifiable) {
                throw new UnsupportedOperationException();
            }
            // Returns the removed element mapped, the same value that get(i) would have returned
            // before the removal.
            return function.invoke(list.remove(i));
        }
        
        public boolean addAll(Collection c) {
            if (!modifiable) {
                throw new UnsupportedOperationException();
            }
            return list.addAll(c);
        }

        public boolean removeAll(Collection c) {
            if (!modifiable) {
                throw new UnsupportedOperationException();
            }
            return list.removeAll(c);
        }

        public boolean retainAll(Collection c) {
            if (!modifiable) {
                throw new UnsupportedOperationException();
            }
            return list.retainAll(c);
        }
    }
}
