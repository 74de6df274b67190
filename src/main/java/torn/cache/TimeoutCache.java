package torn.cache;

import java.util.HashMap;

/**
 * Timeout cache : timeout between most recent placement and most recent query. If
 * there's no query (put or get) after timeout seconds from put, then the corresponding
 * entry is removed.
 */

public class TimeoutCache implements Cache {

    private final Object lock = new Object();
    private final TimeoutThread toThread;
    /**
     * Volatile so getElementCount can read it without the lock; it is changed only under the lock.
     */
    private volatile int elementCount = 0;
    private final int maxElementCount;
    private final LRUList list = new LRUList();
    private final HashMap map = new HashMap();
    private final int timeout;

    public TimeoutCache(int timeoutSeconds, int maxElementCount) {
        if (maxElementCount < 1)
            throw new IllegalArgumentException("maxElementCount < 1");

        if (timeoutSeconds < 1)
            throw new IllegalArgumentException("timeoutSeconds < 1");

        this.maxElementCount = maxElementCount;
        this.timeout = timeoutSeconds * 1000;

        this.toThread = new TimeoutThread(this);
        toThread.setDaemon(true);
        toThread.start();
    }


    public void put(Object key, Object value) {

        synchronized (lock) {
            remove(key); //a re-put key replaces its old entry

            // When the cache is full, a new put is dropped silently instead of evicting.
            if (elementCount == maxElementCount)
                return; //no placement possible

            LRUList.Entry entry = list.newEntry(value);

            entry.key = key;

            setTimeoutForEntry(entry);
            map.put(key, entry);

            // The timeout thread waits on lock while the cache is empty; the first element wakes
            // it.
            if (elementCount++ == 0)
                lock.notify(); //the timeout thread
        }
    }

    public Object get(Object key) {
        synchronized (lock) {

            LRUList.Entry entry = (LRUList.Entry) map.get(key);

            if (entry == null)
                return null;

            // Clearing the pending deletion here stops the timeout thread from deleting this entry
            // when its wait ends.
            toThread.entryAccessed(entry);

            entry.toFront();
            setTimeoutForEntry(entry);

            return entry.getContent();
        }
    }

    /**
     * Stores the entry's expiry time: timeout milliseconds after this put or access. Entries are
     * put and accessed at the front of the list, so the last entry is always the first due.
     */
    private void setTimeoutForEntry(LRUList.Entry entry) {
        entry.tag = new Long(System.currentTimeMillis() + timeout);
    }

    public void remove(Object key) {
        synchronized (lock) {
            LRUList.Entry entry = (LRUList.Entry) map.get(key);
            if (entry == null)
                return;

            toThread.entryAccessed(entry);

            entry.remove();

            map.remove(key);

            --elementCount;
        }
    }

    public int getElementCount() {
        return elementCount;
    }

    public void clear() {
        synchronized (lock) {
            toThread.cacheCleared();

            map.clear();
            list.clear();

            elementCount = 0;
        }
    }

    /**
     * Runs forever holding lock except while waiting; wait releases the lock so the cache can be
     * used meanwhile.
     */
    private final static class TimeoutThread extends Thread {

        private volatile LRUList.Entry toDelete;

        private final TimeoutCache timeoutCache;

        private TimeoutThread(TimeoutCache timeoutCache) {
            this.timeoutCache = timeoutCache;
            this.toDelete = null;
        }

        public void cacheCleared() {
            this.toDelete = null;
        }

        public void entryAccessed(LRUList.Entry entry) {
            if (toDelete == entry)
                toDelete = null;

        }

        public void run() {
            synchronized (timeoutCache.lock) {
                while (true) {
                    if (timeoutCache.elementCount == 0) {
                        try {
                            timeoutCache.lock.wait();
                        } catch (InterruptedException ex) {
                            continue;
                        }
                    } else {
                        //there are elements

                        LRUList.Entry toDelete = this.toDelete;
                        // Picks the least recently used entry and waits until its expiry time
                        // before deleting it.
                        LRUList.Entry last = timeoutCache.list.getLast();
                        long time = ((Long) last.tag).longValue() - System.currentTimeMillis();

                        this.toDelete = last;
                        try {
                            // wait(0) has no time limit, so an entry already due waits 1 ms.
                            timeoutCache.lock.wait(Math.max(time, 1));
                        } catch (InterruptedException ex) {
                            //nothing to worry about
                        }

                        // Read again after the wait, since entryAccessed or cacheCleared may have
                        // cancelled the deletion meanwhile.
                        toDelete = this.toDelete;


                        //delete the entry unless it was accessed or the cache cleared meanwhile
                        if (toDelete != null) {

                            toDelete.remove();
                            timeoutCache.map.remove(toDelete.key);

                            --timeoutCache.elementCount;

                        }

                    }

                }
            }
        }

    }

}
