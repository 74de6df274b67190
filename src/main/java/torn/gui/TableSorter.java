package torn.gui;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.lang.ref.WeakReference;
import java.util.Comparator;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import torn.util.ResourceManager;
import torn.util.SortedDataMapper;

public class TableSorter extends AbstractTableModel implements TableModelListener
{
	private static final int NONE = -1;
	
	// TableModel, к которой подключаемся
	private final TableModel wrappedModel;
	// Слушатель обновлений TableModel, которая содержит оригинальные данные
	private ListenerProxy listenerProxy;
	// Количество строк
	private int size = 0;
	
	private int sortedColumn = NONE;
	private boolean sortedAscending = true;
	// Объект, реализующий операции сортировки
	private SortedDataMapper sorter = null;
	
	// Таблица с которой ассоциирована сортировка
	private JTable table = null;

	// Reusable Table Header Rendering Icons.
	private static final ImageIcon ascendingSortedIcon = ResourceManager.getIcon("sort/sorted-ascending.gif");
	private static final ImageIcon descendingSortedIcon = ResourceManager.getIcon("sort/sorted-descending.gif");
	private static final ImageIcon unsortedIcon = ResourceManager.getIcon("sort/sorted-gray.gif");
	
	// Объект для обработки событий от таблицы, связанные с заголовком таблицы
	private final ClickDelegate clickDelegate = new ClickDelegate();
	
	private HashMap comparatorsForColumns = null;
	
	// Флаг необходимости обновления сортировки
	private boolean isDelayedUpdate = false;
	// Флаг отложенного режима: сортировка обновляется при следующем обращении к данным
	private boolean useDelayedUpdate = false;

	public TableSorter(TableModel wrappedModel)
	{
		this.wrappedModel = wrappedModel;
		
		// No sort has been built yet, so the first getRowCount, getValueAt or setValueAt call
		// reads the row count from the wrapped model before anything is returned.
		isDelayedUpdate = true;
		// The model is given a weak proxy rather than this sorter, so a wrapped model that
		// outlives the sorter does not keep it reachable.
		listenerProxy = new ListenerProxy(wrappedModel, this);
		wrappedModel.addTableModelListener(listenerProxy);
	}
	
	public void sort(int columnIndex, boolean direct, boolean forceUpdate)
	{
		setSortedColumn(columnIndex, direct, forceUpdate);
	}
	
	public boolean isSorted()
	{
		return sortedColumn != NONE;
	}
	
	public int getSortedColumn()
	{
		return sortedColumn;
	}
	
	public boolean isSortedAscending()
	{
		return sortedAscending;
	}
	
	/**
	 * Reset the Table to it's Unsorted State.
	 */
	private void clearSortedColumn()
	{
		sortedColumn = NONE;
		sortedAscending = true;
		
		// Request that the header be repainted.
		if (table != null)
			table.getTableHeader().repaint();
	}
	
	private void setSortedColumn(int columnIndex, boolean direct, boolean forceUpdate)
	{
		boolean columnChanged = (columnIndex != sortedColumn);
		boolean directionChanged = (direct != sortedAscending);
		
		if (!columnChanged && !directionChanged)
			return;
		
		sortedColumn = columnIndex;
		sortedAscending = direct;
		
		// Request that the header be re-paint (it will get the new icons).
		if (table != null)
			table.getTableHeader().repaint();
		
		if (columnChanged)
		{
			if (forceUpdate)
			{
				performUpdate();
				
				// With size 0 this fires rows 0 to -1.
				fireTableRowsUpdated(0, size - 1);
			}
			else // Defer the sorting work.
			{
				isDelayedUpdate = true;
				
				// Integer.MAX_VALUE as the last row tells listeners that every row may have
				// changed, because the row count is not recomputed until the deferred update runs.
				fireTableRowsUpdated(0, Integer.MAX_VALUE);
			}
		}
		else
		{
			// Just reverse the order of the existing data.
			if (!isDelayedUpdate && sorter != null)
			{
				// The column is unchanged and the sort is current, so reversing the existing
				// mapping gives the new direction without comparing values again.
				sorter.turnAround();
				
				fireTableRowsUpdated(0, size - 1);
			}
			else
			{
				// Don't do work if we haven't sorted yet.
				fireTableRowsUpdated(0, Integer.MAX_VALUE);
			}
		}
	}

