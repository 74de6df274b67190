/*
 * Lets the user enter a calendar day either by typing into a text field or by picking it from a
 * shared modal calendar dialog opened by an adjacent button. Every document edit re-parses the
 * text, strips the time of day and stores the result, while recording whether the text could be
 * parsed. setValue goes the other way: it formats a date into the text while a lock stops the
 * resulting document events from re-parsing it. The cloned calendar is shared by normalizing,
 * value extraction and the dialog, and change listeners hear of new values from both directions.
 */
package torn.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import torn.dynamic.MethodInvocation;
import torn.util.ResourceManager;

public class DateField extends JComponent {

  /**
   * DateFormat used for formatting and parsing dates.
   */
  private final DateFormat dateFormat;

  /**
   * Calendar used for manipulating dates.
   */
  private final Calendar calendar;

  private Delegate delegate = null;

  /**
   * Current value.
   */
  private Date date = null;

  /**
   * Indicates whether input in the date field is valid; if not null will be
   * returned when getValue() is invoked.
   */
  private boolean valid = true;

  /**
   * Indicates whether the value can be altered through GUI.
   */
  private boolean editable = true;

  private JTextField dateField;
  private AuxiliaryButton jbCalendar;
  private static final KeyStroke ENTER  = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
  private static final KeyStroke ESCAPE = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0);

  /**
   * Set by setValue for the duration of its setText call, so the document listener's updateValue
   * returns at once instead of re-parsing the text just formatted.
   */
  private boolean valueUpdateLocked = false;

  /**
   * One calendar editor shared by every DateField. getCalendarEditor creates it on first use, and
   * it is reconfigured each time a dialog is shown.
   */
  private static CalendarEditor calendarEditorInstance = null;


  // Constructors --------------------------------------------------------------

  public DateField() {
    this(DateFormat.getDateInstance(DateFormat.SHORT), Calendar.getInstance());
  }

  public DateField(DateFormat format) {
    this(format, Calendar.getInstance());
  }

  public DateField(DateFormat dateFormat, Calendar calendar) {
    this.dateFormat = dateFormat;
    // Cloned because normalize overwrites this calendar's time and fields on every call, and the
    // caller's instance must not be disturbed; the clone keeps the caller's time zone and locale
    // settings.
    this.calendar = (Calendar) calendar.clone();

    setupComponent();
  }

  private void setupComponent() {
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

    // Create and initialize components

    dateField = new JTextField(10) {
      // Keeps keyboard focus traversal from landing on the text when the field is disabled or
      // read-only.
      public boolean isFocusTraversable() {
        return isEnabled() && isEditable();
      }
    };

    jbCalendar = new AuxiliaryButton(dateField,
                                     ResourceManager.getIcon("date-picker.gif"));
    jbCalendar.setMargin(new Insets(0, 4, 0, 4));
    jbCalendar.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        showCalendarDialog();
      }
    });

    // Adjust the size of the button to correspond to the field's current height.
    Dimension size = new Dimension(jbCalendar.getMinimumSize().width,
                                   dateField.getPreferredSize().height);
    jbCalendar.setMinimumSize(size);
    jbCalendar.setPreferredSize(size);

    // Don't allow the button to expand too much

    Dimension maxSize = new Dimension(size.width, Integer.MAX_VALUE);
    // The width is fixed and the height unbounded, so the X_AXIS BoxLayout hands any extra width
    // to the text field rather than the button.
    jbCalendar.setMaximumSize(maxSize);

    // Add the subcomponents.

    add(dateField);
    add(Box.createHorizontalStrut(2));
    add(jbCalendar);

    // Add the document listener

    dateField.getDocument().addDocumentListener(new DocumentListener() {
      // Every kind of document change, including those caused by setText, is routed to
      // updateValue, which guards itself against setValue's own edits.
      public void insertUpdate(DocumentEvent e) {
        updateValue();
      }

      public void removeUpdate(DocumentEvent e) {
        updateValue();
      }

      public void changedUpdate(DocumentEvent e) {
        updateValue();
      }
    });
  }

  /**
   * Null-tolerant equality: two nulls are equal, and a null never equals a non-null.
   */
  private boolean eq(Object o1, Object o2) {
    return (o1 == null) ? o2 == null : o1.equals(o2);
  }

  /**
   * Derives the value from the current text. Blank text gives null and counts as valid, parseable
   * text gives that day at midnight, and anything else gives null and marks the input invalid.
   */
  private void updateValue() {
    // Prevent "reentrant" updating of the date. This happens when the document
    // is updated from setValue().
    if (valueUpdateLocked) return;

    Date oldDate = date;
    String text = dateField.getText().trim();

    try {
      // Calculate the date

      date = text.equals("") ? null : normalize(parse(text));
      valid = true;

    } catch (ParseException pex) {
      date = null;
      valid = false;
    }

    // Listeners hear only of value changes, not of validity changes. Going from blank to "abc"
    // keeps the value null, so nothing fires even though isInputValid turns false.
    if (!eq(date, oldDate)) {
      fireStateChanged();
    }
  }

  /**
   * Accepts text only when the format consumes all of it. With a pattern such as dd.MM.yyyy, the
   * text "01.02.2003x" stops at index 10 of 11 and is rejected, whereas DateFormat.parse(String)
   * would ignore the trailing character.
   */
  private final Date parse(String text) throws ParseException {
    ParsePosition position = new ParsePosition(0);

    Date date = dateFormat.parse(text, position);

    if ((date != null) && (position.getIndex() == text.length())) {
      return date;
    }

    // The message and offset carry no information; updateValue only catches the exception type.
    throw new ParseException(null, 0);
  }

  /**
   * Keeps the day and drops the time of day, as seen in this field's calendar and time zone:
   * 14:35:10.250 on a given day becomes 00:00:00.000 of that same day. The shared calendar is left
   * holding the result.
   */
  private Date normalize(Date date) {
    calendar.setTime(date);
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE,      0);
    calendar.set(Calendar.SECOND,      0);
    calendar.set(Calendar.MILLISECOND, 0);
    return calendar.getTime();
  }

  public Date getValue() {
    return date;
  }

  /**
   * Copies only the year, month and day of the value into the caller's calendar and leaves its
   * time fields as they were; a null value leaves the caller's calendar untouched. The internal
   * calendar splits the date, so the fields are read in this field's time zone.
   */
  public void getValue(final Calendar cal) {
    if (date != null) {
      calendar.setTime(date);
      cal.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
      cal.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
      cal.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
    }
  }

  public boolean isInputValid() {
    return valid;
  }

  /**
   * Accepts any instant, stores it truncated to midnight and shows it formatted, so the text may
   * differ from what was typed earlier. Null clears the text. The input is always marked valid,
   * and listeners are always notified, even when the value did not change.
   */
  public void setValue(Date newDate) {
    // Without the lock, setText's remove and insert events would run updateValue, which would
    // briefly set null for the emptied text and fire extra events.
    valueUpdateLocked = true;

    if (newDate != null) {
      this.date = normalize(newDate);
      valid = true;
      dateField.setText(dateFormat.format(date));

    } else {
      this.date = null;
      this.valid = true;
      dateField.setText("");
    }

    valueUpdateLocked = false;
    fireStateChanged();
  }


  // java.awt.Component overrides ----------------------------------------------

  public void setEnabled(boolean mode) {
    // The enabled state lives in the subcomponents. The component's own flag is not changed, and
    // isEnabled reads the state back from the text field.
    dateField.setEnabled(mode);
    jbCalendar.setEnabled(mode && editable); // a read-only field keeps its picker disabled
  }

  public void setEditable(boolean mode) {
    // The mode is compared first, so repeated calls with the same mode do nothing.
    if (mode != editable) {
      dateField.setEditable(mode);
      // The picker button is disabled along with editing, because a date chosen from the calendar
      // would otherwise change a read-only value.
      jbCalendar.setEnabled(mode);
      editable = mode;

      revalidate();
    }
  }

  public boolean isEnabled() {
    return dateField.isEnabled();
  }

  public boolean isEditable() {
    return dateField.isEditable();
  }

  public void requestFocus() {
    dateField.requestFocus();
  }


  // Calendar stuff ------------------------------------------------------------

  private static CalendarEditor getCalendarEditor() {
    // Lazy creation without locking; the only caller in this class runs from the button's action
    // listener.
    if (calendarEditorInstance == null) {
      calendarEditorInstance = new CalendarEditor();
    }

    return calendarEditorInstance;
  }

  private void showCalendarDialog() {
    final CalendarEditor calendarEditor = getCalendarEditor();
    // The shared editor may last have served another DateField, so it is pointed at this field's
    // calendar and current value, or at today when the value is null.
    calendarEditor.setCalendar(calendar);
    calendarEditor.setDate(date != null ? date : new Date());

    // The owner is the nearest Frame ancestor of this field.
    Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, this);
    // Modal, so show() below returns only after the dialog has been disposed by OK, Cancel,
    // Escape, Enter or the close box.
    final JDialog dialog = new JDialog(frame, "", true);

    dialog.setResizable(false);

    final Action okAction = new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        // setValue truncates the chosen date to midnight and notifies listeners before the dialog
        // closes.
        setValue(calendarEditor.getDate());
        dialog.dispose();
      }
    };

    final Action cancelAction = new GenericAction("cancel",
                                                 new MethodInvocation(dialog,
                                                                      "dispose"));

    // Accepting a date inside the editor takes the same path as pressing OK; okAction ignores the
    // null event.
    calendarEditor.setDelegate(new CalendarEditor.Delegate() {
      public void dateAccepted(Date date) {
        okAction.actionPerformed(null);
      }
    });

    // Create the button panel

    ResourceBundle textResources = ResourceBundle.getBundle("torn/text/dialogs");

    JButton okButton = GUIUtils.createButton(textResources.getString("ok"));
    okButton.addActionListener(okAction);

    JButton cancelButton = GUIUtils.createButton(textResources.
                                                 getString("cancel"));
    cancelButton.addActionListener(cancelAction);

    JPanel buttonPanel = GUIUtils.createButtonPanel(BoxLayout.X_AXIS,
                                              BoxLayout.X_AXIS, 2);
    buttonPanel.add(okButton);
    buttonPanel.add(cancelButton);

    dialog.getRootPane().setDefaultButton(okButton);

    // Initialize the dialog

    JPanel panel = new JPanel(new BorderLayout());
    panel.add(calendarEditor, BorderLayout.CENTER);
    panel.add(buttonPanel,    BorderLayout.SOUTH);
    panel.setBorder(new EmptyBorder(6, 6, 6, 6));

    dialog.setContentPane(panel);

    // The following accelerator strokes are added manually, because they need
    // to be processed when the dialog is in the onscreen state.

    GUIUtils.addKeyBinding(dialog.getRootPane(), cancelAction,
                           ESCAPE, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    GUIUtils.addKeyBinding(dialog.getRootPane(), okAction,
                           ENTER,  JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

    // Closing through the window decoration disposes the dialog without changing the value.
    dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

    // Show the dialog

    dialog.pack();
    GUIUtils.centerOn(dialog, jbCalendar);
    dialog.show();
  }

  public JTextField getTextComponent() {
    return dateField;
  }


  // Event management ----------------------------------------------------------

  public void addChangeListener(ChangeListener listener) {
    // Listeners are kept in JComponent's listenerList under the ChangeListener class key.
    listenerList.add(ChangeListener.class, listener);
  }

  public void removeChangeListener(ChangeListener listener) {
    listenerList.remove(ChangeListener.class, listener);
  }

  /**
   * Notify all listeners that have registered interest for
   * notification on this event type.
   */
  protected void fireStateChanged() {
    // Guaranteed to return a non-null array
    Object[] listeners = listenerList.getListenerList();

    // Process the listeners last to first, notifying
    // those that are interested in this event
    ChangeEvent changeEvent = null;
    // The list holds class/listener pairs, so i walks the class slots from the last pair down,
    // with the listener at i+1.
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == ChangeListener.class) {
        // Lazily create the event:
        if (changeEvent == null) changeEvent = new ChangeEvent(this);
        ((ChangeListener)listeners[i+1]).stateChanged(changeEvent);
      }
    }
  }

  /**
   * The shared calendar editor is not a child of this field, so a look-and-feel change applied
   * here refreshes it explicitly.
   */
  public void updateUI() {
    super.updateUI();
    if (calendarEditorInstance != null) {
      SwingUtilities.updateComponentTreeUI(calendarEditorInstance);
    }
  }

  public static interface Delegate {
    public void invalidDateFormat(String dateString);
  }
}
