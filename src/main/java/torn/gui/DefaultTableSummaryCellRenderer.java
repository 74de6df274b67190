/*
 * Renders summary cells right-aligned on the label background, framed by the table header's cell
 * border with two pixels of padding on the left and right.
 */
package torn.gui;

import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

public class DefaultTableSummaryCellRenderer extends DefaultTableCellRenderer {
	/**
	 * Built once at class load from the look-and-feel border of that moment, then shared by every
	 * instance.
	 */
	protected static Border border = new CompoundBorder(
				UIManager.getBorder("TableHeader.cellBorder"),
				new EmptyBorder(0, 2, 0, 2)
			);
			
	public DefaultTableSummaryCellRenderer() {
		setHorizontalAlignment(SwingConstants.RIGHT);
		setBackground(UIManager.getColor("Label.background"));
	}
	
	/**
	 * Returning the shared field here means this border is reported whatever a caller passes to
	 * setBorder.
	 */
	public Border getBorder() {
		return border;
	}
}
