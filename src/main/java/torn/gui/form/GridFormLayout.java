/*
 * Arranges form fields in a grid that is built row by row: addField appends to the current row,
 * nextLine closes it, and addSeparator puts a component on a row of its own spanning the full
 * width. Three parallel lists hold each entry's field, its component and whether it ends a row,
 * and every measuring or layout pass walks them, restarting the column index after each row end. A
 * column is as wide as its widest component and a row as tall as its tallest, and LayoutHelper
 * shares spare or missing space among them. performLabelLayout separately aligns label widths
 * column by column.
 */
package torn.gui.form;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;

public final class GridFormLayout extends FormLayout
{
    private static final Boolean FALSE =Boolean.FALSE;
    private static final Boolean TRUE =Boolean.TRUE;

    /**
     * Gap in pixels between adjacent columns; n columns add (n - 1) gaps, so 3 columns add 20
     * pixels.
     */
    private int horizontalSpan =10;

    /**
     * Sentinel stored in fields for separator entries and recognised by identity, so its row spans
     * the whole width and is left out of column widths.
     */
    private static final Object separator =new Object();

    private final ArrayList fields =new ArrayList(10);

    private final ArrayList components =new ArrayList(10);

    /**
     * Per entry, TRUE once the entry is closed as the last one in its row; the newest entry stays
     * FALSE until nextLine or addSeparator marks it.
     */
    private final ArrayList endsLine =new ArrayList(10);

    /**
     * True when the next field starts a new row; it starts true so the first field opens row one.
     */
    private boolean isEndLine =true;

    private int nRows =0;

    /**
     * Column count of the widest row seen so far.
     */
    private int nCols =0;

    private int currentCol =0;

    /**
     * Gives every standard field in a column the same label width: the first pass takes the
     * largest preferred label width per column and the second applies it, so labels in a column
     * line up.
     */
    void performLabelLayout()
    {
	int[] widths =new int[nCols];
	int col =0;
	Object field;

	int n =fields.size();
	for(int i =0; i < n; i++) {
	    field =fields.get(i);
	    if(field instanceof BasicStandardFormField)
		widths[col] =Math.max(widths[col],
				      ((BasicStandardFormField)field)
				      .getPreferredLabelWidth());
	    col =(endsLine(i)) ? 0 : col + 1;
	}

	col =0;
	n =fields.size();
	for(int i =0; i < n; i++) {
	    field =fields.get(i);
	    if(field instanceof BasicStandardFormField)
		((BasicStandardFormField)field).setLabelWidth(widths[col]);
	    col =(endsLine(i)) ? 0 : col + 1;
	}
    }

    /**
     * Appends to the open row and counts a new row only when the previous one was closed; for
     * example, three fields, nextLine, then two fields give nRows 2 and nCols 3.
     */
    void addField(FormField field,
		  Component component)
    {
	if(isEndLine)
	    nRows++;

	fields.add(field);
	components.add(component);
	endsLine.add(FALSE);
	isEndLine =false;
	currentCol++;
	nCols =Math.max(nCols, currentCol);

	pane.add(component);
    }

    void addSeparator(Component component)
    {
	// Closes any open row first, so the separator is always alone in its row; its entry is flagged
	// as a row end at once, and isEndLine stays true so the next field opens another row.
	nextLine();
	nRows++;
	fields.add(separator);
	components.add(component);
	endsLine.add(TRUE);

	pane.add(component);
    }

    /**
     * Does nothing when the row is already closed, so repeated calls, or a call before any field,
     * add no empty row and never touch an empty list.
     */
    void nextLine()
    {
	if(!isEndLine) {
	    endsLine.set(endsLine.size() - 1, TRUE);
	    isEndLine =true;
	    currentCol =0;
	}
    }

    Dimension calculateMinimumSize()
    {
	Dimension size =new Dimension(0, 0);
	int lineStart =0;

	int n =fields.size();
	for(int i =0; i < n; i++) {
	    // A row ends at a flagged entry or at the last entry, so an unclosed final row is still
	    // measured.
	    if(i == n - 1 || endsLine.get(i) == TRUE) {
		int lineEnd =i + 1;
		int height =minRowHeight(lineStart, lineEnd);
		size.height +=height;
		lineStart =lineEnd;
	    }
	}

	if(nCols > 0) {
	    for(int i =0; i < nCols; i++) {
		int width =minColumnWidth(i);
		size.width +=width;
	    }
	    size.width +=(nCols - 1) * horizontalSpan;
	}

	return addInsets(size);
    }

