/*
 * Builds Swing buttons, tool bars, button bars, menus and button panels from arrays that mix
 * Action objects, components and "-" separator strings. It also places windows on screen, wraps
 * components for layout, searches list models, expands trees and edits key bindings. The static
 * settings changed through the set methods are read each time a component is created, so a change
 * only affects components built afterwards. Action-backed buttons and menu items copy the action's
 * values once, then follow later changes through a PropertyChangeProxy that holds them weakly.
 * Disabled icons are greyed on demand and cached per icon in one weak map shared by both kinds of
 * component.
 */
package torn.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.ComponentInputMap;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.TableModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import torn.gui.toolbar.HandleFactory;
import torn.gui.toolbar.ToolBar;
import torn.gui.toolbar.ToolBarHandle;
import torn.util.ResourceManager;
import torn.util.TextUtils;

/**
Various GUI utilities.
This class contains various utility methods related to handling GUI components.
<p>The default settings can be changed by calling the static methods prefixed with set.
*/

public class GUIUtils implements SwingConstants
{
	/**
	 * Justify value for createBox meaning no glue at all, so the components keep their natural
	 * start position instead of being pushed to a side or the centre.
	 */
	public static final int NONE = -1;

	// settings
	private static Insets screenInsets = new Insets(0,0,30,0);
	/**
	 * When true, the character after the first '&' of a button label becomes the button's
	 * mnemonic; read by createButton(String,Icon) and by ActionButton when it shows text.
	 */
	private static boolean mnemonicsInButtons = true;
	/**
	 * When true, the tool bar builders replace an action button's text with the action's
	 * "ToolBarText" value, if the action has one.
	 */
	private static boolean putTextInToolBarButtons = false;
	/**
	 * Passed to setRequestFocusEnabled on every button built here; with the default false, a mouse
	 * click on such a button does not take focus from the component the user was working in.
	 */
	private static boolean buttonsMayRequestFocus = false;
	/**
	 * Applied to action buttons placed in tool bars; null leaves the look-and-feel appearance
	 * untouched.
	 */
	private static ComponentStyle toolBarButtonStyle = null;
	/**
	 * Applied to action buttons placed in button bars and button panels; null leaves them
	 * unstyled.
	 */
	private static ComponentStyle buttonBarButtonStyle = null;

	/**
	 * Shared zero-element models, built once when the class loads.
	 */
	public static final ListModel emptyListModel = DataModels.createListModel(new Object[0]);
	public static final ComboBoxModel emptyComboBoxModel = DataModels.createComboBoxModel(new Object[0]);

	/**
	 * Buttons already created keep the style they were given; only later tool bar buttons pick up
	 * the new one.
	 */
	public static void setToolBarButtonStyle(ComponentStyle style)
	{
		toolBarButtonStyle = style;
	}

	public static void setButtonBarButtonStyle(ComponentStyle style)
	{
		buttonBarButtonStyle = style;
	}

	/**
	 * The fields are copied, so later changes to the caller's Insets object do not affect window
	 * placement here; a null argument throws NullPointerException.
	 */
	public static void setScreenInsets(Insets insets)
	{
		screenInsets = new Insets(insets.top,insets.left,insets.bottom,insets.right);
	}

	public static void setMnemonicsInButtons(boolean mnemonicsInButtons)
	{
		GUIUtils.mnemonicsInButtons = mnemonicsInButtons;
	}

	public static void setPutTextInToolBarButtons(boolean putTextInToolBarButtons)
	{
		GUIUtils.putTextInToolBarButtons = putTextInToolBarButtons;
	}

	public static void setButtonsMayRequestFocus(boolean buttonsMayRequestFocus)
	{
		GUIUtils.buttonsMayRequestFocus = buttonsMayRequestFocus;
	}

	/**
	Creates a button with a picture, without text.
	*/

	public static JButton createButton(Icon icon)
	{
		return createButton((String)null,icon);
	}

	/**
	Creates a button with a text and without a picture.
	*/

	public static JButton createButton(String text)
	{
		return createButton(text,(Icon)null);
	}

	/**
	Creates a button with a text and a picture.
	*/

	public static JButton createButton(String text, Icon icon)
	{
		// The label is shown without its '&' markers while the mnemonic comes from the original
		// label; for example "&Open" displays "Open" with mnemonic 'o'. Either argument may be
		// null, which leaves that part out.
		JButton result = new JButton();
		result.setRequestFocusEnabled(buttonsMayRequestFocus);
		if(text != null)
		{
			result.setText(removeAmpersand(text));
			if(mnemonicsInButtons)
			{
				char mnemonic = getMnemonic(text);
				if(mnemonic != Character.MIN_VALUE)
					result.setMnemonic(mnemonic);
			}
		}
		if(icon != null) result.setIcon(icon);

		return result;
	}

	/**
	Creates an ActionButton for the given action.
	The button will not display the Action's name unless it has no icon.
	*/

	public static JButton createButton(Action action)
	{
		// The shorter overloads pass a null margin, which keeps the look-and-feel margin.
		return createButton(action,false,(Insets)null);
	}

	/**
	Creates an ActionButton for the given action.
	*/

	public static JButton createButton(Action action, boolean showText)
	{
		return createButton(action,showText,(Insets)null);
	}

	/**
	Creates an ActionButton for the given action.
	The button will not display the Action's name unless it has no icon or showText is true.
	*/

	public static JButton createButton(Action action, boolean showText, Insets margin)
	{
		// No style is applied here, unlike createButtonBarButton and createToolBarButton, which
		// apply the matching static style.
		ActionButton button = new ActionButton(action,showText);
		button.setRequestFocusEnabled(buttonsMayRequestFocus);
		if(margin != null) button.setMargin(margin);
		return button;
	}

	/**
	 * Shared by the bar and panel builders; those callers apply the button style themselves after
	 * adding the button.
	 */
	private static ActionButton createActionButton(Action action,boolean showText)
	{
		ActionButton button = new ActionButton(action,showText);
		button.setRequestFocusEnabled(buttonsMayRequestFocus);
		return button;
	}

	public static JButton createButtonBarButton(Action action)
	{
		return createButtonBarButton(action,false,null);
	}

	public static JButton createButtonBarButton(Action action,boolean showText)
	{
		return createButtonBarButton(action,showText,null);
	}

	public static JButton createButtonBarButton(Action action,boolean showText, Insets margin)
	{
		ActionButton button = new ActionButton(action,showText);
		button.setRequestFocusEnabled(buttonsMayRequestFocus);
		if(margin != null) button.setMargin(margin);
		// setButtonStyle stores the style as well as applying it, so ActionButton.updateUI can
		// apply it again after a look-and-feel change.
		button.setButtonStyle(buttonBarButtonStyle);
		return button;
	}

	public static JButton createToolBarButton(Action action)
	{
		return createToolBarButton(action,false,null);
	}

	public static JButton createToolBarButton(Action action,boolean showText)
	{
		return createToolBarButton(action,showText,null);
	}

	public static JButton createToolBarButton(Action action,boolean showText, Insets margin)
	{
		ActionButton button = new ActionButton(action,showText);
		button.setRequestFocusEnabled(buttonsMayRequestFocus);
		if(margin != null) button.setMargin(margin);
		button.setButtonStyle(toolBarButtonStyle);
		return button;
	}

