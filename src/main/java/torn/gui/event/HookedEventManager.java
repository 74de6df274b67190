package torn.gui.event;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Toolkit;

import torn.util.CollectionUtils;

/**
 * Replaces the system event queue with one that lets registered hooks veto events and routes
 * uncaught dispatch throwables to hooks.
 */
public class HookedEventManager {

    private static EventHook[] eventHooks;
    private static ExceptionHook unhandledExceptionHook;
    private static ExceptionHook errorHook;
    private static Runnable runAfterDispatch;
    private static final HookedEventQueue queue;
    private static boolean installed;

    /**
     * ExceptionInInitializerError is unwrapped to its cause. Other Errors go to the error hook,
     * and everything else goes to the unhandled-exception hook. Without a hook the stack trace is
     * printed.
     */
    private static void handleException(Throwable x) {
        if (x instanceof Exception) {
            ExceptionHook hook = unhandledExceptionHook;
            if (hook != null)
                hook.unhandledException(x);
            else
                x.printStackTrace();
        } else if (x instanceof ExceptionInInitializerError)
            handleException(((ExceptionInInitializerError)x).getException());
        else if (x instanceof Error) {
            ExceptionHook hook = errorHook;
            if (hook != null)
                hook.unhandledException(x);
            else
                x.printStackTrace();
        }
    }

    /**
     *Checks whether the HookedEventManager is installed.
     *
     *@returns True if installed.
     */
    public static boolean isInstalled() {
        return installed;
    }

    /**
     *Installs the HookedEventManager.
     */
    public static synchronized void install() {
        if (!installed) {
            // push() makes this queue take over delivery from the current system queue. The
            // installed flag keeps it from being pushed twice.
            Toolkit.getDefaultToolkit().getSystemEventQueue().push(queue);
            installed = true;
        }
    }

    /**
     *Uninstalls the HookedEventManager.
     */
    public static synchronized void uninstall() {
        if (installed) {
            queue.pop();
            installed = false;
        }
    }

    /**
     *Returns the event queue implementation used by the HookedEventManager.
     */
    public static EventQueue getEventQueue() {
        return queue;
    }

    /**
     *Registers an EventHook.
     */
    public static synchronized void registerEventHook(EventHook hook) {
        // Copy-on-write: the dispatch thread reads eventHooks without a lock, so the array is
        // replaced instead of modified in place.
        EventHook[] oldArray = eventHooks;
        int oldLength = oldArray.length;
        
        EventHook[] newArray = new EventHook[oldLength+1];
        System.arraycopy(oldArray, 0, newArray, 0, oldLength);  
        newArray[oldLength] = hook;
        eventHooks = newArray;
    }
    
    /**
     *Removes an EventHook.
     */
    public static synchronized void removeEventHook(EventHook hook) {
        EventHook[] oldArray = eventHooks;
        // An unregistered hook is ignored. When a hook was registered twice, only its first
        // occurrence is removed.
        int index = CollectionUtils.indexOf(oldArray, hook);
        if (index == -1)
            return;
        
        int oldLength = oldArray.length;
        EventHook[] newArray = new EventHook[oldLength-1];
        for (int i = 0; i < index; ++i)
            newArray[i] = oldArray[i];
        for (int i = index+1; i < oldLength; ++i)
            newArray[i-1] = oldArray[i];
        
        eventHooks = newArray;
    }

    /**
     *The given exception hook will be called when an exception is thrown
     *during the event handling.
     *
     *@param hook The exception hook.
     */
    public static void setUnhandledExceptionHook(ExceptionHook hook) {
        unhandledExceptionHook = hook;
    }

    /**
     *The given exception hook will be called when an error is thrown
     *during the event handling.
     *
     *@param hook The error hook.
     */
    public static void setErrorHook(ExceptionHook hook) {
        errorHook = hook;
    }

    /**
     *Will make the HookedEventManager run the given runnable
     *after every event has been dispatched.
     *
     *@param run Runnable to run after an event has been dispatched.
     */
    public static void runAfterDispatchingEvent(Runnable run) {
        runAfterDispatch = run;
    }

    
    static {
        eventHooks = new EventHook[0];
        unhandledExceptionHook = null;
        errorHook = null;
        runAfterDispatch = null;
        
        queue = new HookedEventQueue();
        installed = false;
    }

    
    final static class HookedEventQueue extends EventQueue {

        /**
         * Widens the access of EventQueue.pop so uninstall can call it.
         */
        public void pop() {
            super.pop();
        }


        protected void dispatchEvent(AWTEvent event) {
            // Takes a local snapshot so a concurrent register or remove cannot change the array
            // during the loop.
            EventHook[] hooks = eventHooks;
            
            // The first hook that returns false drops the event. Later hooks, dispatch and the
            // after-dispatch runnable are all skipped.
            for (int i = 0, len = hooks.length; i < len; ++i)
                if (!hooks[i].eventDispatched(event))
                    return;
                    
            try {
                super.dispatchEvent(event);
            } catch (Throwable exception) {
                handleException(exception);
            } finally {
                // Runs even when dispatch threw, but not when a hook vetoed the event.
                Runnable r = runAfterDispatch;
                if (r != null)
                    r.run();
            }
        }


        public void postEvent(AWTEvent event) {
            EventHook[] hooks = eventHooks;
            
            // A vetoed event is never enqueued.
            for (int i = 0, len = hooks.length; i < len; ++i)
                if (!hooks[i].eventPosted(event))
                    return;

            super.postEvent(event);
        }

    }
}
