/*
 * Paints a one-row strip of per-column summaries beneath a JTable. Each column shows either its
 * fixed descriptor object or, for columns marked SUM, the total of that model column over a row
 * range. Descriptors and cached sums are indexed by model column, while a SizeSequence holds
 * column widths in view order, and getCellRect bridges the two. Column model events refresh the
 * widths and repaint, while table model events and row-range changes drop cached sums, repaint and
 * notify change listeners. Sums are computed lazily when painting or getSum reads a SUM column,
 * using a summator picked by the model column's declared class.
 */
package torn.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;

import javax.swing.CellRendererPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SizeSequence;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import torn.util.Disposable;
import torn.util.ListenerList;

/**
 * Table Summary panel. To be used the same way JTableHeader is used in JTable. Can display a summary
 * for each column in the table.
 */
public class JTableSummary extends JPanel implements Disposable {

    /** Marker to be used in column descriptors */
    public static final Object SUM = "SUM";

    private final JTable table;
    /**
     * Indexed by model column; a descriptor is SUM, null (cell left blank when painting) or any
     * other object, which is handed to the renderer as the cell value.
     */
    private final Object[] columnDescriptors;
    /**
     * Cache parallel to columnDescriptors; a null entry means the SUM column must be recalculated
     * at its next read.
     */
    private final Object[] sums;
    /**
     * Column widths in view order, so getPosition(i) is the left edge of view column i; for widths
     * 50, 80 and 30 the positions are 0, 50 and 130.
     */
    private final SizeSequence columnSizes;
    private final CellRendererPane rendererPane = new CellRendererPane();
    /**
     * Single height used for preferred, minimum and maximum sizes.
     */
    private int height = 16;
    private final TableHandler tableHandler = new TableHandler();
    /**
     * Created only when the first change listener is added.
     */
    private ListenerList listenerList = null;
    /**
     * Inclusive model row bounds for sums; the defaults cover every row, and calculateSumAt clamps
     * them to the rows the model actually has.
     */
    private int minRow = 0;
    private int maxRow = Integer.MAX_VALUE;

    /**
     * Construct table summary for a given table.
     *
     * @param table table component
     * @param columnDescriptors column descriptors; SUM marks a summed column, other values are displayed as they are.
     * @exception CloneNotSupportedException
     * @exception IllegalArgumentException if the sizes of table and descriptors do not match
     */
    public JTableSummary(JTable table, Object[] columnDescriptors) throws CloneNotSupportedException {
        super(null);
        // The copy keeps later changes to the caller's array from altering which columns are
        // summed.
        this.columnDescriptors = (Object[]) columnDescriptors.clone();
        this.sums = new Object[columnDescriptors.length];
        // Descriptors are matched to columns by index, so their count must equal the table's
        // column count.
        if(table != null && table.getColumnCount() != columnDescriptors.length)
            throw new IllegalArgumentException("Wrong columns array size, is : " + columnDescriptors.length + " should be : " + table.getColumnCount());
        this.table = table;
        // The column model is taken from the header so that width and order changes there are
        // mirrored in the strip.
        table.getTableHeader().getColumnModel().addColumnModelListener(tableHandler);
        table.getModel().addTableModelListener(tableHandler);
        this.columnSizes = new SizeSequence(table.getColumnCount());
        add(rendererPane);
        // Seeds columnSizes with the current widths before the first paint.
        updatePositions();

        setOpaque(true);
    }

    /**
     * Set preferred height for the component
     */
    public void setPreferredHeight( int height){
        // Only a real change triggers revalidation.
        if(this.height != height){
            this.height = height;
            revalidate();
        }
    }

    public int getPreferredHeight(){ return height;}

    /** Overriden to prevent content validation */
    public void doLayout() {}

    public void invalidate() {}

    public void validate() {}

    public Dimension getPreferredSize(){
        // Width follows the table so the strip can line up beneath it.
        return new Dimension( table.getWidth(), height);
    }