	/**
	Creates a default tool bar.
	The tool bar shall only display icons.
	*/

	public static JToolBar createToolBar(Object[] data)
	{
		return createToolBar(false,data);
	}

	/**
	Creates a default tool bar.
	@param showText if true then the toolbar buttons shall show the action name
	@param data contains only Action objects, Components or "-" strings (the "-" strings provides a separator)*/

	public static JToolBar createToolBar(boolean showText,Object[] data)
	{
		// Entries are tested in order: Action, then any Component, then the "-" string. A null
		// entry throws NullPointerException at the equals call, and any other object throws
		// IllegalArgumentException, leaving no tool bar returned.
		JToolBar toolBar = new JToolBar();

		for(int i = 0; i < data.length; i++)
		{
			Object obj = data[i];

			if(obj instanceof Action)
			{
				Action action = (Action)obj;
				ActionButton button = createActionButton(action,showText);
				if(putTextInToolBarButtons)
				{
					// The "ToolBarText" value is cast to String and replaces whatever text
					// ActionButton chose from showText.
					Object value = action.getValue("ToolBarText");
					if(value != null)
						button.setText((String)value);
				}
				toolBar.add(button);
				button.setButtonStyle(toolBarButtonStyle);
			}
			else if(obj instanceof Component)
			{
				toolBar.add((Component)obj);
			}
			else if(obj.equals("-"))
			{
				toolBar.addSeparator();
			}
			else throw new IllegalArgumentException("Bad data used to create tool bar");
		}
		return toolBar;
	}

	/**
	 * Builds the torn ToolBar with a fresh bar handle from HandleFactory and without text on the
	 * buttons.
	 */
	public static ToolBar createPooledToolBar(String name, Object[] data)
	{
		return createPooledToolBar(name,HandleFactory.createBarHandle(),false,data);
	}

	public static ToolBar createPooledToolBar(String name,ToolBarHandle handle,boolean showText,Object[] data)
	{
		ToolBar toolBar = new ToolBar(name,handle);

		for(int i = 0; i < data.length; i++)
		{
			Object obj = data[i];

			if(obj instanceof Action)
			{
				Action action = (Action)obj;
				ActionButton button = createActionButton(action,showText);
				if(putTextInToolBarButtons)
				{
					Object value = action.getValue("ToolBarText");
					if(value != null)
						button.setText((String)value);
				}
				toolBar.add(button);
				button.setButtonStyle(toolBarButtonStyle);
			}
			else if(obj instanceof Component)
			{
				toolBar.add((Component)obj);
			}
			else if(obj.equals("-"))
			{
				// In the pooled bar, "-" becomes a 4-pixel-wide rigid gap rather than a JToolBar
				// separator.
				toolBar.add(Box.createRigidArea(new Dimension(4, 0)));
			}
			else throw new IllegalArgumentException("Bad data used to create tool bar");
		}
		return toolBar;
	}
	/**
	Creates a default button bar.
	The button bar shall only display icons.
	@param data contains only Action objects, JButtons or "-" strings (the "-" strings provides a separator)*/

	public static ButtonPane createButtonBar(Object[] data)
	{
		// Defaults are horizontal, centred, icons only and the look-and-feel margin.
		return createButtonBar(HORIZONTAL,CENTER,false,null,data);
	}

	/**
	Creates a default button bar.
	@param showText if true then the buttons shall show the action name
	@param data contains only Action objects, JButtons or "-" strings (the "-" strings provides a separator)*/

	public static ButtonPane createButtonBar(boolean showText,Object[] data)
	{
		return createButtonBar(HORIZONTAL,CENTER,showText,null,data);
	}

	/**
	Creates a button bar with a default button.
	@param showText if true then the buttons shall show the action name
	@param data contains only Action objects, JButtons or "-" strings (the "-" strings provides a separator)*/

	public static ButtonPane createButtonBar(int orientation, int justify, boolean showText, Insets margin, int defaultButton, Object[] data)
	{
		ButtonPane bar = createButtonBar(orientation,justify,showText,margin,data);
		// Applied only after the overload below has added every button.
		bar.setDefaultButton(defaultButton);
		return bar;
	}

	/**
	Creates a button bar.
	@param showText if true then the buttons shall show the action name
	@param data contains only Action objects, JButtons or "-" strings (the "-" strings provides a separator)*/

	public static ButtonPane createButtonBar(int orientation, int justify, boolean showText, Insets margin, Object[] data)
	{
		// Orientation must be HORIZONTAL or VERTICAL. CENTER is accepted with either; LEFT and
		// RIGHT only with HORIZONTAL; TOP and BOTTOM only with VERTICAL. For example, VERTICAL
		// with LEFT throws IllegalArgumentException.
		if(orientation != HORIZONTAL && orientation != VERTICAL)
			throw new IllegalArgumentException("Illegal value for orientation");
		if(justify != CENTER && !(orientation == HORIZONTAL && (justify == LEFT || justify == RIGHT) ||
						        orientation == VERTICAL   && (justify == TOP || justify == BOTTOM)))
			throw new IllegalArgumentException("Illegal value for align");
		ButtonPane bar = new ButtonPane(orientation,justify);
		if(margin != null) bar.setButtonMargin(margin);

		for(int i = 0; i < data.length; i++)
		{
			Object obj = data[i];

			// Only Action and JButton entries become buttons; any other component falls through to
			// the "-" test and then throws.
			if(obj instanceof Action)
			{
				ActionButton button = createActionButton((Action)obj,showText);
				bar.addButton(button);
				button.setButtonStyle(buttonBarButtonStyle);
			}
			else if(obj instanceof JButton)
			{
				bar.addButton((JButton)obj);
			}
			else if(obj.equals("-"))
			{
				bar.addSeparator();
			}
			else throw new IllegalArgumentException("Bad data used to create button bar");
		}
		return bar;
	}

	/**
	 * Looks only at the first '&'. "Save &As" finds it at index 5 and returns 'a', lowercased. A
	 * label without '&', or ending in '&' as in "Fish&", returns Character.MIN_VALUE, which
	 * callers treat as no mnemonic. "A && B" returns '&'.
	 */
	public static char getMnemonic(String label)
	{
		int index = label.indexOf('&');
		if(index == -1 || index >= label.length()-1) return Character.MIN_VALUE;
		return Character.toLowerCase(label.charAt(index+1));
	}

	/**
	 * Callers take the mnemonic from the original label before showing this stripped text, since
	 * the stripped text no longer carries the marker.
	 */
	public static String removeAmpersand(String label)
	{
		return TextUtils.removeChars(label,'&');
	}

