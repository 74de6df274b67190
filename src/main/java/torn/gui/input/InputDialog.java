/*
 * A modal dialog that asks the user for one value through an InputElement, which supplies the
 * editing component and holds the value. setup lays out the element between spacing struts, with
 * OK and Cancel buttons below, and binds Enter and Escape to the same two actions. accept runs the
 * optional validator and disposes the dialog only when the input passes, recording that it was
 * accepted. The static getUserInput methods pick an owner window, build and show the dialog, which
 * blocks until it is disposed, then return the element's value or null.
 */
package torn.gui.input;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import torn.dynamic.MethodInvocation;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.util.Property;
import torn.util.TextUtils;

/**
 * This component allows to enter a value into an {@link InputElement} and returns a result.
 * Similar to the {@link javax.swing.JOptionPane} the {@link #getUserInput} static methods
 * allow to get a value without having to worry about creating and showing the dialog.
 */
public class InputDialog extends JDialog {
        
    /**
     * Escape and Enter are bound on the content panel for the whole focused window, so they work
     * whichever child has focus.
     */
    private static final KeyStroke ESCAPE = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
    private static final KeyStroke ENTER  = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
    
    private final InputElement input;
    private InputValidator validator; 
    /**
     * Set to true only by a successful accept, so closing the window with its close control leaves
     * it false and getUserInput returns null.
     */
    private boolean inputAccepted = false;
    /**
     * Vertical column holding the optional header at index 0, then the input component between
     * struts.
     */
    private final JPanel pane = GUIUtils.createVerticalPanel();
    private JPanel textPane = null;
    
    /**
     * These icons are read when each dialog is constructed, so a change through the static setters
     * affects only dialogs built afterwards.
     */
    private static Icon okIcon = null;
    private static Icon cancelIcon = null;
    
    /**
     * With no element given, a blank single-line string input is used.
     */
    public InputDialog(Frame   frame,  String title) { this(frame, title, InputElements.createStringInput()); }
    public InputDialog(Dialog dialog,  String title) { this(dialog, title, InputElements.createStringInput()); }

    public InputDialog(Dialog dialog,  String title, InputElement input) { 
        // The true argument makes the dialog modal, which is what lets getUserInput block in show
        // until accept, cancel or close disposes it.
        super(dialog, title, true); 
        this.input = input;
        setup();
    }

    public InputDialog(Frame frame, String title, InputElement input) {
        super(frame, title, true);
        this.input = input;
        setup();
    }

