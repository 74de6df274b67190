/*
 * Stacks field components and separators top to bottom in the order they were added, each as wide
 * as the pane's inner width. Two parallel lists pair each entry with its component, and a marker
 * object tells separators from fields. Every field row gets 2 extra pixels, 1 above and 1 below,
 * in both the size totals and the placement. Row heights are shared out by LayoutHelper from
 * per-row min, preferred and max arrays. performLabelLayout gives every BasicStandardFormField the
 * widest preferred label width so their labels line up.
 */
package torn.gui.form;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;

/**
 * Provides the default, vertical form layout.
 * One component per line.
 */

public final class DefaultFormLayout extends FormLayout {

  /**
   * fields and components share indexes: entry i of one belongs with entry i of the other.
   */
  private final ArrayList fields = new ArrayList(10);
  private final ArrayList components = new ArrayList(10);

  /**
   * Matched by identity, so it can never be confused with a real form field.
   */
  private final static Object separator = new Object();



  /**
   * Two passes: find the widest preferred label, then apply it to all. For example, preferred
   * widths 40 and 65 leave both labels 65 wide.
   */
  void performLabelLayout() {
    int preferredLabelWidth = 0;
    for (int i = 0, count = fields.size(); i < count; ++i) {
      Object field = fields.get(i);
      if (field instanceof BasicStandardFormField)
        preferredLabelWidth = Math.max(preferredLabelWidth, ((BasicStandardFormField) field).getPreferredLabelWidth());
    }
    for (int i = 0, count = fields.size(); i < count; ++i) {
      Object field = fields.get(i);
      if (field instanceof BasicStandardFormField)
        ((BasicStandardFormField) field).setLabelWidth(preferredLabelWidth);
    }
  }



  void performLayout() {
    final int count = fields.size();
    // With no rows there is nothing to place.
    if (count == 0)
      return;

    // Basics
    Insets insets = pane.getInsets();
    final int limitx = insets.left;
    final int limity = insets.top;
    final int availablew = pane.getWidth() - (limitx + insets.right);
    final int availableh = pane.getHeight() - (limity + insets.bottom);

    // Row heights
    int[] heights = calculateRowHeights(availableh);

    // Control placement
    int controlx = limitx;
    int controly = limity;
    for (int i = 0; i < count; ++i) {
      Component component = (Component) components.get(i);
      int h = heights[i];
      // A field row of height 24 puts its component 1 pixel down with height 22. Separators fill
      // their whole row.
      if (fields.get(i) != separator)
        component.setBounds(controlx, controly + 1, availablew, h - 2);
      else
        component.setBounds(controlx, controly, availablew, h);
      controly += h;
    }
  }



  /**
   * The arrays are LayoutHelper's static fields, read after setCount(count) and filled here before
   * layoutSizes shares out the available height.
   */
  private int[] calculateRowHeights(int availableHeight) {
    // Components
    final int count = fields.size();
    LayoutHelper.setCount(count);
    final int[] min = LayoutHelper._minSizes;
    final int[] pref = LayoutHelper._prefSizes;
    final int[] max = LayoutHelper._maxSizes;

    // Calculate component sizes first
    for (int i = 0; i < count; ++i) {
      Object field = fields.get(i);
      Component component = (Component) components.get(i);

      int minHeight = component.getMinimumSize().height;
      int prefHeight = component.getPreferredSize().height;
      int maxHeight = component.getMaximumSize().height;
      if (field != separator) {
        minHeight += 2;
        prefHeight += 2;
        // A maximum at or above Short.MAX_VALUE counts as unbounded and is not padded, so it
        // cannot grow further.
        if (maxHeight < Short.MAX_VALUE)
          maxHeight += 2;
      }

      min[i] = minHeight;
      pref[i] = prefHeight;
      max[i] = maxHeight;
    }

    return LayoutHelper.layoutSizes(availableHeight, count, min, pref, max);
  }



  void addField(FormField formField, Component component) {
    fields.add(formField);
    components.add(component);
    // The component also joins the pane here, so callers need not add it themselves.
    pane.add(component);
  }



  void addSeparator(Component component) {
    fields.add(separator);
    components.add(component);
    pane.add(component);
  }



  /**
   * Does nothing, since every entry already takes its own line.
   */
  void nextLine() {}



  /**
   * Example: field rows with minimum heights 20 and 30 plus a 4-high separator give 20+2+30+2+4 =
   * 58, and the width is the widest minimum, all before insets.
   */
  Dimension calculateMinimumSize() {
    Dimension minSize = new Dimension(0, 0);
    for (int i = 0, count = components.size(); i < count; ++i) {
      Component comp = (Component) components.get(i);
      Dimension size = comp.getMinimumSize();
      minSize.width = Math.max(minSize.width, size.width);
      minSize.height += size.height;
      if (fields.get(i) != separator)
        minSize.height += 2;
    }
    return addInsets(minSize);
  }



  Dimension calculatePreferredSize() {
    Dimension preferredSize = new Dimension(0, 0);
    for (int i = 0, count = components.size(); i < count; ++i) {
      Component comp = (Component) components.get(i);
      Dimension size = comp.getPreferredSize();
      preferredSize.width = Math.max(preferredSize.width, size.width);
      preferredSize.height += size.height;
      if (fields.get(i) != separator)
        preferredSize.height += 2;
    }
    return addInsets(preferredSize);
  }



  /**
   * Any component whose maximum height exceeds Short.MAX_VALUE makes the height unbounded and stops
   * the sum early. Width is always unbounded.
   */
  Dimension calculateMaximumSize() {
    Dimension maxSize = new Dimension(Integer.MAX_VALUE, 0);
    for (int i = 0, count = components.size(); i < count; ++i) {
      Component comp = (Component) components.get(i);
      Dimension size = comp.getMaximumSize();
      if (size.height > Short.MAX_VALUE) {
        maxSize.height = Integer.MAX_VALUE;
        break;
      }
      else {
        // Only bounded maxima reach this sum; field rows get the same 2-pixel padding as in the
        // other totals.
        maxSize.height += size.height;
        if (fields.get(i) != separator)
          maxSize.height += 2;
      }
    }
    return addInsets(maxSize);
  }
}
