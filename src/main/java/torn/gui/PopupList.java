/*
 * Wraps a JList in a scroll pane and shows it as a PopupPane that takes focus when shown. Moving
 * the mouse over the list selects the row under the pointer, so the selection follows the pointer.
 * Before each show, the visible row count is set to the model's current size, so the window's
 * preferred size fits every item.
 */
package torn.gui;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class PopupList extends PopupPane {
    
    private JList list;
    

    public PopupList(JComponent owner, JList list) {
        super(owner, createPane(list));
        setFocusOnShow(true);
        this.list = list;
	list.addMouseMotionListener(new MouseMotionAdapter() {
	    @Override
	    public void mouseMoved(MouseEvent evt) {
		int row = list.locationToIndex(evt.getPoint());
		// locationToIndex gives -1 for an empty list, and the selection is then left alone.
		if (row != -1) {
		    list.setSelectedIndex(row);
		}
	    }
	});
    }
    
    
    private static JComponent createPane(JList list) {
        JScrollPane scroller = new JScrollPane(list);
        JComponent pane = new JPanel();
        
        pane.setLayout(new BoxLayout(pane, BoxLayout.Y_AXIS));
        // An invisible filler with a preferred width of 100 and no height keeps the pane at least
        // that wide.
        pane.add(new Box.Filler(new Dimension(0, 0), new Dimension(100, 0), new Dimension(Short.MAX_VALUE, 0)));
        pane.add(scroller);
        
        list.setRequestFocusEnabled(true);
        return pane;
    }
    
    public void show(Point location) {
        list.setVisibleRowCount(list.getModel().getSize());
        super.show(location);
    }
    
    public JList getList() {
        return list;
    }
    
}
