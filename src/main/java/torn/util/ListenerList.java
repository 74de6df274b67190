/*
 * Keeps a registry of event listeners in a flat array of triples: the listener or a WeakReference
 * to it, the class it was registered with or null, and a marker. The array is published through a
 * volatile field. Each add or successful remove runs under the object's lock, builds a new array
 * that leaves out entries whose weak referent has been collected, and then swaps it in; a
 * published array is not written again. Readers such as the iterators, getList and dispatchEvent
 * take one snapshot of the field without locking and walk it from the last triple to the first.
 * Additions go to the front, so the earliest registered listener is visited first and the newest
 * last.
 */
package torn.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * A thread safe data structure that holds a list of listeners.
 * Each entry is stored as a triple (listener, class, reference marker).
 */
public class ListenerList {

    /**
     * Passed to the one-argument constructor to have add hold DisposableEventListener instances
     * weakly.
     */
    public static final boolean HANDLE_DISPOSABLE_LISTENERS = true;

    /**
     * Shared zero-length array used when the list holds no entries; isEmpty tests for this length.
     */
    private static final Object[] emptyList = new Object[0];
    /**
     * A weak reference to nothing, used to fill padding triples so that isNull and all readers
     * skip them.
     */
    private static final WeakReference emptyReference = new WeakReference(null);

    /**
     * Replaced as a whole and never modified in place, so a reader that copies it into a local
     * sees a consistent array for its whole loop.
     */
    private volatile Object[] list = emptyList;

    private final boolean handleDisposableListeners;

    /**
     * An object that is used to mark that a listener is weak reference.
     */
    private static final Object WEAK_REFERENCE = new Object();

