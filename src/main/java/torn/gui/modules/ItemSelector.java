package torn.gui.modules;

import javax.swing.event.ChangeListener;

import torn.gui.VetoableChangeListener;

/**
 * Selects one item; vetoable listeners may refuse a change before item listeners hear of it.
 */
public interface ItemSelector {

    public void addVetoableItemListener(VetoableChangeListener listener);

    public void removeVetoableItemListener(VetoableChangeListener listener);

    public void addItemListener(ChangeListener listener);

    public void removeItemListener(ChangeListener listener);
}
