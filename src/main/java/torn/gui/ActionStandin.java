/*
 * A minimal Action that only forwards its invocation to an ActionListener. Properties are neither
 * stored nor returned, listener registration is ignored, and it always reports itself enabled.
 */
package torn.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;

import javax.swing.Action;

final class ActionStandin implements Action
{
	private final ActionListener actionListener;
	private final String command;
	
	
	ActionStandin(ActionListener actionListener, String command)
	{
		this.actionListener = actionListener;
		this.command = command;
	}
	
	
	public void actionPerformed(ActionEvent evt)
	{
		// The forwarded event has this object as its source and the fixed command string, whatever
		// the incoming event carried.
		actionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command));
	}

	
	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
	}

	
	public Object getValue(String key)
	{
		return null;
	}

	
	public boolean isEnabled()
	{
		return true;
	}

	
	public void putValue(String key, Object value)
	{
	}
	
	
	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
	}

	
	public void setEnabled(boolean b)
	{
	}
}
