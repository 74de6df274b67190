/*
 * A popup panel for choosing a color: a grid of swatches, a no-color button that selects the NONE
 * marker, and a button that opens a modal JColorChooser dialog. Any selection goes through
 * selectColor, which stores it and fires an ActionEvent with command ColorSelected;
 * getSelectedColor then returns the choice. Colors accepted in the chooser dialog are not
 * selected. Instead they are written into the swatch grid's last row in rotation, so they stay
 * available for later picks. The swatch panel shares its color array with the picker and calls
 * back into selectColor on a mouse release.
 */
package torn.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import torn.dynamic.MethodInvocation;

public class ColorPicker extends JPanel {
    /**
     * Marker for the no-color choice, recognised by reference identity. Its components match plain
     * black, so equals cannot tell the two apart.
     */
    public final static Color NONE = new Color(0,0,0);

    /**
     * Null until a choice is made; setSelectedColor can reset it without notifying listeners.
     */
    private Color selectedColor = null;
    
    final JButton noColorButton;
    final JButton moreColorsButton;
    final SwatchPanel swatchPanel;
    /**
     * Grid shape as columns by rows, set to 5 by 4 in the constructor.
     */
    final Dimension numSwatches;
    /**
     * Next swatch slot for a user color. It starts past the end, so the first addUserColor moves
     * it into the last row.
     */
    private int nextUserColorPos = Integer.MAX_VALUE;
    
    /**
     * Chooser created on first use and then kept, so it keeps its state between dialogs.
     */
    private JColorChooser sharedColorChooser = null;
    