    private void setup() {
        ResourceBundle b = ResourceBundle.getBundle("torn/text/dialogs");            
    	// The target methods are named as strings, so renaming accept or cancel must be matched
    	// here.
    	GenericAction ok = new GenericAction(b.getString("ok"), new Property(Action.SMALL_ICON, okIcon), new MethodInvocation(this, "accept"));
    	GenericAction cancel = new GenericAction(b.getString("cancel"), new Property(Action.SMALL_ICON, cancelIcon), new MethodInvocation(this, "cancel"));
    	
        JPanel buttonPane = GUIUtils.createButtonPanel(GUIUtils.HORIZONTAL, GUIUtils.CENTER, 2);
        
    	JButton okButton     = GUIUtils.createButton(ok, true);
        JButton cancelButton = GUIUtils.createButton(cancel, true);
    	
    	buttonPane.add(okButton);
        buttonPane.add(cancelButton);
    	buttonPane.setBorder(new EmptyBorder(2, 2, 2, 2));
    	// Making OK the default button lets Enter trigger it even before the explicit key binding
    	// below.
    	getRootPane().setDefaultButton(okButton);
        
        pane.add(Box.createVerticalStrut(6));
        pane.add(input.getComponent());
        pane.add(Box.createVerticalStrut(10));
        JPanel main = new JPanel(new BorderLayout());
        main.add(pane, BorderLayout.CENTER);
        main.add(buttonPane, BorderLayout.SOUTH); 
        main.setBorder(new EmptyBorder(4,4,4,4));
        setContentPane(main);
                
        GUIUtils.addKeyBinding(pane, ok, ENTER, JComponent.WHEN_IN_FOCUSED_WINDOW);
        GUIUtils.addKeyBinding(pane, cancel, ESCAPE, JComponent.WHEN_IN_FOCUSED_WINDOW);        
        // The close control disposes the dialog too, as cancel does.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // The element takes the focus when the dialog opens, a form at its default field.
        addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) { input.focus(); }
        });
    }
    
    /**
     * Keeps the packed width at least 220 pixels: a packed width of 150 becomes 220, while 300 is
     * left as it is.
     */
    public Dimension getPreferredSize() {    	
        Dimension d = super.getPreferredSize();
        return new Dimension(Math.max(d.width, 220), d.height);
    }
    
    /** 
     * Set the header text.
     */
    public void setText(String text) {
        // The first call creates the header panel and inserts it, while later calls empty and
        // refill the same panel so only one header ever exists.
        boolean addTextPane = (textPane == null);
        if (!addTextPane) {
            // reset the current text
            textPane.removeAll();
        } else {
            // Its maximum size is pinned to its preferred size so the vertical panel does not
            // stretch the header.
            textPane = new JPanel(new GridLayout(0, 1, 0, 0)) {
                public Dimension getMaximumSize() { 
                    return getPreferredSize();
                }                
            };
        }
        // Each newline-separated line becomes its own label in a one-column grid, so "Name:\nAge"
        // yields two stacked labels.
        String []lines = TextUtils.split(text, '\n');
        for (int i = 0; i < lines.length; i++)
        {
            JLabel label = new JLabel(lines[i]);
            label.setForeground(Color.black);
            textPane.add(label);
        }
        if (addTextPane) {
            // Index 0 places the header above the top strut and the input component.
            pane.add(GUIUtils.centerHorizontally(textPane), 0);
        }
    }
    
    public void setInputValidator(InputValidator validator) {
        this.validator = validator;
    }
    
    public void accept() { 
        // With no validator any input is accepted, and a failed validation leaves the dialog open
        // so the user can correct the value.
        if (validator == null || validator.validate(input)) { 
    	    inputAccepted = true; 
    	    dispose(); 
        }
    }
    
    public void cancel() { 
        inputAccepted = false;
        // Disposing ends the modal show call in getUserInput.
        dispose(); 	        
    }
    
    /**
     * Reads straight from the element whether or not the dialog was accepted.
     */
    public Object getValue() { return input.getValue(); }
    public void   setValue(Object value) { input.setValue(value); }    
        
    public boolean isAccepted() { return inputAccepted; }
    public InputElement getInputElement() { return input; }
    
    public static void setOkButtonIcon(Icon icon) { okIcon = icon; }
    public static void setCancelButtonIcon(Icon icon) { cancelIcon = icon; }
    
    // String: entry

    public static String getUserInput(Component parent, String title) {
    	// The string element's value is its field text, so the cast to String holds.
    	Object answer = getUserInput(parent, title, null, InputElements.createStringInput(), null);
        return (String) answer;
    }
    
    public static String getUserInput(Component parent, String title, String text) {
    	Object answer = getUserInput(parent, title, text, InputElements.createStringInput(), null);
        return (String) answer;
    }
        
    // Generic      

    public static Object getUserInput(Component parent, String title, InputElement input) {
        return getUserInput(parent, title, null, input, null);
    }
    
    public static Object getUserInput(Component parent, String title, String text, InputElement input) {
        return getUserInput(parent, title, text, input, null);
    }

    public static Object getUserInput(Component parent, String title, InputElement input, InputValidator validator) {
        return getUserInput(parent, title, null, input, validator);
    }

    public static Object getUserInput(Component parent, String title, String text, InputElement input, InputValidator validator) {
         
        // Retrieve the parent window
    	Window window;     	

        // A window passed as the parent is used directly; other components resolve to their
        // enclosing window, which may be null, as it is with no parent.
        if (parent instanceof Window)
            window = (Window)parent;
        else 
            window = parent == null ? null : SwingUtilities.windowForComponent(parent);

        // Construct the dialog
    	InputDialog inputDialog;
    	// A Frame or Dialog owner is used according to the window's type, and any other window or
    	// no window yields an ownerless dialog.
    	if (window instanceof Frame) {
    		inputDialog = new InputDialog((Frame)window, title, input);
        } else if (window instanceof Dialog) {
    	    inputDialog = new InputDialog((Dialog)window, title, input);
        } else {
    		inputDialog = new InputDialog((Frame)null, title, input);        
        }
        
        if (validator != null)
        	inputDialog.setInputValidator(validator);
        if (text != null)
            inputDialog.setText(text);

        // Show the dialog and get the answer
        inputDialog.pack();  
    	// Centering happens after pack so the dialog's final size is known.
    	GUIUtils.centerOn(inputDialog, parent);
        // Blocks until the dialog is disposed, and only an accepted dialog returns the element's
        // value, while cancel or close returns null.
        inputDialog.show();

        // Process the results
        if (inputDialog.isAccepted())
            return input.getValue();
        else
            return null;
    }

    // end: InputDialog
    
}
