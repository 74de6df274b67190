package torn.util;

import java.util.EventListener;

/**
 * Told when a Session is opened and when it is closed.
 */
public interface SessionListener extends EventListener {

    public void sessionOpened(Session session);

    public void sessionClosed(Session session);
}
