package torn.gui;

import java.util.EventListener;

import javax.swing.event.ChangeEvent;

import torn.util.VetoException;

/**
 * A change listener that may refuse the change by throwing a VetoException.
 */
public interface VetoableChangeListener extends EventListener {

    public void stateChanged(ChangeEvent e) throws VetoException;
}