    public ColorPicker() {
        super(new GridBagLayout());
        
        ResourceBundle rb = ResourceBundle.getBundle("torn/text/colorpicker");
        Font font = UIManager.getFont("Button.font").deriveFont(Font.PLAIN);
        
        noColorButton = new JButton(rb.getString("noColor"));
        noColorButton.setRequestFocusEnabled(false);
        noColorButton.setFocusPainted(false);
        noColorButton.setMargin(new Insets(1, 1, 1, 1));
        noColorButton.setFont(font);
        noColorButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selectColor(NONE);            
            }
        });
        
        moreColorsButton = new JButton(rb.getString("moreColors"));
        moreColorsButton.setRequestFocusEnabled(false);
        moreColorsButton.setFocusPainted(false);
        moreColorsButton.setMargin(new Insets(1, 1, 1, 1));
        moreColorsButton.setFont(font);
        moreColorsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                moreColors();
            }
        });
        
        // Swatches are square at 80% of the button height, using integer math: a 25-pixel button
        // gives 20-pixel swatches.
        int buttonHeight = moreColorsButton.getPreferredSize().height;
        int swatchWidth = buttonHeight*8/10;

        numSwatches = new Dimension(5, 4);
        final Dimension swatchSize = new Dimension(swatchWidth, swatchWidth);
        final Dimension gap = new Dimension(3, 3);

        // The 20 colors from rawValues fill the 5 by 4 grid exactly, in row-major order.
        Color[] colors = generateColors();
        
        swatchPanel = new SwatchPanel(this, numSwatches, swatchSize, gap, colors);
        
        // Single column: swatches on row 0, then the no-color and more-colors buttons below, all
        // stretched horizontally to the same width.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = new Insets(2, 0, 2, 0);
        add(swatchPanel, gbc);
        
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.gridy = 1;
        add(noColorButton, gbc);
        
        gbc.gridy = 2;
        add(moreColorsButton, gbc);
        
        setBorder(new CompoundBorder(
            BorderFactory.createRaisedBevelBorder(),
            new EmptyBorder(4, 4, 4, 4)));
    }
    
    public Color getSelectedColor() {
        return selectedColor;
    }
    
    /**
     * Plain setter; unlike selectColor, it fires no event.
     */
    public void setSelectedColor(Color selectedColor) {
        this.selectedColor = selectedColor;
    }

    /**
     * The text is stored only in the button, so setting it also relabels the button.
     */
    public String getNullColorText() {
        return noColorButton.getText();
    }
    
    public void setNullColorText(String nullColorText) {
        noColorButton.setText(nullColorText);
    }
    
    /**
     * Every user choice ends up here; listeners read the result through getSelectedColor while
     * handling the event.
     */
    private void selectColor(Color color) {
        selectedColor = color;
        fireColorSelected();
    }
    
    /**
     * Rotates through the last grid row. With 5 by 4 swatches that row spans indexes 15 to 19. The
     * first call resets the position to 5*(4-1) = 15, and each call then advances it. The sixth
     * call wraps back to 15, overwriting the oldest user color.
     */
    final void addUserColor(Color color) {
        if (nextUserColorPos >= numSwatches.width*numSwatches.height) {
            nextUserColorPos = numSwatches.width*(numSwatches.height-1);
        }
        
        swatchPanel.setColor(nextUserColorPos, color);
        nextUserColorPos++;
    }

    private static Color[] generateColors() {
        // rawValues holds red, green and blue triples, so its length divided by three gives the
        // color count.
        Color[] colors = new Color[rawValues.length/3];
        
        for (int i = 0; i < colors.length; i++) {            
            colors[i] = new Color(rawValues[i*3], rawValues[i*3+1], rawValues[i*3+2]);
        }

        return colors;
    }

    private JColorChooser getColorChooser() {
        if (sharedColorChooser == null) {
            sharedColorChooser = new JColorChooser();
            sharedColorChooser.setPreviewPanel(new PreviewPane());
        }
        
        return sharedColorChooser;
    }
    
    /**
     * Seeds the chooser with the current selection when there is one. It then shows a modal dialog
     * parented to the picker's frame or dialog, or to no owner if the picker has neither. The show
     * call blocks until OK or Cancel closes the dialog.
     */
    private void moreColors() {
        final JColorChooser colorChooser = getColorChooser();
        if (selectedColor != null)
            colorChooser.setColor(selectedColor);
        
        Window window = SwingUtilities.windowForComponent(this);
        final JDialog dialog;
        if (window instanceof Frame)
            dialog = new JDialog((Frame)window, "", true);
        else if (window instanceof Dialog)
            dialog = new JDialog((Dialog)window, "", true);
        else
            dialog = new JDialog((Frame)null, "", true);
        
        ResourceBundle rb = ResourceBundle.getBundle("torn/text/dialogs");

        // OK disposes the dialog and adds the chosen color to the swatches; the user still has to
        // click that swatch to select it.
        final ExtendedAction okAction = new ExtendedAction(rb.getString("ok")) {
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
                addUserColor(colorChooser.getColor());
            }
        };
        
        final GenericAction cancelAction = new GenericAction(
            rb.getString("cancel"),
            new MethodInvocation(dialog, "dispose"));
        
        JPanel buttonPane = GUIUtils.createButtonPanel(GUIUtils.HORIZONTAL, GUIUtils.CENTER, 2);
        JButton okButton = GUIUtils.createButton(okAction, true);
        JButton cancelButton = GUIUtils.createButton(cancelAction, true);
        
        buttonPane.add(okButton);
        buttonPane.add(cancelButton);
        
        buttonPane.setBorder(new EmptyBorder(8, 8, 8, 8));

        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(colorChooser, BorderLayout.CENTER);
        mainPanel.add(buttonPane, BorderLayout.SOUTH);
        
        // Escape and Enter trigger cancel and OK anywhere inside the dialog, not only when a
        // button has focus.
        GUIUtils.addKeyBinding(
            mainPanel, cancelAction,
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
            JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        GUIUtils.addKeyBinding(
            mainPanel, okAction,
            KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
            JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        dialog.getRootPane().setDefaultButton(okButton);
        dialog.setContentPane(mainPanel);
        dialog.pack();
        
        GUIUtils.centerOn(dialog, this);
        dialog.show();
    }
    
    /**
     * Turns soft null color selection on or off.  A `soft null' is the
     * button that selects no color instead of a swatch color.
     * @param enabled true, if you wish to allow soft nulls
     */
    public void setNullColorEnabled(boolean enabled) {
        // The button's visibility is the only record of this setting, and getNullColorEnabled
        // reads it back.
        noColorButton.setVisible(enabled);
    }
    
    /**
     * Returns whether soft nulls are enabled.  A `soft null' is the
     * button that selects no color instead of a swatch color.
     * @return true if soft nulls are enabled
     * @see #setNullColorEnabled(boolean)
     */
    public boolean getNullColorEnabled() {
        return noColorButton.isVisible();
    }
    
    /**
     * Adds a listener to be notified when a color is selected (using the soft null
     * button or the swatch panel).
     * 
     * @param listener the listener to notify; the generated action event will be
     * {@link java.awt.event.ActionEvent#ACTION_PERFORMED} and the command
     * will be 'ColorSelected'.
     */
    public void addActionListener(ActionListener listener) {
        listenerList.add(ActionListener.class, listener);
    }

    public void removeActionListener(ActionListener listener) {
        listenerList.remove(ActionListener.class, listener);
    }
    
    protected void fireColorSelected() {
        // Same pair-array walk as other Swing listener lists: the class sits at an even index with
        // its listener after it. Listeners are notified newest first, and one lazily built event
        // is shared by all of them.
        Object[] listeners = listenerList.getListenerList();
        ActionEvent actionEvent = null;
        
        for (int i = listeners.length-2; i >= 0; i -= 2)
            if (listeners[i] == ActionListener.class)
            {        
                if (actionEvent == null)
                    actionEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "ColorSelected");

                ((ActionListener)listeners[i+1]).actionPerformed(actionEvent);
            }        
    }

    /**
     * Read three at a time by generateColors. Its length must stay a multiple of three and yield
     * numSwatches.width * numSwatches.height colors, since painting reads every grid cell.
     */
    private final static int[] rawValues = {
        255,255,0,  0,255,0,  0,255,255,  255,0,255,    0,0,255,    255,0,0,    0,0,192,
        0,128,128,  0,128,0,    128,8,128,  120,0,0,    128,128,0,  128,128,128,
        192,192,192,    0,0,0,    255,255,255,    255,255,255,    255,255,255,
        255,255,255,    255,255,255, };
    
    /**
     * Preview for the shared chooser. It paints only its foreground, which the chooser sets to the
     * color being edited, inside a line border with wide side margins, which take 160 of its 240
     * pixels of width.
     */
    static final class PreviewPane extends JComponent {
        public PreviewPane() {
            setBorder(new CompoundBorder(
                new EmptyBorder(4, 80, 4, 80),
                new LineBorder(Color.black, 1)));
        }
        
        public Dimension getMinimumSize() {
            return new Dimension(0, 0);
        }
            
        public Dimension getPreferredSize() {
            return new Dimension(240, 40);
        }
        
        public Dimension getMaximumSize() {
            return new Dimension(240, 40);
        }

        protected void paintComponent(final Graphics g) {
            Insets inset = getInsets();
            Color foregroundColor = getForeground();

            g.setColor(foregroundColor);
            g.fillRect(inset.left, inset.top,
                getWidth() - (inset.left + inset.right),
                getHeight() - (inset.top + inset.bottom));
        }
    }
    
    /**
     * Draws the swatch grid and turns a mouse release over a cell into a selection on the owning
     * picker. Its colors array is the one generateColors built, so the writes addUserColor makes
     * through setColor show up here.
     */
    static final class SwatchPanel extends JPanel implements MouseListener {
        final Dimension numSwatches;
        final Dimension swatchSize;
        final Dimension gap;
        final Color[] colors;
        private final ColorPicker picker;
        
        public SwatchPanel(ColorPicker picker, Dimension numSwatches, Dimension swatchSize, Dimension gap, Color[] colors) {
            this.picker = picker;
            this.numSwatches = numSwatches;
            this.swatchSize = swatchSize;
            this.gap = gap;
            this.colors = colors;
            
            // An empty tooltip registers the panel with the tooltip manager; getToolTipText
            // supplies the real text for each mouse position.
            setToolTipText("");
            setOpaque(true);
            // Together with isFocusTraversable, this keeps the panel from taking focus by click or
            // by traversal.
            setRequestFocusEnabled(false);
            addMouseListener(this);
        }
        
        public boolean isFocusTraversable() {
            return false;
        }
        
        public void paintComponent(Graphics g) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
            
            for (int y = 0; y < numSwatches.height; y++) {
                for (int x = 0; x < numSwatches.width; x++) {
                    g.setColor(getColorForCell(x, y));
                
                    // Each cell starts at its index times the swatch size plus the gap. The black
                    // lines on the right and bottom edges give each swatch a shadow inside its own
                    // square.
                    int xPos = x*(swatchSize.width+gap.width);
                    int yPos = y*(swatchSize.height+gap.height);

                    g.fillRect(xPos, yPos, swatchSize.width, swatchSize.height);
                    g.setColor(Color.black);

                    g.drawLine(xPos+swatchSize.width-1, yPos,
                        xPos+swatchSize.width-1, yPos+swatchSize.height-1);

                    g.drawLine(xPos, yPos+swatchSize.height-1,
                        xPos+swatchSize.width-1, yPos+swatchSize.height-1);
                }
            }
        }
        
        public Dimension getPreferredSize() {
            // Width is columns times swatch-plus-gap, less one. For example, 5 columns of 20-pixel
            // swatches with 3-pixel gaps give 5*23 - 1 = 114.
            int width = numSwatches.width*(swatchSize.width+gap.width) - 1;
            int height = numSwatches.height*(swatchSize.height+gap.height) - 1;
            
            return new Dimension(width, height);
        }
        
        public void setColor(int index, Color color) {
            colors[index] = color;
            repaint();
        }

        public String getToolTipText(MouseEvent event) {     
            Color color = getColorForLocation(event.getX(), event.getY());
            if (color == null)
                return null;
            
            // Shows the components as red, green, blue, for example "10, 20, 30".
            return new StringBuffer()
                .append(color.getRed()).append(", ")
                .append(color.getGreen()).append(", ")
                .append(color.getBlue())
                .toString();
        }
        
        public Color getColorForLocation(int x, int y) {
            // Integer division maps a point to the cell whose swatch-plus-gap span contains it, so
            // a point in a gap belongs to the cell on its left or above. With a 23-pixel span, x =
            // 45 gives column 1.
            int gridX = x / (swatchSize.width+gap.width);
            int gridY = y / (swatchSize.height+gap.height);
            
            return getColorForCell(gridX, gridY);
        }
        
        private Color getColorForCell(int x, int y) {
            // Row-major index: cell (2, 3) of a 5-wide grid is colors[17]. A point right of or below
            // the grid, in a panel stretched past its preferred size, has no color.
            if (x >= numSwatches.width || y >= numSwatches.height)
                return null;
            int index = y*numSwatches.width + x;
            return colors[index];
        }

        public void mouseEntered(MouseEvent event) { }
        
        public void mouseExited(MouseEvent event) { }
        
        public void mousePressed(MouseEvent event) { }
        
        public void mouseClicked(MouseEvent event) { }
        
        public void mouseReleased(MouseEvent event) {
            Point point = event.getPoint();
            
            // Acting on release, and only inside the panel, lets a press be abandoned by dragging
            // off the panel before letting go.
            if (contains(point)) {
                Color color = getColorForLocation(point.x, point.y);
            
                if (color != null)
                    picker.selectColor(color);
            }
        }        
    }
}
