package torn.gui.form;

import java.util.EventListener;

/**
 * Told when a field is added to a form and when the form's data change.
 */
public interface FormListener extends EventListener {

    public void fieldAdded(FormEvent e);

    public void dataChanged(FormEvent e);
}