    Dimension calculatePreferredSize()
    {
	Dimension size =new Dimension(0, 0);
	int lineStart =0;

	int n =fields.size();
	for(int i =0; i < n; i++) {
	    if(i == n - 1 || endsLine.get(i) == TRUE) {
		int lineEnd =i + 1;
		int height =prefRowHeight(lineStart, lineEnd);
		size.height +=height;
		lineStart =lineEnd;
	    }
	}

	if(nCols > 0) {
	    for(int i =0; i < nCols; i++) {
		int width =prefColumnWidth(i);
		size.width +=width;
	    }
	    size.width +=(nCols - 1) * horizontalSpan;
	}

	return addInsets(size);
    }

    Dimension calculateMaximumSize()
    {
	Dimension size =new Dimension(0, 0);
	int lineStart =0;

	int n =fields.size();
	for(int i =0; i < n; i++) {
	    if(i == n - 1 || endsLine.get(i) == TRUE) {
		int lineEnd =i + 1;
		int height =maxRowHeight(lineStart, lineEnd);
		// Once a row height or the running sum passes Short.MAX_VALUE, the height saturates at
		// Integer.MAX_VALUE instead of overflowing, and it stays there because the check then
		// fails.
		if(size.height <= Short.MAX_VALUE && height <= Short.MAX_VALUE)
		    size.height +=height;
		else
		    size.height =Integer.MAX_VALUE;
		lineStart =lineEnd;
	    }
	}

	if(nCols > 0) {
	    for(int i =0; i < nCols; i++) {
		int width =maxColumnWidth(i);
		if(width > Short.MAX_VALUE || size.width > Short.MAX_VALUE) {
		    size.width =Integer.MAX_VALUE;
		    break;
		}
		size.width +=width;
	    }
	    // Gaps are added only to a width that has not saturated.
	    if(size.width < Short.MAX_VALUE)
		size.width +=(nCols - 1) * horizontalSpan;
	}

	return addInsets(size);
    }

    void performLayout()
    {
	// With no rows there is nothing to place.
	if(nRows == 0)
	    return;

	int colIdx =0;
	int rowIdx =0;
	Insets insets =pane.getInsets();

	int paneWidth =pane.getWidth() - (insets.left + insets.right);
	int paneHeight =pane.getHeight() - (insets.top + insets.bottom);

	int[] columnWidths =calculateColumnWidths(paneWidth);
	int[] rowHeights =calculateRowHeights(paneHeight);
	int x =insets.left;
	int y =insets.top;

	int n =fields.size();
	for(int i =0; i < n; i++) {
	    Component field =(Component)components.get(i);

	    // A separator fills the full inner width and row height; a regular field sits one pixel
	    // below the row top and is two pixels shorter, using the two pixels each regular row
	    // height reserves.
	    if(fields.get(i) == separator) // separator
		field.setBounds(x, y, paneWidth, rowHeights[rowIdx]);
	    else // regular field
		field.setBounds(x, y + 1,
				columnWidths[colIdx],
				rowHeights[rowIdx] - 2);

	    if(endsLine(i)) {
		y +=rowHeights[rowIdx];
		x =insets.left;
		rowIdx++;
		colIdx =0;
	    } else {
		x +=columnWidths[colIdx] + horizontalSpan;
		colIdx++;
	    }
	}
    }

    private int[] calculateColumnWidths(int containerWidth)
    {
	// Only separators exist, so no column width is ever read, because separators take the pane
	// width directly.
	if(nCols == 0)
	    return new int[] { containerWidth };

	// The helper's static buffers are shared, but layoutSizes returns a fresh array, so this
	// result survives calculateRowHeights refilling the same buffers.
	LayoutHelper.setCount(nCols);
	int[] minWidths =LayoutHelper._minSizes;
	int[] prefWidths =LayoutHelper._prefSizes;
	int[] maxWidths =LayoutHelper._maxSizes;

	for(int col =0; col < nCols; col++) {
	    minWidths[col] =minColumnWidth(col);
	    prefWidths[col] =prefColumnWidth(col);
	    maxWidths[col] =maxColumnWidth(col);
	}

	// The gaps are taken out before sharing, so the columns plus the gaps fill the width.
	return LayoutHelper.layoutSizes(containerWidth - (nCols - 1) * horizontalSpan,
					nCols, minWidths, prefWidths, maxWidths);
    }

