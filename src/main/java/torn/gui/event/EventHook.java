package torn.gui.event;

import java.awt.AWTEvent;

/**
 * Sees every event that HookedEventManager posts and dispatches; false vetoes the event.
 */
public interface EventHook {

    public boolean eventPosted(AWTEvent event);

    public boolean eventDispatched(AWTEvent event);
}
