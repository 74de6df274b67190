/*
 * Edits a time of day as fixed "HH:MM:SS" text in a JTextField whose document is the nested
 * TimeDocument, with an optional spinner whose up and down actions, like the arrow key bindings,
 * step the field under the caret. TimeDocument keeps both the eight-character text and a Calendar
 * in step: each edit through its set method rewrites one two-digit field and the matching Calendar
 * field, then calls back into this component's fireStateChanged. Text never grows or shrinks,
 * because removals are ignored and each typed digit overwrites a position. setValue rewrites the
 * whole text from a Date without notifying listeners, and the getValue methods read the Calendar
 * back.
 */
package torn.gui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Calendar;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class TimeField extends JComponent {
    
    /**
     * Bit flag tested by isFlagSet: when set, the constructor builds a spinner and doLayout gives
     * it a square at the right edge.
     */
    public final static int UP_DOWN_BUTTONS = 1;
    
    private Spinner spinner;
    /**
     * Package-private so the nested TimeDocument can move the caret through its owner after a
     * typed digit.
     */
    JTextField timeField;
    TimeDocument document;
    
    private static final KeyStroke KEY_UP   = KeyStroke.getKeyStroke(KeyEvent.VK_UP,0);
    private static final KeyStroke KEY_DOWN = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,0);
   
    /**
     * Fixed at construction and only read afterwards, so the spinner exists exactly when
     * UP_DOWN_BUTTONS was passed.
     */
    private int flags;
    
    private boolean isFlagSet(int flag) {
        return (flags & flag) != 0;
    }
    
    /**
     * isEnabled reports this field, not the JComponent's own enabled state; setEnabled passes
     * changes on to the text field and spinner.
     */
    private boolean enabled = true;
    private boolean editable = true;

    public TimeField() {
        this(Calendar.getInstance(), UP_DOWN_BUTTONS);
    }
    
    public TimeField(int flags) {
        this(Calendar.getInstance(), flags);
    }
    
    /**
     * TimeDocument clones the calendar and then calls setDate(null), so the field starts at
     * 12:00:00 whatever time the calendar held; only its date part survives.
     */
    public TimeField(Calendar date,int flags) {
        super();
        this.flags = flags;
        
        document = new TimeDocument(this,date);
        timeField = new JTextField();
        timeField.setDocument(document); 
        add(timeField);
        
        // The spinner class follows the current look and feel; updateUI swaps it if the look and
        // feel later changes.
        if (isFlagSet(UP_DOWN_BUTTONS)) {
            // Create the spinner:
            if ("Metal".equals(UIManager.getLookAndFeel().getID())) {
                spinner = new MetalSpinner(timeField, upAction, downAction);
            }
            else {
                spinner = new DefaultSpinner(timeField, upAction, downAction);
            }
            
            add(spinner);
            add(spinner);
        }
      
        // The extra width is the text field's height, the square that doLayout gives the spinner,
        // plus 10 pixels; a 60x20 text field gives a 90x20 minimum and preferred size.
        Dimension dim = timeField.getPreferredSize();
        dim = new Dimension(10+dim.width+dim.height,dim.height);
        setMinimumSize(dim);
        setPreferredSize(dim);
        
        // Add keybindings.
        GUIUtils.addKeyBinding(this, upAction, KEY_UP, WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        // Both arrow bindings use WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so they fire while focus is
        // in the inner text field rather than on this component.
        GUIUtils.addKeyBinding(this, downAction, KEY_DOWN, WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }
    
    private static Calendar setNull(Calendar c) {
        c.set(Calendar.YEAR, 0);
        c.set(Calendar.MONTH, 0);
        c.set(Calendar.DAY_OF_MONTH, 0);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return c;
    }
        
    /**
     * Pins the date part to day 1 of month 0 of year 1970, so only the time of day differs between
     * values from setDate.
     */
    private static Calendar normalize(Calendar c) {
        c.set(Calendar.YEAR, 1970);
        c.set(Calendar.MONTH, 0);
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c;
    }

    /**
     * The spinner gets space only while editable; a read-only field lets the text use the full
     * width.
     */
    public void doLayout() {
        Dimension size = getSize();
        
        if (isFlagSet(UP_DOWN_BUTTONS) && editable) {
            // The spinner is square, as wide as the component is tall: at 90x20 the text field
            // spans x 0 to 70 and the spinner x 70 to 90.
            int buttonSize = size.height;
            timeField. setBounds(0                     , 0, size.width-buttonSize, size.height);
            spinner.    setBounds(size.width-buttonSize, 0, buttonSize          , size.height);
        }
        else{
            timeField. setBounds(0, 0, size.width, size.height);
        }
    }

    public boolean isEditable() {
        return editable;
    }
    
    public boolean isEnabled() {
        return enabled;
    }
    
    public void setEditable(boolean b) {
        if (b != editable) {
            timeField.setEditable(b);
            editable = b;
            // The arrow key bindings run these actions, so a read-only field ignores the keys.
            upAction.setEnabled(b);
            downAction.setEnabled(b);
            if (isFlagSet(UP_DOWN_BUTTONS)) {
                spinner.setEnabled(b);
            }
        }
    }
    
    public void setEnabled(boolean b) {
        if (b != enabled) {
            timeField.setEnabled(b);
            enabled = b;
            if (isFlagSet(UP_DOWN_BUTTONS)) {
                spinner.setEnabled(b);
            }
        }
    }
    
    /**
     * Returns the document's Calendar as a Date, so the date part is the constructor calendar's
     * until a non-null setValue, which pins it to 1970-01-01 through normalize.
     */
    public Date getValue() {
        return document.getDate();
    }
    
    /**
     * Copies only hour, minute and second into c; c's date and milliseconds are left as they were,
     * which is how TimestampField merges this value with its date field.
     */
    public void getValue(Calendar c) {
        document.getDate(c);
    }
    
    /**
     * null resets the text to 12:00:00 and keeps the date part; no ChangeEvent is fired either
     * way, since setDate writes through the superclass insert.
     */
    public void setValue(Date d) {
        document.setDate(d);
    }

    // Action to perform when the user presses the up arrow key.
    private Action upAction = new AbstractAction() {
        // The caret is saved and restored because set removes and reinserts the two characters
        // under it. Stepping stops at the range ends: hours 23 up gives 24, which isValid rejects,
        // so nothing changes and nothing carries into another field.
        public void actionPerformed(ActionEvent e) {
            int pos = timeField.getCaretPosition();
            
            int field = document.getFieldAt(pos);
            if (field != -1) {
                document.incrementValue(field,+1);
                timeField.setCaretPosition(pos);
            }
        }
    };
    
    // Action to perform when the user presses the down arrow key.
    private Action downAction = new AbstractAction() {
        // Mirror of the up action; stepping 00 down gives -1, which isValid rejects.
        public void actionPerformed(ActionEvent e) {
            int pos = timeField.getCaretPosition();            
            int field = document.getFieldAt(pos);
            if (field != -1) {
                document.incrementValue(field,-1);
                timeField.setCaretPosition(pos);
            }
        }
    };
   
    public JTextField getTextComponent() {
        return timeField;
    }
    
    public void addChangeListener(ChangeListener c) {
        listenerList.add(ChangeListener.class, c);
    }
    
    public void removeChangeListener(ChangeListener c) {
        listenerList.remove(ChangeListener.class, c);
    }
    
    /**
     * Walks the EventListenerList array from the end in (class, listener) pairs and creates one
     * ChangeEvent lazily, shared by all listeners. A typed digit reaches here twice, once from set
     * and once from insertString.
     */
    protected void fireStateChanged() {
        Object[] list = listenerList.getListenerList();
        ChangeEvent evt = null;
        for (int i = list.length-2; i >= 0; i -= 2) {
            if (list[i] == ChangeListener.class ) {
                if (evt == null) evt = new ChangeEvent(this);
                ((ChangeListener)list[i+1]).stateChanged(evt);
            }
        }
    }
    
    /**
     * On a look-and-feel switch, the spinner is rebuilt only when the change crosses between Metal
     * and any other look, then the layout is refreshed.
     */
    public void updateUI() {
        if (isFlagSet(UP_DOWN_BUTTONS)) {
            boolean newID =  "Metal".equals(
                    UIManager.getLookAndFeel().getID());
                    
            boolean oldID = spinner instanceof MetalSpinner;
            
            if (newID != oldID) {
                remove(spinner);
                
                if (newID) {
                    spinner = new MetalSpinner(timeField, upAction, downAction);
                }
                else {
                    spinner = new DefaultSpinner(timeField, upAction, downAction);
                }
                add(spinner);
                revalidate();
            }
        }
    }

    /**
     * The text is always eight characters: field n occupies offsets 3n and 3n+1, with the colons
     * at 2 and 5, and the field constants below double as those offset multipliers.
     */
    static final class TimeDocument extends PlainDocument  {
        /**
         * Field indices used by set, get, isValid, getFieldAt and incrementValue; set maps them to
         * the Calendar fields in the same order.
         */
        private static final int HOURS   = 0;
        private static final int MINUTES = 1;
        private static final int SECONDS = 2;
        
        /**
         * time is a private clone holding the current value, and buf is a scratch buffer reused by
         * set and formatTime.
         */
        Calendar time;
        StringBuffer buf;
        private final TimeField owner;
        
        public TimeDocument(TimeField owner, Calendar c) {
            super();
            this.owner = owner;
            buf = new StringBuffer();
            time = (Calendar) c.clone();
            setDate(null);
        }
    
        /**
         * Writes value as two digits at offset 3*field, so it only holds for 0 to 99: set(1, 7)
         * turns "12:34:56" into "12:07:56" and sets MINUTE to 7, then notifies the owner's
         * listeners.
         */
        public void set(int field, int value) {
            try {
                // set the text
                buf.setLength(0);
                buf.append((char)('0' + value/10));
                buf.append((char)('0' + value%10));
                // Goes through super because this class's own remove ignores every call.
                super.remove(3*field,2);
                super.insertString(3*field,buf.toString(),null);
            
                // update time stamp
                if (field == 0) time.set(Calendar.HOUR_OF_DAY,value);
                else if (field == 1) time.set(Calendar.MINUTE,value);
                else if (field == 2) time.set(Calendar.SECOND,value);
                owner.fireStateChanged();
            }
            catch (BadLocationException ex) {throw new InternalError();}
        }
        
        
        /**
         * Parses the two characters of a field: on "12:34:56", get(2) returns 56.
         */
        public int get(int field) {
            try {
                return Integer.parseInt(getText(3*field,2));
            }
            catch (BadLocationException ex) {throw new InternalError();}
            
        }
        
        /**
         * Any field index other than 0, 1 or 2 throws.
         */
        public boolean isValid(int field,int value) {
            switch (field) {
                case HOURS:
                    // Hours stop at 23; the lenient calendar would roll 24 into 00 of the next day.
                    return value >= 0 && value <= 23;
                case MINUTES:
                case SECONDS:
                    return value >= 0 && value <= 59;
                default: throw new IllegalArgumentException();
            }
        }
        
    
        /**
         * Only one-character inserts are processed. A caret on a colon (2 or 5) is moved to the
         * next field's tens digit, and the end of text (8) maps back to the seconds ones digit
         * (7). Non-digits are dropped silently.
         */
        public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
            if (str.length() == 1) { 
                if (offset == 2) 
                    offset = 3;
                else if (offset == 5)
                    offset = 6;
                else if (offset == 8)
                    offset = 7;
                    
                char c = str.charAt(0);
                if (c < '0' || c > '9')
                    return;
                
                // insertChar has already fired through set, so an accepted digit produces a second
                // ChangeEvent here.
                if (insertChar(offset,c))
                    owner.fireStateChanged();
            }
            else {
                // Drop leading characters until only the last one is left.
                insertString(offset,str.substring(1),a);
            }        
        }
    
        /**
         * Overwrites one digit in place. On "12:34:56", typing '5' at offset 4 gives tensPlace
         * false, value 34, newVal 34 - 4 + 5 = 35, text "12:35:56", and the caret jumps to 6.
         */
        public boolean insertChar(int offset, char c) throws BadLocationException {
            // Compute field this offset lies on.
            int field = getFieldAt(offset);
            if (field == -1) 
                return false;
                
            // Compute digit that has been entered.
            int digit = c - '0';
            
            // Compute wether the user intended to enter the ten-digit place
            // of the value.
            boolean tensPlace = offset == 0 || offset == 3 || offset == 6;
                        
            // Compute value.
            int value = get(field);
            
            // Compute updated value.
            int newVal;
            if (tensPlace) {
                // Replaces the tens digit and keeps the ones: '4' over minutes "27" gives 40 + 7 =
                // 47.
                newVal = 10*digit + value%10;
            }
            else {
                // Replaces the ones digit and keeps the tens: '9' over hours "20" gives 20 - 0 + 9
                // = 29, which the hours check then rejects.
                newVal = value - value%10 + digit;
            }
            
            // Validate updated value.
            if (field==HOURS) {
                if (newVal > 23) {
                    // A tens digit that overshoots, as typing 3 over "05" in hours (35), is
                    // clamped to 23. An out-of-range ones digit is rejected.
                    if (tensPlace) {
                        newVal = 23;
                    }
                    else {
                        return false;
                    }
                }
            }
            else if (field==MINUTES) {
                // Unlike hours, minutes and seconds are not clamped: a tens digit of 6 to 9 gives
                // at least 60 and the keystroke is dropped.
                if (newVal > 59) {
                    return false;
                }
            }
            else if (field==SECONDS) {
                if (newVal > 59) {
                    return false;
                }
            }
            
            // Apply updated value.
            set(field,newVal);
            
            // After a ones digit, skip the separator to the next field.
            if (tensPlace || field==2) {
                // The seconds ones digit at offset 7 moves the caret to 8, the end of text, which
                // insertString maps back to 7, so further digits keep overwriting the last one.
                owner.timeField.setCaretPosition(offset+1);
            }
            else {
                owner.timeField.setCaretPosition(offset+2);
            }
            
            switch (field) {
                case HOURS  : time.set(Calendar.HOUR_OF_DAY,newVal); break;
                case MINUTES: time.set(Calendar.MINUTE,newVal); break;
                case SECONDS: time.set(Calendar.SECOND,newVal); break;
            }
            return true;
        }
    
        /**
         * Backspace, Delete and the removal half of replacing a selection all do nothing, so the
         * fixed offsets always hold; the document's own rewrites call super.remove instead.
         */
        public void remove(int offset, int length) throws BadLocationException {
        // ignore removals.
        }
        
        
        /**
         * A Date replaces the whole Calendar and then its date part is pinned; null keeps the date
         * and resets the time to the middle of the day.
         */
        public void setDate(Date date) {
            try {
                if (date != null) {
                    time.setTime(date);
                    time = TimeField.normalize(time);
                }
                else {
                    // getMaximum(HOUR_OF_DAY) is 23 for a Gregorian calendar, so (23 + 1) / 2
                    // gives 12, that is 12:00:00.
                    time.set(Calendar.HOUR_OF_DAY, (time.getMaximum(Calendar.HOUR_OF_DAY)+1)/2);
                    time.set(Calendar.MINUTE,0);
                    time.set(Calendar.SECOND,0);
                }
                
                // Uses the superclass methods, so the one-digit filter is bypassed and no
                // ChangeEvent is fired.
                super.remove(0,getLength());
                super.insertString(0,formatTime(time), null);
            }
            catch (BadLocationException ex) {throw new InternalError();}
        }
        
        /**
         * Zero-pads each field to two digits, for example 9:05:07 becomes "09:05:07"; it shares
         * buf with set.
         */
        private String formatTime(Calendar time) {
            int hour   = time.get(Calendar.HOUR_OF_DAY);
            int minute = time.get(Calendar.MINUTE);
            int second = time.get(Calendar.SECOND);
            
            buf.setLength(0);
            buf.append((char)('0' + hour/10));
            buf.append((char)('0' + hour%10));
            buf.append(':');
            buf.append((char)('0' + minute/10));
            buf.append((char)('0' + minute%10));
            buf.append(':');
            buf.append((char)('0' + second/10));
            buf.append((char)('0' + second%10));
            return buf.toString();
        }
        
        /**
         * Offsets 2 and 5 (the colons) count as the field before them, so the arrow keys with the
         * caret just after "12" step the hours; 8, the end of text, counts as seconds, and
         * anything else gives -1.
         */
        public int getFieldAt(int offset) {
            switch (offset) {
                case 0: case 1: case 2:
                    return HOURS;
                case 3: case 4: case 5:
                    return MINUTES;
                case 6: case 7: case 8:
                    return SECONDS;
            }
            return -1;
        }
        
        /**
         * Values never wrap or carry: seconds 59 plus 1 gives 60, isValid rejects it, and the
         * minutes stay unchanged.
         */
        public void incrementValue(int field, int inc) {
            int value = get(field);
            value += inc;
            if (isValid(field, value)) 
                set(field, value);
        }
        
        /**
         * Includes whatever date part the Calendar holds, not just the time of day.
         */
        public Date getDate() {
            return time.getTime();
        }
            
        /**
         * Leaves c's date fields and milliseconds unchanged.
         */
        public void getDate(Calendar c) {
            c.set(Calendar.HOUR_OF_DAY,time.get(Calendar.HOUR_OF_DAY));
            c.set(Calendar.MINUTE,     time.get(Calendar.MINUTE));
            c.set(Calendar.SECOND,     time.get(Calendar.SECOND));
        }
    }
}