    public Dimension getMinimumSize(){
        return new Dimension( 0, height);
    }

    public Dimension getMaximumSize(){
        return new Dimension( Integer.MAX_VALUE, height);
    }

    /**
     * Detaches the handler from the table's current model and column model; until then those
     * models hold a reference to this panel.
     */
    public void dispose(){
        table.getModel().removeTableModelListener(tableHandler);
        table.getTableHeader().getColumnModel().removeColumnModelListener(tableHandler);
    }

    /**
     * Drops every cached sum so each SUM column is recomputed at its next paint, then notifies
     * change listeners.
     */
    private void updateValues(){
        Arrays.fill( sums, null);
        repaint();
        fireStateChanged();
    }

    /**
     * Only a SUM column has a cached value to drop and a cell to repaint, but listeners are
     * notified for any column; column is a model index, which getCellRect maps to view.
     */
    private void updateValueAt(int column) {
        if (columnDescriptors[column] == SUM) {
            sums[column] = null;
            repaint(getCellRect(column));
        }
        fireStateChanged();
    }
    /**
     * Return the value from a column descriptor.
     */
    protected Object getValueAt(int column) {
        Object column_descriptor = columnDescriptors[column];
        if(column_descriptor == SUM) {
            Object sum = sums[ column];
            // Lazy calculation: the sum is computed once and reused until an update clears the
            // entry.
            if( sum == null){
                sum = calculateSumAt( column);
                sums[column] = sum;
            }
            return sum;
        } else
            return column_descriptor;
    }

    private void updatePositions() {
        // Copies every width in view order into columnSizes and repaints the whole strip.
        TableColumnModel column_model = table.getTableHeader().getColumnModel();
        for (int i = 0; i < columnDescriptors.length; i++) {
            TableColumn column = column_model.getColumn(i);
            columnSizes.setSize( i, column.getWidth());
        }
        repaint();
    }

    /**
     * Handles a move between two view indices by refreshing widths and repainting only the
     * affected span. Example: with five columns, a move from 3 to 1 is swapped to 1..3, widened to
     * 0..4, and the repaint runs from position(0) to the right edge of column 4.
     */
    private void updatePositions( int from, int to) {
        TableColumnModel column_model = table.getTableHeader().getColumnModel();
        if( from > to) { int t = from; from = to; to = t; } // a move to the left
        // Widening by one on each side also repaints the neighbouring cells.
        if( from > 0) from--;
        if( to < columnDescriptors.length -1) to++;
        // Widths are refreshed from the first affected column to the end, since a move can shift
        // every later position.
        for (int i = from; i < columnDescriptors.length; i++) {
            TableColumn column = column_model.getColumn(i);
            columnSizes.setSize( i, column.getWidth());
        }
        int x = columnSizes.getPosition( from);
        int w = columnSizes.getPosition( to) + columnSizes.getSize( to) - x;
        repaint( x, 0, w, getHeight());
    }

    /**
     * Calculate sum
     */
    protected Object calculateSumAt( int column){
        TableModel model = table.getModel();
        // The summator is chosen by the model's declared column class, not by each value's runtime
        // class, so a value of another class fails its cast.
        Summator summator = getSummatorForClass( model.getColumnClass( column));
        // Summators are shared static instances, so each calculation must start by resetting the
        // running total.
        summator.clear();
        int min = Math.max( 0, minRow);
        // On an empty model max becomes -1, the loop doesn't run and the result is the summator's
        // zero; for 10 rows with minRow 2 and maxRow 100, rows 2 to 9 are summed.
        int max = Math.min( model.getRowCount() - 1, maxRow);
        for( int i = min; i <= max; i++){
            Object v = model.getValueAt( i, column);
            // Null cells are skipped rather than counted.
            if( v != null){
                summator.addValue( v);
            }
        }
        return summator.getValue();
    }

