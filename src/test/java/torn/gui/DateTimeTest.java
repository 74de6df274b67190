/*
 * Tests the date, time and timestamp fields together with the calendar dialog they open. Dates are
 * typed, or chosen by mouse and keys in the calendar, then read back through DAY, which
 * ActionsTest also uses. The time field is edited digit by digit and stepped with the arrow keys.
 * The timestamp field must combine a date part and a time part into one value and fire change
 * events. Swing.flush waits for queued events before values are read, and windows are disposed
 * after each test.
 */
package torn.gui;

import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class DateTimeTest {

    /**
     * DAY reads and writes dates as day.month.year, such as 15.03.2024; STAMP adds hours through
     * milliseconds.
     */
    static final SimpleDateFormat DAY = new SimpleDateFormat("dd.MM.yyyy");
    static final SimpleDateFormat STAMP = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss.SSS");

    @After
    public void close() throws Exception {
        Swing.disposeAll();
    }

    private static DateField shownDateField() throws Exception {
        return (DateField) Swing.show(new DateField(DAY));
    }

    /**
     * The button click goes through invokeLater because it opens a dialog; the calendar editor is
     * then looked up inside that dialog.
     */
    private static CalendarEditor openCalendar(final DateField field) throws Exception {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                ((AbstractButton) Swing.find(field, AuxiliaryButton.class)).doClick();
            }
        });
        return (CalendarEditor) Swing.find(Swing.window(JDialog.class), CalendarEditor.class);
    }

    @Test
    public void typedDatesAndTheCalendarDialog() throws Exception {
        final DateField field = shownDateField();
        Swing.run(new Runnable() {
            public void run() {
                Swing.type(field.getTextComponent(), "15.03.2024");
                assertEquals("15.03.2024", DAY.format(field.getValue()));
                // Adding x after the valid date makes the text unparseable, so the field reports
                // invalid input and its value becomes null.
                Swing.type(field.getTextComponent(), "x");
                assertFalse(field.isInputValid());
                assertNull(field.getValue());
                // The valid text is restored so the calendar opens on March 2024.
                field.getTextComponent().setText("15.03.2024");
            }
        });
        final CalendarEditor editor = openCalendar(field);
        Swing.run(new Runnable() {
            public void run() {
                CalendarEditor.CalendarView view = (CalendarEditor.CalendarView) Swing.find(editor, CalendarEditor.CalendarView.class);
                Rectangle cell = view.getCellRectangleForDay(20);
                // A single press selects day 20. A second press with click count 2 confirms it,
                // which writes 20.03.2024 into the field.
                Swing.mouse(view, MouseEvent.MOUSE_PRESSED, cell.x + 2, cell.y + 2, 1);
                Swing.mouse(view, MouseEvent.MOUSE_PRESSED, cell.x + 2, cell.y + 2, 2);
            }
        });
        Swing.flush();
        assertEquals("20.03.2024", DAY.format(field.getValue()));

        final CalendarEditor second = openCalendar(field);
        Swing.run(new Runnable() {
            public void run() {
                CalendarEditor.CalendarView view = (CalendarEditor.CalendarView) Swing.find(second, CalendarEditor.CalendarView.class);
                Rectangle cell = view.getCellRectangleForDay(5);
                Swing.mouse(view, MouseEvent.MOUSE_PRESSED, cell.x + 2, cell.y + 2, 1);
                // Escape discards the day-5 selection, so the field keeps 20.03.2024.
                Swing.key(view, KeyEvent.VK_ESCAPE);
            }
        });
        Swing.flush();
        assertEquals("20.03.2024", DAY.format(field.getValue()));

        final CalendarEditor third = openCalendar(field);
        Swing.run(new Runnable() {
            public void run() {
                CalendarEditor.CalendarView view = (CalendarEditor.CalendarView) Swing.find(third, CalendarEditor.CalendarView.class);
                view.requestFocus();
                // Right moves the selection one day, from the 20th to the 21st, and Enter accepts
                // it.
                Swing.key(view, KeyEvent.VK_RIGHT);
                Swing.key(view, KeyEvent.VK_ENTER);
            }
        });
        Swing.flush();
        assertEquals("21.03.2024", DAY.format(field.getValue()));
    }

    @Test
    public void defaultDateAndTimestampFieldsTakeADateFormat() throws Exception {
        DateFormat shortDate = DateFormat.getDateInstance(DateFormat.SHORT);
        final DateField field = (DateField) Swing.show(new DateField());
        Swing.robotClick(field, 5, 5, 1);
        Swing.waitForFocus(field);
        // The text is typed in the locale's default short date format, so the test holds whatever
        // that format is. DAY only turns the result back into 15.03.2024 for comparison.
        Swing.typeKeys(shortDate.format(DAY.parse("15.03.2024")));
        assertEquals("15.03.2024", DAY.format(field.getValue()));
        TimestampField stamp = new TimestampField();
        stamp.setValue(STAMP.parse("30.06.2022 00:00:00.000"));
        DateField datePart = (DateField) Swing.find(stamp, DateField.class);
        // The TimestampField's date part is a DateField that shows the date in that same short
        // format.
        assertEquals(shortDate.format(STAMP.parse("30.06.2022 00:00:00.000")), datePart.getTextComponent().getText());
    }

    @Test
    public void choosingAShorterMonthClampsTheDay() throws Exception {
        Swing.run(new Runnable() {
            public void run() {
                CalendarEditor editor = new CalendarEditor();
                Calendar c = Calendar.getInstance();
                c.set(2023, Calendar.JANUARY, 31);
                editor.setDate(c.getTime());
                ((JComboBox) Swing.find(editor, JComboBox.class)).setSelectedIndex(Calendar.FEBRUARY);
                assertEquals("28.02.2023", DAY.format(editor.getDate()));
            }
        });
    }

    @Test
    public void readOnlyDateFieldKeepsItsPickerDisabled() throws Exception {
        Swing.run(new Runnable() {
            public void run() {
                DateField field = new DateField(DAY);
                field.setEditable(false);
                field.setEnabled(false);
                field.setEnabled(true);
                // Re-enabling must not turn the picker button back on while the field is
                // read-only.
                assertFalse(Swing.find(field, AuxiliaryButton.class).isEnabled());
            }
        });
    }

    @Test
    public void timeFieldEditingAndStepping() throws Exception {
        Swing.run(new Runnable() {
            public void run() {
                TimeField field = new TimeField(TimeField.UP_DOWN_BUTTONS);
                JTextField text = field.getTextComponent();
                // A new field starts at 12:00:00.
                assertEquals("12:00:00", text.getText());
                text.setCaretPosition(0);
                // Typing overwrites digits from the caret and passes over the colons. "0930"
                // replaces the hours and minutes, and the caret ends at 6, the start of the
                // seconds.
                Swing.type(text, "0930");
                assertEquals("09:30:00", text.getText());
                assertEquals(6, text.getCaretPosition());
                // Typing "759" into the seconds still leaves a valid value, 59.
                Swing.type(text, "759");
                assertEquals("09:30:59", text.getText());
                text.setCaretPosition(3);
                // With the caret in the minutes, each Up adds one minute, so 30 becomes 32.
                Swing.key(text, KeyEvent.VK_UP);
                Swing.key(text, KeyEvent.VK_UP);
                assertEquals("09:32:59", text.getText());
                text.setCaretPosition(0);
                Swing.type(text, "3");
                assertEquals("23:32:59", text.getText());
                field.setEditable(false);
                text.setCaretPosition(3);
                // Once the field is not editable, Up leaves the time unchanged.
                Swing.key(text, KeyEvent.VK_UP);
                assertEquals("23:32:59", text.getText());
                Calendar c = Calendar.getInstance();
                c.set(2020, Calendar.JUNE, 3, 8, 15, 0);
                // Only the time of day is kept: setting 3 June 2020 08:15 gives a value in 1970
                // with the text 08:15:00.
                field.setValue(c.getTime());
                c.setTime(field.getValue());
                assertEquals(1970, c.get(Calendar.YEAR));
                assertEquals("08:15:00", text.getText());
            }
        });
    }

    @Test
    public void timestampFieldJoinsDateAndTime() throws Exception {
        Swing.run(new Runnable() {
            public void run() {
                TimestampField field = new TimestampField(DAY, Calendar.getInstance());
                final int[] events = {0};
                field.addChangeListener(new javax.swing.event.ChangeListener() {
                    public void stateChanged(javax.swing.event.ChangeEvent e) { events[0]++; }
                });
                try {
                    field.setValue(STAMP.parse("02.01.2021 07:08:09.000"));
                } catch (java.text.ParseException e) {
                    throw new RuntimeException(e);
                }
                // Setting the value fires exactly one change event.
                assertEquals(1, events[0]);
                TimeField time = (TimeField) Swing.find(field, TimeField.class);
                time.getTextComponent().setCaretPosition(3);
                // Down in the time part's minutes steps the combined value back one minute, from
                // 07:08 to 07:07. The date stays the same and one more event fires.
                Swing.key(time.getTextComponent(), KeyEvent.VK_DOWN);
                assertEquals("02.01.2021 07:07:09.000", STAMP.format(field.getValue()));
                assertEquals(2, events[0]);
                ((DateField) Swing.find(field, DateField.class)).setValue(null);
                assertNull(field.getValue());
            }
        });
    }
}
