/*
 * A Swing component that shows an editable list of objects in a scroll pane, with Add and Delete
 * buttons beneath. Add opens an AssembleListPopup just below the button and passes this component
 * to it. Delete, or the Delete key, removes the selected range. Each content change goes through
 * the DefaultListModel and is followed by fireStateChanged, and updateButtons keeps the buttons in
 * step with selection and enablement.
 */
package torn.gui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import torn.util.ResourceManager;

/**
 *     Zarządza składaniem listy obiektów.
 *     Wygląda jak lista obiektów z interfejsem do dodawania i usuwania elementów listy.
 *     Przy dodawaniu wywoływane jest menu popup {@link AssembleListPopup}.
 *     Przy usuwaniu usuwane są zaznaczone elementy listy.
 */

public class AssembleList extends JComponent 
{
	static final ImageIcon iconAdd = ResourceManager.getIcon("add.gif");
	static final ImageIcon iconDelete = ResourceManager.getIcon("delete.gif");
	
	
	private JButton jbAdd = new JButton(iconAdd);
	private JButton jbDelete = new JButton(iconDelete);
	private DefaultListModel dataModel = new DefaultListModel();
	/**
	 * The font is read from UIManager's List.font on every request, so the list follows the
	 * current look and feel's list font.
	 */
	private JList jlList = new JList(dataModel) {public Font getFont() {return UIManager.getFont("List.font");}};
	private JPanel buttonBox = new JPanel();
	
	
	/**
	 * May be null, so it must be set, here or through setPopup, before Add is pressed.
	 */
	private AssembleListPopup popup = null;
	/**
	 * This component's own enabled flag, read by isEnabled; setEnabled does not change the
	 * inherited JComponent state.
	 */
	private boolean enabled = true;
	/**
	 * True while the button bar is shown and deletion is allowed.
	 */
	private boolean editable = true;
	
	
	public AssembleList()
	{
		// The defaults are five visible rows and no popup.
		this(null, 5);
	}
	

