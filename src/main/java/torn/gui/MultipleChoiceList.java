/*
 * Shows the chosen items of a MultipleChoiceModel in a scrolling list above a row holding an add
 * and a delete button. The add button opens a PopupList of the items not yet chosen; choosing one
 * there by mouse release, Space or Enter passes it to selectItem and closes the popup. The delete
 * button and the Delete key both call minusSelection, which deselects the selected rows in the
 * model and then selects a nearby remaining row. Both lists show the model's item lists directly,
 * or through a ListSorter while sorted is set. A listener on the unchosen list enables the add
 * button only while the component is enabled and something is left to add.
 */
package torn.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import torn.util.ResourceManager;

public class MultipleChoiceList extends JComponent {

    /**
     * Background of the popup list of unchosen items, set in createUnselectedList.
     */
    static final Color unselectedListColor = new Color(255, 255, 240);

    /**
     * Loaded once for the class and shared by the add and delete buttons of every instance.
     */
    static final ImageIcon iconAdd = ResourceManager.getIcon("add.gif");
    static final ImageIcon iconDelete = ResourceManager.getIcon("delete.gif");

    /**
     * Holds both the chosen and the unchosen items; setModel rejects null, so it is set from the
     * constructor on.
     */
    private MultipleChoiceModel model;
    private JButton addButton = new JButton(iconAdd);
    private JButton deleteButton = new JButton(iconDelete);
    /**
     * selectedList exists from the constructor on; unselectedList stays null until the first
     * showPopup builds the popup.
     */
    private JList selectedList, unselectedList;
    private JPanel buttonBox;

    /**
     * A non-editable list hides the button box, and minusSelection then does nothing.
     */
    private boolean editable = true;
    /**
     * Kept here rather than in the component's own state; setEnabled passes it to the selected
     * list and both buttons.
     */
    private boolean enabled = true;
    private boolean sorted = false;
    /**
     * Created on the first showPopup and reused afterwards.
     */
    private PopupList popup = null;

    private static final Insets buttonMargin = new Insets(0, 0, 0, 0);

    private static final Border buttonBoxBorder = new EmptyBorder(4, 4, 2, 4);

    private static final ResourceBundle bundle = ResourceBundle.getBundle("torn/text/misc");



    /**
     * Uses as many visible rows as allItems holds now, and sorts.
     */
    public MultipleChoiceList(ListModel allItems) {
	this(allItems, allItems.getSize(), true);
    }

    public MultipleChoiceList(ListModel allItems, int rows) {
	this(allItems, rows, true);
    }

    public MultipleChoiceList(ListModel allItems, int rows, boolean sort) {
	this(new DefaultMultipleChoiceModel(allItems), rows, sort);
    }

    public MultipleChoiceList(MultipleChoiceModel mcModel, int rows, boolean sort) {
	sorted = sort;
	// Must run before createSelectedList, which reads the model; selectedList is still null here,
	// so setModel only attaches the unselected-items listener and skips updateButtons, which needs
	// selectedList.
	setModel(mcModel);
	selectedList = createSelectedList(rows);
	buttonBox = createButtonBox();
	// Caps the button row at its preferred height, so BoxLayout gives any extra height to the
	// scroller.
	buttonBox.setMaximumSize(new Dimension(Short.MAX_VALUE, buttonBox.getPreferredSize().height));
	JScrollPane scroller = new JScrollPane(selectedList);
	scroller.setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
	setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	add(scroller);
	add(buttonBox);
	// Pins the sizes computed from the current contents as explicit sizes.
	setMinimumSize(getMinimumSize());
	setPreferredSize(getPreferredSize());
	setMaximumSize(getMaximumSize());
	// Sets the starting button states, now that selectedList exists.
	updateButtons();
    }

    public void setListModel(ListModel allItems) {
	setModel(new DefaultMultipleChoiceModel(allItems));
    }

    /**
     * Moves the unselected-items listener from the old model to the new one, so only the current
     * model drives the add button. Each list that exists gets a new list model, wrapped in a
     * ListSorter when sorted.
     */
    public void setModel(MultipleChoiceModel mcModel) {
	MultipleChoiceModel oldModel = model;

	if (mcModel == null) {
	    throw new IllegalArgumentException("Null model");
	}
	if (model != null) {
	    model.getUnselectedItems().removeListDataListener(unselectedItemsChangeHandler);
	}
	model = mcModel;
	model.getUnselectedItems().addListDataListener(unselectedItemsChangeHandler);
	if (selectedList != null) {
	    selectedList.setModel(createSelectedListModel());
	}
	if (unselectedList != null) {
	    unselectedList.setModel(createUnselectedListModel());
	}
	// Skipped while the constructor runs, where there is no old model and selectedList is not
	// built yet.
	if (oldModel != null) {
	    updateButtons();
	}
    }



    /**
     * Does nothing before the first showPopup.
     */
    public void hidePopup() {
	if (popup != null) {
	    popup.hide();
	}
    }

