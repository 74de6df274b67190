/*
 * Shows a color value as a swatch or, when the value is null, as text, with a button that pops up
 * a color picker below the field. All fields share one lazily built ColorPicker held in static
 * state. showPopup wires the current field's listener into it and records that field as owner, and
 * removing the picker from its window hierarchy undoes both. A pick made in the popup flows back
 * through setValue, which stores the color, notifies change listeners and repaints the preview
 * panel. The preview panel reads the field's color and null text directly when painting.
 */
package torn.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import torn.util.ResourceManager;

public class ColorField extends JComponent {
    /**
     * Fallback value used when null is not allowed, both at construction and when null is turned
     * off while the value is null.
     */
    private final static Color defaultColor = Color.black;
    
    /**
     * Center component; setValue pushes the color into it as its foreground and repaints it.
     */
    private Component colorPreviewPanel;
    private final JButton popupPickerButton;
    
    /**
     * When true, null is a legal value and the picker shows its no-color button for this field.
     */
    private boolean nullColorEnabled;
    private Color selectedColor;
    private boolean editable = true;
    
    /**
     * One picker instance serves every field; getColorPicker creates it on the first popup.
     */
    private static ColorPicker sharedColorPicker = null;
    /**
     * Listener of the field whose popup was last opened, kept so it can be detached from the
     * shared picker when the picker leaves its window.
     */
    private static ActionListener lastColorPickerListener;
    /**
     * Field that opened the visible popup, held weakly so a dropped field can still be collected;
     * cleared when the picker is removed from its window.
     */
    private static WeakReference currentPickerOwner = new WeakReference(null);
    
    private static final String defaultNullColorText =
        ResourceBundle.getBundle("torn/text/colorpicker").getString("noColor");
    private static final Font defaultPreviewFont =
        UIManager.getFont("Button.font").deriveFont(Font.PLAIN);
    private static final Color defaultPreviewNullColorBackground =
        UIManager.getColor("Label.background");
    /**
     * Per-field text shown in the preview for null and copied to the picker's no-color button each
     * time this field opens a popup.
     */
    private String nullColorText = defaultNullColorText;

    public ColorField() {
        this(true);
    }
    
