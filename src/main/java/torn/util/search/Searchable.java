package torn.util.search;

/**
 * Something whose items IncrementalSearchPanel can run through.
 */
public interface Searchable {

    public SearchableIterator iterator(boolean forward);
}
