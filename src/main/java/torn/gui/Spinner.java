package torn.gui;

import java.awt.LayoutManager;

import javax.swing.JComponent;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * Parent class for spinners. Keeps track of life-cycle and automatic
 * repeating of button pushes.
 */
abstract class Spinner extends JComponent implements AncestorListener
{
    /**
     * A convenient auto-repeated that fits the needs for the spinner.
     */
    protected final AutoRepeater autoRepeater = new AutoRepeater(100, 3);
 
    Spinner() {
	// The listener lets the spinner stop repeating once it is removed from its container.
	addAncestorListener(this);
    }

    Spinner(LayoutManager manager) {
	setLayout(manager);
	addAncestorListener(this);
    }

    public void ancestorAdded(AncestorEvent ae) {}

    public void ancestorRemoved(AncestorEvent ae) {
	// Stops any repeating that is still running, so no button pushes continue to fire after the
	// spinner leaves the hierarchy.
	autoRepeater.stop();
    }

    public void ancestorMoved(AncestorEvent ae) {}

}