	/**
	 * Builds a nested submenu from an array whose first element must be the String label. For
	 * example {"&File", openAction, "-", exitAction} gives a "File" menu with mnemonic 'f', two
	 * items and a separator between them. An empty array or a non-String first element throws
	 * IllegalArgumentException.
	 */
	private static JMenu createMenu(Object[] data)
	{
		JMenu menu = new JMenu();
		char mnemonic;

		if(data.length >= 1 && data[0] instanceof String)
		{
			String label = (String)data[0];
			mnemonic = getMnemonic(label);
			menu.setText(removeAmpersand(label));
			if(mnemonic != Character.MIN_VALUE) menu.setMnemonic(mnemonic);
		}
		else throw new IllegalArgumentException("Bad data used to create menu");

		// Starts at 1 because data[0] was consumed as the label.
		for(int i = 1; i < data.length; i++)
		{
			Object obj = data[i];

			if(obj instanceof Action)
			{
				JMenuItem menuItem = new ActionMenuItem((Action)obj);
				menu.add(menuItem);
			}
			else if(obj.equals("-"))
			{
				menu.addSeparator();
			}
			else if(obj instanceof Object[])
			{
				menu.add(createMenu((Object[])obj));
			}
			else if(obj instanceof JMenu)
			{
				menu.add((JMenu)obj);
			}
			else if(obj instanceof JMenuItem)
			{
				menu.add((JMenuItem)obj);
			}
			else throw new IllegalArgumentException("Bad data used to create menu");
		}
		return menu;
	}

	/**
	Creates a default menu.
	@param data contains only Action objects or "-" strings (the "-" string objects provides a separator) or arrays of Object used to
	create sub menu's or JMenu or JMenuItem objects*/

	public static JMenu createMenu(String name, Object[] data)
	{
		// Unlike the private overload, the label is a separate argument, so every entry of data,
		// starting at index 0, becomes an item. The constructor's raw name is immediately replaced
		// by the ampersand-free text.
		JMenu menu = new JMenu(name);
		char mnemonic;

		String label = name;
		mnemonic = getMnemonic(label);
		menu.setText(removeAmpersand(label));
		if(mnemonic != Character.MIN_VALUE) menu.setMnemonic(mnemonic);

		for(int i = 0; i < data.length; i++)
		{
			Object obj = data[i];

			if(obj instanceof Action)
			{
				JMenuItem menuItem = new ActionMenuItem((Action)obj);
				menu.add(menuItem);
			}
			else if(obj.equals("-"))
			{
				menu.addSeparator();
			}
			else if(obj instanceof Object[])
			{
				menu.add(createMenu((Object[])obj));
			}
			else if(obj instanceof JMenu)
			{
				menu.add((JMenu)obj);
			}
			else if(obj instanceof JMenuItem)
			{
				menu.add((JMenuItem)obj);
			}
			else throw new IllegalArgumentException("Bad data used to create menu");
		}
		return menu;
	}

	/**
	Creates a popup menu.
	@param data contains only Action objects or "-" strings (the "-" string objects provides a separator) or arrays of Object used to
	create sub menu's or JMenu or JMenuItem objects*/

	public static JPopupMenu createPopupMenu(Object[] data)
	{
		// Differs from the menu builders by copying each action's "ShortDescription" into its
		// item's tooltip. Nested arrays still go through the private createMenu, so they need
		// their label as the first element.
		JPopupMenu menu = new JPopupMenu();

		for(int i = 0; i < data.length; i++)
		{
			Object obj = data[i];

			if(obj instanceof Action)
			{
				Action action = (Action)obj;
				JMenuItem menuItem = new ActionMenuItem(action);
				Object value = action.getValue("ShortDescription");
				if(value != null) menuItem.setToolTipText((String)value);
				menu.add(menuItem);
			}
			else if(obj.equals("-"))
			{
				menu.addSeparator();
			}
			else if(obj instanceof Object[])
			{
				menu.add(createMenu((Object[])obj));
			}
			else if(obj instanceof JMenu)
			{
				menu.add((JMenu)obj);
			}
			else if(obj instanceof JMenuItem)
			{
				menu.add((JMenuItem)obj);
			}
			else throw new IllegalArgumentException("Bad data used to create popup menu");
		}
		return menu;
	}

	/**
	Creates a menu bar.
	@param data contains only arrays of Object used to create menus, JMenu objects or "-" strings (the "-" string objects
	add horizontal glue)*/

	public static JMenuBar createMenuBar(Object[] data)
	{
		// A "-" adds horizontal glue, which pushes every menu that follows to the right edge of
		// the bar. Only Object[], "-" and JMenu are accepted; a plain JMenuItem throws
		// IllegalArgumentException.
		JMenuBar menuBar = new JMenuBar();
		for(int i = 0; i < data.length; i++)
		{
			Object obj = data[i];
			if(obj instanceof Object[])
				menuBar.add(createMenu((Object[])obj));
			else if(obj.equals("-"))
				menuBar.add(Box.createHorizontalGlue());
			else if(obj instanceof JMenu)
				menuBar.add((JMenu)obj);
			else
				throw new IllegalArgumentException("Bad data used to create menu bar");
		}
		return menuBar;
	}

	public static JMenuItem createMenuItem(Action action)
	{
		return new ActionMenuItem(action);
	}

	// screen location, estimated from the owning window for components that are not showing

	private static Point getLocationOnScreen(Component component)
	{
		// For a top-level window getLocation is already in screen coordinates.
		if(component instanceof Window)
		{
			return component.getLocation();
		}
		else
		{
			if(component.isShowing()) return component.getLocationOnScreen();
			else
			{
				// For a component that is not showing, the estimate adds only its own offset
				// within its parent to the window origin.
				Point location = component.getLocation();
				Window window = SwingUtilities.windowForComponent(component);
				if(window != null)
				{
					Point windowLocation = window.getLocation();
					location.x += windowLocation.x;
					location.y += windowLocation.y;
				}
				return location;
			}
		}
	}

	// move window to the center of 'centeredWindow', or of the screen when there is none

	public static void centerOn(Window window, Component centeredWindow)
	{
		// With no reference component the window is centred on the screen instead.
		if(centeredWindow == null)
		{
			centerOnScreen(window);
			return;
		}
		Dimension dim1 = window.getSize();
		Dimension dim2 = centeredWindow.getSize();
		Point p = getLocationOnScreen(centeredWindow);
		// Offsets by half the size difference: a 400x300 dialog over an 800x600 window at (100,50)
		// gets x = 100+200 = 300 and y = 50+150 = 200. A window larger than the reference gets a
		// negative offset, and adjustOnScreen then pulls it back onto the screen.
		int x = (int)((double)(dim2.width-dim1.width)/2.);
		int y = (int)((double)(dim2.height-dim1.height)/2.);
		window.setLocation(p.x+x,p.y+y);
		adjustOnScreen(window);
	}

	/** Makes sure that the window fits on screen by moving and resizing it (if necessary).
	*/

	public static void adjustOnScreen(Component window)
	{
		// The size is reduced before the position is clamped, because the clamp uses the reduced
		// width and height. On a 1024x768 screen with the default 30-pixel bottom inset, a 500x900
		// window at (700,-20) becomes 500x738, then x = min(700, 1024-500) = 524 and y =
		// min(max(-20,0), 768-738-30) = 0.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Rectangle bounds = new Rectangle(getLocationOnScreen(window),window.getSize());

		// make sure that the windows size fits on the screen
		int availableWidth = screenSize.width-(screenInsets.left+screenInsets.right);
		int availableHeight = screenSize.height-(screenInsets.top+screenInsets.bottom);
		bounds.width = Math.min(bounds.width,availableWidth);
		bounds.height = Math.min(bounds.height,availableHeight);

		// make sure that the window is located on the screen
		bounds.x = Math.max(bounds.x,screenInsets.left);
		bounds.x = Math.min(bounds.x,screenSize.width-bounds.width-screenInsets.right);
		bounds.y = Math.max(bounds.y,screenInsets.top);
		bounds.y = Math.min(bounds.y,screenSize.height-bounds.height-screenInsets.bottom);

		// Popup menus get their location and size through two calls; every other component gets a
		// single setBounds.
		if(window instanceof JPopupMenu)
		{
			window.setLocation(bounds.getLocation());
			window.setSize(bounds.getSize());
		} else window.setBounds(bounds);
	}

