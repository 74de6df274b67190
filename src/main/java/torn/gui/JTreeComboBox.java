/*
 * Shows a selected item the way a combo box does and offers a JTree in a popup for choosing it.
 * Painting and sizing are delegated to an inner JComboBox with an empty model, which is simply
 * told which item and focus state to draw. A mouse press or the Down key opens the popup. In the
 * tree, a double click on the selected row or Enter sets that row's last path component as the
 * selection model's item. The model's change listener then repaints, hides the popup and fires an
 * ActionEvent, while Escape closes the popup without changing the selection.
 */
package torn.gui;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BoxLayout;
import javax.swing.CellRendererPane;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.TreePath;

import torn.dynamic.MethodInvocation;

public class JTreeComboBox extends JComponent {

    /**
     * Holds the current item; its change events, not direct calls, drive the repaint and action
     * event.
     */
    protected ItemSelectionModel selectionModel;

    protected Object selectedItemReminder = null;

    protected JTree tree;

    /**
     * Created once in the constructor around the tree pane and reused for each show.
     */
    protected final PopupPane popup;

    /**
     * The action to be performed by the combo box.
     *
     * @see #setActionCommand
     */
    protected String actionCommand = "selectedItemChanged";

    /**
     * Worker : paints renderer component. It is not added as a child of combo box to
     * prevent validate() invocation on repaint().
     */
    private final CellRendererPane rendererPane = new CellRendererPane();

    private final Renderer renderer = new Renderer();

    /**
     * Registered on the selection model in the constructor, so every change there, including ones
     * made through setSelectedItem, ends in selectedItemChanged.
     */
    private ChangeListener itemChangeListener = new ChangeListener(){

                                                    public void stateChanged( ChangeEvent e){
                                                        selectedItemChanged();
                                                    }
                                                };

    protected void processFocusEvent( FocusEvent e){
        super.processFocusEvent( e);
        // Repaints so the renderer redraws with the focus state read in paint.
        repaint();
    }

    protected void processMouseEvent( MouseEvent e){
        super.processMouseEvent( e);
        // A press takes focus and toggles the popup, so a second press on the component closes it.
        if( e.getID() == MouseEvent.MOUSE_PRESSED){
            requestFocus();
            if( popup.isVisible()) hidePopup();
            else showPopup();
        }
    }

    public JTreeComboBox( JTree tree){
        this( new DefaultItemSelectionModel(), tree);
    }

    public JTreeComboBox( ItemSelectionModel selection_model, JTree tree){

        this.selectionModel = selection_model;
        this.tree = tree;

        // The tree is wrapped in a TreePane, which keeps a reference back to this component for
        // selecting and hiding.
        popup = new PopupPane( this, new TreePane( this, tree));
        popup.setIgnoreOwnerClicked( true);

        setOpaque( true);

        setRequestFocusEnabled( true);

        add( rendererPane);
        rendererPane.add( renderer);

        // Install default key binding to show the popup with the down key
        KeyStroke down_key_stroke = KeyStroke.getKeyStroke( KeyEvent.VK_DOWN, 0);
        // The action refers to showPopup by name only, so renaming that method breaks the Down key
        // binding.
        GUIUtils.addKeyBinding( this, new GenericAction( "showPopup",
                                new MethodInvocation( this, "showPopup")), down_key_stroke,
                                JComponent.WHEN_FOCUSED);

        // Enabling these events makes AWT deliver mouse and focus events to processMouseEvent and
        // processFocusEvent even with no listeners attached.
        enableEvents( AWTEvent.MOUSE_EVENT_MASK | AWTEvent.FOCUS_EVENT_MASK);

        // Register listeners
        selection_model.addChangeListener( itemChangeListener);

        // Takes the current look and feel's combo box border.
        setBorder( UIManager.getBorder( "ComboBox.border"));
    }

    public boolean isFocusTraversable(){
        return true;
    }

    /**
     * Sets bounds to the renderer.
     */
    public void doLayout(){
        // Keeps the renderer the size of the whole component, matching the area paint hands to the
        // renderer pane.
        renderer.setBounds( 0, 0, getWidth(), getHeight());

    }

    /**
     * Set the selected item to be displayed by this component.
     */
    public void setSelectedItem( Object selected){
        // The display changes only through the model's change event.
        selectionModel.setSelectedItem( selected);
    }

    /**
     * Return the displayed item.
     */
    public Object getSelectedItem(){
        return selectionModel.getSelectedItem();
    }

    private void selectedItemChanged(){
        // Order matters: the new item is shown, the popup closes, then listeners see the action;
        // this also runs when the item is set from code while the popup is hidden.
        repaint();  // Repaint component only
        hidePopup();
        fireActionEvent();
    }

    /**
     * Show item list.
     */
    public void showPopup(){
        // getLocationOnScreen needs the component on screen, so nothing happens otherwise; the
        // popup opens directly below, at (100, 224) for a 24-pixel-high component at (100, 200).
        if( isShowing()){
            Point location = getLocationOnScreen();
            Dimension size = getSize();
            popup.show( location.x, location.y + size.height);
        }
    }

    /**
     * Hide item list.
     */
    public void hidePopup(){
        popup.hide();
    }

    /**
     * Overriden to calculate using selectedItem.
     */
    public Dimension getMinimumSize(){
        // The renderer must hold the current item before measuring, because the combo box size
        // depends on what it displays.
        renderer.setSelectedItem( getSelectedItem());
        return renderer.getMinimumSize();
    }

    public Dimension getPreferredSize(){
        renderer.setSelectedItem( getSelectedItem());
        return renderer.getPreferredSize();
    }

