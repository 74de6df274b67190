package torn.gui;

import javax.swing.event.ChangeListener;

/**
 * One value and its changes, seen the same way over any control (see AbstractControlAdapters).
 */
public interface AbstractControl {

    public Object getValue();

    public void setValue(Object value);

    public void addChangeListener(ChangeListener listener);

    public void removeChangeListener(ChangeListener listener);
}
