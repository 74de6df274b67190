/*
 * Lets an action's name and up to four extra properties be set through constructor arguments. Each
 * Property is stored in the action's value table under its own name. Subclasses still have to
 * supply actionPerformed.
 */
package torn.gui;

import javax.swing.AbstractAction;

import torn.util.Property;

/** This class extends AbstractAction by allowing arbitrary
 * properties to be set through the constructors without the need
 * to subclass. <p>
 *
 * The string constants below are keys you may use to put property values.
 */

public abstract class ExtendedAction extends AbstractAction {
	/**
	 * Extra value keys beyond the standard Action ones; what they mean is up to whatever reads
	 * them back with getValue.
	 */
	public static final String 
		SMALL_ICON_DISABLED = "SmallIconDisabled",
		MENU_ITEM_ICON = "MenuItemIcon",
    	MENU_ITEM_ICON_DISABLED = "MenuItemIconDisabled",
    	TOOLBAR_TEXT = "ToolBarText";
    
    public ExtendedAction() {
    }
    
    public ExtendedAction(String name) {
    	// A null name leaves NAME unset rather than storing null.
    	if(name != null)
    		putValue(AbstractAction.NAME, name);
    }
    
    public ExtendedAction(String name, Property x) {
    	if(name != null)
    		putValue(AbstractAction.NAME, name);
    		
    	// Properties are stored in argument order, so a later one with the same name replaces an
    	// earlier one.
    	putProperty(x);
    }
    
    public ExtendedAction(String name, Property x, Property y) {
    	if(name != null)
    		putValue(AbstractAction.NAME, name);
    		
    	putProperty(x); putProperty(y);
    }

    public ExtendedAction(String name, Property x, Property y, Property z) {
    	if(name != null)
    		putValue(AbstractAction.NAME, name);
    		
    	putProperty(x); putProperty(y); putProperty(z);
    }

    public ExtendedAction(String name, Property x, Property y, Property z, Property w) {
    	if(name != null)
    		putValue(AbstractAction.NAME, name);
    		
    	putProperty(x); putProperty(y); putProperty(z); putProperty(w);
    }

    public ExtendedAction(Property x) {
    	putProperty(x);
    }
    
    public ExtendedAction(Property x, Property y) {
    	putProperty(x); putProperty(y);
    }

    public ExtendedAction(Property x, Property y, Property z) {
    	putProperty(x); putProperty(y); putProperty(z);
    }

    public ExtendedAction(Property x, Property y, Property z, Property w) {
    	putProperty(x); putProperty(y); putProperty(z); putProperty(w);
    }


	/**
	 * Goes through putValue, so property change listeners on the action hear each property like
	 * any other value change. A null property throws NullPointerException.
	 */
	public void putProperty(Property property) {
		putValue(property.getName(), property.getValue());
	}
}