    /**
     * Shared by iterator() and iterator(Class) when no live entry qualifies.
     */
    private static Iterator emptyIterator = new Iterator() {
        public boolean hasNext() {
            return false;
        }

        public Object next() {
            throw new NoSuchElementException();
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    };

    public ListenerList() {
        // Passes false, so this list holds a DisposableEventListener strongly unless it is added
        // through addDisposable.
        this(!HANDLE_DISPOSABLE_LISTENERS);
    }

    public ListenerList(boolean handleDisposableListeners) {
        this.handleDisposableListeners = handleDisposableListeners;
    }

    public void add(EventListener listener) {
        if(listener == null)
            throw new IllegalArgumentException("Null listener");

        // A listener is wrapped in a WeakReference only when handling was enabled in the
        // constructor and the listener implements DisposableEventListener; otherwise the list
        // keeps a strong reference.
        if(!handleDisposableListeners || !(listener instanceof DisposableEventListener))
            addToList(listener, null, null);
        else
            addToList(new WeakReference(listener), null, WEAK_REFERENCE);
    }

    public void addDisposable(EventListener listener) {
        if(listener == null)
            throw new IllegalArgumentException("Null listener");

        // Held weakly whatever the constructor flag, so the caller must keep the listener
        // reachable elsewhere or it stops receiving events once collected.
        addToList(new WeakReference(listener), null, WEAK_REFERENCE);
    }

    public void add(EventListener listener, Class c) {
        if(listener == null)
            throw new IllegalArgumentException("Null listener");

        if(!handleDisposableListeners || !(listener instanceof DisposableEventListener))
            addToList(listener, c, null);
        else
            addToList(new WeakReference(listener), c, WEAK_REFERENCE);
    }

    public void addDisposable(EventListener listener, Class c) {
        if(listener == null)
            throw new IllegalArgumentException("Null listener");

        addToList(new WeakReference(listener), c, WEAK_REFERENCE);
    }

    public void remove(EventListener listener) {
        if(listener == null)
            throw new IllegalArgumentException("Null listener");

        // A null class matches an entry with the same identity whatever class it was added with.
        removeFromList(listener, null);
    }

    public void remove(EventListener listener, Class c) {
        if(listener == null)
            throw new IllegalArgumentException("Null listener");

        removeFromList(listener, c);
    }

    /**
     * Prepends the new triple at index 0 of a fresh array that holds the surviving entries.
     * Duplicates are not detected, so adding the same listener twice yields two entries and two
     * deliveries.
     */
    private synchronized void addToList(Object o, Class c, Object reference) {
        Object[] list = this.list;
        int newLen = 0;

        // The first pass counts live triples in slots. For example, with entries A, a collected
        // weak B and C, the length is 9, newLen becomes 6, and the new array has 9 slots.
        for(int i=list.length-3; i>=0; i-=3)
            if(!isNull(list, i))
                newLen += 3;

        Object[] lst = new Object[newLen+3];
        lst[0] = o;
        lst[1] = c;
        lst[2] = reference;

        // When nothing was collected, the old array is copied in one block after the new triple.
        if(newLen == list.length)
            System.arraycopy(list, 0, lst, 3, newLen);
        else {
            int k = 3;
            for(int i=0, n=list.length; i<n; i+=3)
                if(!isNull(list, i)) {
                    lst[k++] = list[i];
                    lst[k++] = list[i+1];
                    lst[k++] = list[i+2];
                }

            // A weak referent can be collected between the counting pass and the copy pass,
            // leaving fewer survivors than counted. The unused slots get empty placeholder
            // triples, which isNull and the readers skip.
            while(k < lst.length) {
                lst[k++] = emptyReference;
                lst[k++] = null;
                lst[k++] = WEAK_REFERENCE;
            }
        }

        this.list = lst;
    }

    /**
     * The entry nearest the front that matches by identity, and by class unless c is null, is
     * removed. Collected entries are purged too.
     */
    private synchronized void removeFromList(Object o, Class c) {
        // Works on a local snapshot while the lock keeps other writers out during the rebuild.
        Object[] list = this.list;
        int listenerCount = 0;
        int index = -1;

        // Scans from the end toward the front, so each later match overwrites index and it ends at
        // the most recently added match.
        for(int i=list.length-3; i>=0; i-=3) {
            Object test = list[i];
            if(test == null)
                continue;

            if(list[i+2] == WEAK_REFERENCE)
                test = ((WeakReference)test).get();

            if(test == null)
                continue;

            // Counts array slots, not listeners, so it steps by 3.
            listenerCount += 3;

            if(test == o && (c == null || list[i+1] == c))
                index = i;
        }

        // Without a match nothing changes, and collected entries stay in place until the next add
        // or successful remove.
        if(index == -1)
            return;

        // When the match is the only live triple, for example listenerCount 3, the shared empty
        // array is installed instead of a zero-length copy.
        if(listenerCount > 3) {
            Object[] lst = new Object[listenerCount-3];

            int k=0;
            for(int i=0, n=list.length; i<n; i+=3)
                if(i != index && !isNull(list, i)) {
                    lst[k++] = list[i];
                    lst[k++] = list[i+1];
                    lst[k++] = list[i+2];
                }

            // Same padding as in addToList, for referents collected after the count.
            while(k < lst.length) {
                lst[k++] = emptyReference;
                lst[k++] = null;
                lst[k++] = WEAK_REFERENCE;
            }

            this.list = lst;
        } else
            this.list = emptyList;
    }

    /**
     * Return true if list contains no elements.
     */
    public boolean isEmpty() {
        // Counts triples, not live listeners, so a list holding only collected weak entries or
        // padding reports false.
        return list.length == 0;
    }

    /**
     * Check wheter list contains any listeners of the specified class.
     */
    public synchronized boolean containsAnyListenersOfClass(Class c) {
        Object[] list = this.list;
        // Compares only the class slot and does not check whether the listener is still reachable.
        for(int i=list.length-3; i>=0; i-=3)
            if(list[i+1] == c)
                return true;
        return false;
    }

    /**
     * Get a listener from index.
     */
    private static Object get(Object[] list, int index) {
        // Unwraps a weak entry, so the result is null once its referent is collected.
        return list[index+2] == WEAK_REFERENCE
                ? ((WeakReference)list[index]).get()
                :                  list[index];
    }

    /**
     * Determinate whether the element at given position is null.
     */
    private static boolean isNull(Object[] list, int index) {
        return list[index+2] == WEAK_REFERENCE
                ? ((WeakReference)list[index]).get() == null
                :                  list[index]       == null;
    }

    /**
     * Get index of specified Object in a list.
     */
    private static int indexOf(Object[] list, Object object) {
        for(int i=list.length-3; i>=0; i-=3)
            if(get(list, i) == object)
                return i;
        return -1;
    }

    /**
     * Get index of specified Object in a list.
     * @param list a list to search in
     * @param object a object to find
     * @param c a class to use, this parameter can be null
     */
    private static int indexOf(Object[] list, Object object, Class c) {
        // Searches from the back and skips the get call when the class differs; a null c matches
        // any class.
        for(int i=list.length-3; i>=0; i-=3)
            if( (c==null || (list[i+1] == c)) && get(list, i) == object )
                return i;
        return -1;
    }

    /**
     * Return an iterator over all listeners.
     */
    public Iterator iterator() {
        // A single-triple list gets a lighter iterator; if that only entry has been collected, the
        // empty iterator is returned.
        Object[] lst = list;
        switch(lst.length/3) {
        case 0:
            return emptyIterator;
        case 1:
            Object o = get(lst, 0);
            return  (o == null) ? emptyIterator : new SingleListenerIterator(o);
        default:
            // ListenerIterator reads the field again itself, so it may see a newer array than lst.
            return new ListenerIterator();
        }
    }

    /**
     * Return an iterator over all listeners of specified class.
     */
    public Iterator iterator(Class c) {
        Object[] lst = list;
        switch(lst.length/3) {
        case 0:
            return emptyIterator;
        case 1:
            // A null c matches only an entry added without a class.
            if(lst[1] == c) {
                Object o = get(lst, 0);
                return  (o == null) ? emptyIterator : new SingleListenerIterator(o);
            } else
                return emptyIterator;
        default:
            return new ListenerIterator(c);
        }
    }

    /**
     * Return a list of listeners.
     */
    public List getList() {
        Object[] lst = list;
        List res = new ArrayList(lst.length/3);
        for(int i=lst.length-3; i>=0; i-=3) {
            Object obj = lst[i];
            // The assignment inside the condition unwraps a weak entry, which is added only while
            // its referent is reachable; padding triples are dropped by the same test.
            if(lst[i+2] != WEAK_REFERENCE || (obj = ((WeakReference)obj).get()) != null)
                res.add(obj);
        }
        return res;
    }

    /**
     * Same order and filtering as getList, limited to entries whose class slot is c; a null c
     * selects entries added without a class.
     */
    public List getList(Class c) {
        Object[] lst = list;
        List res = new ArrayList(lst.length/3);
        for(int i=lst.length-3; i>=0; i-=3) {
            if(lst[i+1] != c)
                continue;

            Object obj = lst[i];
            if(lst[i+2] == WEAK_REFERENCE && (obj = ((WeakReference)obj).get()) == null)
                continue;
            res.add(obj);
        }
        return res;
    }

    /**
     * Dispatch an event to all listeners.
     */
    public void dispatchEvent(EventDispatcher dispatcher, EventObject event) {
        // Because the loop runs over the snapshot, a listener removed during dispatch still
        // receives this event and one added during dispatch does not.
        Object[] lst = list;
        for(int i=lst.length-3; i>=0; i-=3) {
            Object obj = lst[i];
            if(lst[i+2] != WEAK_REFERENCE || (obj = ((WeakReference)obj).get()) != null)
                dispatcher.dispatchEvent(obj, event);
        }
    }

    /**
     * Dispatch an event to all listeners of specified class.
     */
    public void dispatchEvent(EventDispatcher dispatcher, Class c, EventObject event) {
        Object[] lst = list;
        for(int i=lst.length-3; i>=0; i-=3) {
            if(lst[i+1] != c)
                continue;

            Object obj = lst[i];
            if(lst[i+2] == WEAK_REFERENCE && (obj = ((WeakReference)obj).get()) == null)
                continue;
            dispatcher.dispatchEvent(obj, event);
        }
    }
    
    /**
     * Returns its one listener once, then reports exhaustion.
     */
    final class SingleListenerIterator implements Iterator {
        Object listener;
        boolean hasNext = true;
        
        public SingleListenerIterator(Object listener) {
            this.listener = listener;
        }
        
        public boolean hasNext() {
            return hasNext;
        }
        
        public Object next() {
            if(!hasNext)
                throw new NoSuchElementException();
            hasNext = false;
            return listener;
        }
        
        public void remove() {
            throw new UnsupportedOperationException();
        }
        
    }
    
    /**
     * Walks a snapshot from the last triple toward the first and keeps the next live listener
     * prefetched in nextListener, so hasNext is answered without scanning.
     */
    final class ListenerIterator implements Iterator {
        final Object[] list;
        /**
         * Index of the triple last examined; it starts at the array length and drops by 3 on each
         * step of forward.
         */
        int n;
        boolean hasNext = true;
        Object nextListener;
        Class listenerClass;
        final boolean anyClass;

        public ListenerIterator() {
            this(null, true);
        }

        public ListenerIterator(Class listenerClass) {
            this(listenerClass, false);
        }

        private ListenerIterator(Class listenerClass, boolean anyClass) {
            this.list = ListenerList.this.list;
            this.n = list.length;
            this.listenerClass = listenerClass;
            this.anyClass = anyClass;

            // Prefetches the first match so that hasNext is correct before next is first called.
            forward();
        }

        /**
         * Returns the listener prefetched by the previous call and advances to the following live
         * match. When none remains it clears hasNext, and the value left in nextListener is never
         * returned.
         */
        private Object forward() {
            Object listener = nextListener;

            while(true) {
                if((n -= 3) < 0) {
                    hasNext = false;
                    break;
                }

                nextListener = list[n];
                Object listenerClassElement = list[n+1];
                boolean isWeakReference      = list[n+2] == WEAK_REFERENCE;

                // The no-argument constructor accepts every class; a null listenerClass matches
                // only entries added without a class.
                if(!anyClass && listenerClassElement != listenerClass)
                    continue;

                // For example, with triples [X, c, null] and [reference to a collected object, c,
                // marker], starting from n=6 the weak one at n=3 is skipped and X at n=0 becomes
                // nextListener.
                if(isWeakReference) {
                    nextListener = ((WeakReference)nextListener).get();
                    if(nextListener == null) // the listener was gc'ed
                        continue;
                } else
                    if(nextListener == null)
                        continue;

                break;
            }

            return listener;
        }

        public boolean hasNext() {
            return hasNext;
        }

        public Object next() {
            if(!hasNext)
                throw new NoSuchElementException();
            return forward();
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
