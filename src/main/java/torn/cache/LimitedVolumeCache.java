/*
 * Keeps cached values within a total size budget measured by the SizeDeterminer and evicts least
 * recently used entries first. The HashMap maps each key to its LRUList entry, and the list runs
 * from the most recently put or read entry at the front to the next eviction candidate at the end.
 * contentSize must equal the summed sizes of the listed values, so the determiner has to report
 * the same size for a value every time it is asked.
 */
package torn.cache;

import java.util.HashMap;

public class LimitedVolumeCache implements Cache {

    private final int maxContentSize;
    private int contentSize = 0;
    private final SizeDeterminer sizeDeterminer;
    private final LRUList lruList = new LRUList();

    private final HashMap map = new HashMap();

    public LimitedVolumeCache(int maxContentSize, SizeDeterminer sizeDeterminer) {
        if (maxContentSize <= 0) throw new IllegalArgumentException();
        if (sizeDeterminer == null) throw new IllegalArgumentException();

        this.sizeDeterminer = sizeDeterminer;
        this.maxContentSize = maxContentSize;
    }

    /**
     * An existing entry for the same key is dropped first, so only the newest value is counted.
     */
    public void put(Object key, Object value) {
        remove(key);

        ////////////////////////////////
        //first, evict least recently used entries
        ///////////////////////////////

        contentSize += sizeDeterminer.getSize(value);

        // Example: with a limit of 10 and entries of size 4 (oldest) and 5, putting a value of
        // size 3 gives 12, so the size-4 entry is evicted, leaving 8; the new entry is added only
        // after this loop, so its own put never evicts it.
        while (contentSize > maxContentSize) {
            LRUList.Entry last = lruList.getLast();

            if (last == null) break; //this content has size > maxContentSize

            contentSize -= sizeDeterminer.getSize(last.getContent());

            map.remove(last.key);

            last.remove();

        }

        //now add the new entry at the front

        LRUList.Entry entry = lruList.newEntry(value);
        entry.key = key;

        map.put(key, entry);

    }

    public Object get(Object key) {
        LRUList.Entry entry = (LRUList.Entry) map.get(key);

        if (entry == null) return null;

        entry.toFront();

        return entry.getContent();
    }

    public void remove(Object key) {
        LRUList.Entry entry = (LRUList.Entry) map.get(key);
        if (entry != null) {
            contentSize -= sizeDeterminer.getSize(entry.getContent());
            entry.remove();
            map.remove(key);
        }
    }

    public void clear() {
        contentSize = 0;
        map.clear();
        lruList.clear();
    }
}
