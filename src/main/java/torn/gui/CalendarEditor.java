/*
 * Lets the user pick a calendar day with a month combo box and a year field above a day grid, all
 * editing one shared Calendar kept at midnight. Choosing a month or a year writes that field into
 * the calendar and calls CalendarView.update, which recomputes the grid layout and repaints.
 * Clicks and arrow keys in the grid set the day of month directly. setDate fills the controls from
 * a date, getDate reads the calendar back, and a double click hands the date to the Delegate if
 * one is set.
 */
package torn.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import torn.util.NumberRange;

/**
* An editor service for java.util.Date objects.
*/
public class CalendarEditor extends JComponent {
    /**
     * Receives the calendar's time when a day cell is double-clicked; the editor holds at most one
     * delegate, and null turns the callback off.
     */
    public static interface Delegate {
        public void dateAccepted(Date date);
    }
    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /** Uses the default locale */
    public CalendarEditor() {
        this(Calendar.getInstance(), new DateFormatSymbols());
    }
    public CalendarEditor(Calendar calendar) {
        this(calendar, new DateFormatSymbols());
    }
    /**
     * Takes the settings of newCalendar, such as its first day of the week, from a clone so later
     * changes to the argument don't reach the editor. It keeps the currently edited instant,
     * truncates it to midnight and rebuilds the grid.
     */
    public void setCalendar(Calendar newCalendar) {
        Date time = calendar.getTime();
        calendar = (Calendar) newCalendar.clone();
        calendar.setTime(time);
        normalize(calendar);
        calendarView.update();
    }

    /**
     * The calendar is cloned so the caller's instance is never modified. symbols and monthNames
     * must be set before setupComponent, because the month combo box and the CalendarView read
     * them; setDate must come after it, because it drives those components.
     */
    public CalendarEditor(Calendar c, DateFormatSymbols symbols) {
        calendar = (Calendar) c.clone();
        this.symbols = symbols;

        // Only the first twelve entries of getMonths are kept, one for each month constant from 0
        // to 11.
        String [] months =  symbols.getMonths();
        monthNames = new String[12];
        for (int i = 0; i <= 11; i ++)
            monthNames[i - 0] = months[i];

        setupComponent();
        setDate(new Date());
    }

