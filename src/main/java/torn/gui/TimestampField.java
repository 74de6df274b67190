/*
 * Combines a DateField and a TimeField side by side into one date-and-time editor. ChangeEvents
 * from both children are forwarded to this component's listeners. setValue silences those
 * forwarded events while it updates both children, then fires once. getValue builds the result in
 * a private Calendar: the date field fills it first, then the time field sets hour, minute and
 * second.
 */
package torn.gui;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TimestampField extends JComponent {
    /**
     * Passed on unchanged as the TimeField flags; its value matches TimeField.UP_DOWN_BUTTONS.
     */
    public final static int UP_DOWN_BUTTONS = 1;
    
    private final DateField date;
    private final TimeField time;
    private final Calendar calendar;
    
    
    public TimestampField() {
        this(DateFormat.getDateInstance(DateFormat.SHORT), Calendar.getInstance(), UP_DOWN_BUTTONS);
    }
    
    public TimestampField(DateFormat f, Calendar c) {
        this(f,c,UP_DOWN_BUTTONS);
    }
    
    public TimestampField(DateFormat f, Calendar c,int flags) {
        super();
        this.calendar = (Calendar) c.clone();
        calendar.set(Calendar.MILLISECOND, 0); // getValue sets the fields down to seconds only
        
        // Each child gets its own clone, so neither shares state with the other or with calendar.
        date = new DateField(f,(Calendar)c.clone());
        time = new TimeField ((Calendar)c.clone(),flags);
        date.addChangeListener(changeDelegate);
        time.addChangeListener(changeDelegate);
      
        setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
        add(date);
        add(Box.createHorizontalStrut(2));
        add(time);
    }
    
    /**
     * Forwards any child's change as a change of this component unless setValue has locked events.
     */
    private ChangeListener changeDelegate = new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
            fireStateChanged();
        }
    };
    
    private boolean editable = true;
    /**
     * True only during setValue, so the children's events raised there are not forwarded one by
     * one.
     */
    private boolean eventsLocked = false;
    
    public void setValue(Date d) {
        eventsLocked = true;
        date.setValue(d);
        time.setValue(d);
        eventsLocked = false;
        fireStateChanged();
    }
    
    public Date getValue() {
        // A null date makes the whole value null, whatever the time field shows.
        if (date.getValue() == null) 
            return null;
            
        // Order matters: the time field writes hour, minute and second last, over whatever the
        // date field left in those fields.
        date.getValue(calendar);
        time.getValue(calendar);
        return calendar.getTime();
    }
    
    /**
     * Only the date is checked; the time field's text can only hold in-range digits.
     */
    public boolean isInputValid() {
        return date.isInputValid();
    }

    
    public boolean isEditable() {
        return editable;
    }
    
    public void setEditable(boolean b) {
        if (editable != b) {
            editable = b;
            time.setEditable(b);
            date.setEditable(b);
        }
    }
    
    public void addChangeListener(ChangeListener c) {
        listenerList.add(ChangeListener.class, c);
    }
    
    public void removeChangeListener(ChangeListener c) {
        listenerList.remove(ChangeListener.class, c);
    }
    
    /**
     * While locked, the event is dropped rather than queued; setValue fires once afterwards
     * instead.
     */
    protected void fireStateChanged() {
        if (eventsLocked)
            return;
            
        Object[] list = listenerList.getListenerList();
        ChangeEvent evt = null;
        for (int i = list.length-2; i >= 0; i -= 2) {
            if (list[i] == ChangeListener.class ) {
                if (evt == null) evt = new ChangeEvent(this);
                ((ChangeListener)list[i+1]).stateChanged(evt);
            }
        }
    }

}
