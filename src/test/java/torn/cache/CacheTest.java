package torn.cache;

import static org.junit.Assert.*;

import org.junit.Test;

public class CacheTest {

    private static final SizeDeterminer LENGTH = new SizeDeterminer() {
        public int getSize(Object value) {
            return ((String) value).length();
        }
    };

    @Test
    public void limitedVolumeCacheEvictsTheLeastRecentlyUsed() {
        Cache cache = CacheUtils.synchronizedCache(new LimitedVolumeCache(6, LENGTH));
        cache.put("a", "aa");
        cache.put("b", "bb");
        cache.put("c", "cc");
        cache.get("a");
        cache.put("d", "dd");
        assertNull(cache.get("b"));
        assertEquals("aa", cache.get("a"));
        assertEquals("dd", cache.get("d"));
    }

    @Test
    public void limitedVolumeCacheRePutKeepsTheNewestValue() {
        LimitedVolumeCache cache = new LimitedVolumeCache(4, LENGTH);
        cache.put("k", "v1");
        cache.put("k", "v2");
        cache.put("x", "xx");
        assertEquals("v2", cache.get("k"));
        cache.remove("k");
        cache.put("y", "yy");
        assertEquals("xx", cache.get("x"));
        assertEquals("yy", cache.get("y"));
    }

    @Test
    public void timeoutCacheExpiresEntriesAndKeepsRePutValues() throws Exception {
        TimeoutCache cache = new TimeoutCache(1, 10);
        cache.put("k", "v1");
        cache.put("k", "v2");
        cache.put("j", "w");
        assertEquals(2, cache.getElementCount());
        assertEquals("v2", cache.get("k"));
        cache.remove("j");
        assertEquals(1, cache.getElementCount());
        long end = System.currentTimeMillis() + 5000;
        while (cache.getElementCount() > 0 && System.currentTimeMillis() < end) Thread.sleep(50);
        assertNull(cache.get("k"));
        assertEquals(0, cache.getElementCount());
    }
}
