/*
 * Stores each added element as a WeakReference in the caller's backing collection and unwraps the
 * references again on iteration. The iterator removes cleared references from the backing
 * collection as it meets them. Because of that, size walks the whole collection and also prunes
 * it.
 */
package torn.util;

import java.lang.ref.WeakReference;
import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A collection that holds its elements through weak references kept in a backing collection.
 * Collected elements are skipped, and dropped, by the iterator.
 */
public class WeakCollection extends AbstractCollection {

    private final Collection backing;

    public WeakCollection(Collection backing) {
        this.backing = backing;
    }

    public boolean add(Object o) {
        return backing.add(new WeakReference(o));
    }

    public int size() {
        int size = 0;
        // Counting goes through the iterator, so collected elements are not counted; each call
        // costs a full pass.
        for (Iterator i = iterator(); i.hasNext(); i.next()) size++;
        return size;
    }

    public Iterator iterator() {
        final Iterator refs = backing.iterator();
        return new Iterator() {
            private Object next = null;

            public boolean hasNext() {
                // Skips cleared references, removing each through the backing iterator, until a
                // live element is found. Holding it in next keeps it strongly reachable until
                // next() hands it out. A null element reads back as null, so it is dropped as if
                // collected.
                while (next == null && refs.hasNext()) {
                    next = ((WeakReference) refs.next()).get();
                    if (next == null) refs.remove();
                }
                return next != null;
            }

            public Object next() {
                if (!hasNext()) throw new NoSuchElementException();
                Object result = next;
                next = null;
                return result;
            }

            public void remove() {
                refs.remove();
            }
        };
    }
}
