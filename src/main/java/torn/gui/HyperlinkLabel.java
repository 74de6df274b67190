/*
 * A JLabel that behaves like a hyperlink. Mouse listeners track rollover and press state, and
 * getForeground and paint use that state with the highlight and underline modes to pick the color
 * and draw an underline. A press followed by a release while the pointer is still over the label
 * sends an ActionEvent to the registered ActionListeners. Disabling the label clears rollover and
 * switches to the default cursor.
 */
package torn.gui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.LineMetrics;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class HyperlinkLabel extends JLabel {
    /**
     * The setters check modes as the range 0..3, so these values must stay consecutive.
     */
    public static final int MODE_NEVER = 0,
    	MODE_ON_ACTIVATE = 1,
    	MODE_ON_ROLLOVER = 2,  // Default
    	MODE_ALWAYS = 3;
    
    // The color associated with normal mode.
    
    private Color normalColor = UIManager.getColor("Label.foreground");
    
    // Highlighted color - blue by default.
    
    private Color highlightColor = new Color(20, 0, 180);
    
    // Underline and highlight modes.
    
    private int underlineMode = MODE_ON_ROLLOVER,
    	highlightMode = MODE_ON_ROLLOVER;

    // Mouse rollover and pressed state.
    boolean rollover = false, mousePressed = false;
    
    private static final Cursor
        rolloverCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR),
        normalCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
        
    public HyperlinkLabel() {
        super();
        setup();
    }

    public HyperlinkLabel(String text) {
        super(text);
        setup();
    }

    public HyperlinkLabel(String text, int alignment) {
        super(text, alignment);
        setup();
    }

    // Name is completely misleading. Sets normal color.
    
    public void setForeground(Color c) {
        // Stores the normal color without passing it to the superclass; the displayed color always
        // comes from getForeground.
        normalColor = c;
        repaint();
    }

    // Modes settings.
    
    public void setUnderlineMode(int mode) {
        // A value outside the range throws IllegalArgumentException and leaves the current mode
        // unchanged.
        if(mode >= MODE_NEVER && mode <= MODE_ALWAYS) {
            underlineMode = mode;
            repaint();
        }
        else throw new IllegalArgumentException();
    }
    
    public void setHighlightMode(int mode) {
    	if(mode >= MODE_NEVER && mode <= MODE_ALWAYS) {
            highlightMode = mode;
            repaint();
        }
        else throw new IllegalArgumentException();
    }
    
    public int getUnderlineMode() {
    	return underlineMode;
    }
    
    public int getHighlightMode() {
    	return highlightMode;
    }
    
    public void setHighlightColor(Color color) {
    	// Unlike the mode setters, this does not repaint, so the new color appears at the next
    	// repaint.
    	highlightColor = color;
    }
    
    /**
     * The label's text and the underline both take their color from here, so it follows rollover
     * and press state. With MODE_ON_ACTIVATE, the highlight shows only while the pointer is over
     * the label and the button is held.
     */
    public Color getForeground() {
    	if(highlightMode == MODE_ALWAYS)
    		return highlightColor;
    		
    	if(highlightMode == MODE_ON_ROLLOVER && rollover)
    		return highlightColor;
    		
    	if(highlightMode == MODE_ON_ACTIVATE && rollover 
    			&&  mousePressed)
    		return highlightColor;
    
    	return normalColor;
    }
    
    private void setup() {
        // The hand cursor is set at once because a new label starts enabled.
        setCursor(rolloverCursor);
        
        addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent e) {
                if(isEnabled()) {
	                rollover = true;
	                repaint();
	            }
            }

            public void mouseExited(MouseEvent e) {
                if(isEnabled()) {
	                rollover = false;
	                repaint();
	            }
            }

            public void mousePressed(MouseEvent e) {
                if(isEnabled()) {
	                mousePressed = true;
	                repaint();
	            }
            }

            public void mouseReleased(MouseEvent e) {
                // Activation needs a press that began on this label and a release while still over
                // it. Releasing elsewhere only clears the press.
                if(isEnabled() && mousePressed) {
	                mousePressed = false;
	                
	                if(rollover) {
	                    // Rollover is cleared before firing, so the link returns to its normal
	                    // look until the next mouseEntered.
	                    rollover = false;
	                    repaint();
	                    fireHyperlinkActivated();
	                }
	            }
            }
        });

        addAncestorListener(new AncestorListener() {
            public void ancestorMoved(AncestorEvent e) { }

            // Adding the label to, or removing it from, a hierarchy may bring no exit event, so
            // rollover is reset here to avoid a stuck highlight.
            public void ancestorAdded(AncestorEvent e) {
                rollover = false;
            }

            public void ancestorRemoved(AncestorEvent e) {
                rollover = false;
            }
        });
    }

    public void setEnabled(boolean enabled) {
    	super.setEnabled(enabled);
    	
    	setCursor(enabled ? rolloverCursor : normalCursor);
    		
    	// The mouse handlers ignore a disabled label, so a rollover set earlier would otherwise
    	// stay on.
    	if(!enabled && rollover) {
    		rollover = false;
    		repaint();
    	}
    }
    
    public void paint(Graphics g) {
        super.paint(g);

        // A label without text, such as an icon-only one, has nothing to underline.
        if(getText() != null && (underlineMode == MODE_ALWAYS ||
        		underlineMode == MODE_ON_ROLLOVER && rollover ||
        		underlineMode == MODE_ON_ACTIVATE && rollover && mousePressed)) {
        	
			// The rectangles are reset and the view area is set to the space inside the insets, so
			// layoutCompoundLabel reports where the text sits within the label.
			Insets insets = getInsets();	
			textR.x = textR.y = textR.width = textR.height = 0;
			iconR.x = iconR.y = iconR.width = iconR.height = 0;
	
			viewR.x = insets.left;
			viewR.y = insets.top;
			viewR.width = getWidth() - insets.left - insets.right;
			viewR.height = getHeight() - insets.top - insets.bottom;
			
			LineMetrics lineMetrics = getFont().getLineMetrics(getText(), 
				((Graphics2D)g).getFontRenderContext());
			
            SwingUtilities.layoutCompoundLabel(this, getFontMetrics(getFont()),
            	getText(), getIcon(), getVerticalAlignment(),
    	        getHorizontalAlignment(), getVerticalTextPosition(),
    	        getHorizontalTextPosition(), 
				viewR, iconR, textR, getIconTextGap());

            // The underline sits 2 pixels below the baseline. For example, text at y 3 with ascent
            // 12 gets its line at y 17.
            int position = textR.y + (int)lineMetrics.getAscent() + 2;
            
            g.setColor(getForeground());
            // The line spans exactly the laid-out text width.
            g.drawLine(textR.x, position, textR.x + textR.width - 1, position);
        }
    }

    /////////////////////////////// Action listener support: activating the
    /////////////////////////////// label submits an action.

    private String command = "ACTIVATED";

    public void setActionCommand(String command) {
        this.command = command;
    }

    public String getActionCommand() {
        return command;
    }

    public void addActionListener(ActionListener l) {
        listenerList.add(ActionListener.class, l);
    }

    public void removeActionListener(ActionListener l) {
        listenerList.remove(ActionListener.class, l);
    }

    /**
     * Walks the listener array from the end in (class, listener) pairs, so the listener added last
     * is notified first. One event is created lazily, only when an ActionListener is present, and
     * shared by all of them.
     */
    protected void fireHyperlinkActivated() {
        Object[] listeners = listenerList.getListenerList();
        ActionEvent e = null;

        // Process the listeners last to first, notifying
        // those that are interested in this event
        for(int i = listeners.length - 2; i >=0; i-=2) {
            if(listeners[i] == ActionListener.class) {
                if(e == null)
                    e = new ActionEvent(this,ActionEvent.ACTION_PERFORMED,command);
                ((ActionListener)listeners[i+1]).actionPerformed(e);
            }
        }
    }

	/**
	 * Shared by every label and overwritten each time an underline is painted; their contents
	 * carry nothing from one call to the next.
	 */
	private static final Rectangle viewR = new Rectangle(),
		iconR = new Rectangle(), textR = new Rectangle();
}