	/**
	 * Helper method service TableModelEvents of the delete/remove type.
	 */
	private void rowsDeleted(int row1, int row2)
	{
		// Both bounds are inclusive, so deleting rows 3 to 5 lowers size by 3.
		size -= row2 - row1 + 1;
		
		// Need to notify the view of the changes.
		if (sorter == null)
		{
			fireTableRowsDeleted(row1, row2);
		}
		else
		{
			sorter.removeRootInterval(row1, row2);
			
			// Clear the sorted column information if there is no data.
			if (size == 0)
				clearSortedColumn();
			
			fireTableChanged(new TableModelEvent(this));
		}
	}

	/**
	 * Helper method service TableModelEvents of the add type.
	 */
	private void rowsAdded(int row1, int row2)
	{
		int newRowCount = row2 - row1 + 1;
		int prevSize = size;
		
		size += newRowCount;
		
		// Need to notify the view of the changes.
		if (sorter == null)
		{
			fireTableRowsInserted(row1, row2);
		}
		else
		{
			sorter.addRootInterval(row1, row2);
			
			// Appended rows are not placed in sort order, so the column indicator is cleared to
			// avoid showing a sort that no longer holds.
			clearSortedColumn();
			
			// Новые строки отображаются в конце
			fireTableRowsInserted(prevSize, size - 1);
		}
	}

	/**
	 * Helper method service TableModelEvents of the update type.
	 * 
	 * @param row1
	 * @param row2
	 */
	private void rowsUpdated(int row1, int row2)
	{
		if (sorter == null)
		{
			fireTableRowsUpdated(row1, row2);
		}
		else
		{
			// Данные изменились, сортировка больше не действительна
			clearSortedColumn();
			
			if (row1 == row2)
			{
				// The changed model row is mapped to its view position, so the event names the row
				// as the view shows it.
				int rowIndex = sorter.getSortedIndex(row1);

				// And update the value the view is currently displaying...
				clearSortedColumn();
				
				fireTableRowsUpdated(rowIndex, rowIndex);
			}
			else
			{
				fireTableRowsUpdated(0, size - 1);
			}
		}
	}
	
	/**
	 * Handles a whole-table change from the model. In deferred mode the row count and mapping are
	 * rebuilt on the next data access; otherwise they are rebuilt here.
	 */
	private void tableUpdated(boolean headerChanged)
	{
		// Если включен отложенный режим
		if (useDelayedUpdate)
		{
			isDelayedUpdate = true;
			
			if (sorter != null)
				clearSortedColumn();
		}
		else
		{
			// Обновить размер
			size = wrappedModel.getRowCount();
			
			if (sorter != null)
			{
				// Обновить сортировщика
				sorter.update();
				
				clearSortedColumn();
			}
		}
		
		// HEADER_ROW as the first row signals a structure change, so a JTable can rebuild its
		// columns; 0 with MAX_VALUE only marks all data as changed.
		fireTableChanged(new TableModelEvent(this,
				headerChanged ? TableModelEvent.HEADER_ROW : 0,
				Integer.MAX_VALUE));
	}
	
	/**
	 * Выполняет отложенное обновление сортировки.
	 */
	private void doDelayedUpdate()
	{
		// The flag is cleared only after the update returns, so an exception inside performUpdate
		// leaves the update pending for the next call.
		performUpdate();
		
		isDelayedUpdate = false;
	}
	
	private SortedDataMapper createSorter()
	{
		// The data set reads sortedColumn every time, so a single sorter serves whichever column
		// is current and does not need to be rebuilt when the column changes.
		SortedDataMapper.DataSet dataSet = new SortedDataMapper.DataSet()
		{
			public int size()
			{
				return size;
			}
			
			public Object get(int index)
			{
				return wrappedModel.getValueAt(index, sortedColumn);
			}
		};
		
		return new SortedDataMapper(dataSet);
	}
	
