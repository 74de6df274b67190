/*
 * Base for TreeModel implementations: it supplies listener registration and event firing, and
 * leaves the tree shape (root, children, counts) to subclasses. A subclass calls a fire method
 * after changing its data. That method builds one TreeModelEvent and hands it to every registered
 * TreeModelListener.
 */
package torn.gui;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public abstract class AbstractTreeModel implements TreeModel
{	
    /**
     * Stores entries as class/listener pairs, which is the layout the fire loops walk.
     */
    protected EventListenerList listenerList = new EventListenerList();
	
	
	/**
	 * {@link TreeModel} implementation. Not supported if not overriden.
	 */
	public void valueForPathChanged(TreePath path, Object newValue)
	{
	}


	public void addTreeModelListener(TreeModelListener l)
	{
		listenerList.add(TreeModelListener.class, 
						l);
	}
	
	
	public void removeTreeModelListener(TreeModelListener l)
	{
		listenerList.remove(TreeModelListener.class, 
						l);
	}
	
	
	protected void fireStructureChanged()
	{
		// Announces a change of the whole tree, using a path that holds only the root.
		fireStructureChanged(new Object[]{getRoot()});
	}
	
	
	protected void fireStructureChanged(Object[] path)
	{
		// Null child indices and null children mark the change as covering the whole subtree under
		// path.
		TreeModelEvent tme = new TreeModelEvent(this, path, null, null);
		Object[] listeners = listenerList.getListenerList();
		
		// The pairs are walked from the end, so the most recently added listener is told first. i
		// steps by 2 and points at the class, with the listener at i + 1.
		for(int i = listeners.length - 2; i >= 0; i -= 2) 
		{
			if (listeners[i] == TreeModelListener.class)
			{
				((TreeModelListener)listeners[i + 1]).treeStructureChanged(tme);
			}
		}
	}


	protected void fireNodesChanged(Object[] path, int[] indices)
	{
		TreeModelEvent tme = new TreeModelEvent(this, path, indices, null);
		Object[] listeners = listenerList.getListenerList();
		
		for(int i = listeners.length - 2; i >= 0; i -= 2) 
		{
			if (listeners[i] == TreeModelListener.class)
			{
				((TreeModelListener)listeners[i + 1]).treeNodesChanged(tme);
			}
		}
	}
	
	
	protected void fireNodesInserted(Object[] path, int[] indices)
	{
		TreeModelEvent tme = new TreeModelEvent(this, path, indices, null);
		Object[] listeners = listenerList.getListenerList();
		
		for(int i = listeners.length - 2; i >= 0; i -= 2) 
		{
			if (listeners[i] == TreeModelListener.class)
			{
				((TreeModelListener)listeners[i + 1]).treeNodesInserted(tme);
			}
		}
	}
	
	
	protected void fireNodesRemoved(Object[] path, int[] indices)
	{
		TreeModelEvent tme = new TreeModelEvent(this, path, indices, null);
		Object[] listeners = listenerList.getListenerList();
		
		for(int i = listeners.length - 2; i >= 0; i -= 2) 
		{
			if (listeners[i] == TreeModelListener.class)
			{
				((TreeModelListener)listeners[i + 1]).treeNodesRemoved(tme);
			}
		}
	}
}