    public Dimension getMaximumSize(){
        renderer.setSelectedItem( getSelectedItem());
        return renderer.getMaximumSize();
    }

    /**
     * Paint using rendererPane to avoid repaint propagation.
     */
    public void paint( Graphics g){
        int w = getWidth();
        int h = getHeight();
        // The renderer is validated only when its size differs from this component's, avoiding
        // layout on every paint.
        boolean validate = renderer.getWidth() != w || renderer.getHeight() != h;
        renderer.setSelectedItem( getSelectedItem());
        // Focus is copied onto the renderer, whose hasFocus override lets the combo look draw this
        // component's focus state.
        renderer.setFocus( hasFocus());
        rendererPane.paintComponent( g, renderer, this, 0, 0, w, h, validate);
    }

    /**
     * Set action command.
     */
    public void setActionCommand( String command){
        actionCommand = command;
    }

    /**
     * Get action command.
     */
    public String getActionCommand(){
        return actionCommand;
    }

    /**
     * Register an action listener.
     */
    public void addActionListener( ActionListener l){
        // Uses the event listener list inherited from JComponent.
        listenerList.add( ActionListener.class, l);
    }

    /**
     * Remove an action listener.
     */
    public void removeActionListener( ActionListener l){
        listenerList.remove( ActionListener.class, l);
    }

    /**
     * Notify all listeners that an action has been performed.
     *
     * This should be called after the selected item has changed.
     */
    protected void fireActionEvent(){
        ActionEvent e = new ActionEvent( this, ActionEvent.ACTION_PERFORMED, actionCommand);
        Object[] listeners = listenerList.getListenerList();
        // The inherited list stores class and listener pairs, so the walk steps by two from the
        // end and notifies the most recently added listener first.
        for( int i = listeners.length - 2; i >= 0; i -= 2){
            if( listeners[i] == ActionListener.class){
                ((ActionListener)listeners[i+1]).actionPerformed( e);
            } // if
        } // for
    } // fireActionEvent

    /**
     * Combo box with an empty model, used only to paint the selected item.
     */
    static final class Renderer extends JComboBox{
        Object selectedItem;
        boolean hasFocus;

        Renderer(){
            super( GUIUtils.emptyComboBoxModel);
        }

        /**
         * The combo box look reads getSelectedItem to draw the current value, so this override
         * makes it show the held item despite the empty model.
         */
        public Object getSelectedItem(){
            return selectedItem;
        }

        public void setSelectedItem( Object o){
            selectedItem = o;
        }

        public boolean hasFocus(){ return hasFocus;}

        public void setFocus( boolean focus){ hasFocus = focus;}

        public void requestFocus(){}

        public void grabFocus(){}

        /**
         * Repaint, revalidate and focus calls are swallowed, so setting the item or focus during
         * paint schedules no further work and the renderer never takes focus.
         */
        public void repaint(){}

        public void repaint( long l, int x, int y, int w, int h){}

        public void repaint( final Rectangle r){}

        public void revalidate(){}

        public boolean isFocusTraversable(){ return false;}

        public boolean isRequestFocusEnabled(){ return false;}
    }

    final static class TreePane extends JPanel implements MouseListener{

        final JTree tree;
        private final JTreeComboBox owner;

        TreePane( JTreeComboBox owner, JTree tree){
            super( null);

            this.owner = owner;

            setLayout( new BoxLayout( this, BoxLayout.Y_AXIS));

            this.tree = tree;
            // The tree gets a small empty margin and this pane as its mouse listener, and sits in
            // a scroll pane so large trees scroll within the popup.
            tree.setBorder( new EmptyBorder( 2, 2, 2, 2));
            tree.addMouseListener( this);
            add( new JScrollPane( tree));
            KeyStroke escape_key_stroke = KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0);
            KeyStroke enter_key_stroke = KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0);

            // Both bindings fire while the tree or another descendant of this pane has focus;
            // Escape reaches the owner's hidePopup by name.
            GUIUtils.addKeyBinding( this, new GenericAction( "hidePopup", new MethodInvocation( owner, "hidePopup")),
                                    escape_key_stroke, WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            GUIUtils.addKeyBinding(
                    this,
                    new ExtendedAction("selectItem"){

                        public void actionPerformed( ActionEvent e){
                            selectItem();
                        }
                    },
                    enter_key_stroke,
                    WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        }

        // MouseListener
        public void mouseEntered( MouseEvent e){}

        public void mouseExited( MouseEvent e){}

        public void mousePressed( MouseEvent e){}

        public void mouseReleased( MouseEvent e){}

        public void mouseClicked( MouseEvent e){
            // Only a left double click inside the bounds of the selected row selects, so clicks in
            // empty space beside a row do nothing.
            if( SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2){
                TreePath path = tree.getSelectionPath();
                if( path != null && tree.getPathBounds( path).contains( e.getPoint())){
                    selectItem();
                    e.consume();
                }
            }
        }

        final void selectItem(){
            TreePath path = tree.getSelectionPath();
            if( path != null){
                // The node object itself becomes the item, and the resulting model change hides
                // the popup and fires the action event; with no tree selection nothing happens.
                owner.setSelectedItem( path.getLastPathComponent());
            }
        }

        // Set minimal width
        public Dimension getPreferredSize(){
            Dimension pref_dim = super.getPreferredSize();
            Dimension size = owner.getSize();
            // Never narrower than the combo box: a tree needing 120 pixels under a 200-pixel
            // component gets 200.
            return new Dimension( Math.max( pref_dim.width, size.width), pref_dim.height);
        }
    } // TreePane
}
