package torn.gui.event;

/**
 * Told of an exception or error that no one else handled on the event dispatch thread.
 */
public interface ExceptionHook {

    public void unhandledException(Throwable throwable);
}