	/**
	Centers the window on the screen.
	*/

	public static void centerOnScreen(Window window)
	{
		// Ignores screenInsets. The size is clamped only for the computation and the window itself
		// is not resized; on a 1280-pixel-wide screen a 400-pixel window gets x = 440, and a
		// window wider than the screen gets x = 0.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension windowSize = window.getSize();
		windowSize.height = Math.min(screenSize.height,windowSize.height);
		windowSize.width = Math.min(screenSize.width,windowSize.width);
		double x = (double)(screenSize.width-windowSize.width)/2;
		double y = (double)(screenSize.height-windowSize.height)/2;
		window.setLocation((int)x,(int)y);
	}

	public static void toScreenCorner(Window window,int orientation)
	{
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension windowSize = window.getSize();

		int x;
		int y;

		// 8 is top-left, 6 bottom-left, 4 bottom-right and 2 top-right, all inside screenInsets;
		// any other value throws. On a 1024x768 screen with the default insets, a 300x200 window
		// sent to 4 lands at (724,538).
		switch(orientation)
		{
			case 8:
				x = screenInsets.left;
				y = screenInsets.top;
				break;
			case 6:
				x = screenInsets.left;
				y = screenSize.height-windowSize.height-screenInsets.bottom;
				break;
			case 4:
				x = screenSize.width-windowSize.width-screenInsets.right;
				y = screenSize.height-windowSize.height-screenInsets.bottom;
				break;
			case 2:
				x = screenSize.width-windowSize.width-screenInsets.right;
				y = screenInsets.top;
				break;
			default:
				throw new IllegalArgumentException();
		}
		window.setLocation(x,y);
	}

	/**
	Updates the icon image property of frame.
	A default icon file name may be specified using the "program.icon" property, the path is seen relative to the class
	path.
	*/

	public static void setDefaultIcon(Frame frame)
	{
		// Returns silently when the "program.icon" property is unset or ResourceManager finds no
		// icon, so the frame keeps its current icon.
		String iconFileName = System.getProperty("program.icon");
		if(iconFileName == null) return;
		ImageIcon icon = ResourceManager.getIcon(iconFileName);
		if(icon == null) return;
		frame.setIconImage(icon.getImage());
	}

	/**
	Maximizes the given window. If the user is running with the Merlin support classes installed and the window is a frame
	the method will use native maximization (this of course must be implemented in the native class library). Otherwise it
	will maximize the window according to the screenInsets setting.
	*/

	public static void maximize(Window window)
	{
		if(window instanceof Frame)
		{
			// A Frame is handed to the MerlinFunctionality instance when getInstanceIfAvailable
			// returns one; other windows, and frames without an instance, use the computed bounds
			// below.
			MerlinFunctionality nativeImplementation = MerlinFunctionality.getInstanceIfAvailable();
			if(nativeImplementation != null)
			{
				nativeImplementation.maximize((Frame)window);
				return;
			}
		}
		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension screenSize = tk.getScreenSize();
		// Fills the screen minus screenInsets; with the default insets on a 1024x768 screen this
		// gives (0,0,1024,738).
		window.setBounds(screenInsets.left,screenInsets.top,
						 screenSize.width-(screenInsets.left+screenInsets.right),
						 screenSize.height-(screenInsets.top+screenInsets.bottom));
	}

	/**
	Uses maximizeHorizontally on the native class library if a merlin implementation is available, otherwise it changes the windows
	size and location so that it becomes maximized (accroding to the screenInsets setting) horizontally.
	*/

	public static void maximizeHorizontally(Window window)
	{
		if(window instanceof Frame)
		{
			MerlinFunctionality nativeImplementation = MerlinFunctionality.getInstanceIfAvailable();
			if(nativeImplementation != null)
			{
				nativeImplementation.maximizeHorizontally((Frame)window);
				return;
			}
		}
		// The current y and height are kept, so only the horizontal extent changes.
		Rectangle bounds = window.getBounds();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		window.setBounds(screenInsets.left,bounds.y,
						 screenSize.width-(screenInsets.left+screenInsets.right),
						 bounds.height);
	}

	/**
	Uses maximizeVertically on the native class library if a merlin implementation is available, otherwise it changes the windows
	size and location so that it becomes maximized (accroding to the screenInsets setting) vertically.
	*/

	public static void maximizeVertically(Window window)
	{
		if(window instanceof Frame)
		{
			MerlinFunctionality nativeImplementation = MerlinFunctionality.getInstanceIfAvailable();
			if(nativeImplementation != null)
			{
				nativeImplementation.maximizeVertically((Frame)window);
				return;
			}
		}
		// The current x and width are kept, so only the vertical extent changes.
		Rectangle bounds = window.getBounds();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		window.setBounds(bounds.x,screenInsets.top,
						 bounds.width,
						 screenSize.height-(screenInsets.top+screenInsets.bottom));
	}

	public static JPanel createButtonPanel()
	{
		// A justify of 0 is SwingConstants.CENTER, so the default panel centres its buttons with a
		// 2-pixel gap.
		return new ButtonPanel(HORIZONTAL,0,2);
	}

	public static JPanel createButtonPanel(int orientation, int justify, int gap)
	{
		return new ButtonPanel(orientation,justify,gap);
	}

	public static JPanel createButtonPanel(Action[] actions)
	{
		return createButtonPanel(HORIZONTAL,CENTER,2,false,actions);
	}

	public static JPanel createButtonPanel(boolean showText, Action[] actions)
	{
		return createButtonPanel(HORIZONTAL,CENTER,2,showText,actions);
	}

	public static JPanel createButtonPanel(int orientation, int justify, int gap, Action[] actions)
	{
		return createButtonPanel(orientation,justify,gap,false,actions);
	}

	public static JPanel createButtonPanel(int orientation, int justify, int gap, boolean showText, Action[] actions)
	{
		// Same orientation and justify rules as createButtonBar. The buttons go into a GridLayout
		// inside ButtonPanel, so they all share one size.
		if(orientation != HORIZONTAL && orientation != VERTICAL)
			throw new IllegalArgumentException("Illegal value for orientation");
		if(justify != CENTER && !(orientation == HORIZONTAL && (justify == LEFT || justify == RIGHT) ||
						        orientation == VERTICAL   && (justify == TOP || justify == BOTTOM)))
			throw new IllegalArgumentException("Illegal value for align");
		JPanel panel = new ButtonPanel(orientation,justify,gap);
		for(int i = 0; i < actions.length; i++)
		{
			Action action = actions[i];
			ActionButton button = createActionButton(action,showText);
			panel.add(button);
			button.setButtonStyle(buttonBarButtonStyle);
		}
		return panel;
	}