	/**
	 * Perform a sort by building a sorted array of indices that will be used to map
	 * between model and view rows. All sorting is actually done in this method.
	 */
	private void performUpdate()
	{
		final TableModel innerModel = wrappedModel;
		// Size is taken from the model before sorting, because the data set reports this field as
		// its length.
		size = innerModel.getRowCount();

		if (sortedColumn != NONE)
		{
			if (sorter == null)
				sorter = createSorter();

			Comparator comparator = null;
			if (comparatorsForColumns != null)
				comparator = getComparatorForColumn(sortedColumn);
			
			// A comparator registered for the column replaces the default ordering that is chosen
			// by the column class.
			if (comparator != null)
				sorter.setComparator(comparator);
			else
				sorter.setSortRulesForClass(innerModel.getColumnClass(sortedColumn));

			sorter.sort();
			
			// Descending order is made by sorting ascending and then reversing the mapping.
			if (!sortedAscending)
				sorter.turnAround();
		}
		else
		{
			// Только обновляем таблицу "на месте"
			if (sorter != null)
				sorter.update();
		}
	}

	/**
	 * Handles events from the wrapped model.
	 */
	public void tableChanged(TableModelEvent e)
	{
		int row0 = e.getFirstRow();
		int row1 = e.getLastRow();
		
		switch (e.getType())
		{
			case TableModelEvent.INSERT:
			{
				rowsAdded(row0, row1);
				break;
			}
			
			case TableModelEvent.UPDATE:
			{
				// A last row of Integer.MAX_VALUE means the whole table changed, not just a
				// bounded range of rows; a header first row means its structure changed.
				if (row1 == Integer.MAX_VALUE || row0 == TableModelEvent.HEADER_ROW)
					tableUpdated(row0 == TableModelEvent.HEADER_ROW);
				else
					rowsUpdated(row0, row1);
				break;
			}
			
			case TableModelEvent.DELETE:
			{
				rowsDeleted(row0, row1);
				break;
			}
			
			default:
				break;
		}
	}
	
	/**
	 * Maps a view's row index to the modelRow it is managing.
	 */
	public int getRootIndex(int sortedRowIndex)
	{
		// Returns -1 for any index outside 0..size-1, both before a sorter exists and after.
		if ((sortedRowIndex < 0) || (sortedRowIndex >= size))
			return -1;
		
		return (sorter == null) ? sortedRowIndex : sorter.getRootIndex(sortedRowIndex);
	}
	
	/**
	 * Maps a model's row index to the view row index in the sorted model.
	 */
	public int getSortedIndex(int rootRowIndex)
	{
		if ((rootRowIndex < 0) || (rootRowIndex >= size))
			return -1;
		
		return (sorter == null) ? rootRowIndex : sorter.getSortedIndex(rootRowIndex);
	}
	
	/**
	 * Return the value at row,column in this table's view model (row is sorted).
	 */
	public Object getValueAt(int sortedRowIndex, int columnIndex)
	{
		// Every data accessor runs a pending sort first, so the view never reads through a mapping
		// that is out of date.
		if (isDelayedUpdate)
			doDelayedUpdate();
		
		int rootRowIndex = sortedRowIndex;

		if (sorter != null)
			rootRowIndex = sorter.getRootIndex(sortedRowIndex);
		
		return wrappedModel.getValueAt(rootRowIndex, columnIndex);
	}
	
	/**
	 * Sets the value at row, column in this table's view model (row is sorted).
	 */
	public void setValueAt(Object value, int sortedIndex, int columnIndex)
	{
		if (isDelayedUpdate)
			doDelayedUpdate();
		
		int rootIndex = sortedIndex;

		if (sorter != null)
			rootIndex = sorter.getRootIndex(sortedIndex);
		
		wrappedModel.setValueAt(value, rootIndex, columnIndex);
	}
	
	/** Asks the wrapped model about the cell's model row (row is sorted). */
	public boolean isCellEditable(int sortedIndex, int columnIndex)
	{
		if (isDelayedUpdate)
			doDelayedUpdate();

		return wrappedModel.isCellEditable(sorter == null ? sortedIndex : sorter.getRootIndex(sortedIndex), columnIndex);
	}

