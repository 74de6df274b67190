/*
 * Base for form layouts that owns a Pane panel without a LayoutManager. Pane hands sizing and
 * layout to its FormLayout subclass instead. It caches the minimum, preferred and maximum sizes
 * until invalidated, and runs performLabelLayout at most once per invalidation, before any size is
 * computed or layout done. Subclasses receive field panes through addField, addSeparator and
 * nextLine, add them to pane, and compute sizes, using addInsets for the border.
 */
package torn.gui.form;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

public abstract class FormLayout
{
  /**
   * Acts as a focus cycle root and a validate root, so revalidation stops at this panel.
   */
  private static final class Pane extends JPanel
    implements Scrollable
  {

    public boolean isFocusCycleRoot()
    {
      return true;
    }

    public boolean isValidateRoot()
    {
      return true;
    }

    /**
     * Only null is accepted, as the constructor passes via super(null). Any other manager would
     * bypass the form layout and raises an exception.
     */
    public void setLayout(LayoutManager mgr)
    {
      if(mgr != null)
        throw new RuntimeException("Cannot set layout manager for pane belonging to a form");
      else
        return;
    }

    public Dimension getMinimumSize()
    {
      if(minSize == null)
      {
        doLabelLayout();
        minSize = formLayout.calculateMinimumSize();
      }
      return minSize;
    }

    public Dimension getPreferredSize()
    {
      if(prefSize == null)
      {
        doLabelLayout();
        prefSize = formLayout.calculatePreferredSize();
      }
      return prefSize;
    }

    public Dimension getMaximumSize()
    {
      if(maxSize == null)
      {
        doLabelLayout();
        maxSize = formLayout.calculateMaximumSize();
      }
      return maxSize;
    }

    public void doLayout()
    {
      doLabelLayout();
      formLayout.performLayout();
    }

    /**
     * Label widths must be settled before sizes are measured, because they change the field panes'
     * sizes.
     */
    private void doLabelLayout()
    {
      if(needsLabelLayout)
      {
        formLayout.performLabelLayout();
        needsLabelLayout = false;
      }
    }

    /**
     * Caches are cleared only when the panel is still valid, so repeated invalidations before the
     * next validation are cheap. Clearing them and raising the flag forces sizes and label widths
     * to be recomputed.
     */
    public void invalidate()
    {
      if(isValid())
      {
        minSize = prefSize = maxSize = null;
        needsLabelLayout = true;
        super.invalidate();
      }
    }

    public boolean getScrollableTracksViewportHeight()
    {
      return false;
    }

    /**
     * Tracking the viewport width makes a scroll pane fit the form to its width and scroll only
     * vertically.
     */
    public boolean getScrollableTracksViewportWidth()
    {
      return true;
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
    {
      // Vertical scrolling moves one visible height.
      return orientation != SwingConstants.VERTICAL ? visibleRect.width : visibleRect.height;
    }

    public Dimension getPreferredScrollableViewportSize()
    {
      return getPreferredSize();
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
    {
      // One unit moves 4 pixels horizontally or 22 pixels vertically.
      return orientation != SwingConstants.VERTICAL ? 4 : 22;
    }

    private Dimension minSize;
    private Dimension prefSize;
    private Dimension maxSize;
    private boolean needsLabelLayout;
    private final FormLayout formLayout;

    public Pane(FormLayout formLayout)
    {
      super(null);
      this.formLayout = formLayout;
      minSize = prefSize = maxSize = null;
      needsLabelLayout = true;
    }
  }


  FormLayout()
  {
    pane = new Pane(this);
  }

  final JComponent getPane()
  {
    return pane;
  }

  final void addField(ExternalFormField formField)
  {
    addField(formField, formField.getPane());
  }

  final void addField(StandardFormField formField)
  {
    addField(formField, formField.getPane());
  }

  abstract void performLabelLayout();

  abstract void addField(FormField formField, Component component);

  abstract void addSeparator(Component component);

  abstract void nextLine();

  abstract Dimension calculateMinimumSize();

  abstract Dimension calculatePreferredSize();

  abstract Dimension calculateMaximumSize();

  abstract void performLayout();

  /**
   * Adds insets only to dimensions below Short.MAX_VALUE, so unbounded values stay unbounded. The
   * given Dimension is changed in place and returned.
   */
  protected final Dimension addInsets(Dimension size)
  {
    Insets insets = pane.getInsets();
    if(size.width < Short.MAX_VALUE)
      size.width += insets.left + insets.right;
    if(size.height < Short.MAX_VALUE)
      size.height += insets.top + insets.bottom;
    return size;
  }

  final JPanel pane;
}
