package torn.util.search;

/**
 * Runs through the items of a Searchable; select() selects the item last returned by next().
 */
public interface SearchableIterator {

    public boolean hasNext();

    public Object next();

    public void select();
}