    /**
     * The popup list is created lazily on first show and reused afterwards. It is placed below
     * the add button on screen. The add button must be showing, because getLocationOnScreen needs
     * a visible component.
     */
    public void showPopup() {
	Point loc = addButton.getLocationOnScreen();
	Dimension size = addButton.getSize();
	// Example: a button at screen point (200, 300) with height 24 puts the popup at (200, 324),
	// just under its lower left corner.
	Point newLoc = new Point(loc.x, loc.y + size.height);

	if (popup == null) {
	    unselectedList = createUnselectedList();
	    popup = new PopupList(this, unselectedList);
	}
	popup.show(newLoc);
    }

    /**
     * Only lists that already exist are switched; a popup list built later takes the current mode
     * from createUnselectedListModel.
     */
    public void setSorted(boolean sort) {
	if (sorted == sort) {
	    return;
	}
	if (sort) {
	    if (selectedList != null) {
		selectedList.setModel(new ListSorter(model.getSelectedItems()));
	    }
	    if (unselectedList != null) {
		unselectedList.setModel(new ListSorter(model.getUnselectedItems()));
	    }
	    sorted = true;
	} else {
	    // sorted was true, so each existing list holds a ListSorter made by this class; it is
	    // disposed before the model's own list replaces it.
	    if (selectedList != null) {
		((ListSorter) selectedList.getModel()).dispose();
		selectedList.setModel(model.getSelectedItems());
	    }
	    if (unselectedList != null) {
		((ListSorter) unselectedList.getModel()).dispose();
		unselectedList.setModel(model.getUnselectedItems());
	    }
	    sorted = false;
	}
    }



