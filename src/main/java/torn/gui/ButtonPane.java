package torn.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.LayoutManager2;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 *  A container for buttons.
 *
 *  <p><b>Usage</b>
 *  <p>
 *  <br>Create the ButtonPane, specifying an orientation.  The orientation
 *  should be one of <code>HORIZONTAL</code> or <code>VERTICAL</code>.
 *  Alignment should be one of <code>LEFT</code>, <code>RIGHT</code>
 *  or <code>CENTER</code>.
 *  Next add some buttons using the addButton() method.  Add separators at
 *  any time using addSeparator().
 */
public class ButtonPane extends JPanel implements SwingConstants
  {
  // orientation of this
  private final int orientation;

  // type of alignment
  private final int align;

  // space between buttons
  private int betweenButtonsSpace = 4;

  // space taken by a separator
  private int separatorSpace = 12;

  // minimum width of the buttons
  private int minimumButtonWidth = 0;

  // minimum height of the buttons
  private int minimumButtonHeight = 0;

  // the margin of the buttons (or null)
  private Insets margin = null;

  // button sizes
  private boolean allButtonsHaveEqualSize = false;

  // the widgets inside this : buttons, with SEPARATOR representing a separator
  private ArrayList buttons = new ArrayList(4);

  // the number of buttons (n.b. number of separators is buttons.size()-count)
  private int buttonCount = 0;

  // the button that becomes the root pane's default one (or null)
  private JButton defaultButton = null;

  // true if the last button in 'buttons' was a separator
  private boolean lastWasSeparator = false;

  // singleton used to represent separators
  private static final Object SEPARATOR = new Object();

  // the layout manager
  private static final LayoutManager defaultLayout = new Layout();

  /**
   *  Creates a new empty ButtonPane with the specified orientation.
   *  For alignment choose from LEFT, RIGHT, CENTER
   */
  public ButtonPane( int orientation, int align )
    {
    this( orientation, align, false );
    }

  /**
   *  Creates a new empty ButtonPane with the specified orientation.
   *  For alignment choose from LEFT, RIGHT, CENTER
   */
  public ButtonPane( int orientation, int align, boolean allButtonsHaveEqualSize )
    {
    // The JPanel constructor calls setLayout, which this class overrides to accept only
    // defaultLayout. Passing any other manager here would throw. One Layout instance is shared by
    // every pane because it holds no state and forwards each call to the pane it is given.
    super( defaultLayout );
    this.orientation = orientation;
    this.align = align;
    this.allButtonsHaveEqualSize = allButtonsHaveEqualSize;
    }

  /**
   *  Sets the space required for a separator
   */
  public void setSeperatorSpace( int separatorSpace )
    {
    // The value is stored and revalidate is called only when it changes.
    if (this.separatorSpace == separatorSpace)
      return ;

    this.separatorSpace = separatorSpace;
    revalidate();
    }

  /**
   *  Gets the space required for a separator
   */
  public int getSeperatorSpace()
    {
    return separatorSpace;
    }

  /**
   *  Sets the space between buttons
   */
  public void setBetweenButtonsSpace( int betweenButtonsSpace )
    {
    if (this.betweenButtonsSpace == betweenButtonsSpace)
      return ;

    this.betweenButtonsSpace = betweenButtonsSpace;
    revalidate();
    }

  /**
   *  Gets the space between buttons
   */
  public int getBetweenButtonsSpace()
    {
    return betweenButtonsSpace;
    }

  /**
   *  Adds a separator.  Multiple separators are merged.
   */
  public void addSeparator()
    {
    // Consecutive calls leave a single entry in the list. A separator may also be the first entry,
    // because the flag starts false.
    if (!lastWasSeparator)
      {
      buttons.add( SEPARATOR );
      lastWasSeparator = true;
      }
    }

  /**
   *  Adds a button
   */
  public void addButton( JButton button )
    {
    // Calls the superclass directly because this class's addImpl forwards to addButton, and
    // calling it here would recurse without end. The button is appended after every existing
    // child.
    super.addImpl( button, null, getComponentCount() );

    // set margin
    if (margin != null)
      button.setMargin( margin );

    buttons.add( button );
    lastWasSeparator = false;
    buttonCount++;

    revalidate();
    }

  /**
   *  Only JButtons may be added; they are passed on to addButton()
   */
  protected void addImpl( Component component, Object constraints, int index )
    {
    if (component instanceof JButton)
      addButton( (JButton) component );
    else
      throw new IllegalArgumentException( "Can only add JButton components to ButtonPane" );
    }

  /**
   *  Sets the margin for all buttons
   */
  public void setButtonMargin( Insets margin )
    {
    // A null margin is passed to every current button. Buttons added afterwards are left untouched
    // while the margin is null.
    this.margin = margin;

    // set margin
    int size = buttons.size();

    for (int i = 0; i < size; i++)
      {
      Object obj = buttons.get( i );

      if (obj != SEPARATOR)
        ((JButton) obj).setMargin( margin );
      }

    revalidate();
    }


  /**
   *  Makes the specified button (the 0 is the first) the default capable one
   */
  public void setDefaultButton( int index )
    {
    // Index 0 is the first button; separators are not counted. An index outside the button range
    // throws IllegalArgumentException from getButton. The button becomes the root pane's default
    // one now, or when the pane is added to a root pane.
    defaultButton = getButton( index );
    defaultButton.setDefaultCapable( true );
    if (getRootPane() != null)
      getRootPane().setDefaultButton( defaultButton );
    }

  public void addNotify()
    {
    super.addNotify();
    if (defaultButton != null && getRootPane() != null)
      getRootPane().setDefaultButton( defaultButton );
    }

  /**
   *  Removes a button
   */
  public void removeButton( JButton button )
    {
    // remove from the list
    int index = buttons.indexOf( button );

    // A button that is not in this pane is ignored.
    if (index == -1)
      return ;

    remove( button );
    buttons.remove( index );
    buttonCount--;

    // merge the separators if both the previous and the next entry are separators
    if (index > 0 && index < buttons.size() )
      {
      // After the removal, index points at the entry that followed the removed button. Two
      // adjacent separators are collapsed to one, keeping the merge rule that addSeparator
      // follows.
      if (buttons.get( index - 1 ) == SEPARATOR && buttons.get( index ) == SEPARATOR )
        buttons.remove( index );
      }

    revalidate();
    }

  /**
   *  Gets the number of JButtons in this
   */
  public int getButtonCount()
    {
    return buttonCount;
    }

  /**
   *  Gets the button at the specified index
   */
  public JButton getButton( int index )
    {
    int size = buttons.size();

    for (int i = 0; i < size; i++)
      {
      Object obj = buttons.get( i );

      // The index counts buttons only; separators in the list are skipped.
      if (obj != SEPARATOR)
        {
        if (index == 0)
          return (JButton) buttons.get( i );

        index--;
        }
      }

    throw new IllegalArgumentException( "Bad button index : " + index );
    }

  /**
   *  Are all the buttons in here the same size?
   */
  public boolean getAllButtonsHaveEqualSize()
    {
    return allButtonsHaveEqualSize;
    }

  /**
   *  Sets whether the buttons are all equal size
   */
  public void setAllButtonsHaveEqualSize( boolean allButtonsHaveEqualSize )
    {
    if (allButtonsHaveEqualSize != this.allButtonsHaveEqualSize)
      {
      this.allButtonsHaveEqualSize = allButtonsHaveEqualSize;
      revalidate();
      }
    }

  // Only the built-in LayoutManager is allowed
  public void setLayout( LayoutManager manager )
    {
    // Only the shared instance is accepted, because the layout code relies on the pane's own
    // button list rather than on components registered with a manager.
    if (manager != defaultLayout)
      throw new IllegalArgumentException( "Custom layouts not allowed" );

    super.setLayout( manager );
    }

  /**
   *  Gets the maximum width of the buttons in the ButtonPane.  This is
   *  the larger of the JButton's suggested size and 'minimumButtonWidth'
   */
  private int getMaxButtonWidth()
    {
    // Minimum sizes, not preferred sizes, are compared here, so that the result matches
    // calculatePreferredSize.
    int width = minimumButtonWidth;
    int size = buttons.size();

    for (int i = 0; i < size; i++)
      {
      Object obj = buttons.get( i );

      if (obj != SEPARATOR)
        width = Math.max( width, ((JButton) obj).getMinimumSize().width );
      }

    return width;
    }

  /**
   *  Gets the maximum height of the buttons in the ButtonPane.  This is
   *  the larger of the JButton's suggested size and 'minimumButtonHeight'
   */
  private int getMaxButtonHeight()
    {
    int height = minimumButtonHeight;
    int size = buttons.size();

    for (int i = 0; i < size; i++)
      {
      Object obj = buttons.get( i );

      if (obj != SEPARATOR)
        height = Math.max( height, ((JButton) obj).getMinimumSize().height );
      }

    return height;
    }

  /**
   *  Calculates the packed size of the buttons, separators and insets.
   */
  private Dimension calculatePreferredSize()
    {
    Dimension size = new Dimension( 0, 0 );

    // the number of separators
    int separatorCount = buttons.size() - buttonCount;

    // the number of between-button gaps: one before every button but the first entry, so a
    // button after a leading separator still has one, as layoutContainer gives it
    int gapCount = buttonCount - (buttons.indexOf( SEPARATOR ) == 0 ? 0 : 1);

    if (orientation == HORIZONTAL)
      {
      // every button gets the width of the widest one
      if (allButtonsHaveEqualSize)
        {
        // determine max of button width and height
        int width = 0;
        int size2 = buttons.size();

        for (int i = 0; i < size2; i++)
          {
          Object obj = buttons.get( i );

          if (obj != SEPARATOR)
            {
            Dimension minSize = ((JButton) obj).getMinimumSize();
            width = Math.max( width, minSize.width );
            size.height = Math.max( size.height, minSize.height );
            }
          }

        // buttons must be this size
        width = Math.max( width, minimumButtonWidth );
        // Separators do not count toward this product; their space is added after the if/else.
        size.width = buttonCount * width;
        }
      else
        {
        // keep sum of widths and max of heights
        int size2 = buttons.size();

        for (int i = 0; i < size2; i++)
          {
          Object obj = buttons.get( i );

          if (obj != SEPARATOR)
            {
            Dimension minSize = ((JButton) obj).getMinimumSize();
            size.width += Math.max( minSize.width, minimumButtonWidth );
            size.height = Math.max( size.height, minSize.height );
            }
          }
        }

      // buttons must be a certain height
      size.height = Math.max( size.height, minimumButtonHeight );

      // add between button space
      size.width += separatorCount * (separatorSpace - betweenButtonsSpace) + gapCount * (betweenButtonsSpace);
      }
    else
      {
      // every button gets the height of the tallest one
      if (allButtonsHaveEqualSize)
        {
        // determine max of button width and height
        int height = 0;
        int size2 = buttons.size();

        for (int i = 0; i < size2; i++)
          {
          Object obj = buttons.get( i );

          if (obj != SEPARATOR)
            {
            Dimension minSize = ((JButton) obj).getMinimumSize();
            size.width = Math.max( size.width, minSize.width );
            height = Math.max( height, minSize.height );
            }
          }

        // buttons must be this size
        height = Math.max( height, minimumButtonHeight );
        size.height = buttonCount * height;
        }
      else
        {
        // keep sum of heights and max of widths
        int size2 = buttons.size();

        for (int i = 0; i < size2; i++)
          {
          Object obj = buttons.get( i );

          if (obj != SEPARATOR)
            {
            Dimension minSize = ((JButton) obj).getMinimumSize();
            size.width = Math.max( size.width, minSize.width );
            size.height += Math.max( minSize.height, minimumButtonHeight );
            }
          }
        }

      // buttons must be a certain width
      size.width = Math.max( size.width, minimumButtonWidth );

      // buttons must be at least this height
      size.height = Math.max( size.height, buttonCount * minimumButtonHeight );
      // This uses the same gap arithmetic as the horizontal case, so the preferred height agrees
      // with the y steps taken in layoutContainer.
      size.height += separatorCount * (separatorSpace - betweenButtonsSpace) + gapCount * (betweenButtonsSpace);
      }

    // add on insets
    Insets insets = getInsets();
    size.width += insets.left + insets.right;
    size.height += insets.top + insets.bottom;

    return size;
    }

  // cached preferred size, cleared by invalidateLayout()
  private Dimension dimension = null;

  /**
   *  @see Layout#preferredLayoutSize
   */
  Dimension preferredLayoutSize()
    {
    // The cached value stays in use until invalidateLayout clears it. Swing calls that through
    // Layout whenever the pane is invalidated, and every setter here triggers it via revalidate.
    if (dimension == null)
      dimension = calculatePreferredSize();

    return dimension;
    }

  /**
   *  Zero along the orientation axis, the packed size across it
   *  @see Layout#minimumLayoutSize
   */
  Dimension minimumLayoutSize()
    {
    // A zero minimum along the orientation axis lets the pane shrink below the packed length. In
    // that case layoutContainer computes a negative offset for CENTER and RIGHT, and the buttons
    // extend past the edges.
    Dimension size = preferredLayoutSize();

    if (orientation == HORIZONTAL)
      return new Dimension( 0, size.height );
    else
      return new Dimension( size.width, 0 );
    }

  /**
   *  @see Layout#maximumLayoutSize
   */
  Dimension maximumLayoutSize()
    {
    Dimension size = preferredLayoutSize();

    if (orientation == HORIZONTAL)
      return new Dimension( Integer.MAX_VALUE, size.height );
    else
      return new Dimension( size.width, Integer.MAX_VALUE );
    }

  /**
   *  @see Layout#invalidateLayout
   */
  void invalidateLayout()
    {
    dimension = null;
    }

  /**
   *  @see Layout#layoutContainer
   */
  void layoutContainer()
    {
    // Both the actual size and the packed size are reduced by the insets, so the alignment offsets
    // below are measured within the content area only.
    Dimension size = getSize();

    // take off the insets
    Insets insets = getInsets();
    size.width -= insets.left + insets.right;
    size.height -= insets.top + insets.bottom;

    // fetch the preferred size (packed so it can be bigger than actual Size)
    Dimension packedSize = new Dimension( getPreferredSize() );
    packedSize.width -= insets.left + insets.right;
    packedSize.height -= insets.top + insets.bottom;

    if (orientation == HORIZONTAL)
      {
      int buttonWidth = 0;

      if (allButtonsHaveEqualSize)
        {
        buttonWidth = getMaxButtonWidth();
        }

      int x = 0;

      // alignment of packed button set in actual Size
      switch (align)
        {
        case CENTER:

          // This is negative when the pane is narrower than the packed size, so the overflow is
          // split between both ends.
          x = (size.width - packedSize.width) / 2;
          break;

        case LEFT:

          x = 0;
          break;

        case RIGHT:

          x = size.width - packedSize.width;
          break;

        // An align value other than CENTER, LEFT or RIGHT leaves x at 0, which lays out the same
        // as LEFT.
        default:

          break;
        }

      // centre y axis
      int y = (size.height - packedSize.height) / 2;

      x += insets.left;
      y += insets.top;

      int count = buttons.size();

      for (int i = 0; i < count; i++)
        {
        Object obj = buttons.get( i );

        if (obj == SEPARATOR)
          {
          // A separator adds only the difference, because the next button adds betweenButtonsSpace
          // as well. With the defaults of 12 and 4 this gives 8 + 4, so the gap across a separator
          // is 12.
          x += separatorSpace - betweenButtonsSpace;
          }
        else
          {
          JButton button = (JButton) obj;

          // No gap is added before the first entry. A button that follows a leading separator
          // still receives one.
          if (i > 0)
            x += betweenButtonsSpace;

          // button width must be the max width
          int width = allButtonsHaveEqualSize ? buttonWidth : Math.max( button.getMinimumSize().width, minimumButtonWidth );
          // Every button is stretched to the full packed cross-axis size, not to its own height.
          button.setBounds( x, y, width, packedSize.height );
          x += width;
          }
        }
      }
    else
      {
      int buttonHeight = 0;

      if (allButtonsHaveEqualSize)
        {
        buttonHeight = getMaxButtonHeight();
        }

      int y = 0;

      // alignment of packed button set in actual height
      switch (align)
        {
        case CENTER:

          y = (size.height - packedSize.height) / 2;
          break;

        case LEFT:
        case TOP:

          y = 0;
          break;

        case RIGHT:
        case BOTTOM:

          y = size.height - packedSize.height;
          break;

        // An unknown align value leaves y at 0, which lays out the same as TOP.
        default:

          break;
        }

      // centre x axis
      int x = (size.width - packedSize.width) / 2;

      x += insets.left;
      y += insets.top;

      int count = buttons.size();

      for (int i = 0; i < count; i++)
        {
        Object obj = buttons.get( i );

        if (obj == SEPARATOR)
          {
          y += separatorSpace - betweenButtonsSpace;
          }
        else
          {
          JButton button = (JButton) obj;

          if (i > 0)
            y += betweenButtonsSpace;

          // button height must be the max height
          int height = allButtonsHaveEqualSize ? buttonHeight : Math.max( button.getMinimumSize().height, minimumButtonHeight );
          // Every button is stretched to the full packed width.
          button.setBounds( x, y, packedSize.width, height );
          y += height;
          }
        }

      }
    }

  /**
   *  Makes this a focus traversal cycle root
   */
  public boolean isFocusCycleRoot()
    {
    // Focus traversal cycles among the buttons of this pane and does not pass out of it.
    return true;
    }

  /**
   *  The pane itself does not take the focus
   */
  public boolean isFocusTraversable()
    {
    return false;
    }

  /**
   *  Makes this a validate root
   */
  public boolean isValidateRoot()
    {
    // A revalidate started inside this pane stops here, so the pane's parent is not laid out again
    // when the buttons change.
    return true;
    }

  /**
   *  Sets whether enabled.  Sets all the buttons accordingly
   */
  public void setEnabled( boolean enabled )
    {
    // Only buttons already in the list are changed. Buttons added later keep their own enabled
    // state.
    super.setEnabled( enabled );

    // propagate to the buttons
    int size = buttons.size();

    for (int i = 0; i < size; i++)
      {
      Object obj = buttons.get( i );

      if (obj != SEPARATOR)
        {
        ((JButton) obj).setEnabled( enabled );
        }
      }
    }

  /**
   *  Sets the minimum width of a button.  Defaults to zero.  However if the JButton
   *  says that its minimum size is larger than this then this value will be ignored.
   */
  public void setMinimumButtonWidth( int minimumButtonWidth )
    {
    if (this.minimumButtonWidth != minimumButtonWidth)
      {
      this.minimumButtonWidth = minimumButtonWidth;
      revalidate();
      }
    }

  /**
   *  Gets the minimum button width.  Defaults to zero
   */
  public int getMinimumButtonWidth()
    {
    return minimumButtonWidth;
    }

  /**
   *  Sets the minimum button height.  Defaults to zero
   */
  public void setMinimumButtonHeight( int minimumButtonHeight )
    {
    if (this.minimumButtonHeight != minimumButtonHeight)
      {
      this.minimumButtonHeight = minimumButtonHeight;
      revalidate();
      }
    }

  /**
   *  Gets the minimum button height
   */
  public int getMinimumButtonHeight()
    {
    return minimumButtonHeight;
    }


  /**
   *  A LayoutManager2 for this class
   */
  static final class Layout implements LayoutManager2
    {
    /**
     * The empty add and remove methods are deliberate: the pane tracks its buttons itself in its
     * buttons list.
     */
    public void addLayoutComponent( Component component, Object constraints )
      {}

    public void addLayoutComponent( String name, Component component )
      {}

    public void removeLayoutComponent( Component component )
      {}

    public Dimension minimumLayoutSize( Container parent )
      {
      return ((ButtonPane) parent).minimumLayoutSize();
      }

    public Dimension preferredLayoutSize( Container parent )
      {
      return ((ButtonPane) parent).preferredLayoutSize();
      }

    public Dimension maximumLayoutSize( Container parent )
      {
      return ((ButtonPane) parent).maximumLayoutSize();
      }

    public void layoutContainer( Container parent )
      {
      ((ButtonPane) parent).layoutContainer();
      }

    public void invalidateLayout( Container parent )
      {
      ((ButtonPane) parent).invalidateLayout();
      }

    /**
     * Both alignments are 0.5, so a parent layout that honours alignment centres the pane.
     */
    public float getLayoutAlignmentX( Container parent )
      {
      return 0.5f;
      }

    public float getLayoutAlignmentY( Container parent )
      {
      return 0.5f;
      }
    }


  }
