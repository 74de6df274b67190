package torn.util;

/**
 * An object that holds resources until it is disposed of.
 */
public interface Disposable {

    public void dispose();
}