	public static Component centerHorizontally(Component c)
	{
		// The wrapper keeps the component at its preferred width and centres it horizontally.
		return new CenteringPane(c,true,false);
	}

	public static Component centerVertically(Component c)
	{
		return new CenteringPane(c,false,true);
	}

	public static Component center(Component c)
	{
		return new CenteringPane(c,true,true);
	}

	public static Component align(Component c, int direction)
	{
		// Only 1 to 8 reach AligningPane, where each picks a corner or edge midpoint; 0 and all
		// other values throw.
		switch(direction)
		{
			case 8:
			case 7:
			case 6:
			case 5:
			case 4:
			case 3:
			case 2:
			case 1:
				return new AligningPane(c,direction);
			default:
				throw new IllegalArgumentException("Bad direction");
		}
	}

	public static Component center(int orientation, Component c)
	{
		// Any value other than HORIZONTAL or VERTICAL throws IllegalArgumentException.
		if(orientation == SwingConstants.HORIZONTAL) return centerHorizontally(c);
		if(orientation == SwingConstants.VERTICAL) return centerVertically(c);
		throw new IllegalArgumentException("Bad orientation value");
	}

	public static Box createBox(int orientation, int gap, Component[] components)
	{
		// NONE means no glue, so the components are only separated by gap struts.
		return createBox(orientation,NONE,gap,components);
	}

	public static Box createBox(int orientation, int justify, int gap, Component[] components)
	{
		int i;
		if(orientation != HORIZONTAL && orientation != VERTICAL)
			throw new IllegalArgumentException("Illegal value for orientation");
		// Besides the orientation checks shared with the bar builders, NONE and 0 (CENTER) are
		// accepted with either orientation.
		if(justify != NONE && justify != 0 && !(orientation == HORIZONTAL && (justify == LEFT || justify == RIGHT) ||
				  orientation == VERTICAL && (justify == TOP || justify == BOTTOM)))
			throw new IllegalArgumentException("Illegal value for align");
		// Struts are added only between components and only when gap is positive. A horizontal
		// LEFT box with gap 5 and three components holds c0, strut, c1, strut, c2 and then glue.
		Box box = new Box(orientation == HORIZONTAL ? BoxLayout.X_AXIS : BoxLayout.Y_AXIS);
		if(justify == NONE)
		{
			int n = components.length;
			for(i = 0; i < n; i++)
			{
				if(i > 0 && gap > 0)
					box.add(orientation == HORIZONTAL ? Box.createHorizontalStrut(gap) : Box.createVerticalStrut(gap));
				box.add(components[i]);
			}
			return box;
		}
		// Glue before the components pushes them right or down; CENTER puts glue on both sides.
		if(justify == RIGHT || justify == BOTTOM || justify == CENTER)
			box.add(orientation == HORIZONTAL ? Box.createHorizontalGlue() : Box.createVerticalGlue());
		int n = components.length;
		for(i = 0; i < n; i++)
		{
			if(i > 0 && gap > 0)
				box.add(orientation == HORIZONTAL ? Box.createHorizontalStrut(gap) : Box.createVerticalStrut(gap));
			box.add(components[i]);
		}
		if(justify == LEFT || justify == TOP || justify == CENTER)
			box.add(orientation == HORIZONTAL ? Box.createHorizontalGlue() : Box.createVerticalGlue());
		return box;
	}

	/**
	Adds an empty border around c.
	*/

	public static JPanel borderComponent(Component c, int top, int left, int bottom, int right)
	{
		// The panel adds the insets to the component's sizes, so a 100x20 component with a border
		// of 5,10,5,10 reports a preferred size of 120x30.
		return new BorderSupport(c,BorderFactory.createEmptyBorder(top,left,bottom,right));
	}

	/**
	Returns a JPanel containing c that has the border <i>border</i>.
	*/

	public static JPanel borderComponent(Component c, Border border)
	{
		return new BorderSupport(c,border);
	}

	/**
	Adds all elements in the list model to the collection.
	*/

	public static Collection collectAll(ListModel model, Collection target)
	{
		// Returns the target it was given, so the call can be chained or used as an expression.
		int length = model.getSize();
		for(int i = 0; i < length; i++)
			target.add(model.getElementAt(i));
		return target;
	}

	/**
	Removes all elements in <i>model</i> from <i>collection</i>.
	@param collection a Collection, normally a java.util.Set
	*/

	public static void removeAll(ListModel model, Collection collection)
	{
		// Each model element is removed once via Collection.remove; for a List holding duplicates,
		// only one copy per model element goes.
		int length = model.getSize();
		for(int i = 0; i < length; i++)
			collection.remove(model.getElementAt(i));
	}

	public static boolean contains(ListModel model, Object element)
	{
		return indexOf(model,element) != -1;
	}

	/**
	 * Compares with eq, so a null element matches a null entry; returns the first matching index
	 * or -1.
	 */
	public static int indexOf(ListModel model, Object element)
	{
		int length = model.getSize();
		for(int i = 0; i < length; i++)
		{
			if(eq(model.getElementAt(i),element))
			{
				return i;
			}
		}
		return -1;
	}

	private static boolean eq(Object a, Object b)
	{
		return a == null ? b == null : a.equals(b);
	}

	/**
	Expands all nodes in the tree.
	*/

	public static void expandAll(JTree tree, TreePath startingAt)
	{
		// Depth first: each node is expanded before its non-leaf children are visited, and leaves
		// are skipped because they cannot be expanded. Recursion depth equals the depth of the
		// subtree.
		TreeModel model = tree.getModel();
		Object node = startingAt.getLastPathComponent();

		if(model.isLeaf(node)) return;
		tree.expandPath(startingAt);

		int childCount = model.getChildCount(node);
		for(int i = 0; i < childCount; i++)
		{
			Object child = model.getChild(node,i);
			if(!model.isLeaf(child))
			{
				expandAll(tree,startingAt.pathByAddingChild(child));
			}
		}
	}

	/**
	Expands all nodes in the tree.
	*/

	public static void expandAll(JTree tree)
	{
		expandAll(tree,new TreePath(tree.getModel().getRoot()));
	}

	public static void collapseAll(JTree tree, TreePath startingAt)
	{
		// Subtrees that are already collapsed are skipped entirely. Children are collapsed before
		// their parent because JTree keeps the expanded state of descendants under a collapsed
		// node; re-expanding this node later therefore shows its children closed.
		if(!tree.isExpanded(startingAt)) return;

		TreeModel model = tree.getModel();
		Object node = startingAt.getLastPathComponent();

		if(model.isLeaf(node)) return;

		int childCount = model.getChildCount(node);
		for(int i = 0; i < childCount; i++)
		{
			Object child = model.getChild(node,i);
			if(!model.isLeaf(child))
			{
				collapseAll(tree,startingAt.pathByAddingChild(child));
			}
		}
		tree.collapsePath(startingAt);
	}

	/**
	Collapses all nodes in the tree.
	*/

	public static void collapseAll(JTree tree)
	{
		collapseAll(tree,new TreePath(tree.getModel().getRoot()));
	}