    /**
     * Lays out a 10-pixel gap, the add button, a 6-pixel gap, the delete button, then glue that
     * pushes both buttons left.
     */
    private JPanel createButtonBox() {
	addButton.setMargin(buttonMargin);
	deleteButton.setMargin(buttonMargin);
	addButton.setToolTipText(bundle.getString("add"));
	deleteButton.setToolTipText(bundle.getString("delete"));

	addButton.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent event) {
		showPopup();
	    }
	});

	deleteButton.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent evt) {
		minusSelection();
	    }
	});

	// BoxLayout needs the panel it lays out, so it is set after the panel exists.
	JPanel panel = new JPanel(null);
	panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
	panel.add(Box.createHorizontalStrut(10));
	panel.add(addButton);
	panel.add(Box.createHorizontalStrut(6));
	panel.add(deleteButton);
	panel.add(Box.createHorizontalGlue());
	panel.setBorder(buttonBoxBorder);
	return panel;
    }

    private JList createSelectedList(int rows) {
	// This local shadows the field, which is assigned only after this method returns; the
	// listeners below use the local.
	final JList selectedList = new JList(createSelectedListModel());

	selectedList.setVisibleRowCount(rows);
	selectedList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	selectedList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
	    @Override
	    public void valueChanged(ListSelectionEvent evt) {
		// Skips intermediate events while a selection is still being dragged, and updates the
		// delete button once at the end.
		if (evt.getValueIsAdjusting()) {
		    return;
		}
		deleteButton.setEnabled(enabled && !selectedList.getSelectionModel().isSelectionEmpty());
	    }
	});

	// Delete removes the chosen items.
	selectedList.addKeyListener(new KeyAdapter() {
	    public void keyPressed(KeyEvent evt) {
		switch (evt.getKeyCode()) {
		case KeyEvent.VK_DELETE:
		    minusSelection();
		    break;
		}
	    }
	});

	return selectedList;
    }

    //=====================================================================================

    private JList createUnselectedList() {
	// Allows a single selection; PopupList moves that selection to the row under the pointer, so a
	// release chooses the hovered row.
	final JList list = new JList(createUnselectedListModel());

	list.setBackground(unselectedListColor);

	list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

	list.addMouseListener(new MouseAdapter() {
	    @Override
            public void mouseReleased(MouseEvent evt) {
		Object value = list.getSelectedValue();

		// The point is in the list's own coordinates; a release outside the list, such as after
		// dragging out of it, chooses nothing.
		if (value == null || !list.contains(evt.getPoint())) {
		    return;
		}

		selectItem(value);

		// The popup closes after each choice, so one choice is made per opening.
		hidePopup();
	    }
	});

	list.addKeyListener(new KeyAdapter() {
	    @Override
	    public void keyPressed(KeyEvent evt) {
		int key = evt.getKeyCode();
		// Only Space and Enter choose; other keys keep their usual list behaviour.
		if (key != KeyEvent.VK_SPACE && key != KeyEvent.VK_ENTER) {
		    return;
		}
		Object value = list.getSelectedValue();
		if (value == null) {
		    return;
		}
		selectItem(value);
		hidePopup();
	    }
	});

	return list;
    }

    private ListModel createSelectedListModel() {
	// Each call builds a new ListSorter when sorted, never sharing one between lists.
	return sorted? new ListSorter(model.getSelectedItems()) : model.getSelectedItems();
    }

    private ListModel createUnselectedListModel() {
	return sorted? new ListSorter(model.getUnselectedItems()) : model.getUnselectedItems();
    }

    /**
     * Does nothing when the list is not editable, whether called from the button or the Delete
     * key.
     */
    final void minusSelection() {
	if (!editable) {
	    return;
	}

	Object[] objects = selectedList.getSelectedValues();

	// With nothing selected nothing is removed, and the selection is left as it is.
	if (objects == null || objects.length == 0) {
	    return;
	}

	// Example: rows 1, 3 and 5 selected with lead 3; rows 1 and 3 are at or above the lead, so it
	// falls to 1, which holds the old row 2 if the remaining rows keep their order.
	int[] indices = selectedList.getSelectedIndices();
	int leadIndex = selectedList.getLeadSelectionIndex();
	final int oldLeadIndex = leadIndex;

	for (int n = 0; n < indices.length; n++) {
	    // Moves the lead back once for each removed row at or above the old lead, so it points to
	    // the same place after removal.
	    if (indices[n] <= oldLeadIndex) {
		leadIndex--;
	    }
	}
	// Clearing first means the only selection left afterwards is the one set below.
	selectedList.clearSelection();
	model.deselectItems(objects);
	// The lead falls to -1 when, for example, row 0 was both the lead and removed; the first
	// remaining row is then selected, if any remain.
	if (leadIndex == -1 && model.getSelectedItems().getSize() > 0) {
	    leadIndex = 0;
	}
	if (leadIndex != -1) {
	    selectedList.setSelectedIndex(leadIndex);
	}
    }

    //=====================================================================================


    public Collection getSelectedItems() {
	// Reads the model's own list, not the sorted view, so the order is the model's; the items are
	// gathered into a new ArrayList sized to the current count.
	ListModel model = this.model.getSelectedItems();
	return GUIUtils.collectAll(model, new ArrayList(model.getSize()));
    }

    public Object[] getSelectedItemsArray() {
	// Same model order as getSelectedItems, as an array with one slot per chosen item.
	ListModel model = this.model.getSelectedItems();
	int n = model.getSize();
	Object[] objects = new Object[n];

	for (int i = 0; i < n; i++) {
	    objects[i] = model.getElementAt(i);
	}
	return objects;
    }

    public void selectItem(Object item) {
	model.selectItem(item);
	// Selects and scrolls to the new item only when the list had no selection, which also enables
	// the delete button; an existing selection is left alone.
	if (selectedList.isSelectionEmpty()) {
	    selectedList.setSelectedValue(item, true);
	}
    }

    public void deselectItem(Object item) {
	model.deselectItem(item);
    }

    public void selectAll() {
	model.selectAll();
    }

    public void deselectAll() {
	model.deselectAll();
    }

    public void setSelectedItems(Object[] items) {
	model.setSelectedItems(items);
    }

    public void setSelectedItems(Collection items) {
	model.setSelectedItems(items.toArray());
    }

    public boolean isItemSelected(Object item) {
	return model.isItemSelected(item);
    }

    //=====================================================================================

    private void updateButtons() {
	// Add needs the component enabled and at least one unchosen item; delete needs it enabled and
	// a selection in the chosen list.
	addButton.setEnabled(enabled && model.getUnselectedItems().getSize() > 0);
	deleteButton.setEnabled(enabled && !selectedList.getSelectionModel().isSelectionEmpty());
    }

    public void setEnabled(boolean flag) {
	// Only a real change acts; editability is left as it is.
	if (enabled != flag) {
	    enabled = flag;
	    selectedList.setEnabled(flag);
	    updateButtons();
	}
    }

    public void setEditable(boolean flag) {
	if (editable != flag) {
	    editable = flag;
	    // Re-adding appends the button box, which puts it back below the scroller because that is
	    // the only other child.
	    if (flag) {
		add(buttonBox);
	    } else {
		remove(buttonBox);
	    }
	}
    }

    public boolean isEditable() {
	return editable;
    }

    public boolean isEnabled() {
	return enabled;
    }

    //=====================================================================================

    public void addMultipleSelectionListener(MultipleSelectionListener listener) {
	// Registered on the current model, so a later setModel leaves these listeners with the old
	// model.
	model.addMultipleSelectionListener(listener);
    }

    public void removeMultipleSelectionListener(MultipleSelectionListener listener) {
	model.removeMultipleSelectionListener(listener);
    }



    /**
     * Field initializers run before the constructor body, so this handler exists when the
     * constructor's setModel attaches it. It touches only the add button, so it never needs
     * selectedList.
     */
    private ListDataListener unselectedItemsChangeHandler = new ListDataListener() {
	void updateAddButton() {
	    // Example: choosing the last unchosen item brings the size to 0, and the add button turns
	    // off.
	    addButton.setEnabled(enabled && model.getUnselectedItems().getSize() > 0);
	}
	@Override
        public void intervalAdded(ListDataEvent event) {
	    updateAddButton();
	}
	@Override
        public void intervalRemoved(ListDataEvent event) {
	    updateAddButton();
	}
	@Override
        public void contentsChanged(ListDataEvent event) {
	    updateAddButton();
	}
    };

}
