package torn.cache;

/**
 * A cache is a memory storage that has to respect specific constraints such as
 * element count, size of elements and so on.
 * <p>
 * <p>There are methods for adding objects by key, removing by key, and
 * clearing the cache.
 */

public interface Cache {

    /**
     * Gets the object stored under a key equal to the given key.
     */

    public Object get(Object key);

    /**
     * Add an object to this cache.
     */

    public void put(Object key, Object value);

    /**
     * Removes the content with given key if existing.
     */

    public void remove(Object key);

    /**
     * Clears all content.
     */

    public void clear();

}
