/*
 * Builds a two-button up/down control for a spun component. Each button fires its action once on
 * click and keeps firing through the autoRepeater while it is held. The constructor wires clicks
 * with addActionListener and repetition with actionSource, which offers the repeater the action
 * only during a press. setEnabled passes the state to both buttons so they always match.
 */
package torn.gui;

import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;

import torn.delegate.Getter;
import torn.util.ResourceManager;

final class DefaultSpinner extends Spinner {
	private final JButton upButton, downButton;
	private static final Icon upIcon = 
		ResourceManager.getIcon("spinner/up.gif"); 
		
	private static final Icon downIcon = 
		ResourceManager.getIcon("spinner/down.gif");
	
	public DefaultSpinner(JComponent spinnedComponent,
			Action increaseAction, Action decreaseAction) {
		
		// Two rows and one column stack the up button above the down button, in the order they are
		// added below.
		super(new GridLayout(2, 1));
		
		// A single one-pixel Insets object is shared by both buttons to keep them compact.
		Insets margin = new Insets(1, 1, 1, 1);
		
		upButton = new AuxiliaryButton(spinnedComponent, upIcon);
		upButton.setMargin(margin);
		
		downButton = new AuxiliaryButton(spinnedComponent, downIcon);
		downButton.setMargin(margin);
		
		add(upButton);
		add(downButton);
		
		// Plain clicks reach the actions through these listeners; the auto-repeat installed below
		// covers holding a button down.
		upButton.addActionListener(increaseAction);
		downButton.addActionListener(decreaseAction);
		
		// Install auto-repeat on both buttons.
		
		autoRepeater.install(upButton, actionSource(upButton, increaseAction));
		autoRepeater.install(downButton, actionSource(downButton, decreaseAction));
	}
	
	/**
	 * The repeater gets the action only while the button is pressed, and null otherwise, so
	 * repetition stops when it is released.
	 */
	private static Getter actionSource(final JButton button, final Action action) {
		return new Getter() {
			public Object get() {
				return button.getModel().isPressed() ? action : null;
			}
		};
    }
    
    public void setEnabled(boolean enabled) {
    	upButton.setEnabled(enabled);
    	downButton.setEnabled(enabled);
    }
	
}