    /**
     * Paint all visible columns
     */
    protected void paintComponent(Graphics g) {
        super.paintComponent( g);
        Rectangle clip = g.getClipBounds();
        table.getFont();
        TableCellRenderer renderer = getCellRenderer();
        // i is a model column index; getCellRect maps it to its view position, so reordered
        // columns still paint their own summary.
        for( int i = 0; i < columnDescriptors.length; i++){
            if( columnDescriptors[ i] != null){
                Rectangle map = getCellRect( i);
                // Only cells overlapping the clip are rendered, so a partial repaint doesn't
                // compute sums for columns outside it.
                if( clip.intersects( map)) {
                    Component component = prepareRenderer( renderer, i);
                    rendererPane.paintComponent( g, component, this, map);
                } // if
            } // if
        } // for
    }

    public Component prepareRenderer(TableCellRenderer r, int column) {
        // Reading through getValueAt is what triggers the lazy sum; the renderer is called as for
        // an unselected, unfocused cell in row 0.
        Object value = getValueAt(column);
        boolean isSelected = false;
        boolean hasFocus = false;
        int row = 0;
        Component c = r.getTableCellRendererComponent(
                            table, value, isSelected, hasFocus, row, column);
        return c;
    }

    private Rectangle getCellRect( int col){
        // Converted to a view index because columnSizes is in view order; the cell spans the full
        // height of the strip.
        col = table.convertColumnIndexToView( col);
        int x = columnSizes.getPosition( col);
        int w = columnSizes.getSize( col);
        return new Rectangle( x, 0, w, getHeight());
    }

    private Summator getSummatorForClass( Class cl){

        // Matching is by exact class, so subclasses and other Number types such as Long reach the
        // exception; the indices passed must match the order of summatorClasses.
        if( cl == BigDecimal.class){
            return getSummator( 0);
        }

        if( cl == Integer.class){
            return getSummator( 2);
        }

        if( cl == BigInteger.class){
            return getSummator( 1);
        }

        throw new IllegalArgumentException( "Cannot sum elements of class : " + cl.getName());
    }

    /**
     * Binary names of the nested summators; their positions are the indices used by
     * getSummatorForClass.
     */
    private static final String[] summatorClasses = new String[]{
        "torn.gui.JTableSummary$BigDecimalSummator", "torn.gui.JTableSummary$BigIntegerSummator",
        "torn.gui.JTableSummary$IntegerSummator"
    };
    /**
     * One cached instance per class name, shared by every JTableSummary.
     */
    private static final Summator[] summatorInstances = new Summator[ summatorClasses.length];

    private static Summator getSummator( int index){
        Summator summator = summatorInstances[ index];
        if( summator == null){
            try{
                // Instantiated reflectively by name on first use, which relies on the no-argument
                // constructors; any failure is rethrown unchecked with the class name.
                summator = (Summator) Class.forName( summatorClasses[index]).newInstance();
            }
            catch( Exception e){
                throw new RuntimeException( "Could not instantiate " + summatorClasses[index] + " : " + e.getMessage());
            }
            summatorInstances[ index] = summator;
        }
        return summator;
    }

    /**
     * Default table cell renderer.
     */
    private static final TableCellRenderer defaultCellRenderer = new DefaultTableSummaryCellRenderer();

    /**
     * Each summary starts with the shared default renderer until setCellRenderer replaces it.
     */
    private TableCellRenderer cellRenderer = defaultCellRenderer;

    private final class TableHandler implements TableModelListener, TableColumnModelListener {

        public void columnAdded(TableColumnModelEvent e) {}

        public void columnRemoved(TableColumnModelEvent e) {}

        public void columnMoved(TableColumnModelEvent e) {
            // from and to are view indices.
            updatePositions( e.getFromIndex(), e.getToIndex());
        }

        public void columnMarginChanged(ChangeEvent e) {
            // Margin changes include width changes, which shift every following column, so all
            // widths are reread.
            updatePositions();
        }

