/*
 * Tests LimitedVolumeCache eviction and replacement within a volume counted in string length.
 * Tests TimeoutCache expiry measured from each entry's last put or get. The last test runs this
 * class's main in a child JVM to check that a TimeoutCache does not keep a program from ending.
 */
package torn.cache;

import static org.junit.Assert.*;

import org.junit.Test;

public class CacheTest {

    /**
     * Sizes each value by its string length, so a cache's volume counts characters.
     */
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
        // a, b and c fill the 6 units; reading a leaves b least recently used, so putting d evicts
        // b.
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
        // With volume 4, x fits beside k only if re-putting k replaced v1's 2 units instead of
        // adding v2's on top.
        cache.put("x", "xx");
        assertEquals("v2", cache.get("k"));
        cache.remove("k");
        // Removing k frees its 2 units, so y fits without evicting x.
        cache.put("y", "yy");
        assertEquals("xx", cache.get("x"));
        assertEquals("yy", cache.get("y"));
    }

    @Test
    public void timeoutCacheExpiresEachEntryTimeoutAfterItsLastPutOrGet() throws Exception {
        TimeoutCache cache = new TimeoutCache(2, 10);
        long start = System.currentTimeMillis();
        cache.put("k", "v1");
        cache.put("k", "v2");
        cache.put("j", "w");
        cache.put("x", "y");
        // Removing j leaves k and x, the two entries counted at the one-second mark.
        cache.remove("j");
        Thread.sleep(1000);
        assertEquals(2, cache.getElementCount());
        assertEquals("v2", cache.get("k"));
        // Sleeps until 2.6 seconds after start, however long the earlier steps took.
        Thread.sleep(2600 - (System.currentTimeMillis() - start));
        assertEquals(1, cache.getElementCount()); // x has expired, k was read at 1 s
        // Polls for up to 8 seconds from start until k expires; k was read at about one second, so
        // the check below wants expiry no sooner than 3 seconds in.
        long end = start + 8000;
        while (cache.getElementCount() > 0 && System.currentTimeMillis() < end) Thread.sleep(20);
        assertEquals(0, cache.getElementCount());
        assertTrue(System.currentTimeMillis() - start >= 3000);
    }

    /** A caller's main that used a TimeoutCache. */
    public static void main(String[] args) {
        // Leaves a TimeoutCache holding an entry, then returns, so the child JVM should exit on
        // its own.
        new TimeoutCache(60, 10).put("k", "v");
    }

    @Test
    public void timeoutCacheLetsTheCallersProgramEnd() throws Exception {
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), CacheTest.class.getName()).inheritIO().start();
        // waitFor returns false if the child is still running after 20 seconds; destroyForcibly
        // then ends it in either case.
        boolean ended = process.waitFor(20, java.util.concurrent.TimeUnit.SECONDS);
        process.destroyForcibly();
        assertTrue(ended);
    }
}