	public static void keepTreeExpanded(JTree tree)
	{
		// The TreeExpander registers itself with the tree's current model and with the tree, so
		// those listener lists keep it alive; a model set on the tree later is not watched.
		new TreeExpander(tree);
	}

	public static TableModel createEmptyTableModel(TableModel base)
	{
		// The result has the base model's columns and no rows, ignores listeners, and so never
		// fires events.
		return new EmptyTableModel(base);
	}

	public static JPanel createHorizontalPanel()
	{
		// BoxLayout needs its target container, so the panel is created without a layout first and
		// given the BoxLayout afterwards.
		JPanel panel = new JPanel(null);
		panel.setLayout(new BoxLayout(panel,BoxLayout.X_AXIS));
		return panel;
	}

	public static JPanel createVerticalPanel()
	{
		JPanel panel = new JPanel(null);
		panel.setLayout(new BoxLayout(panel,BoxLayout.Y_AXIS));
		return panel;
	}

	/**
	 * Maps the stroke to the key "dummy" in the component's own input map layer, which shadows any
	 * binding the parent map has for that stroke.
	 */
	public static void blockKeyBinding(JComponent c, KeyStroke keyStroke,int condition)
	{
		InputMap inputMap = c.getInputMap(condition);
		// A map without a parent is wrapped in a new layer whose parent is the original. A map
		// that already has a parent is edited directly as the component's own layer.
		if(inputMap.getParent() == null)
		{
			// put an own input map in front of the component's shared one
			InputMap newMap = (condition == JComponent.WHEN_IN_FOCUSED_WINDOW ? new ComponentInputMap(c) : new InputMap());
			newMap.setParent(inputMap);
			inputMap = newMap;
			c.setInputMap(condition,inputMap);
		}
		inputMap.put(keyStroke,"dummy");
	}

	// link the action to keyStroke

	public static void addKeyBinding(JComponent c, Action action, KeyStroke keyStroke,int condition)
	{
		InputMap inputMap = c.getInputMap(condition);
		if(inputMap.getParent() == null)
		{
			// put an own input map in front of the component's shared one
			InputMap newMap = (condition == JComponent.WHEN_IN_FOCUSED_WINDOW ? new ComponentInputMap(c) : new InputMap());
			newMap.setParent(inputMap);
			inputMap = newMap;
			c.setInputMap(condition,inputMap);
		}

		ActionMap actionMap = c.getActionMap();
		if(actionMap.getParent() == null)
		{
			actionMap = new ActionMap();
			// c.getActionMap still returns the old map here because setActionMap runs on the next
			// line; swapping the two lines would make the new map its own parent.
			actionMap.setParent(c.getActionMap());
			c.setActionMap(actionMap);
		}

		inputMap.put(keyStroke,action);
		actionMap.put(action,action);
	}

	/**
	 * Returns without change when either map has no parent, that is, when no layer has been added
	 * over the component's maps. Removing the action-map entry also drops the action for any other
	 * stroke bound to the same action.
	 */
	public static void removeKeyBinding(JComponent c, KeyStroke keyStroke,int condition)
	{
		InputMap inputMaps[] = new InputMap[3];
		InputMap inputMap = inputMaps[condition] = c.getInputMap(condition);
		if(inputMap.getParent() == null) return;

		ActionMap actionMap = c.getActionMap();
		if(actionMap.getParent() == null) return;

		Object actionKey = inputMap.get(keyStroke);
		if(actionKey != null)
		{
			inputMap.remove(keyStroke);
			actionMap.remove(actionKey);
		}
	}

	/**
	 * Created on first use. Its keys are held weakly, so an entry can be dropped once its enabled
	 * icon is no longer reachable elsewhere.
	 */
	private static Map disabledIconsCache = null;

	/**
	 * Synchronized because every ActionButton and ActionMenuItem shares this cache. A miss builds
	 * the grey icon once, and later calls for the same icon reuse it.
	 */
	static synchronized ImageIcon createDisabledIcon(ImageIcon icon)
	{
		if(disabledIconsCache == null) disabledIconsCache = new WeakHashMap();
		ImageIcon disabledIcon = (ImageIcon)disabledIconsCache.get(icon);
		if(disabledIcon == null)
		{
			disabledIcon = GrayFilter.createDisabledIcon(icon);
			disabledIconsCache.put(icon,disabledIcon);
		}
		return disabledIcon;
	}

	///////////////// private helper members

	static final class PropertyChangeProxy implements PropertyChangeListener
	{
		/**
		 * Held strongly so the proxy can remove itself from this action.
		 */
		final Action action;
		/**
		 * Weak so the action's listener list alone does not keep the button or menu item
		 * reachable.
		 */
		final WeakReference ref_target;

		PropertyChangeProxy(Action action, PropertyChangeListener target)
		{
			this.action = action;
			ref_target = new WeakReference(target);
		}

		/**
		 * Forwards the event while the target is still reachable; once it has been collected, the
		 * first later event unregisters the proxy from the action.
		 */
		public void propertyChange(PropertyChangeEvent e)
		{
			PropertyChangeListener target = (PropertyChangeListener)ref_target.get();
			if(target != null) target.propertyChange(e);
			else action.removePropertyChangeListener(this);
		}
	}

	/**
	 * Wraps one component in a panel with no layout manager. doLayout fills the area inside the
	 * border, and each size query returns the child's size plus the border insets.
	 */
	static final class BorderSupport extends JPanel
	{
		final Component c;

		BorderSupport(Component c,Border border)
		{
			super(null);
			this.c = c;
			add(c);
			setBorder(border);
		}

		public void doLayout()
		{
			Insets insets = getInsets();
			c.setBounds(insets.left,insets.top,getWidth()-(insets.left+insets.right),getHeight()-(insets.top+insets.bottom));
		}

		public Dimension getMinimumSize()
		{
			Insets insets = getInsets();
			Dimension dim = c.getMinimumSize();
			return new Dimension(dim.width+insets.left+insets.right,dim.height+insets.top+insets.bottom);
		}

		public Dimension getPreferredSize()
		{
			Insets insets = getInsets();
			Dimension dim = c.getPreferredSize();
			return new Dimension(dim.width+insets.left+insets.right,dim.height+insets.top+insets.bottom);
		}

		public Dimension getMaximumSize()
		{
			Insets insets = getInsets();
			Dimension dim = c.getMaximumSize();
			return new Dimension(dim.width+insets.left+insets.right,dim.height+insets.top+insets.bottom);
		}
	}

	/**
	 * Read-only table model with zero rows that takes its column count, names and classes from the
	 * base model; every cell is null and not editable, and listeners are ignored.
	 */
	private static class EmptyTableModel implements TableModel
	{
		final TableModel baseModel;

		public EmptyTableModel(TableModel baseModel)
		{
			this.baseModel = baseModel;
		}

		public int getRowCount()
		{
			return 0;
		}

		public int getColumnCount()
		{
			return baseModel.getColumnCount();
		}

		public String getColumnName(int col)
		{
			return baseModel.getColumnName(col);
		}

		public Class getColumnClass(int col)
		{
			return baseModel.getColumnClass(col);
		}

