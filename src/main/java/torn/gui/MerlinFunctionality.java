/*
 * Gives frames horizontal, vertical or full maximization through an abstract API whose
 * implementation is loaded by name only when the running VM reports specification version 1.4 or
 * later; callers must handle a null instance, which means the feature is unavailable.
 */
package torn.gui;

import java.awt.Frame;

abstract class MerlinFunctionality {
    
    private static MerlinFunctionality
        instance = null;
    private static boolean
        initialized = false;
    
    public abstract void maximize(Frame f);
    public abstract void maximizeHorizontally(Frame f);
    public abstract void maximizeVertically(Frame f);
    
    
    /** 
      * Returns an instance of MerlinFunctionality class if it
      * is available on VM that is used.
     **/
    
    static MerlinFunctionality getInstanceIfAvailable() {
        if (!initialized) {
            // check VM version: 1.4 or later ("1.4", ..., "1.8", then "9", "17", ...)
            String version = System.getProperty("java.specification.version");
            // "1.8" has '8' at index 2, so it passes; "1.3" fails; "17" lacks the "1." prefix and
            // passes at once.
            boolean available = !version.startsWith("1.") || version.charAt(2) >= '4';
            if (available) {
                // Any exception while loading or instantiating leaves instance null, the same
                // result as an older VM.
                try {
                    Class merlinFun = Class.forName("torn.gui.MerlinFunctionalityImpl");
                    instance = (MerlinFunctionality)merlinFun.newInstance();
                } 
                catch (Exception ignore) {}
            }
            // Set even when loading failed, so the check runs once and later calls return the
            // cached instance or null.
            initialized = true;
        }
        return instance;
    }
}