        public void columnSelectionChanged(ListSelectionEvent e) {}

        public void tableChanged( TableModelEvent e) {
            // A single-column UPDATE invalidates only that model column; inserts, deletes and
            // updates reported for all columns carry no single column and clear every sum.
            int col = e.getType() == TableModelEvent.UPDATE ? e.getColumn() : -1;
            if( col == -1)
                updateValues();
            else
                updateValueAt( col);
        }
    }

    // Summators

    abstract static class Summator{
        /**
         * Used by calculateSumAt as clear, then addValue for each non-null cell, then getValue for
         * the total.
         */
        public abstract void addValue( Object value) throws IllegalArgumentException;
        public abstract Object getValue();
        public abstract void clear();
    }

    static final class IntegerSummator extends Summator{

        private int value = 0;

        public IntegerSummator(){}

        public void clear(){
            value = 0;
        }

        public void addValue( Object o){
            // int addition wraps on overflow, so Integer.MAX_VALUE plus 1 yields
            // Integer.MIN_VALUE; a non-Integer value throws ClassCastException.
            value += ((Integer) o).intValue();
        }

        public Object getValue(){
            return new Integer( value);
        }
    }

    static final class BigDecimalSummator extends Summator{

        private static final BigDecimal ZERO = BigDecimal.valueOf( 0);

        private BigDecimal value = ZERO;

        public BigDecimalSummator(){}

        public void clear(){
            value = ZERO;
        }

        public void addValue( Object o){
            // BigDecimal addition is exact and keeps the larger scale, so 1.5 plus 2.25 gives
            // 3.75.
            value = value.add( (BigDecimal) o);
        }

        public Object getValue(){
            return value;
        }
    }

    static final class BigIntegerSummator extends Summator{

        private static final BigInteger ZERO = BigInteger.valueOf( 0);

        private BigInteger value = ZERO;

        public BigIntegerSummator(){}

        public void clear(){
            value = ZERO;
        }

        public void addValue( Object o){
            value = value.add( (BigInteger) o);
        }

        public Object getValue(){
            return value;
        }
    }

    /**
     * Set minimal model row index
     */
    public void setMinRow(int minRow) {
        // Any change invalidates all cached sums and notifies listeners; clamping happens only
        // when sums are computed, so a negative value acts as 0.
        if( this.minRow != minRow){
            this.minRow = minRow;
            updateValues();
        }
    }

    /**
     * Set maximal model row index
     */
    public void setMaxRow(int maxRow) {
        if( this.maxRow != maxRow){
            // Inclusive bound; a value past the last row acts as the last row.
            this.maxRow = maxRow;
            updateValues();
        }
    }

    /**
     * Return the table cell renderer
      */
    public TableCellRenderer getCellRenderer() {
        return cellRenderer;
    }

    public void setCellRenderer(TableCellRenderer cellRenderer) {
        this.cellRenderer = cellRenderer;
        // Repaints so every cell is drawn by the new renderer; cached sums are kept.
        repaint();
    }

    // ChangeListener
    public void addChangeListener( ChangeListener l){
        if( listenerList == null) listenerList = new ListenerList();
        listenerList.add( l);
    } // addChangeListener

    public void removeChangeListener( ChangeListener l){
        if( listenerList != null) listenerList.remove( l);
    } // removeChangeListener

    protected void fireStateChanged(){
        // Nothing is built or dispatched when no listener was ever added.
        if( listenerList != null){
            listenerList.dispatchEvent( EventDispatchers.changeEventDispatcher, new ChangeEvent( this));
        } // if
    } // fireStateChanged

    public Object getSum( int col){
        // col is a model column index; the sum comes from the cache or is computed on demand, and
        // a column not marked SUM throws.
        if( columnDescriptors[ col] == SUM)
            return getValueAt( col);
        else
            throw new IllegalArgumentException( "No summary at column : " + col);
    }

}