		public boolean isCellEditable(int row, int col)
		{
			return false;
		}

		public Object getValueAt(int row, int col)
		{
			return null;
		}

		public void setValueAt(Object value, int row, int col)
		{
		}

		public void addTableModelListener(TableModelListener l)
		{
		}

		public void removeTableModelListener(TableModelListener l)
		{
		}
	}

	/**
	 * Keeps a tree expanded. While the tree is showing, each insertion expands the affected path
	 * and each structure change re-expands the affected subtree. While hidden, it sets mustExpand,
	 * and ancestorAdded then expands the whole tree.
	 */
	private static class TreeExpander implements TreeModelListener, AncestorListener
	{
		final JTree theTree;
		/**
		 * Starts true so the first ancestorAdded expands everything. Nothing here clears it, so
		 * every later ancestorAdded expands the whole tree again.
		 */
		boolean mustExpand = true;

		TreeExpander(JTree tree)
		{
			theTree = tree;
			tree.getModel().addTreeModelListener(this);
			tree.addAncestorListener(this);
		}

		public void treeNodesChanged(TreeModelEvent e)
		{
		}

		public void treeNodesRemoved(TreeModelEvent e)
		{
		}

		public void treeNodesInserted(TreeModelEvent e)
		{
			if(theTree.isShowing())
			{
				// The event path is the parent of the inserted nodes, so expanding it makes the
				// new children visible.
				theTree.expandPath(e.getTreePath());
			}
			else mustExpand = true;
		}

		public void treeStructureChanged(TreeModelEvent e)
		{
			if(theTree.isShowing())
			{
				expandAll(theTree,e.getTreePath());
			}
			else mustExpand = true;
		}

		public void ancestorAdded(AncestorEvent e)
		{
			if(mustExpand) expandAll(theTree);
		}

		public void ancestorRemoved(AncestorEvent e)
		{
		}

		public void ancestorMoved(AncestorEvent e)
		{
		}
	}

	/**
	 * Centres one child along the chosen axes. Along a centred axis the child gets its preferred
	 * size; along the other axis it gets its maximum size; both are clamped to the container.
	 */
	private static class CenteringPane extends JComponent
	{
		final Component component;
		final boolean horizontally;
		final boolean vertically;

		public CenteringPane(Component component,boolean horizontally,boolean vertically)
		{
			this.component = component;
			this.horizontally = horizontally;
			this.vertically = vertically;
			add(component);
		}

		public void doLayout()
		{
			int containerWidth = getWidth();
			int containerHeight = getHeight();
			Dimension dim = component.getPreferredSize();
			Dimension dim2 = component.getMaximumSize();
			// In a 300x100 pane centring horizontally only, a child with preferred size 120x30 and
			// maximum size 500x500 gets width 120 and height 100, placed at (90,0).
			int width = Math.min(containerWidth,horizontally ? dim.width : dim2.width);
			int height = Math.min(containerHeight,vertically ? dim.height : dim2.height);
			component.setBounds(
			  (containerWidth-width)/2,
			  (containerHeight-height)/2,
			  width,
			  height);
		}

		public Dimension getMinimumSize()
		{
			return component.getMinimumSize();
		}

		public Dimension getPreferredSize()
		{
			return component.getPreferredSize();
		}

		public Dimension getMaximumSize()
		{
			Dimension d = new Dimension(component.getMaximumSize());
			// Unbounded along centred axes so an enclosing layout can stretch the pane while the
			// child keeps its preferred size in the middle.
			if(horizontally) d.width = Integer.MAX_VALUE;
			if(vertically) d.height = Integer.MAX_VALUE;
			return d;
		}
	}

	/**
	 * Places one child at its preferred size, clamped to the pane, at a corner or edge midpoint.
	 * Direction 8 is top-left; 7, 6, 5, 4, 3, 2 and 1 follow around through left-middle,
	 * bottom-left, bottom-centre, bottom-right, right-middle, top-right and top-centre. In a
	 * 200x100 pane, a 50x20 child with direction 4 sits at (150,80).
	 */
	private static class AligningPane extends JComponent
	{
		final int direction;
		final Component component;

		public AligningPane(Component component,int direction)
		{
			this.component = component;
			this.direction = direction;
			add(component);
		}

		public void doLayout()
		{
			int containerWidth = getWidth();
			int containerHeight = getHeight();
			Dimension dim = component.getPreferredSize();
			int width = Math.min(containerWidth,dim.width);
			int height = Math.min(containerHeight,dim.height);
			int x;
			int y;

			switch(direction)
			{
				case 8:
					x = 0;
					y = 0;
					break;
				case 7:
					x = 0;
					y = (containerHeight-height)/2;
					break;
				case 6:
					x = 0;
					y = containerHeight-height;
					break;
				case 5:
					x = (containerWidth-width)/2;
					y = containerHeight-height;
					break;
				case 4:
					x = containerWidth-width;
					y = containerHeight-height;
					break;
				case 3:
					x = containerWidth-width;
					y = (containerHeight-height)/2;
					break;
				case 2:
					x = containerWidth-width;
					y = 0;
					break;
				case 1:
					x = (containerWidth-width)/2;
					y = 0;
					break;
				default:
					throw new IllegalArgumentException();
			}
			component.setBounds(x,y,width,height);
		}

		public Dimension getMinimumSize()
		{
			return component.getMinimumSize();
		}

		public Dimension getPreferredSize()
		{
			return component.getPreferredSize();
		}

		public Dimension getMaximumSize()
		{
			// Unbounded in both directions so the pane can take all the space it is offered while
			// the child stays small inside it.
			return new Dimension(Integer.MAX_VALUE,Integer.MAX_VALUE);
		}
	}

	/**
	 * Holds buttons in an inner GridLayout panel, so they all share one size and gap. The outer
	 * layout follows justify: a FlowLayout for CENTER, LEFT and RIGHT, and a BorderLayout for TOP
	 * and BOTTOM.
	 */
	private static class ButtonPanel extends JPanel implements SwingConstants
	{
		JPanel insidePane;

		public ButtonPanel(int orientation, int justify, int gap)
		{
			super(null);
			// TOP and BOTTOM, for vertical panels, put the grid at the north or south edge.
			switch(justify)
			{
				case CENTER:
					setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
					break;
				case SwingConstants.LEFT:
					setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
					break;
				case SwingConstants.RIGHT:
					setLayout(new FlowLayout(FlowLayout.RIGHT,0,0));
					break;
				case SwingConstants.TOP:
				case SwingConstants.BOTTOM:
					setLayout(new BorderLayout());
					break;
			}

			switch(orientation)
			{
				case SwingConstants.HORIZONTAL:
					insidePane = new JPanel(new GridLayout(1,0,gap,0));
					break;
				case SwingConstants.VERTICAL:
					insidePane = new JPanel(new GridLayout(0,1,0,gap));
					break;
			}
			// super.add bypasses the overridden add, which would otherwise put insidePane into
			// itself. TOP and BOTTOM pin the grid to the north or south edge; FlowLayout ignores
			// the null constraint.
			super.add(insidePane, justify == TOP ? BorderLayout.NORTH : justify == BOTTOM ? BorderLayout.SOUTH : null);
		}

