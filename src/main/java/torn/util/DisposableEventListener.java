package torn.util;

import java.util.EventListener;

/**
 * Marks a listener that ListenerList holds only weakly, so it goes away with its last reference.
 */
public interface DisposableEventListener extends EventListener {
}
