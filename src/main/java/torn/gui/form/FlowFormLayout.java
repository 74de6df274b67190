/*
 * Lays out form field panes in rows, where each added field joins the open row until nextLine or a
 * separator closes it, and a separator always gets a row of its own. The parallel lists fields,
 * components and endsLine hold one entry per pane. The last entry of a row is marked in endsLine,
 * and the final entry always closes a row. The size methods sum widths within a row and heights
 * across rows. performLayout splits the pane height among rows through LayoutHelper, then splits
 * each row's width among its panes. performLabelLayout sets label widths so that fields starting a
 * row line up.
 */
package torn.gui.form;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;

public final class FlowFormLayout
  extends FormLayout
{
  private static final Boolean FALSE = Boolean.FALSE;
  private static final Boolean TRUE = Boolean.TRUE;
  /**
   * Marker stored in fields instead of a FormField for separator rows. Code compares it by
   * identity, and separator rows get no 1-pixel top and bottom margin.
   */
  private static final Object separator = new Object();

  /**
   * Index i in components, fields and endsLine refers to the same added pane, so all three lists
   * must grow together.
   */
  private final ArrayList components;
  private final ArrayList fields;
  /**
   * Holds only the TRUE or FALSE constants above, which is why the row scans may test them with !=
   * instead of equals.
   */
  private final ArrayList endsLine;
  /**
   * True when no row is open. The next addField then starts a new row and counts it in nRows.
   */
  private boolean isEndLine;
  /**
   * Number of rows. It must match the number of row-closing positions the scans find, because
   * calculateRowHeights sizes LayoutHelper's arrays by it and performLayout indexes the result per
   * row.
   */
  private int nRows;
  private int horizontalSpan;

  public FlowFormLayout()
  {
    horizontalSpan = 10;
    fields = new ArrayList(10);
    components = new ArrayList(10);
    endsLine = new ArrayList(10);
    isEndLine = true;
    nRows = 0;
  }

  private static int align4(int x)
  {
    // Rounds up to a multiple of 4: 13 gives (13 & -4) + 4 = 16, while 16 is returned unchanged.
    return (x & 3) == 0 ? x : (x & -4) + 4;
  }

  // Labels of fields starting a line share a common width; others keep their own.
  void performLabelLayout()
  {
    // First pass: labels of fields not starting a row get their own aligned width at once, and
    // labels that start a row only contribute to the min and max range.
    int lmin = Integer.MAX_VALUE;
    int lmax = 0x80000000;
    int ncomps = fields.size();
    for(int i = 0; i < ncomps; i++)
    {
      Object c = fields.get(i);
      if(!(c instanceof BasicStandardFormField))
        continue;
      BasicStandardFormField sf = (BasicStandardFormField)c;
      int lw = align4(sf.getPreferredLabelWidth());
      if(isFirstInLine(i))
      {
        if(lw < lmin)
          lmin = lw;
        if(lw > lmax)
          lmax = lw;
        continue;
      }
      sf.setLabelWidth(lw);
    }

    // Caps the range at 100 pixels above the smallest leading label. For leading widths 40, 60 and
    // 200, lmax becomes min(140, 200) = 140.
    lmax = Math.min(lmin + 100, lmax);
    lmin = Integer.MAX_VALUE;
    int lmaxx = 0x80000000;
    ncomps = fields.size();
    for(int i = 0; i < ncomps; i++)
    {
      if(!isFirstInLine(i))
        continue;
      Object c = fields.get(i);
      if(!(c instanceof BasicStandardFormField))
        continue;
      int lw = align4(((BasicStandardFormField)c).getPreferredLabelWidth());
      if(lw <= lmax)
      {
        if(lw < lmin)
          lmin = lw;
        if(lw > lmaxx)
          lmaxx = lw;
      }
    }

    lmaxx = Math.min(lmin + 100, lmaxx);
    ncomps = fields.size();
    for(int i = 0; i < ncomps; i++)
    {
      if(!isFirstInLine(i))
        continue;
      Object c = fields.get(i);
      if(!(c instanceof BasicStandardFormField))
        continue;
      BasicStandardFormField sf = (BasicStandardFormField)c;
      // Each leading label gets at least the common width but keeps a wider preferred one. In the
      // example the labels become 60, 60 and 200, so one very long label does not widen all the
      // others.
      sf.setLabelWidth(Math.max(lmaxx, align4(sf.getPreferredLabelWidth())));
    }

  }

  /**
   * Appends the pane as not ending a line. A later nextLine or addSeparator marks the row end.
   */
  void addField(FormField formField, Component fieldPane)
  {
    if(isEndLine)
      nRows++;
    fields.add(formField);
    components.add(fieldPane);
    endsLine.add(FALSE);
    isEndLine = false;
    pane.add(fieldPane);
  }

  /**
   * Closes any open row first, then marks itself as a row end, so the separator is alone in its
   * row and the next field starts a fresh row.
   */
  void addSeparator(Component fieldPane)
  {
    nextLine();
    fields.add(separator);
    components.add(fieldPane);
    endsLine.add(TRUE);
    nRows++;
    pane.add(fieldPane);
  }

  /**
   * Marks the last entry as a row end. It does nothing when no row is open, so repeated calls
   * never create empty rows.
   */
  void nextLine()
  {
    if(!isEndLine)
    {
      endsLine.set(endsLine.size() - 1, TRUE);
      isEndLine = true;
    }
  }

  /**
   * Index i closes a row when its endsLine entry is TRUE or it is the last entry. The range p1 to
   * p3 (exclusive) is then that row, the result width is the widest row, and the height is the sum
   * of row heights.
   */
  Dimension calculateMinimumSize()
  {
    Dimension preferredSize = new Dimension(0, 0);
    int p1 = 0;
    int ncomps = fields.size();
    for(int i = 0; i < ncomps; i++)
    {
      if(i != ncomps - 1 && endsLine.get(i) != TRUE)
        continue;
      int p3 = i + 1;
      Dimension size = minRowSize(p1, p3);
      preferredSize.width = Math.max(preferredSize.width, size.width);
      preferredSize.height += size.height;
      p1 = p3;
    }

    return addInsets(preferredSize);
  }

  Dimension calculatePreferredSize()
  {
    Dimension preferredSize = new Dimension(0, 0);
    int p1 = 0;
    int ncomps = fields.size();
    for(int i = 0; i < ncomps; i++)
    {
      if(i != ncomps - 1 && endsLine.get(i) != TRUE)
        continue;
      int p3 = i + 1;
      Dimension size = prefRowSize(p1, p3);
      preferredSize.width = Math.max(preferredSize.width, size.width);
      preferredSize.height += size.height;
      p1 = p3;
    }

    return addInsets(preferredSize);
  }

  /**
   * Same row scan as the other size methods, but once the total or a row height exceeds
   * Short.MAX_VALUE the height becomes Integer.MAX_VALUE (unbounded) instead of overflowing.
   */
  Dimension calculateMaximumSize()
  {
    Dimension preferredSize = new Dimension(0, 0);
    int p1 = 0;
    int ncomps = fields.size();
    for(int i = 0; i < ncomps; i++)
    {
      if(i != ncomps - 1 && endsLine.get(i) != TRUE)
        continue;
      int p3 = i + 1;
      Dimension size = maxRowSize(p1, p3);
      preferredSize.width = Math.max(preferredSize.width, size.width);
      if(preferredSize.height > Short.MAX_VALUE || size.height > Short.MAX_VALUE)
        preferredSize.height = Integer.MAX_VALUE;
      else
        preferredSize.height += size.height;
      p1 = p3;
    }

    return addInsets(preferredSize);
  }

  void performLayout()
  {
    if(nRows == 0)
      return;
    Insets insets = pane.getInsets();
    int width = pane.getWidth() - (insets.left + insets.right);
    int height = pane.getHeight() - (insets.top + insets.bottom);
    // Row heights are distributed over the height inside the insets, and each row then takes the
    // full inner width.
    int rowHeights[] = calculateRowHeights(height);
    int x = insets.left;
    int y = insets.top;
    int p1 = 0;
    int p2 = 0;
    int ncomps = fields.size();
    for(int i = 0; i < ncomps; i++)
    {
      if(i != ncomps - 1 && endsLine.get(i) != TRUE)
        continue;
      int p3 = i + 1;
      int fieldPaneHeight = rowHeights[p2];
      layoutRow(p1, p3, x, y, width, fieldPaneHeight);
      y += fieldPaneHeight;
      // p2 counts rows and indexes rowHeights, while p1 tracks the first entry of the next row.
      p2++;
      p1 = p3;
    }

  }

  /**
   * Fills LayoutHelper's shared min, pref and max arrays, sized by setCount, with one height per
   * row in top-to-bottom order, then lets layoutSizes divide the available height among the nRows
   * rows.
   */
  private int[] calculateRowHeights(int height)
  {
    LayoutHelper.setCount(nRows);
    int minHeights[] = LayoutHelper._minSizes;
    int prefHeights[] = LayoutHelper._prefSizes;
    int maxHeights[] = LayoutHelper._maxSizes;
    int p1 = 0;
    int p2 = 0;
    int ncomps = fields.size();
    for(int i = 0; i < ncomps; i++)
    {
      if(i != ncomps - 1 && endsLine.get(i) != TRUE)
        continue;
      int p3 = i + 1;
      minHeights[p2] = minRowSize(p1, p3).height;
      prefHeights[p2] = prefRowSize(p1, p3).height;
      maxHeights[p2] = maxRowSize(p1, p3).height;
      p2++;
      p1 = p3;
    }

    return LayoutHelper.layoutSizes(height, nRows, minHeights, prefHeights, maxHeights);
  }

  private boolean isFirstInLine(int i)
  {
    // An entry starts a row when it is the first entry or the previous entry ended a line.
    return i == 0 || endsLine.get(i - 1) == Boolean.TRUE;
  }

  private void layoutRow(int p1, int p2, int x, int y, int width, int height)
  {
    // Non-separator rows are inset by 1 pixel at top and bottom, matching the 2 pixels the size
    // methods add for them.
    if(fields.get(p1) != separator)
    {
      y++;
      height -= 2;
    }
    int count = p2 - p1;
    if(count != 1)
    {
      Component comps[] = new Component[count];
      for(int i = 0; i < count; i++)
        comps[i] = (Component)components.get(i + p1);

      // Spacing is taken off before the split. For 3 panes in 400 pixels with span 10,
      // layoutWidths divides 380, and x then advances by each width plus 10.
      int widths[] = LayoutHelper.layoutWidths(width - (count - 1) * horizontalSpan, comps);
      for(int i = 0; i < count; i++)
      {
        int w = widths[i];
        comps[i].setBounds(x, y, w, height);
        x += w + horizontalSpan;
      }

    } else
    {
      Component component = (Component)components.get(p1);
      int w = LayoutHelper.layoutWidth(width, component);
      component.setBounds(x, y, w, height);
    }
  }

  private Dimension minRowSize(int p1, int p2)
  {
    Dimension d = new Dimension();
    for(int i = p1; i < p2; i++)
    {
      Dimension c = ((Component)components.get(i)).getMinimumSize();
      d.width += c.width;
      d.height = Math.max(d.height, c.height);
    }

    // The guard keeps an empty range from adding negative spacing.
    if(p2 > p1)
      d.width += horizontalSpan * (p2 - p1 - 1);
    if(fields.get(p1) != separator)
      d.height += 2;
    return d;
  }

  private Dimension prefRowSize(int p1, int p2)
  {
    Dimension d = new Dimension();
    for(int i = p1; i < p2; i++)
    {
      Dimension c = ((Component)components.get(i)).getPreferredSize();
      d.width += c.width;
      d.height = Math.max(d.height, c.height);
    }

    if(p2 > p1)
      d.width += horizontalSpan * (p2 - p1 - 1);
    if(fields.get(p1) != separator)
      d.height += 2;
    return d;
  }

  private Dimension maxRowSize(int p1, int p2)
  {
    Dimension d = new Dimension();
    for(int i = p1; i < p2; i++)
    {
      Dimension c = ((Component)components.get(i)).getMaximumSize();
      // Widths saturate like heights, so an unbounded pane makes the whole row unbounded.
      if(d.width > Short.MAX_VALUE || c.width > Short.MAX_VALUE)
        d.width = Integer.MAX_VALUE;
      else
        d.width += c.width;
      d.height = Math.max(d.height, c.height);
    }

    // Spacing and the 2-pixel margin are added only to finite values, so a saturated
    // Integer.MAX_VALUE never overflows.
    if(p2 > p1 && d.width < Short.MAX_VALUE)
      d.width += horizontalSpan * (p2 - p1 - 1);
    if(d.height < Short.MAX_VALUE && fields.get(p1) != separator)
      d.height += 2;
    return d;
  }
}