    private int[] calculateRowHeights(int containerHeight)
    {
	LayoutHelper.setCount(nRows);
	int[] minHeights =LayoutHelper._minSizes;
	int[] prefHeights =LayoutHelper._prefSizes;
	int[] maxHeights =LayoutHelper._maxSizes;

	int lineStart =0;
	int row =0;

	int n =fields.size();
	for(int i =0; i < n; i++) {
	    // Fills one slot per row, in the same order that performLayout walks the rows.
	    if(i == n - 1 || endsLine.get(i) == TRUE) {
		int lineEnd =i + 1;
		minHeights[row] =minRowHeight(lineStart, lineEnd);
		prefHeights[row] =prefRowHeight(lineStart, lineEnd);
		maxHeights[row] =maxRowHeight(lineStart, lineEnd);

 		row++;
		lineStart =lineEnd;
 	    }
 	}

	return LayoutHelper.layoutSizes(containerHeight, nRows,
					minHeights, prefHeights, maxHeights);
    }

    /**
     * True for the first entry and for any entry right after a closed row.
     */
    private boolean isFirstInLine(int i)
    {
	return i == 0 || endsLine.get(i - 1) == TRUE;
    }

    private boolean endsLine(int i)
    {
	// The last entry always counts as a row end, even while its flag is still FALSE.
	return endsLine.get(i) == TRUE || i == endsLine.size() - 1;
    }

    private int minRowHeight(int i, int lineEnd)
    {
	int height =0;
	for(int j =i; j < lineEnd; j++)
	    height =Math.max(height,
			     ((Component)components.get(j))
			     .getMinimumSize().height);
	// A row is a separator row when its first entry is the separator; a regular row gets two extra
	// pixels for the one-pixel margins set in performLayout.
	if(fields.get(i) != separator) // regular field
	    height +=2;
	return height;
    }

    private int prefRowHeight(int i, int lineEnd)
    {
	int height =0;
	for(int j =i; j < lineEnd; j++)
	    height =Math.max(height,
			     ((Component)components.get(j))
			     .getPreferredSize().height);
	if(fields.get(i) != separator) // regular field
	    height +=2;
	return height;
    }

    private int maxRowHeight(int i, int lineEnd)
    {
	int height =0;
	for(int j =i; j < lineEnd; j++)
	    height =Math.max(height,
			     ((Component)components.get(j))
			     .getMaximumSize().height);
	if(fields.get(i) != separator) // regular field
	    height +=2;
	return height;
    }

    private int minColumnWidth(int col)
    {
	int width =0;
	int colIdx =0;

	int n =fields.size();
	for(int i =0; i < n; i++) {
	    // Separators are skipped because they span all columns, and the column index is rebuilt
	    // from row ends; for col 1, only the second entry of each row counts.
	    if(colIdx == col && fields.get(i) != separator) // max field width
		width =Math.max(width,
				((Component)components.get(i))
				.getMinimumSize().width);
	    colIdx =(endsLine(i)) ? 0 : colIdx + 1;
	}
	return width;
    }

    private int prefColumnWidth(int col)
    {
	int width =0;
	int colIdx =0;

	int n =fields.size();
	for(int i =0; i < n; i++) {
	    if(colIdx == col && fields.get(i) != separator) // max field width
		width =Math.max(width,
				((Component)components.get(i))
				.getPreferredSize().width);
	    colIdx =(endsLine(i)) ? 0 : colIdx + 1;
	}
	return width;
    }

    private int maxColumnWidth(int col)
    {
	int width =0;
	int colIdx =0;

	int n =fields.size();
	for(int i =0; i < n; i++) {
	    if(colIdx == col && fields.get(i) != separator) // max field width
		width =Math.max(width,
				((Component)components.get(i))
				.getMaximumSize().width);
	    colIdx =(endsLine(i)) ? 0 : colIdx + 1;
	}
	return width;
    }
}
