/*
 * A list model that shows a fixed array of extra elements either before or after the elements of
 * another ListModel, without copying the wrapped data. Events from the wrapped model are fired
 * again, with indices shifted by the number of extras when the extras sit on top. The wrapper
 * listens to the wrapped model only while it has listeners of its own.
 */
package torn.gui;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class AugmentedListModel extends AbstractListModel implements ListDataListener
{
	private final ListModel wrappedModel;
	private final Object[] additionalElements;
	/**
	 * Fixed at construction. Later changes to the array's contents are not announced to listeners.
	 */
	private final int additionalCount;
	private final boolean onTop;
	
	
	public AugmentedListModel(ListModel wrappedModel, Object[] additionalElements)
	{
		this(wrappedModel, additionalElements, true);	
	}
	
	
	public AugmentedListModel(ListModel wrappedModel, Object[] additionalElements, boolean onTop)
	{
		this.wrappedModel = wrappedModel;
		this.additionalElements = additionalElements;
		this.additionalCount = additionalElements.length;
		this.onTop = onTop;
	}
	
	
	public int getSize()
	{
		return wrappedModel.getSize() + additionalCount;
	}

	
	public Object getElementAt(int index)
	{
		// Example with 3 wrapped elements and 2 extras. On top, indices 0–1 are the extras and
		// index 4 is wrapped element 2. At the bottom, indices 0–2 are wrapped elements and index
		// 3 is extras[0].
		if (onTop)
			return index < additionalCount ? additionalElements[index] : wrappedModel.getElementAt(index - additionalCount);
		else
			return index >= wrappedModel.getSize() ? additionalElements[index - wrappedModel.getSize()] : wrappedModel.getElementAt(index);
	}

	
	public void intervalAdded(ListDataEvent e)
	{
		// Only the on-top layout shifts positions; at the bottom the extras follow the wrapped
		// elements, so the indices match unchanged.
		if (onTop)
			fireIntervalAdded(this, e.getIndex0() + additionalCount, e.getIndex1() + additionalCount);
		else
			fireIntervalAdded(this, e.getIndex0(), e.getIndex1());
	}

	
	public void intervalRemoved(ListDataEvent e)
	{
		if (onTop)
			fireIntervalRemoved(this, e.getIndex0() + additionalCount, e.getIndex1() + additionalCount);
		else
			fireIntervalRemoved(this, e.getIndex0(), e.getIndex1());
	}

	
	public void contentsChanged(ListDataEvent e)
	{
		// An end index of Integer.MAX_VALUE is passed on from 0 as a change to the whole list,
		// because adding the extras count to it would overflow to a negative number.
		if (e.getIndex1() == Integer.MAX_VALUE)
			fireContentsChanged(this, 0, Integer.MAX_VALUE);
		else if (onTop)	
			fireContentsChanged(this, e.getIndex0() + additionalCount, e.getIndex1() + additionalCount);
		else
			fireContentsChanged(this, e.getIndex0(), e.getIndex1());
	}
	
	
	public void addListDataListener(ListDataListener l)
	{
		// Subscribes to the wrapped model only when the first listener arrives, so an unused
		// wrapper adds nothing to the wrapped model's listener list.
		if(listenerList.getListenerCount() == 0)
			wrappedModel.addListDataListener(this);
		
		super.addListDataListener(l);
	}
	
	
	public void removeListDataListener(ListDataListener l)
	{
		super.removeListDataListener(l);
		
		// Unsubscribes once the last listener is gone, so the wrapped model stops holding a
		// reference to this wrapper.
		if(listenerList.getListenerCount() == 0)
			wrappedModel.removeListDataListener(this);
	}
}
