/*
 * Keeps a stack of Binding objects that are looked up by symbol. push puts a binding at the front
 * and pop removes the frontmost one. getValue and setValue act on the first binding whose symbol
 * equals the name, so a newer binding hides older ones with the same name until it is popped. An
 * unknown name raises BindingException.
 */
package torn.util;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class Bindings {

    private List bindings;

    public Bindings() {
        bindings = null;
    }

    public void push(Binding b) {
        // The list is created lazily on the first push, so pop needs at least one earlier push.
        if (bindings == null) bindings = new LinkedList();
        bindings.add(0, b);
    }
    
    public void pop() {
        bindings.remove(0);
    }

    /**
     * Scans from the newest binding to the oldest. A null or empty list falls straight through to
     * the exception.
     */
    protected Binding getBinding(String name) throws BindingException {
        if (bindings != null && bindings.size() > 0) {
            for (Iterator iter = bindings.iterator(); iter.hasNext();) {
        	Binding b = (Binding)iter.next();
        	if (name.equals(b.getSymbol())) return b;
            }
        }
        throw new BindingException("Symbol '" + name + "' is unbound");
    }

    public Object getValue(String name) throws BindingException {
    	Binding b = getBinding(name);
    	return b.getValue();
    }
    
    public void setValue(String name, Object value) throws BindingException {
    	Binding b = getBinding(name);
    	b.setValue(value);
    }

    public int count() {
        return bindings == null ? 0 : bindings.size();
    }

}
