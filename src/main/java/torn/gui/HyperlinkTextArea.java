/*
 * Makes a text area act as a hyperlink. While enabled it shows a hand cursor. getForeground picks
 * the highlight colour from the highlight mode and from the rollover and mousePressed flags, which
 * HyperlinkMouseListener writes directly. A completed click fires an ActionEvent that carries the
 * action command.
 */
package torn.gui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class HyperlinkTextArea extends JTextArea {
	public static final int MODE_NEVER		 = 0;
	public static final int MODE_ON_ACTIVATE = 1;
	public static final int MODE_ON_ROLLOVER = 2;
	public static final int MODE_ALWAYS		 = 3;
	
	private static final Cursor rolloverCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
	private static final Cursor normalCursor   = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);

	/**
	 * Field initializers run after the JTextArea constructor, so this value replaces any colour
	 * passed to setForeground while that constructor ran.
	 */
	private Color normalColor	 = UIManager.getColor("Label.foreground");
	private Color highlightColor = new Color(20, 0, 180);
	
	private int underlineMode = MODE_ON_ROLLOVER;
	private int highlightMode = MODE_ON_ROLLOVER;

	/**
	 * Cleared on exit, on activation, on disable and whenever the area gains or loses an ancestor,
	 * so the highlight is not left on after the area is moved.
	 */
	boolean rollover = false;
	boolean mousePressed = false;

	private String command = "ACTIVATED";

	public HyperlinkTextArea() {
		super();
		setup();
	}
	
	public HyperlinkTextArea(String text) {
		super(text);
		setup();
	}
	
	/**
	 * Stores the colour as the normal colour rather than the painted one; the colour actually used
	 * comes from getForeground.
	 */
	public void setForeground(Color c) {
		normalColor = c;
		repaint();
	}
	
	private void setup() {
		setCursor(rolloverCursor);
		addMouseListener(new HyperlinkMouseListener(this));
		addAncestorListener(new AncestorListener() {
			public void ancestorAdded(AncestorEvent event) {
				rollover = false;
			}
			public void ancestorRemoved(AncestorEvent event) {
				rollover = false;
			}
			public void ancestorMoved(AncestorEvent event) {
				//nothing
			}
		});
	}	
	
	/**
	 * Clears rollover when disabling because the mouse listener ignores exit events while
	 * disabled, which would otherwise leave the highlight on.
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		setCursor(enabled ? rolloverCursor : normalCursor);
		if (!enabled && rollover) {
			rollover = false;
			repaint();
		}
	}
	
	public void setActionCommand(String command) {
		this.command = command;
	}
	
	public String getActionCommand() {
		return command;
	}
	
	public void setUnderlineMode(int underlineMode) {
		if ((underlineMode < MODE_NEVER) || (underlineMode > MODE_ALWAYS))
			throw new IllegalArgumentException();
		this.underlineMode = underlineMode;
		repaint();		
	}	

	public void setHighlightMode(int highlightMode) {
		if ((highlightMode < MODE_NEVER) || (highlightMode > MODE_ALWAYS))
			throw new IllegalArgumentException();
		this.highlightMode = highlightMode;
		repaint();
	}
	
	public int getUnderlineMode() {
		return underlineMode;
	}
	
	public int getHighlightMode() {
		return highlightMode;
	}	
	
	public void setHighlightColor(Color c) {
		highlightColor = c;
	}
	
	/**
	 * For example, MODE_ON_ACTIVATE returns the highlight colour only while the button is held
	 * down with the pointer over the area, and MODE_NEVER always returns the normal colour.
	 */
	public Color getForeground() {
		if (highlightMode == MODE_ALWAYS) return highlightColor;
		if (highlightMode == MODE_ON_ROLLOVER && rollover) return highlightColor;
		if (highlightMode == MODE_ON_ACTIVATE && rollover && mousePressed) return highlightColor;
		return normalColor;
	}
	
	public void addActionListener(ActionListener listener) {
		listenerList.add(ActionListener.class, listener);
	}
	
	public void removeActionListener(ActionListener listener) {
		listenerList.remove(ActionListener.class, listener);
	}
	
	/**
	 * Listeners are called from last added to first and share one event, created only when an
	 * ActionListener is found.
	 */
	protected void fireHyperlinkActivated() {
		Object[] listeners = listenerList.getListenerList();
		ActionEvent event = null;
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ActionListener.class){
				if (event == null)
					event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command);
				((ActionListener)listeners[i + 1]).actionPerformed(event);
			}
		}
	}
}