    /**
     * Clears the time-of-day fields so getDate always returns midnight of the chosen day in the
     * calendar's time zone.
     */
    private static void normalize(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * The combo box fires its item listener only when its selection actually changes, which then
     * sets the month again and refreshes the grid; the update at the end covers the case where
     * neither control reports a change.
     */
    public void setDate(Date date) {
        calendar.setTime(date);
        normalize(calendar);
        calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        setMonth(month);
        yearChoice.setValue(new Integer(year));
        calendarView.update();
    }

    public Date getDate() {
        return calendar.getTime();
    }

    /**
     * Only sets the field; selectDay, the sole caller, repaints the affected cells itself.
     */
    private void updateDay(int day) {
        calendar.set(Calendar.DAY_OF_MONTH, day);
    }

    private void updateMonth(int month) {
        setKeepingDay(Calendar.MONTH, month);
        calendarView.update();
    }

    private void updateYear(int year) {
        setKeepingDay(Calendar.YEAR, year);
        calendarView.update();
    }

    /**
     * The day is clamped to the length of the new month: Jan 31 moved to February gives Feb 28.
     */
    private void setKeepingDay(int field, int value) {
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(field, value);
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
    }

    /**
     * Builds a vertical stack with the month combo box and year field on top and the day grid, in
     * an etched border, below. The year listener writes the field's value into the calendar.
     */
    private void setupComponent() {
        monthChoice = createMonthChoice();

        // create year choice
        yearChoice = new NumericField(Integer.class, 15);
        // Years are limited to the range 1000 through 9999.
        yearChoice.setRange(new NumberRange(
                                new Integer(1000),
                                new Integer(9999)));

        calendarView = new CalendarView(this);

        JPanel p0 = GUIUtils.createButtonPanel(GUIUtils.HORIZONTAL, GUIUtils.CENTER, 2);
        p0.add(calendarView);
        p0.setBorder(BorderFactory.createEtchedBorder());

        yearChoice.addChangeListener(new ChangeListener() {
                                         public void stateChanged(ChangeEvent e) {
                                             int year = ((Integer) yearChoice.getValue(false)).intValue();
                                             updateYear(year);
                                         }
                                     });

        JPanel p1 = GUIUtils.createButtonPanel(GUIUtils.HORIZONTAL, GUIUtils.CENTER, 2);
        p1.add(monthChoice);
        p1.add(yearChoice);

        JPanel p01 = new JPanel();
        p01.add(p0);

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        add(p1);
        add(p01);
    }
    
    private JComboBox createMonthChoice() {
        JComboBox j = new JComboBox(DataModels.createComboBoxModel(monthNames));
        GUIUtils.blockKeyBinding(j, ESCAPE, JComponent.WHEN_FOCUSED);
        j.setEditable(false);
        j.addItemListener(new ItemListener() {
                              public void itemStateChanged(ItemEvent e) {
                                  if (e.getStateChange() == ItemEvent.SELECTED){
                                      updateMonth(getMonth());
                                  }
                              }
                          });
        j.setMaximumRowCount(monthNames.length);
        return j;
    }

    /**
     * Compares the selected item by reference with the strings from getMonths, so the combo box
     * must hold those same String objects, as copied in the constructor; when nothing matches, the
     * method throws InternalError.
     */
    private int getMonth() {
        String s = (String) monthChoice.getSelectedItem();
        String[] months = symbols.getMonths();
        for (int i = 0; i <= 11; i ++)
            if (months[i] == s)
                return i;
        throw new InternalError();
    }

    private void setMonth(int m) {
        monthChoice.setSelectedItem(monthNames[m]);
    }

    private final DateFormatSymbols symbols;
    private final String [] monthNames;

    Delegate delegate = null;
    Calendar calendar;

    private JComboBox monthChoice;
    private NumericField yearChoice;
    private CalendarView calendarView;

    private static final int CELL_SIZE = 22;
    /**
     * Backgrounds alternate by column: colours 1 and 2 for the day columns, 3 and 4 for the
     * weekday header.
     */
    static final private Color colorBackground1 = new Color(255, 255, 212);
    static final private Color colorBackground2 = new Color(255, 255, 224);
    static final private Color colorBackground3 = new Color(196, 196, 196);
    static final private Color colorBackground4 = new Color(212, 212, 212);
    static final private Color colorSelectedCell1 = new Color(60, 100, 255);
    static final private Color colorSelectedCell2 = new Color(80, 80, 80);
    static final private Color colorDayText = new Color(0, 0, 0);

    static private final Dimension cellSize = new Dimension(CELL_SIZE, CELL_SIZE);
    /**
     * Read from the look and feel when the class loads, so List.font must already be present in
     * UIManager at that point.
     */
    static private final Font monthViewFont = UIManager.getFont("List.font").deriveFont(Font.PLAIN, 11.0f);
    static private final KeyStroke KEY_UP = KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0);
    static private final KeyStroke KEY_DOWN = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0);
    static private final KeyStroke KEY_LEFT = KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0);
    static private final KeyStroke KEY_RIGHT = KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0);
    static private final KeyStroke ESCAPE = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
    static private final String UP = "UP";
    static private final String DOWN = "DOWN";
    static private final String LEFT = "LEFT";
    static private final String RIGHT = "RIGHT";

    /**
     * Draws a header row of weekday names, then a half-cell gap, then the days of the month in
     * rows of seven, and turns clicks and arrow keys into day selections. Each day has a grid
     * offset, equal to its column plus seven times its row.
     */
    static final class CalendarView extends JComponent
        implements ActionListener {
        // fields
        final String [] weekdayNames;
        /**
         * Cached by update: the month's first and last day numbers, the first day of the week and
         * the weekday of the 1st (as Calendar constants 1 to 7), the selected day, and the grid
         * offsets of the first and last day.
         */
        int firstDayInMonth;
        int lastDayInMonth;
        int firstDayOfWeek;
        int firstWeekdayInMonth;
        int selectedDay;
        int firstDayOffset;
        int lastDayOffset;

        final CalendarEditor editor;

        public CalendarView(CalendarEditor editor) {
            this.editor = editor;
            this.weekdayNames = this.editor.symbols.getShortWeekdays();
            this.firstDayInMonth = 0;
            this.lastDayInMonth = 0;
            this.firstDayOfWeek = Calendar.SUNDAY;
            this.firstWeekdayInMonth = Calendar.SUNDAY;
            this.selectedDay = 0;
            this.firstDayOffset = 0;
            this.lastDayOffset = 0;
            // The grid is seven columns wide and eight cells high, which holds the header, the
            // half-cell gap and six week rows; the largest offset, 6 + 30 = 36, falls in row 5.
            Dimension size = new Dimension(7*cellSize.width, 8*cellSize.height);
            setMinimumSize(size);
            setPreferredSize(size);
            setMaximumSize(size);
            // Only the left button selects anything. Focus is requested so the arrow-key bindings,
            // which work only while the grid is focused, take effect. A press outside the day
            // cells is ignored, and the second press of a double click also sends the date to the
            // delegate.
            addMouseListener(new MouseAdapter() {
                                public void mousePressed(MouseEvent e) {
                                    if (!SwingUtilities.isLeftMouseButton(e))
                                        return;
                                    requestFocus();
                                    Point pt = e.getPoint();
                                    int day = getDayAtPoint(pt.x, pt.y);
                                    if (day != -1) {
                                        selectDay(day);
                                        if (e.getClickCount() >= 2) {
                                            if (CalendarView.this.editor.delegate != null) { 
                                                CalendarView.this.editor.delegate.dateAccepted(CalendarView.this.editor.calendar.getTime());
                                            }
                                        }
                                    }
                                }
                            } );

            GUIUtils.addKeyBinding(this, new ActionStandin(this, UP), KEY_UP, JComponent.WHEN_FOCUSED);
            GUIUtils.addKeyBinding(this, new ActionStandin(this, DOWN), KEY_DOWN, JComponent.WHEN_FOCUSED);
            GUIUtils.addKeyBinding(this, new ActionStandin(this, LEFT), KEY_LEFT, JComponent.WHEN_FOCUSED);
            GUIUtils.addKeyBinding(this, new ActionStandin(this, RIGHT), KEY_RIGHT, JComponent.WHEN_FOCUSED);
        }

        /**
         * The old cell is repainted before selectedDay changes so its highlight is cleared, and
         * the new cell is repainted so it gains one.
         */
        final void selectDay(int day) {
            repaint(getCellRectangleForDay(selectedDay));
            repaint(getCellRectangleForDay(day));
            selectedDay = day;
            editor.updateDay(selectedDay);
        }

        public void paintComponent(Graphics g) {
            Dimension size = getSize();
            g.setFont(monthViewFont);
            FontMetrics fm = g.getFontMetrics(monthViewFont);

            {
                // weekday header
                for (int i = 0; i < 7; i ++) {
                    g.setColor(i % 2 == 0 ? colorBackground3 : colorBackground4);
                    g.fillRect(i*cellSize.width, 0, cellSize.width, cellSize.height);
                }

                g.setColor(colorDayText);

                for (int i = 0; i < 7; i ++) {
                    // Maps column i to a weekday constant from 1 to 7, starting at firstDayOfWeek,
                    // which matches the 1-based indexing of getShortWeekdays. With Monday (2)
                    // first, column 6 gives (6 + 1) % 7 + 1 = 1, which is Sunday.
                    String sd = weekdayNames[(i + firstDayOfWeek - 1) % 7 + 1];
                    drawInCell(g, fm, sd, i, -1);
                }
            }


            // days
            for (int i = 0; i < 7; i ++) {
                g.setColor(i % 2 == 0 ? colorBackground1 : colorBackground2);
                g.fillRect(i*cellSize.width, cellSize.height, cellSize.width, size.height - cellSize.height);
            }

            {
                // mark selected day cell
                int days = getDayOffset(selectedDay);
                markCell(g, days % 7, days / 7);
            }

            // draw day numbers
            {
                g.setColor(colorDayText);
                for (int i = firstDayInMonth, j = firstDayOffset; i <= lastDayInMonth; i ++, j ++) {
                    String sd = String.valueOf(i);
                    drawInCell(g, fm, sd, j % 7, j / 7);
                }
            }
        }

        /**
         * Centres str in column i of the given row. Row -1 is the header, and day rows are shifted
         * down by half a cell to leave the gap. The baseline is the cell top plus half the
         * leftover height plus the maximum ascent.
         */
        private void drawInCell(Graphics g, FontMetrics fm, String str, int i, int row) {
            int x = i*cellSize.width;
            x += (cellSize.width - fm.stringWidth(str)) / 2;
            int y = row + 1;
            y *= cellSize.height;
            y += (cellSize.height - fm.getHeight()) / 2 + fm.getMaxAscent();
            if (row >= 0)
                y += cellSize.height / 2;
            g.drawString(str, x, y);
        }

        private void markCell(Graphics g, int i, int row) {
            int x = i*cellSize.width;
            int y = row + 1;
            y *= cellSize.height;
            if (row >= 0)
                y += cellSize.height / 2;
            g.setColor(colorSelectedCell1);
            g.fillRect(x, y, cellSize.width, cellSize.height);
            g.setColor(colorSelectedCell2);
            g.drawRect(x, y, cellSize.width - 1, cellSize.height - 1);
        }

        public Rectangle getCellRectangleForDay(int day) {
            day -= firstDayInMonth;
            int dayOffset = firstDayOffset + day;
            return getCellRectangle(dayOffset % 7, dayOffset / 7);
        }

        /**
         * Row -1 gives the header cell, and rows from 0 start one and a half cell heights down,
         * the same layout that drawInCell and markCell use.
         */
        public Rectangle getCellRectangle(int i, int row) {
            Rectangle r = new Rectangle();
            r.x = i * cellSize.width;
            r.y = row + 1;
            r.y *= cellSize.height;
            if (row >= 0)
                r.y += cellSize.height / 2;
            r.width = cellSize.width;
            r.height = cellSize.height;
            return r;
        }

        /**
         * Counts from the 1st, shifted by the 1st's column, and wraps by 7 when the month starts
         * on a weekday before firstDayOfWeek. With Sunday first and a month starting on Monday,
         * day 10 gives 9 + 1 = 10, which is column 3 of row 1.
         */
        private int getDayOffset(int day) {
            int py = day - firstDayInMonth + (firstWeekdayInMonth - firstDayOfWeek);
            if (firstWeekdayInMonth < firstDayOfWeek) {
                py += 7;
            }
            return py;
        }

        /**
         * Works as the inverse of getCellRectangle. Points above the header and the gap (hdy is 33
         * pixels), or on an empty cell, give -1. With firstDayOffset 1, the point (50, 60) gives
         * (60 - 33) / 22 * 7 + 50 / 22 = 9, which is day 1 + 8 = 9.
         */
        final int getDayAtPoint(int x, int y) {
            final int hdy = cellSize.height + cellSize.height / 2;
            if (y < hdy) return -1;
            int offset = (y - hdy) / cellSize.height * 7 + x / cellSize.width;
            if (offset < firstDayOffset || offset > lastDayOffset)
                return -1;
            return firstDayInMonth + (offset - firstDayOffset);
        }

        /**
         * Must run after every change of the calendar's month, year or first day of week, because
         * painting and hit testing read only these cached values.
         */
        public void update() {
            this.firstDayOfWeek = editor.calendar.getFirstDayOfWeek();
            this.firstDayInMonth = editor.calendar.getActualMinimum(Calendar.DAY_OF_MONTH);
            this.lastDayInMonth = editor.calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            // Steps back from the current day to the 1st of the month. If the 10th is a Wednesday
            // (4), then (4 - 1 - 9) % 7 + 1 = -5. Java's % keeps the sign of the dividend, so
            // adding 7 below gives 2, which is Monday.
            this.firstWeekdayInMonth = (editor.calendar.get(Calendar.DAY_OF_WEEK) - 1 - (editor.calendar.get(Calendar.DAY_OF_MONTH) - firstDayInMonth)) % 7 + 1;
            if (firstWeekdayInMonth < Calendar.SUNDAY) {
                firstWeekdayInMonth += 7;
            }
            selectedDay = editor.calendar.get(Calendar.DAY_OF_MONTH);
            this.firstDayOffset = getDayOffset(firstDayInMonth);
            this.lastDayOffset = getDayOffset(lastDayInMonth);
            repaint();
        }

        public boolean isFocusTraversable() {
            return true;
        }
        public boolean isRequestFocusEnabled() {
            return true;
        }

        /**
         * Arrow keys move the selection by a week or by a day; a move that would leave the current
         * month is ignored, and the month does not change.
         */
        public void actionPerformed(ActionEvent ev) {
            String action = ev.getActionCommand();
            if (action == UP) {
                int day = selectedDay - 7;
                if (day >= firstDayInMonth) {
                    selectDay(day);
                }
            } else if (action == DOWN) {
                int day = selectedDay + 7;
                if (day <= lastDayInMonth) {
                    selectDay(day);
                }
            } else if (action == LEFT) {
                int day = selectedDay - 1;
                if (day >= firstDayInMonth) {
                    selectDay(day);
                }
            } else if (action == RIGHT) {
                int day = selectedDay + 1;
                if (day <= lastDayInMonth) {
                    selectDay(day);
                }
            }
        }
    }
}