		public Component add(Component c)
		{
			// Components added by callers go into the inner grid, not beside it.
			insidePane.add(c);
			return c;
		}

		public Component add(Component c, int index)
		{
			insidePane.add(c,index);
			return c;
		}

		public void remove(Component c)
		{
			insidePane.remove(c);
		}

		public void remove(int index)
		{
			insidePane.remove(index);
		}
	}

	/**
	 * Menu item that reads the action's "Name", "AcceleratorKey", "MenuItemIcon" and
	 * "MenuItemIconDisabled" values, so its icon is kept apart from the button's "SmallIcon".
	 */
	private static class ActionMenuItem extends JMenuItem implements PropertyChangeListener
	{
		Icon disabledIcon;

		public ActionMenuItem(Action action)
		{
			String label = (String)action.getValue("Name");
			Object shortcut = action.getValue("AcceleratorKey");
			Object icon = action.getValue("MenuItemIcon");
			Object disabledIcon = action.getValue("MenuItemIconDisabled");

			if(label != null)
			{
				setText(removeAmpersand(label));
				char mnemonic = GUIUtils.getMnemonic(label);
				if(mnemonic != Character.MIN_VALUE)
					setMnemonic(mnemonic);
			}
			if(shortcut != null) setAccelerator((KeyStroke)shortcut);
			if(icon != null)
			{
				setIcon((Icon)icon);
				// A supplied disabled icon is kept only when a normal icon is also present.
				if(disabledIcon != null)
					this.disabledIcon = (Icon)disabledIcon;
			}
			// Clicking the item runs the action directly. The proxy keeps the text, icons and
			// enabled state in step with later action changes.
			addActionListener(action);
			action.addPropertyChangeListener(new PropertyChangeProxy(action,this));
			setEnabled(action.isEnabled());
		}

		public Icon getDisabledIcon()
		{
			// Without a supplied disabled icon, a grey copy of the current icon is made on first
			// request, only when it is an ImageIcon, and kept in the field.
			if(disabledIcon == null)
			{
				Icon icon = getIcon();
				if(icon != null && icon instanceof ImageIcon)
					disabledIcon = createDisabledIcon((ImageIcon)icon);
			}
			return disabledIcon;
		}

		public void propertyChange(PropertyChangeEvent e)
		{
			// Keys are compared with equals, so the action must report exactly these property
			// names.
			String name = e.getPropertyName();
			if(name.equals("Name"))
			{
				setText(removeAmpersand((String)e.getNewValue()));
				revalidate();
				repaint();
			}
			if(name.equals("MenuItemIcon"))
			{
				setIcon((Icon)e.getNewValue());
				revalidate();
				repaint();
			}
			if(name.equals("MenuItemIconDisabled"))
			{
				disabledIcon = (Icon)e.getNewValue(); // the field getDisabledIcon returns
				revalidate();
				repaint();
			}
			else if(name.equals("enabled"))
			{
				setEnabled(((Boolean)e.getNewValue()).booleanValue());
				repaint();
			}
		}
	}

	/**
	 * Button built from an action's "Name", "ShortDescription", "SmallIcon", "SmallIconDisabled"
	 * and "AcceleratorKey" values. It shows text only when the action has no icon or showText is
	 * true.
	 */
	private static class ActionButton extends JButton implements PropertyChangeListener
	{
		/**
		 * Records whether the button shows the action's name, so later "Name" changes only update
		 * buttons that display text.
		 */
		boolean textAdded = false;
		Icon disabledIcon;
		private ComponentStyle style;

		public ActionButton(Action action, boolean showText)
		{
			String name = (String)action.getValue("Name");
			Object shortDescription = action.getValue("ShortDescription");
			Object icon = action.getValue("SmallIcon");
			Object disabledIcon = action.getValue("SmallIconDisabled");
			Object accelerator = action.getValue("AcceleratorKey");

			if(icon != null)
			{
				setIcon((Icon)icon);
				if(disabledIcon != null)
					this.disabledIcon = (Icon)disabledIcon;
			}
			// An icon-only button uses the short description as its tooltip, or the name when
			// there is none.
			if(icon != null && !showText)
			{
				if(shortDescription != null)
					setToolTipText(removeAmpersand((String)shortDescription));
				else if(name != null)
					setToolTipText(removeAmpersand(name));
				textAdded = false;
			}
			else
			{
				// With text shown, the text sits centred below any icon.
				setVerticalTextPosition(SwingConstants.BOTTOM);
				setHorizontalTextPosition(SwingConstants.CENTER);
				if(name != null)
				{
					setText(removeAmpersand(name));
					if(mnemonicsInButtons)
					{
						char mnemonic = GUIUtils.getMnemonic(name);
						if(mnemonic != Character.MIN_VALUE)
							setMnemonic(mnemonic);
					}
				}
				if(shortDescription != null)
					setToolTipText(removeAmpersand((String)shortDescription));
				textAdded = true;
			}
			addActionListener(action);
			action.addPropertyChangeListener(new PropertyChangeProxy(action,this));
			// The accelerator is registered last, after the listeners are in place.
			setEnabled(action.isEnabled());
			if(accelerator != null) setAccelerator((KeyStroke)accelerator);
		}

		public void setButtonStyle(ComponentStyle style)
		{
			this.style = style;
			if(style != null) style.setupComponent(this);
		}

		public void updateUI()
		{
			// JButton's constructor calls updateUI before this class's fields are set, so style is
			// still null then and the check skips it. Later look-and-feel changes reapply the
			// stored style over the new defaults.
			super.updateUI();
			if(style != null) style.setupComponent(this);
		}

		public Icon getDisabledIcon()
		{
			if(disabledIcon == null)
			{
				Icon icon = getIcon();
				if(icon != null && icon instanceof ImageIcon)
					disabledIcon = createDisabledIcon((ImageIcon)icon);
			}
			return disabledIcon;
		}

		/**
		 * Binds the stroke for as long as the button's window has focus; doClick presses the
		 * button visibly and fires its action listeners, including the action.
		 */
		private void setAccelerator(KeyStroke keyStroke)
		{
			ActionListener al =
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					doClick();
				}
			};
			registerKeyboardAction(al,keyStroke,WHEN_IN_FOCUSED_WINDOW);
		}

		public void propertyChange(PropertyChangeEvent e)
		{
			String name = e.getPropertyName();

			// Tooltips always follow "ShortDescription", but the text follows "Name" only when
			// textAdded is true.
			if(name.equals("Name") && textAdded)
			{
				setText(removeAmpersand((String)e.getNewValue()));
				revalidate();
				repaint();
			}
			if(name.equals("ShortDescription"))
			{
				setToolTipText(removeAmpersand((String)e.getNewValue()));
			}
			else if(name.equals("SmallIcon"))
			{
				setIcon((Icon)e.getNewValue());
				revalidate();
				repaint();
			}
			else if(name.equals("SmallIconDisabled"))
			{
				disabledIcon = (Icon)e.getNewValue(); // the field getDisabledIcon returns
				revalidate();
				repaint();
			}
			else if(name.equals("enabled"))
			{
				setEnabled(((Boolean)e.getNewValue()).booleanValue());
				repaint();
			}
		}
	}
}
