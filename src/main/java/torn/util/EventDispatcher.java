package torn.util;

import java.util.EventObject;

/**
 * Delivers an event to one listener of the kind it knows (see ListenerList.dispatchEvent).
 */
public interface EventDispatcher {

    public void dispatchEvent(Object listener, EventObject event);
}
