/*
 * Collects Disposable objects and disposes them in the order they were added, then drops the list
 * so the group starts over empty.
 */
package torn.util;

import java.util.ArrayList;

/**
 * Groups multiple Disposables so that they can be disposed together.
 */
public class Disposables {

    private ArrayList list = null;

    public Disposables() {
    }

    public void add (Disposable d) {
        if (list == null) {
            list = new ArrayList(3);
        }
        list.add(d);
    }

    public void remove (Disposable d) {
        list.remove(d);
    }

    public void disposeAll() {
        if (list == null) {
            return;
        }
        int sz = list.size();
        for (int i = 0; i < sz; i++) {
            ((Disposable)list.get(i)).dispose();
        }
        // After clearing, the group can be reused; the next add creates a fresh list.
        list = null;
    }
}