	/** Returns the # of rows in the View/Table */
	public int getRowCount()
	{
		if (isDelayedUpdate)
			doDelayedUpdate();
		
		return size;
	}
	
	/** Returns the # of columns */
	public int getColumnCount()
	{
		return wrappedModel.getColumnCount();
	}
	
	public Class getColumnClass(int columnIndex)
	{
		return wrappedModel.getColumnClass(columnIndex);
	}
	
	/** Returns the name of the column */
	public String getColumnName(int columnIndex)
	{
		return wrappedModel.getColumnName(columnIndex);
	}
	
	public void associateWithTable(JTable table)
	{
		// Only one table can be attached, because the header listeners and repaints use this
		// single field.
		if (this.table != null)
			throw new IllegalStateException("TableSorter cannot be associated with more than one table");
		
		this.table = table;
		
		modifyTableHeaderRenderer(table);
		
		// Отключить выделение колонок
		table.setColumnSelectionAllowed(false);

		// Подключиться к событиям заголовка таблицы
		table.getTableHeader().addMouseListener(clickDelegate);
		table.getTableHeader().addMouseMotionListener(clickDelegate);
	}
	
	public void removeFromTable()
	{
		if (table != null)
		{
			// Отключиться от событий
			table.getTableHeader().removeMouseListener(clickDelegate);
			table.getTableHeader().removeMouseMotionListener(clickDelegate);
			
			table = null;
		}
	}
	
	private void modifyTableHeaderRenderer(JTable table)
	{
		HeaderCellRenderer renderer = new HeaderCellRenderer(this);
		
		TableColumnModel colModel = table.getColumnModel();
		
		// Изменить заголовок всех столбцов
		for (int i = colModel.getColumnCount() - 1; i >= 0; --i)
		{
			TableColumn column = colModel.getColumn(i);
			column.setHeaderRenderer(renderer);
		}
	}	
	
	public void setComparatorForColumn(int columnIndex, Comparator comparator)
	{
		if (comparatorsForColumns == null)
			comparatorsForColumns = new HashMap();
		
		// A later call for the same column replaces the earlier comparator; null stored here falls
		// back to the class-based ordering.
		comparatorsForColumns.put(new Integer(columnIndex), comparator);
	}
	
	public Comparator getComparatorForColumn(int columnIndex)
	{
		return (comparatorsForColumns == null) ? null : (Comparator)comparatorsForColumns.get(new Integer(columnIndex));
	}
	
	public void setUseDelayedUpdate(boolean delayedUpdate)
	{
		useDelayedUpdate = delayedUpdate;
	}

	public TableModel getWrappedModel()
	{
		return wrappedModel;
	}
	
	/**
	 * Detaches from the wrapped model at once instead of waiting for the proxy to notice that the
	 * sorter has been collected.
	 */
	public void dispose()
	{
		if (listenerProxy != null)
		{
			wrappedModel.removeTableModelListener(listenerProxy);
			listenerProxy = null;
		}
	}
	
	// Proxy listener that holds only a weak reference to the sorter, so that
	// the wrapped model does not keep the sorter alive.
	private static final class ListenerProxy implements TableModelListener
	{
		final TableModel observedModel;
		final WeakReference targetRef;
		
		ListenerProxy(TableModel wrappedModel, TableModelListener target)
		{
			this.observedModel = wrappedModel;
			this.targetRef = new WeakReference(target);
		}
		
		TableModelListener getTarget()
		{
			// The weak reference returns null once the sorter has been collected. The proxy then
			// removes itself at the next event it receives.
			TableModelListener target = (TableModelListener)targetRef.get();
			
			// Если цель была собрана сборщиком мусора, то отключаемся от observedModel 
			if (target == null)
				observedModel.removeTableModelListener(this);
			
			return target;
		}
		
		public void tableChanged(TableModelEvent e)
		{
			TableModelListener target = getTarget();
			if (target != null)
				target.tableChanged(e);
		}
		
	} // End ListenerProxy Class.
	
	/**
	 * Sorts only on a press and release within the same header column, with no column drag or
	 * resize in between.
	 */
	private final class ClickDelegate implements MouseListener, MouseMotionListener
	{
		// Столбец, по которому был нажата кнопка
		int pressedColumn = NONE;
		