    /**
     * The starting value follows nullColorEnabled: null if allowed, otherwise the default color.
     * No change event fires here, since no listener can be registered yet.
     */
    public ColorField(boolean nullColorEnabled) {
        setLayout(new BorderLayout());
        this.nullColorEnabled = nullColorEnabled;
        
        popupPickerButton = new JButton(ResourceManager.getIcon("down.gif"));
        
        popupPickerButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (editable)
                    showPopup();
            }
        });
        
        popupPickerButton.setFocusPainted(false);
        popupPickerButton.setMargin(new Insets(2, 2, 2, 2));
        
        selectedColor = nullColorEnabled ? null : defaultColor;
        colorPreviewPanel = createDefaultColorPreviewPanel();
        colorPreviewPanel.setForeground(selectedColor);
        
        add(colorPreviewPanel, BorderLayout.CENTER);
        add(popupPickerButton, BorderLayout.EAST);
    }

    /**
     * Builds the shared picker on the first call. Its ancestor listener ties cleanup to
     * visibility. On removal, the last field's listener is detached and the owner cleared, so a
     * later pick can only reach the field that opens the next popup. On addition, the selection is
     * reset to null so each showing starts with no choice.
     */
    private static ColorPicker getColorPicker() {
        if (sharedColorPicker == null) {
            sharedColorPicker = new ColorPicker();
            sharedColorPicker.addAncestorListener(new AncestorListener() {
                public void ancestorRemoved(AncestorEvent event) {
                    sharedColorPicker.removeActionListener(lastColorPickerListener);
                    lastColorPickerListener = null;
                    currentPickerOwner.clear();
                }

                public void ancestorAdded(AncestorEvent event) {
                    sharedColorPicker.setSelectedColor(null);
                }
                
                public void ancestorMoved(AncestorEvent event) { }
                
            });
        }
        
        return sharedColorPicker;
    }
    
    /**
     * Acts as a toggle: a second press on the owning field hides the window holding the picker.
     * Otherwise the shared picker is reconfigured with this field's null settings, so values left
     * by another field do not carry over. The popup then opens at the field's bottom-left corner;
     * for example, a field at screen (100, 200) that is 22 pixels high opens it at (100, 222).
     */
    private void showPopup() {
        if (currentPickerOwner.get() == this) {
            SwingUtilities.windowForComponent(getColorPicker()).hide();
        } else {
            final ColorPicker colorPicker = getColorPicker();
            colorPicker.setNullColorEnabled(nullColorEnabled);
            colorPicker.setNullColorText(nullColorText);
            final PopupPane popup = new PopupPane(popupPickerButton, colorPicker);
            popup.setIgnoreOwnerClicked(true);
            
            lastColorPickerListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Hides the popup first, then copies the picker's choice into the field; that
                    // choice may be ColorPicker.NONE, which setValue maps to null.
                    popup.hide();
                    setValue(colorPicker.getSelectedColor());
                }
            };
            
            colorPicker.addActionListener(lastColorPickerListener);
            Point location = getLocationOnScreen();
            // Recorded before showing, so a press on this field's button while the popup is open
            // is recognised as a toggle.
            currentPickerOwner = new WeakReference(this);
            popup.show(location.x, location.y+getHeight());            
        }
    }
    
    /**
     * Returns the selected color.
     * 
     * @return the selected color value, or null if no color is selected (@see {@link #setNullColorEnabled(boolean)}).
     */
    public Color getValue() {
        return selectedColor;
    }

    /**
     * Sets the selected color value.  If <code>newValue</code> is ColorPicker.NONE, then
     * the field will show a null color (i.e. the color text instead of a color swatch).
     * 
     * @param newValue the color value to set
     */
    public void setValue(Color newValue) {
        // NONE is matched by reference, so any other Color with the same components is an ordinary
        // color. Mapping it here turns the picker's no-color choice into null.
        if (newValue == ColorPicker.NONE)
            newValue = null;
        
        // Uses reference comparison, so an equal but distinct Color instance still counts as a
        // change and fires listeners. Listeners run before the preview updates, but getValue
        // already returns the new color.
        if (newValue != selectedColor) {
            selectedColor = newValue;
            fireStateChanged();
            colorPreviewPanel.setForeground(selectedColor);
            colorPreviewPanel.repaint();
        }        
    }
    
    /**
     * Sets whether soft null colors are supported.  A `soft null' color is a special
     * color that is selectable in the popup color picker that indicates that no
     * color is specifically selected.
     * 
     * @param enabled true, if you wish to allow soft null selection
     */
    public void setNullColorEnabled(boolean enabled) {
        // Only turning nulls off affects the value: a null value is replaced with the default
        // color, which fires a change. The picker picks up the new setting the next time this
        // field opens a popup.
        if (nullColorEnabled != enabled) {
            nullColorEnabled = enabled;
            
            if (!nullColorEnabled && selectedColor == null)
                setValue(defaultColor);
        }
    }
    
    /**
     * Returns whether soft null colors are supported.
     * 
     * @return true if soft null selections are supported
     */
    public boolean getNullColorEnabled() {
        return nullColorEnabled;
    }

    /**
     * Adds a listener that will be notified every time the selected color
     * changes.
     * 
     * @param listener
     *            the listener to add
     */
    public void addChangeListener(final ChangeListener listener) {
        listenerList.add(ChangeListener.class, listener);
    }

    public void removeChangeListener(final ChangeListener listener) {
        listenerList.remove(ChangeListener.class, listener);
    }

    protected void fireStateChanged() {
        // The listener list is a flat array of (class, listener) pairs, so listeners sit at odd
        // indexes. Walking backward from the last pair notifies the most recently added listener
        // first. One event is built lazily and shared by all listeners; none is built when there
        // are no change listeners.
        Object[] listeners = listenerList.getListenerList();
        ChangeEvent changeEvent = null;
        
        for (int i = listeners.length - 2; i >= 0; i -= 2)
            if (listeners[i] == ChangeListener.class)
            {
                if (changeEvent == null)
                    changeEvent = new ChangeEvent(this);

                ((ChangeListener)listeners[i + 1]).stateChanged(changeEvent);
            }
    }
    
    /**
     * Creates the default color preview panel, which is a simple JComponent painter.  It will
     * show a color swatch and null color text depending on the state of the field.
     * 
     * @return the default color preview panel component
     */
    protected Component createDefaultColorPreviewPanel() {
        return new DefaultColorPreviewPanel(this);        
    }
    
    /**
     * Sets the Component to use to preview the current color value.
     * 
     * @param colorPreviewPanel the field preview pane
     */
    public void setColorPreviewPane(Component colorPreviewPanel) {
        // The new component replaces the old one at CENTER and shows the current color at once;
        // setValue sets its foreground on each later change of value.
        remove(this.colorPreviewPanel);
        this.colorPreviewPanel = colorPreviewPanel;
        colorPreviewPanel.setForeground(selectedColor);
        add(this.colorPreviewPanel, BorderLayout.CENTER);
        revalidate();
    }
    
    /**
     * Returns the current field preview pane component.  By default, this is a
     * component with a lowered bevel border.
     * 
     * @return the current preview panel
     */
    public Component getColorPreviewPanel() {
        return colorPreviewPanel;
    }

    public String getNullColorText() {
        return nullColorText;
    }
    
    /**
     * Sets the text to display when the field is null.  This field is also used
     * for the soft null text in the color picker.
     * 
     * @param nullColorText the new soft null text
     */
    public void setNullColorText(String nullColorText) {
        this.nullColorText = nullColorText;
        // Only the null state displays the text, so a repaint is needed only then.
        if (selectedColor == null)
            colorPreviewPanel.repaint();
    }
    
    /**
     * Disabling the button blocks the popup; the button's action listener also checks editable
     * before opening it.
     */
    public void setEditable(boolean editable) {
        if (this.editable != editable) {
            popupPickerButton.setEnabled(editable);
            this.editable = editable;
        }
    }
    
    public boolean isEditable() {
        return editable;
    }
    
    public void updateUI() {
        super.updateUI();
        // The null check covers a call made before the constructor has assigned the button.
        if (popupPickerButton != null)
            SwingUtilities.updateComponentTreeUI(popupPickerButton);
    }

    /**
     * Paints the owner's color inside a lowered bevel border, or the label background with the
     * null text centered on it. It reads owner.selectedColor directly rather than its own
     * foreground.
     */
    protected static class DefaultColorPreviewPanel extends JComponent {
        private final ColorField owner;

        public DefaultColorPreviewPanel(final ColorField owner) {
            this.owner = owner;
            setBorder(BorderFactory.createLoweredBevelBorder());
            setFont(ColorField.defaultPreviewFont);
        }
        
        protected void paintComponent(Graphics g) {
            Insets insets = getInsets();
            int width = getWidth()-(insets.left+insets.right);
            int height = getHeight()-(insets.top+insets.bottom);
            
            // Paint the color
            g.setColor(owner.selectedColor != null ? owner.selectedColor : ColorField.defaultPreviewNullColorBackground);
            g.fillRect(insets.left, insets.top, width, height);
            
            // If null color, paint the null text
            if (owner.selectedColor == null) {
                // Centers the text. The x offset is half the spare width, and the baseline is half
                // the spare height below the top, less the descent. For example, a 20-pixel
                // interior and a 14-pixel font height with descent 3 give a baseline at top + 17 -
                // 3 = top + 14.
                String nullText = owner.getNullColorText();
                g.setColor(Color.black);
                g.setFont(getFont());
                
                FontMetrics fm = g.getFontMetrics();
                int stringWidth = SwingUtilities.computeStringWidth(fm, nullText);
                int stringHeight = fm.getHeight();
                
                g.drawString(nullText,
                    insets.left+((width-stringWidth)/2),
                    insets.top+((height+stringHeight)/2)-fm.getDescent());
            }
        }
        
        public Dimension getMinimumSize() {
            // Never shrinks below the preferred size.
            return getPreferredSize();
        }
        
        public Dimension getPreferredSize() {
            Insets i = getInsets();

            // Size is always computed from the null text, whatever the current value, so the field
            // keeps its size when switching between a color and null. The padding adds 8 pixels
            // across and 4 down.
            String nullText = owner.getNullColorText();        
            FontMetrics fm = getFontMetrics(getFont());
            int stringWidth = SwingUtilities.computeStringWidth(fm, nullText);
            int stringHeight = fm.getHeight();

            return new Dimension(
                i.left + i.right + stringWidth + 8,
                i.top + i.bottom + stringHeight + 4);
        }
        
        public Dimension getMaximumSize() {
            // Unbounded, so the BorderLayout center can stretch it.
            return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
        }
    }
    
}