	public AssembleList(int rowsCount)
	{
		this(null, rowsCount);
	}
	
	
	public AssembleList(AssembleListPopup popup, int rowsCount)
	{
		this.popup = popup;
		setupComponent(rowsCount);
	}
	
	
	public void setPopup(AssembleListPopup popup)
	{
		this.popup = popup;
	}
	
	
	private void setupComponent(int rowsCount)
	{
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		// Each button is fixed at its icon size plus 8 pixels, so BoxLayout neither stretches nor
		// shrinks it. For example, a 16×16 icon gives a 24×24 button.
		Dimension buttonSize = new Dimension(iconAdd.getIconWidth() + 8, iconAdd.getIconHeight() + 8);
		jbAdd.setMinimumSize(buttonSize);
		jbAdd.setPreferredSize(buttonSize);
		jbAdd.setMaximumSize(buttonSize);
		buttonSize = new Dimension(iconDelete.getIconWidth() + 8, iconDelete.getIconHeight() + 8);
		jbDelete.setMinimumSize(buttonSize);
		jbDelete.setPreferredSize(buttonSize);
		jbDelete.setMaximumSize(buttonSize);
		jbAdd.setToolTipText("Dodaj");
		jbDelete.setToolTipText("Usu\u0144");
		
		// Single-interval selection keeps the selection contiguous, which deleteSelection relies
		// on to remove it as one min..max range.
		jlList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		jlList.setVisibleRowCount(rowsCount);
		jlList.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent evt)
			{
				// Skips intermediate events while a drag is still adjusting the selection, so the
				// buttons update once the selection settles.
				if(evt.getValueIsAdjusting())
					return;
				
				updateButtons();
			}
		});
		
		jbAdd.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{		
				Point loc = jbAdd.getLocationOnScreen();
				Dimension size = jbAdd.getSize();
				// The popup opens at the button's lower-left corner in screen coordinates, that
				// is, just under the button.
				popup.showPopup(new Point(loc.x, loc.y + size.height), AssembleList.this);
			}
		});
		
		jbDelete.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent evt) {deleteSelection();}});
		
		jlList.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent evt)
			{
				switch(evt.getKeyCode())
				{
					case KeyEvent.VK_DELETE:
						deleteSelection();				
						break;
				}
			}
		});
		
		buttonBox.setLayout(new BoxLayout(buttonBox, BoxLayout.X_AXIS));
		buttonBox.add(Box.createHorizontalStrut(10));
		buttonBox.add(jbAdd);
		buttonBox.add(Box.createHorizontalStrut(6));
		buttonBox.add(jbDelete);
		buttonBox.add(Box.createHorizontalGlue());
		buttonBox.setBorder(BorderFactory.createEmptyBorder(4, 4, 2, 4));
		
		add(new JScrollPane(jlList));
		add(buttonBox);
		
		// Delete starts disabled because a new list has no selection.
		jbDelete.setEnabled(!jlList.getSelectionModel().isSelectionEmpty());
	}
	
	
	final void deleteSelection()
	{	
		// A non-editable list also ignores the Delete key, because the key listener calls this
		// method.
		if(!editable)
			return;
		
		int minIdx = jlList.getSelectionModel().getMinSelectionIndex();
		
		if(minIdx == -1)
			return;
		
		// removeRange is inclusive at both ends; for example, a selection of rows 2..4 removes
		// three items.
		dataModel.removeRange(minIdx, jlList.getSelectionModel().getMaxSelectionIndex());
		// The selection may now be empty or shifted, so the Delete button is checked again.
		updateButtons();
		fireStateChanged();
	}
	
	
	public Collection getItems()
	{
		// Builds a snapshot copy, so later changes to the list do not show up in it.
		ArrayList itemsList = new ArrayList(dataModel.getSize());
		int count = dataModel.getSize();
		
		for(int i = 0; i < count; i++)
			itemsList.add(dataModel.getElementAt(i));
		
		return itemsList;
	}
	
	
	public int getItemCount()
	{
		return dataModel.getSize();
	}
	
	
	public Object getItem(int idx)
	{
		return dataModel.getElementAt(idx);
	}
	
	
	public void addItem(Object item)
	{
		// Adding leaves the selection as it was, so the buttons need no update.
		dataModel.addElement(item);
		fireStateChanged();
	}
	
	
	public void removeItem(Object item)
	{
		dataModel.removeElement(item);
		updateButtons();
		fireStateChanged();
	}
	
	
	/**
	 * The model is cleared first, and listeners are told once, after all items are in.
	 */
	public void setItems(Object[] items)
	{
		dataModel.removeAllElements();
		
		for(int i = 0; i < items.length; i++)
			dataModel.addElement(items[i]);
		
		updateButtons();
		fireStateChanged();
	}
	
	
	public void setItems(Collection items)
	{
		dataModel.removeAllElements();
		
		Iterator iter = items.iterator();
		
		while(iter.hasNext())
			dataModel.addElement(iter.next());
		
		updateButtons();
		fireStateChanged();
	}
	
	
	public void removeAll()
	{
		dataModel.removeAllElements();
		updateButtons();
		fireStateChanged();
	}
	
	
	private void updateButtons()
	{
		// The list is enabled and disabled with the component, so a disabled component keeps both
		// buttons off. Delete is enabled only while a selection exists.
		jbAdd.setEnabled(jlList.isEnabled());
		jbDelete.setEnabled(jlList.isEnabled() && jlList.getSelectionModel().getMinSelectionIndex() != -1);
	}
	
	
	/**
	 * 	Przy wyłączeniu wyłącza przyciski Dodaj i Usuń oraz uniemożliwia zmianę zaznaczenia
	 */
	public void setEnabled(boolean enabled)
	{
		// A repeated call with the same state does nothing.
		if (enabled == this.enabled)
			return;
		
		// Enabling defers to updateButtons, so Delete comes back only when there is a selection;
		// disabling turns everything off directly.
		if(enabled)
		{
			jlList.setEnabled(true);
			updateButtons();
		} else
		{
			jlList.setEnabled(false);
			jbAdd.setEnabled(false);
			jbDelete.setEnabled(false);
		}
		
		this.enabled = enabled;
	}
	
	
	/**
	 * Jeżeli false to usuwa oba przyciski,
	 * ale nie powoduje usuwania zaznaczenia ani zmiany wyglądu listy
	 */
	public void setEditable(boolean editable)
	{
		if (editable == this.editable)
			return;
		
		// add appends the bar last, which under the vertical BoxLayout puts it back below the
		// list.
		if(editable)
			add(buttonBox);
		else
			remove(buttonBox);
		
		this.editable = editable;
	}
	
	
	public boolean isEditable()
	{
		return editable;
	}
	
	
	public boolean isEnabled()
	{
		return enabled;
	}
	
	
	// --- ChangeListener ---
	
	
	public void addChangeListener(ChangeListener listener)
	{
		// listenerList is the one inherited from JComponent.
		listenerList.add(ChangeListener.class, listener);
	}
	
	
	public void removeChangeListener(ChangeListener listener)
	{
		listenerList.remove(ChangeListener.class, listener);
	}
	
	
	protected void fireStateChanged()
	{
		Object[] listeners = listenerList.getListenerList();
		// A single event is created lazily and shared by all ChangeListeners, and none is built
		// when nobody listens. Listeners are called newest first.
		ChangeEvent changeEvent = null;
		
		for(int i = listeners.length - 2; i >= 0; i -= 2) 
		{
			if(listeners[i] == ChangeListener.class)
			{
				if(changeEvent == null)
					changeEvent = new ChangeEvent(this);
							
				((ChangeListener)listeners[i + 1]).stateChanged(changeEvent);
			}
		}
	}

}
