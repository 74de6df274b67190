/*
 * Builds a bordered, optionally titled column of radio buttons, one per item and labelled with its
 * toString, joined in a ButtonGroup so one item is selected at a time. Selection can be set and
 * read by index or by item. Change listeners hear only of button actions, since selecting through
 * the group fires no action event.
 */
package torn.gui;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import torn.util.CollectionUtils;

public class JRadioGroup extends JPanel {
	
	private static final Insets buttonMargin = new Insets(0, 0, 0, 0);
	private static final Border groupMargin = new EmptyBorder(0, 10, 0, 8);
	
	private final String title;
	private final Object[] items;
	private final JRadioButton[] buttons;
	private final ButtonGroup group = new ButtonGroup();
	
	private static Border defaultRadioGroupBorder = new EtchedBorder();
	private Border radioGroupBorder = defaultRadioGroupBorder;

	public JRadioGroup(Object[] items) throws CloneNotSupportedException {
		this(null, items);
	}
	
	public JRadioGroup(String title, Object[] items) throws CloneNotSupportedException {
		super(null);
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		if (items == null || items.length == 0)
			throw new IllegalArgumentException("Invalid value for argument - items");
		this.title = title;
		// The array is copied, so later changes to the caller's array do not affect lookups; null
		// or empty arrays are rejected because the first button is selected below.
		this.items = (Object[])items.clone();
		buttons = new JRadioButton[items.length];
		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if (((JToggleButton)event.getSource()).isSelected())
					fireStateChanged();
			}
		};
		for (int i = 0; i < items.length; i++) {
			JRadioButton b = new JRadioButton(items[i].toString());
			b.addActionListener(listener);
			b.setMargin(buttonMargin);
			buttons[i] = b;
			group.add(b);
			add(b);
		}
		setBorder(createBorder());
		// Selecting the first button here gives the group a selection from the start, which
		// getSelectedIndex and getSelectedItem rely on.
		setSelectedIndex(0);
	}
	
	private Border createBorder() {
		if (title != null)
			return new CompoundBorder(BorderFactory.createTitledBorder(radioGroupBorder, title), groupMargin);
		else
			return new CompoundBorder(radioGroupBorder, groupMargin);
	}
	
	/**
	 * An index outside 0 to length minus 1 throws ArrayIndexOutOfBoundsException, whereas
	 * setSelectedItem ignores an item it cannot find.
	 */
	public void setSelectedIndex(int index) {
		group.setSelected(buttons[index].getModel(), true);
	}
	
	public void setSelectedItem(Object item) {
		int index = CollectionUtils.indexOf(items, item);
		if (index != -1)
			group.setSelected(buttons[index].getModel(), true);
	}
	
	public int getSelectedIndex() {
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i].getModel().isSelected())
				return i;
		}
		throw new InternalError();
	}
	
	public Object getSelectedItem() {
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i].getModel().isSelected())
				return items[i];
		}
		throw new InternalError();
	}
	
	/**
	 * Returning true keeps keyboard focus traversal cycling among this group's buttons.
	 */
	public boolean isFocusCycleRoot() {
		return true;
	}

	public void addChangeListener(ChangeListener listener) {
		listenerList.add(ChangeListener.class, listener);
	}
	
	public void removeChangeListener(ChangeListener listener) {
		listenerList.remove(ChangeListener.class, listener);
	}
	
	/**
	 * Listeners run from last added to first and share one event, created only when a
	 * ChangeListener is found.
	 */
	protected void fireStateChanged() {
		Object[] listeners = listenerList.getListenerList();
		ChangeEvent event = null;
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ChangeListener.class){
				if (event == null)
					event = new ChangeEvent(this);
				((ChangeListener)listeners[i + 1]).stateChanged(event);
			}
		}
	}

	/**
	 * Propagates to the buttons only when the enabled state actually changes.
	 */
	public void setEnabled(boolean enabled) {
		if (enabled != isEnabled()) {
			super.setEnabled(enabled);

			for (int i = 0; i < buttons.length; i++)
				buttons[i].setEnabled(enabled);
		}
	}
	
	/**
	 * The border is rebuilt so the title and inner margin wrap the new border.
	 */
	public void setRadioGroupBorder(Border border) {
		if (radioGroupBorder != border) {
			radioGroupBorder = border;
			setBorder(createBorder());
		}
	}
	
	public Border getRadioGroupBorder() {
		return radioGroupBorder;
	}
	
}
