/*
 * Tracks the mouse over a HyperlinkTextArea, setting its shared rollover and mousePressed flags
 * and repainting so its colour follows. A press and then a release while the pointer is still over
 * the area fires the area's activation.
 */
package torn.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class HyperlinkMouseListener extends MouseAdapter {
	private final HyperlinkTextArea area;

	HyperlinkMouseListener(HyperlinkTextArea area) {
		this.area = area;
	}

	public void mouseEntered(MouseEvent event) {
		if (area.isEnabled()) {
			area.rollover = true;
			area.repaint();
		}
	}
	
	public void mouseExited(MouseEvent event) {
		if (area.isEnabled()) {
			area.rollover = false;
			area.repaint();
		}
	}
	
	public void mousePressed(MouseEvent event) {
		if (area.isEnabled()) {
			area.mousePressed = true;
			area.repaint();
		}
	}
	
	public void mouseReleased(MouseEvent event) {
		if (area.isEnabled() && area.mousePressed) {
			area.mousePressed = false;
			if (area.rollover) {
				area.rollover = false;
				area.repaint();
				area.fireHyperlinkActivated();
			}
		}
	}	
}
