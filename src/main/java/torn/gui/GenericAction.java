/*
 * A Swing action whose work is a Function kept in a field. actionPerformed calls it with no
 * arguments or with the ActionEvent, depending on how many parameters it reports. The constructors
 * mirror ExtendedAction's name and property variants, ending in either a MethodInvocation or a
 * Function. Both kinds are stored in the same Function field.
 */
package torn.gui;

import java.awt.event.ActionEvent;

import torn.dynamic.MethodInvocation;
import torn.util.Function;
import torn.util.Property;

public class GenericAction extends ExtendedAction {
	/**
	 * Assigned once in every constructor and never null-checked, so a null invocation fails only
	 * when the action fires.
	 */
	private final Function invocation;

    // Constructors taking an action name.

    public GenericAction(String name, MethodInvocation invocation) {
    	// The MethodInvocation overloads are chosen when the argument's static type is
    	// MethodInvocation; otherwise they behave like the Function ones.
    	super(name);
    	this.invocation = invocation;
	}
	
    public GenericAction(String name, Property x, MethodInvocation invocation) {
    	super(name, x);
    	this.invocation = invocation;
	}

    public GenericAction(String name, Property x, Property y, MethodInvocation invocation) {
    	super(name, x, y);
    	this.invocation = invocation;
	}

    public GenericAction(String name, Property x, Property y, Property z, MethodInvocation invocation) {
    	super(name, x, y, z);
    	this.invocation = invocation;
	}

    public GenericAction(String name, Property x, Property y, Property z, Property w, 
    		MethodInvocation invocation) {
    	super(name, x, y, z, w);
    	this.invocation = invocation;
	}

	public GenericAction(String name, Function invocation) {
    	super(name);
    	this.invocation = invocation;
	}
	
    public GenericAction(String name, Property x, Function invocation) {
    	super(name, x);
    	this.invocation = invocation;
	}

    public GenericAction(String name, Property x, Property y, Function invocation) {
    	super(name, x, y);
    	this.invocation = invocation;
	}

    public GenericAction(String name, Property x, Property y, Property z, Function invocation) {
    	super(name, x, y, z);
    	this.invocation = invocation;
	}

    public GenericAction(String name, Property x, Property y, Property z, Property w, 
    		Function invocation) {
    	super(name, x, y, z, w);
    	this.invocation = invocation;
	}
	
	// Constructors without an action name.


    public GenericAction(Function invocation) {
		// Uses ExtendedAction's no-argument constructor, so no NAME value is set.
		this.invocation = invocation;
	}
	
    public GenericAction(Property x, Function invocation) {
    	super(x);
    	this.invocation = invocation;
	}

    public GenericAction(Property x, Property y, Function invocation) {
    	super(x, y);
    	this.invocation = invocation;
	}

    public GenericAction(Property x, Property y, Property z, Function invocation) {
    	super(x, y, z);
    	this.invocation = invocation;
	}

    public GenericAction(Property x, Property y, Property z, Property w, 
    		Function invocation) {
    	super(x, y, z, w);
    	this.invocation = invocation;
	}
	
	public void actionPerformed(ActionEvent e) {
    	// Rechecks the enabled state, so a disabled action does nothing even when actionPerformed
    	// is called directly.
    	if(!isEnabled()) return;
    	
    	// A zero-parameter function is called with no arguments. Any other count gets the event as
    	// its only argument: a function reporting 1, or 2, still receives just e.
    	if(invocation.getParameterCount() == 0)
    		invocation.invoke();
    	else
    		invocation.invoke(e);
  	}
}
