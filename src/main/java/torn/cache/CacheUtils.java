/*
 * Returns a wrapper whose four methods each synchronize on the wrapper itself and then delegate to
 * the given cache, so calls made through the wrapper run one at a time; calls made directly on the
 * wrapped cache bypass that lock.
 */
package torn.cache;

public class CacheUtils {

    /**
     * Build a synchronized version of the given cache.
     */

    public static Cache synchronizedCache(final Cache cache) {

        return new Cache() {

            public synchronized void put(Object key, Object value) {
                cache.put(key, value);
            }

            public synchronized Object get(Object key) {
                return cache.get(key);
            }

            public synchronized void remove(Object key) {
                cache.remove(key);
            }

            public synchronized void clear() {
                cache.clear();
            }
        };
    }
}
