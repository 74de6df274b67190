/*
 * Carries one change to a multiple selection: its kind, given by one of the three type codes, and
 * the item involved. The shared dispatcher casts the listener and the event and calls
 * itemSelected, itemDeselected or selectionChanged to match the type; any other type calls
 * nothing.
 */
package torn.gui;

import java.util.EventObject;

import torn.util.EventDispatcher;

public class MultipleSelectionEvent extends EventObject {

    public static final int ITEM_SELECTED = 1000;
    public static final int ITEM_DESELECTED = 1001;
    public static final int SELECTION_CHANGED = 1002;

    private final int type;
    private final Object item;

    /**
     * Shared by every sender; both arguments must be of the multiple-selection types, or the casts
     * throw.
     */
    public static final EventDispatcher dispatcher = new EventDispatcher() {
	@Override
        public void dispatchEvent(final Object listener, final EventObject evt) {
	    final MultipleSelectionListener l = (MultipleSelectionListener) listener;
	    final MultipleSelectionEvent mse = (MultipleSelectionEvent) evt;

	    switch (mse.getType()) {
	    case ITEM_SELECTED:
		l.itemSelected(mse);
		break;
	    case ITEM_DESELECTED:
		l.itemDeselected(mse);
		break;
	    case SELECTION_CHANGED:
		l.selectionChanged(mse);
		break;
	    }
	}
    };



    public MultipleSelectionEvent(Object source, int type, Object item) {
	super(source);
	this.type = type;
	this.item = item;
    }

    public int getType() {
	return type;
    }

    public Object getItem() {
	return item;
    }

}