		/**
		 * Returns a model column index, so sorting still follows the column after the user
		 * reorders columns in the view.
		 */
		private int getHeaderColumnAt(Point point)
		{
			JTableHeader header = table.getTableHeader();
			if (!header.contains(point))
				// Точка находится вне заголовка
				return NONE;
			
			int columnIndex = header.columnAtPoint(point);
			
			// Преобразовать индекс в индекс моделе
			return table.convertColumnIndexToModel(columnIndex);
		}	
		
		public void mousePressed(MouseEvent e)
		{
			pressedColumn = getHeaderColumnAt(e.getPoint());
		}

		public void mouseReleased(MouseEvent e)
		{
			// Игнорировать действия, если нет элементов
			if (table.getRowCount() == 0 || pressedColumn == NONE)
				return;
			
			int releasedColumn = getHeaderColumnAt(e.getPoint());
			if (releasedColumn == NONE || releasedColumn != pressedColumn)
				// Если релиз и нажатие были в разных столбцах,
				// то не сортируем по нажатой колонке
				return;
			
			// Изменить порядок сортировки для нажатой колонки
			int currentSortColumn = getSortedColumn();
			boolean currentAsc = isSortedAscending();
			
			int newSortColumn = releasedColumn;
			// Clicking a new column starts ascending; clicking the current column flips the
			// direction.
			boolean newAsc = (newSortColumn != currentSortColumn) ? true : !currentAsc;
			
			// When delayed mode is on, the sort is deferred until the next data access.
			setSortedColumn(newSortColumn, newAsc, !useDelayedUpdate);
		}
		
		public void mouseDragged(MouseEvent e)
		{
			// Игнорируем перемещение, если мы не нажимали на заголовок
			if (pressedColumn == NONE)
				return;

			JTableHeader header = table.getTableHeader();
			// Сбрасываем pressedColumn если происходит перетаскивание
			if (getHeaderColumnAt(e.getPoint()) != pressedColumn
					|| header.getDraggedColumn() != null
					|| header.getResizingColumn() != null)
			{
				pressedColumn = NONE;
			}
		}

		public void mouseMoved(MouseEvent e) { }
		public void mouseEntered(MouseEvent e) { }
		public void mouseExited(MouseEvent e) { }
		public void mouseClicked(MouseEvent e) { }
	}
	
	private static final class HeaderCellRenderer extends JComponent implements TableCellRenderer
	{
		JLabel jlText;
		JLabel jlIcon;
		
		private final TableSorter tableSorter;
		
		public HeaderCellRenderer(TableSorter tableSorter)
		{
			this.tableSorter = tableSorter;
			
			jlText = new JLabel();
			jlIcon = new JLabel();

			// Glue on both sides centres the text and icon, with a gap of 6 pixels between them.
			this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			
			this.add(Box.createHorizontalGlue());
			this.add(jlText);
			this.add(Box.createHorizontalStrut(6));
			this.add(jlIcon);
			this.add(Box.createHorizontalGlue());
			
			// The renderer is opaque so that it fills its own background when painted in the
			// header.
			this.setOpaque(true);
		}
		
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			// Установить свойства текста из таблицы
			if (table != null)
			{
				JTableHeader header = table.getTableHeader();
				if (header != null)
				{
					jlText.setForeground(header.getForeground());
					jlText.setBackground(header.getBackground());
					jlText.setFont(header.getFont());
				}
			}
			
			// Установить значение (заголовок)
			jlText.setText((value == null) ? "" : value.toString());
			
			// Установить иконку
			// sortedColumn is a model column, and the header renders view columns.
			if ((table == null ? column : table.convertColumnIndexToModel(column)) == tableSorter.sortedColumn)
			{
				ImageIcon icon = tableSorter.sortedAscending ? ascendingSortedIcon : descendingSortedIcon;
				jlIcon.setIcon(icon);
			}
			else
				jlIcon.setIcon(unsortedIcon);

			// Установить границу
			setBorder(UIManager.getBorder("TableHeader.cellBorder"));
			
			return this;
		}
	}
}
