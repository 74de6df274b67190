/*
 * Builds Swing data-entry forms in which each field is stored under a caller-chosen id and turns a
 * Swing control's state into a contents value and back. An add method builds one of the inner
 * field classes from bit flags and the form's current properties, hands it to the FormLayout, then
 * installs it in an id map and an ordered id list and registers any generic validator it offers.
 * Edits in a control reach the form as change events, which become data-change notifications for
 * that field's id. Appearance properties live in a copy-on-write map that every form shares with a
 * static default map until either side changes it. Anything a field constructor reads, such as
 * properties or the pending hyperlink listener, must be set before that field is added.
 */
package torn.gui.form;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.AbstractListModel;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.tree.TreeModel;

import torn.gui.AssembleList;
import torn.gui.AssembleListPopup;
import torn.gui.Bevel;
import torn.gui.DataModels;
import torn.gui.DefaultItemSelectionModel;
import torn.gui.GUIUtils;
import torn.gui.ItemSelectionModel;
import torn.gui.JTreeComboBox;
import torn.gui.MultipleChoiceList;
import torn.util.Disposable;
import torn.util.NumberRange;

@SuppressWarnings({"ForLoopReplaceableByForEach", "unchecked", "rawtypes"})
public class StandardForm extends AbstractForm implements Disposable {

    // Loaded once when the class is initialised and read only by GenericValidator to build its
    // error messages, so every form uses the same message patterns.
    private static final ResourceBundle bundle =
        ResourceBundle.getBundle("torn/text/validators");

    // Flags.

    public static final int DEFAULT = 0x000;
    // Each flag is one bit, so flags combine with |; for example TRIM | ALLOW_NULL is 0x004 |
    // 0x008 = 0x00C, and fields test each bit on its own with & or isFlagSet.
    public static final int PASSWORD = 0x001;
    public static final int IMPORTANT = 0x002;
    public static final int TRIM = 0x004;
    public static final int ALLOW_NULL = 0x008;
    public static final int LINE_WRAP = 0x010;
    public static final int NOT_EDITABLE = 0x020;
    public static final int EDITABLE = 0x040;
    public static final int DONT_GROW_DOWN = 0x080;
    public static final int KEEP_ORIGINAL_VALUE = 0x100;
    public static final int CALCULATOR = 0x200;
    public static final int PLACE_LABEL_AT_LEFT_SIDE = 0x400;

    // Properties.

    public static final Property MINIMUM_CONTROL_WIDTH = new Property
        ("minimumControlWidth", Integer.class);
    // Width properties carry Integer values; a field is given one of these keys through its base
    // constructor, and its value comes from the form's property map.
    public static final Property NUMERIC_CONTROL_PREFERRED_WIDTH =
        new Property("numericControlPreferredWidth", Integer.class);
    public static final Property COLOR_CONTROL_PREFERRED_WIDTH =
        new Property("colorControlPreferredWidth", Integer.class);
    public static final Property TEXT_FIELD_CONTROL_PREFERRED_WIDTH =
        new Property("textFieldControlPreferredWidth", Integer.class);
    public static final Property TEXT_AREA_CONTROL_PREFERRED_WIDTH =
        new Property("textAreaControlPreferredWidth", Integer.class);
    public static final Property DATE_CONTROL_PREFERRED_WIDTH =
        new Property("dateControlPreferredWidth", Integer.class);
    public static final Property SIMPLE_DATE_CONTROL_PREFERRED_WIDTH =
        new Property("simpleDateControlPreferredWidth", Integer.class);
    public static final Property TIME_CONTROL_PREFERRED_WIDTH =
        new Property("timeControlPreferredWidth", Integer.class);
    public static final Property TIMESTAMP_CONTROL_PREFERRED_WIDTH =
        new Property("timestampControlPreferredWidth", Integer.class);

    // Fonts are read when a field or header is built, with IMPORTANT choosing between the standard
    // and important variants.
    public static final Property STANDARD_FONT =
        new Property("standardFont", Font.class);
    public static final Property IMPORTANT_FONT =
        new Property("importantFont", Font.class);
    public static final Property HEADER_FONT =
        new Property("headerFont", Font.class);

    public static final Property STANDARD_COLOR =
        new Property("standardColor", Color.class);
    public static final Property IMPORTANT_COLOR =
        new Property("importantColor", Color.class);
    public static final Property HEADER_COLOR =
        new Property("headerColor", Color.class);

    // The form's pane gets this border in the constructor and again whenever setProperty changes
    // it.
    public static final Property BORDER =
        new Property("border", Border.class);

    // Given a default in createDefaultPropertiesMap but not read anywhere else in this class.
    public static final Property SELECT_ALL_WHEN_FOCUSED =
        new Property("selectAllWhenFocused", Boolean.class);
    public static final Property DECIMAL_POINT_CHARACTER =
        new Property("decimalPointCharacter", Character.class);

    // Has no default, so getProperty returns null and the text control factories skip styling
    // until a ControlStyle is set.
    public static final Property TEXT_FIELD_CONTROL_STYLE =
        new Property("textFieldStyle", ControlStyle.class);
    public static final Property TEXT_AREA_CONTROL_STYLE =
        new Property("textAreaStyle", ControlStyle.class);

    // Has no default entry, so it reads as null until a caller sets it.
    public static final Property FOCUS_HANDLER =
        new Property("focusHandler", FocusHandler.class);

    public static final Property RIGHT_ALIGNED_NUMERIC_CONTROLS =
        new Property("rightAlignedNumericControls", Boolean.class);

    // Forms take this map by reference when they are created; setDefaultProperty swaps in a copy
    // instead of writing to it once any form may be holding it.
    private static HashMap defaultPropertiesMap =
        (HashMap) createDefaultPropertiesMap();
    // Becomes true in every constructor, so a later setDefaultProperty copies the map first and
    // forms already built keep the values they started with.
    private static boolean defaultPropertiesMapShared = false;

    // Starts as the default map itself and is replaced by a private copy on this form's first
    // setProperty call.
    private HashMap propertiesMap = defaultPropertiesMap;
    // True while propertiesMap is still the shared default map; setProperty clears it after
    // cloning.
    private boolean propertiesMapShared = true;

    // Maps each id to its FormField; a second field installed under the same id replaces the first
    // here.
    private final HashMap    fieldsMap = new HashMap(51);
    // Holds ids in the order they were installed, so an id installed twice appears twice here even
    // though fieldsMap keeps only the later field.
    private final ArrayList  fields = new ArrayList();
    // Built lazily by getFields as a read-only view of fields, so it shows ids added later as
    // well.
    private Collection       exportableFields = null;

    // One validator per kind, shared by every form and created the first time a field of that kind
    // asks for it.
    private static FieldValidator genericNumericValidator = null;
    private static FieldValidator genericDateValidator = null;
    private static FieldValidator genericTimeValidator = null;

  // +----------------------------------------------+
  // | Fundamental component of all standard forms. |
  // +----------------------------------------------+

    private final FormLayout layout;

  // +--------------------+
  // | Gaps between flow. |
  // +--------------------+

    static final Dimension gap4 = new Dimension(0, 4);
    // These rigid areas are zero wide, so they add vertical space only: 4, 5 or 12 pixels.
    static final Dimension gap5 = new Dimension(0, 5);
    static final Dimension gap12 = new Dimension(0, 12);

  // +------------------------------------+
  // | Default range for numeric fields.  |
  // +------------------------------------+

    private static NumberRange unlimitedRange = new NumberRange
        (null, null);

  // +-----------------------+
  // | Default label action. |
  // +-----------------------+

    private ActionListener hyperlinkListener;

  // +----------------------------------------+
  // | Default properties for standard forms. |
  // +----------------------------------------+

    public static Map createDefaultPropertiesMap() {
        // Builds a fresh map on every call, so changing the returned map does not touch the static
        // defaults. The fonts come from the look and feel's Label.font at the time of the call, so
        // that key must be defined or deriveFont fails on a null font.
        HashMap map = new HashMap(27);
        map.put(MINIMUM_CONTROL_WIDTH, new Integer(40));
        map.put(NUMERIC_CONTROL_PREFERRED_WIDTH, new Integer(140));
        map.put(TEXT_FIELD_CONTROL_PREFERRED_WIDTH, new Integer(220));
        map.put(TEXT_AREA_CONTROL_PREFERRED_WIDTH, new Integer(300));
        map.put(DATE_CONTROL_PREFERRED_WIDTH, new Integer(120));
        map.put(COLOR_CONTROL_PREFERRED_WIDTH, new Integer(80));
        map.put(SIMPLE_DATE_CONTROL_PREFERRED_WIDTH, new Integer(120));
        map.put(TIME_CONTROL_PREFERRED_WIDTH, new Integer(120));
        map.put(TIMESTAMP_CONTROL_PREFERRED_WIDTH, new Integer(200));
        map.put(RIGHT_ALIGNED_NUMERIC_CONTROLS, Boolean.FALSE);

        Font f = UIManager.getFont("Label.font");
        map.put(StandardForm.STANDARD_FONT, f.deriveFont(Font.PLAIN));
        // Important and header fonts are bold and one percent larger; for a 12-point label font
        // the size becomes 1.01 × 12 = 12.12.
        map.put(StandardForm.IMPORTANT_FONT, f.deriveFont(Font.BOLD,
                                                          1.01f * f.getSize()));
        map.put(StandardForm.HEADER_FONT, f.deriveFont(Font.BOLD,
                                                       1.01f * f.getSize()));

        map.put(StandardForm.STANDARD_COLOR, Color.black);
        map.put(StandardForm.IMPORTANT_COLOR, Color.black);
        map.put(StandardForm.HEADER_COLOR, Color.black);

        // A new EmptyBorder with 4 pixels on every side.
        map.put(StandardForm.BORDER, new EmptyBorder(4,4,4,4));
        map.put(StandardForm.SELECT_ALL_WHEN_FOCUSED, Boolean.FALSE);
        map.put(StandardForm.DECIMAL_POINT_CHARACTER, new Character('.'));

        return map;
    }

    // Reads the current default map, so keys with no default, such as FOCUS_HANDLER, give null.
    public static Object getDefaultProperty(Property p) {
        if (p == null) throw new IllegalArgumentException("Null property");
        return defaultPropertiesMap.get(p);
    }

    // checkValue uses isInstance, so null and values of the wrong class are rejected before
    // anything changes.
    public static void setDefaultProperty(Property p, Object o) {
        if (p == null) throw new IllegalArgumentException("Null property");
        p.checkValue(o);
        // Before any form exists the map is changed in place; once a form may share it, it is
        // cloned first, so only forms created afterwards see the new value.
        if (defaultPropertiesMapShared) {
            defaultPropertiesMap = (HashMap) defaultPropertiesMap.clone();
            defaultPropertiesMapShared = false;
        }
        defaultPropertiesMap.put(p, o);
    }

    // Reads this form's map, which until the first setProperty call is the default map that was
    // current when the form was created.
    public Object getProperty(Property p) {
        if (p == null) throw new IllegalArgumentException("Null property");
        return propertiesMap.get(p);
    }

    // The same copy-on-write rule as setDefaultProperty, but per form: the first change clones the
    // shared defaults, and later default changes no longer reach this form.
    public void setProperty(Property p, Object o) {
        if (p == null) throw new IllegalArgumentException("Null property");
        p.checkValue(o);
        if (propertiesMapShared) {
            propertiesMap = (HashMap) propertiesMap.clone();
            propertiesMapShared = false;
        }
        propertiesMap.put(p, o);
        // Runs after the map update so that fields reading the property during the notification
        // see the new value.
        formPropertyChanged(p);
    }

    // Only StandardFormField instances are told about the change; external and invisible fields
    // are skipped. The fields go first, then the pane is updated.
    protected void formPropertyChanged(Property p) {
        Iterator it = getFormFields().iterator();
        while (it.hasNext()) {
            Object o = it.next();
            if (o instanceof StandardFormField)
                ((StandardFormField) o).formPropertyChanged(p);
        }

        // A border change goes straight onto the pane; any other property may change sizes, so the
        // pane is revalidated and repainted instead.
        if (p == BORDER)
            layout.getPane().setBorder((Border) getProperty(BORDER));
        else {
            JComponent pane = layout.getPane();
            pane.revalidate();
            pane.repaint();
        }
    }

  // +----------------------------+
  // | Fields related functions.  |
  // +----------------------------+

    void dataChangedNotify(Object id) {
        // Passes true and the field id on to fireDataChanged, the same call external fields make
        // through their listener.
        fireDataChanged(true, id);
    }

    // Wraps the document so that the listener is notified after every insertion or removal.

    private void addPostDocumentChangeListener
        (final JTextComponent c, final ChangeListener cl) {
        // The component keeps the wrapper, while listeners and every read still go through the
        // original document; only insertString and remove add the extra call to the listener.
        try {
            final Document doc = c.getDocument();
            c.setDocument(new Document() {
                    // Inside the anonymous class this refers to the wrapper, so the event's source
                    // is the wrapping document, not the one it wraps.
                    final ChangeEvent cv = new ChangeEvent(this);
                    public int getLength() { return doc.getLength(); }
                    public void addDocumentListener(DocumentListener li) { doc.addDocumentListener(li); }
                    public void removeDocumentListener(DocumentListener li) { doc.removeDocumentListener(li); }
                    public void addUndoableEditListener(UndoableEditListener li) { doc.addUndoableEditListener(li); }
                    public void removeUndoableEditListener(UndoableEditListener li) { doc.removeUndoableEditListener(li); }
                    public Object getProperty(Object o) { return doc.getProperty(o); }
                    public void putProperty(Object k,Object v) { doc.putProperty(k,v); }
                    // The listener runs only if the underlying removal returns normally; a
                    // BadLocationException skips it.
                    public void remove(int a,int b) throws BadLocationException {
                        doc.remove(a,b);
                        cl.stateChanged(cv);
                    }
                    // The same order as remove: insert first, then notify, so the listener already
                    // reads the new text.
                    public void insertString(int a,String s,AttributeSet as) throws BadLocationException {
                        doc.insertString(a,s,as);
                        cl.stateChanged(cv);
                    }
                    public String getText(int a,int b) throws BadLocationException {
                        return doc.getText(a,b);
                    }
                    public void getText(int a,int b,Segment s) throws BadLocationException {
                        doc.getText(a,b,s);
                    }
                    public Position getStartPosition() { return doc.getStartPosition(); }
                    public Position getEndPosition() { return doc.getEndPosition(); }
                    public Position createPosition(int x) throws BadLocationException {
                        return doc.createPosition(x);
                    }
                    public Element[] getRootElements() { return doc.getRootElements(); }
                    public Element getDefaultRootElement() { return  doc.getDefaultRootElement(); }
                    public void render(Runnable r) { doc.render(r); }
                });
        } catch (Throwable x) { throw rethrow(x); }
    }

    // Rethrows any throwable without declaring it.

    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        // T is inferred as an unchecked type at the call site and the cast is erased, so x leaves
        // exactly as it came in, checked or not; the method never returns, which lets callers
        // write throw rethrow(x).
        throw (T) x;
    }

    // Returns ids, not field objects, in install order; the cached view stays read-only and
    // follows later installs.
    public Collection getFields() {
        if (exportableFields == null)
            exportableFields = Collections.unmodifiableCollection(fields);
        return exportableFields;
    }

    // A read-only view of the field objects in HashMap order, which need not match the order in
    // which they were added.
    protected Collection getFormFields() {
        return Collections.unmodifiableCollection
            (fieldsMap.values());
    }

    // Callers put the field into the layout first and then call this, so listeners hear
    // fireFieldAdded only after the field is both visible and reachable by id.
    protected void installField(Object id, FormField f) {
        fieldsMap.put(id, f);
        fields.add(id);
        // Fields that return null from createGenericValidator get no automatic validator.
        FieldValidator validator = f.createGenericValidator();
        if (validator != null) addFieldValidator(id, validator);
        // Field constructors read hyperlinkListener, so clearing it here means a listener set by
        // createLabelAsHyperlink applies only to the next field installed; headers with a null id
        // never reach this line.
        hyperlinkListener = null;
        fireFieldAdded(id);
    }

    // Returns null for an unknown id; a cast error is possible only if something other than a
    // FormField was stored, which installField does not allow.
    public FormField getFormField(Object id) {
        return (FormField) fieldsMap.get(id);
    }

  // +-----------------------------+
  // | Text related GUI artifacts. |
  // +-----------------------------+

    private JTextField createTextFieldControl(boolean editable, int flags) {
        // PASSWORD selects a JPasswordField. The field is read-only when the caller passes false
        // or NOT_EDITABLE is set, and the style is applied afterwards so it sees the final
        // editable state.
        final JTextField textField = (flags & PASSWORD) != 0 ? new JPasswordField() : new JTextField();
        final Object cs = getProperty(TEXT_FIELD_CONTROL_STYLE);
        if (!editable || (flags & NOT_EDITABLE) != 0)
            textField.setEditable(false);

        if (cs != null) ((ControlStyle) cs).setupComponent(textField, flags);
        return textField;
    }

    // The same rules as the text field factory, without the PASSWORD choice and styled with the
    // text-area style property.
    private JTextArea createTextAreaControl(boolean editable, int flags) {
        final JTextArea textArea = new JTextArea();
        if (!editable || (flags & NOT_EDITABLE) != 0)
            textArea.setEditable(false);
        final Object cs = getProperty(TEXT_AREA_CONTROL_STYLE);
        if (cs != null) ((ControlStyle) cs).setupComponent(textArea, flags);
        return textArea;
    }

  // +---------------------+
  // | Combo box creation. |
  // +---------------------+

    private static JComboBox createComboBox(ComboBoxModel cm) {
        // Shows up to 20 rows in its drop-down and uses the text-field font so it matches the text
        // controls beside it.
        JComboBox cb = new FormComboBox(cm);
        cb.setFont(UIManager.getFont("TextField.font"));
        cb.setMaximumRowCount(20);
        return cb;
    }

    // The same as createComboBox except that it is editable, so the user can type values that are
    // not in the list.
    private static JComboBox createPromptComboBox(ComboBoxModel cm) {
        JComboBox cb = new FormComboBox(cm);
        cb.setFont(UIManager.getFont("TextField.font"));
        cb.setMaximumRowCount(20);
        cb.setEditable(true);
        return cb;
    }

  // +-------------------+
  // | Simple services.  |
  // +-------------------+

    private static boolean eq(Object a, Object b) {
        // Null-safe equality: two nulls are equal, and a null compared with anything else is not.
        return a == null ? b == null : a.equals(b);
    }

  // +-----------------------+
  // | Predefined validors.  |
  // +-----------------------+

    private static FieldValidator genericNumericFieldValidator() {
        // Lazy creation of the shared instance; every numeric field in every form gets this same
        // object.
        if (genericNumericValidator == null)
            genericNumericValidator = new GenericValidator("invalidNumberFormat");

        return genericNumericValidator;
    }

    private static FieldValidator genericDateFieldValidator() {
        if (genericDateValidator == null)
            genericDateValidator = new GenericValidator("invalidDateFormat");

        return genericDateValidator;
    }

    private static FieldValidator genericTimeFieldValidator() {
        if (genericTimeValidator == null)
            genericTimeValidator = new GenericValidator("invalidTimeFormat");

        return genericTimeValidator;
    }

    // Turns a field's own areContentsValid check into a validation error that carries a localised
    // message.
    private static class GenericValidator implements FieldValidator {
        final String errorId;

        public GenericValidator(String errorId) {
            this.errorId = errorId;
        }

        /**
         * The message is the bundle pattern for errorId formatted with the field's description as
         * its argument; a valid field passes silently.
         */
        public void validate(FormField ff) throws FieldValidationException {
            if (!ff.areContentsValid())
                throw new FieldValidationException
                    (MessageFormat.format(bundle.getString(errorId), ff.getDescription()));
        }
    }

  // +--------->
  // | Fields. |
  // +--------->

    private final class HeaderField extends StandardFormField {

        /**
         * When true, createPane frames the title with bevels on both sides.
         */
        final boolean bevel;
        final JLabel header;

        /**
         * Passes a null preferred-width property to the base constructor; the font and colour are
         * copied once here from the form's properties.
         */
        public HeaderField(Object id, String title, boolean bevel, int flags) {
            super(id, StandardForm.this, null, flags);
            this.bevel = bevel;

            header = new JLabel(title, SwingConstants.LEFT);
            header.setFont((Font) StandardForm.this.getProperty(HEADER_FONT));
            header.setForeground((Color) StandardForm.this.getProperty(HEADER_COLOR));
        }

        /**
         * With a bevel the title sits in a horizontal box between two bevels, with a 4-pixel-high
         * rigid area on each side of it; without one the bare label is the pane.
         */
        protected JComponent createPane() {
            if (bevel) {
                JPanel p = new JPanel();
                p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
                p.add(new Bevel(2, 1));
                p.add(Box.createRigidArea(gap4));
                p.add(header);
                p.add(Box.createRigidArea(gap4));
                p.add(new Bevel(2, 1));
                return p;
            } else return header;
        }

        /**
         * The header's contents are its title text, so setContents on its id renames the header,
         * and null gives an empty title.
         */
        public Object getContentsImpl() { return header.getText(); }
        public void setContentsImpl(Object o) { header.setText(o == null ? "" : o.toString()); }

        /**
         * Always reports enabled and editable, and setEditableImpl does nothing, so headers ignore
         * editability changes.
         */
        public boolean isEnabled() { return true; }
        public boolean isEditable() { return true; }

        protected void setEditableImpl(boolean w) { }
    }

    // A single-line text field whose contents are a String, or null when ALLOW_NULL is set and the
    // text is empty.
    private final class StringField extends BasicStandardFormField {

        final JTextField textControl;
        /**
         * Filled only when NOT_EDITABLE and KEEP_ORIGINAL_VALUE are both set.
         */
        Object origValue;

        /**
         * The field passes itself as the document's change listener, so every insertion or removal
         * in the text reaches it.
         */
        public StringField(Object id, String h, Component c, int flags) {
            super(id, StandardForm.this, flags, h, hyperlinkListener, TEXT_FIELD_CONTROL_PREFERRED_WIDTH, true);

            textControl = createTextFieldControl(true, flags);
            addPostDocumentChangeListener(textControl, this);
            setControl(textControl);
            setOptional(c);

            installFocusHandler(textControl);
        }

        /**
         * Any object is shown through toString, and null shows as empty text.
         */
        public void setContentsImpl(Object o) {
            textControl.setText(o == null ? "" : o.toString());
            // With both flags the exact object is kept: setting Integer 42 shows "42", and
            // getContents returns the Integer 42 rather than the String. The check reads the
            // flags, not the control's current editable state.
            if ((isFlagSet(NOT_EDITABLE) && isFlagSet(KEEP_ORIGINAL_VALUE))) origValue = o;
        }

        /**
         * Without the keep flags the text is read; with TRIM, "  a " becomes "a".
         */
        public Object getContentsImpl() {
            if ((isFlagSet(NOT_EDITABLE) && isFlagSet(KEEP_ORIGINAL_VALUE))) return origValue;
            String s = textControl.getText();
            if (isFlagSet(TRIM)) s = s.trim();
            // Empty text, or text that was all blanks under TRIM, gives null with ALLOW_NULL and
            // "" without it.
            if (s.length() == 0)
                return isFlagSet(ALLOW_NULL) ? null : "";
            else return s;
        }

        protected void setEditableImpl(boolean w) {
            textControl.setEditable(w);
        }

        public boolean isEditable() {
            return textControl.isEditable();
        }
    }

    // Presents a plain ListModel as a combo box model whose selection is held here as a String,
    // not in the list.
    private static class PromptComboBoxModel extends AbstractListModel
        implements ComboBoxModel, ListDataListener {

        final ListModel listModel;
        /**
         * Always null or a String, because setSelectedItem stores toString of what it is given.
         */
        Object selectedItem;

        /**
         * The wrapped list is not copied; items and events come from it directly.
         */
        PromptComboBoxModel(ListModel listModel) {
            this.listModel = listModel;
        }

        public int getSize() { return listModel.getSize(); }

        public Object getElementAt(int index) {
            return listModel.getElementAt(index);
        }

        public Object getSelectedItem() { return selectedItem; }

        /**
         * Setting Integer 5 stores "5". The -1, -1 range is the Swing signal that the selection
         * changed, not the items.
         */
        public void setSelectedItem(Object o) {
            selectedItem = o == null ? null : o.toString();
            fireContentsChanged(this, -1, -1);
        }

        /**
         * The three list callbacks forward the wrapped list's events with the same index range but
         * with this model as the source.
         */
        public void intervalAdded(ListDataEvent e) {
            fireIntervalAdded(this, e.getIndex0(), e.getIndex1());
        }

        public void intervalRemoved(ListDataEvent e) {
            fireIntervalRemoved(this, e.getIndex0(), e.getIndex1());
        }

        public void contentsChanged(ListDataEvent e) {
            fireContentsChanged(this, e.getIndex0(), e.getIndex1());
        }

        /**
         * Subscribes to the wrapped list only when its first listener arrives, so an idle model is
         * not kept registered on a list that may be shared.
         */
        public void addListDataListener(ListDataListener l) {
            if (listenerList.getListenerCount() == 0)
                listModel.addListDataListener(this);
            super.addListDataListener(l);
        }

        /**
         * Removes first, then unsubscribes from the wrapped list once no listeners remain.
         */
        public void removeListDataListener(ListDataListener l) {
            super.removeListDataListener(l);
            if (listenerList.getListenerCount() == 0)
                listModel.removeListDataListener(this);
        }
    }

    // An editable combo box: the user can type freely or pick a suggestion from the given list,
    // and the contents are the typed text.
    private final class PromptedStringField extends BasicStandardFormField {

        final JComboBox comboControl;
        final FormComboEditor editor;
        final ComboBoxModel prompt;
        Object origValue;

        /**
         * The model is wrapped in a PromptComboBoxModel, so picked items reach the editor as
         * strings.
         */
        public PromptedStringField(Object id, String h, ListModel model,
                                   Component c, int flags) {
            super(id, StandardForm.this, flags, h, hyperlinkListener, TEXT_FIELD_CONTROL_PREFERRED_WIDTH, true);

            // This text field becomes the combo's editor component, and the field listens to its
            // document, so typing and picking both count as changes.
            final JTextField textComponent = new JTextField();
            addPostDocumentChangeListener(textComponent, this);
            editor = new FormComboEditor(textComponent);
            comboControl = createPromptComboBox(prompt = new PromptComboBoxModel(model));
            comboControl.setEditor(editor);
            setControl(comboControl);
            setOptional(c);

            // Reads the editor back from the combo, so the focus handler goes on the component
            // that actually takes the typing.
            installFocusHandler((JTextField) comboControl
                                    .getEditor().getEditorComponent());
        }

        /**
         * Null is shown as empty text and is also what the keep-original branch stores, so with
         * both keep flags a null set is read back as "".
         */
        public void setContentsImpl(Object o) {
            if (o == null) o = "";
            // If the editor already shows this value, a new selection may change no text and so
            // raise no document event, so the field fires its change itself.
            if (eq(editor.getText(), o))
                fireStateChanged();
            else comboControl.getModel().setSelectedItem(o);
            // Same rule as StringField: the value is kept only when both NOT_EDITABLE and
            // KEEP_ORIGINAL_VALUE are set.
            if ((isFlagSet(NOT_EDITABLE) && isFlagSet(KEEP_ORIGINAL_VALUE))) origValue = o;
        }

        /**
         * The text is processed as in StringField: optional TRIM, then an empty result becomes
         * null or "" according to ALLOW_NULL.
         */
        public Object getContentsImpl() {
            if ((isFlagSet(NOT_EDITABLE) && isFlagSet(KEEP_ORIGINAL_VALUE))) return origValue;
            String s = editor.getText();
            if (isFlagSet(TRIM)) s = s.trim();
            if (s.length() == 0)
                return isFlagSet(ALLOW_NULL) ? null : "";
            else return s;
        }

        protected void setEditableImpl(boolean w) {
            comboControl.setEditable(w);
        }

        public boolean isEditable() {
            return comboControl.isEditable();
        }

        /**
         * Putting the empty model in drops the combo's listener from the prompt model, which then
         * lets go of the caller's list once its last listener is gone.
         */
        public void dispose() {
            comboControl.setModel(GUIUtils.emptyComboBoxModel);
        }
    }

    // Contents are a Color or null; with ALLOW_NULL a null colour is valid.
    private final class ColorField extends BasicStandardFormField {

        final torn.gui.ColorField colorControl;

        public ColorField(Object id, String h, int flags) {
            super(id, StandardForm.this, flags, h, hyperlinkListener, COLOR_CONTROL_PREFERRED_WIDTH, false);

            // Both branches build the same control; NOT_EDITABLE only adds setEditable(false).
            if (isFlagSet(NOT_EDITABLE)) {
                colorControl = new torn.gui.ColorField(isFlagSet(ALLOW_NULL));
                colorControl.setEditable(false);
            } else colorControl = new torn.gui.ColorField(isFlagSet(ALLOW_NULL));

            // The field listens to the control and then clears it, so it starts with no colour.
            colorControl.addChangeListener(this);
            colorControl.setValue(null);
            setControl(colorControl);
        }

        public void setContentsImpl(Object o) {
            colorControl.setValue((Color)o);
        }

        public Object getContentsImpl() { return colorControl.getValue(); }

        protected void setEditableImpl(boolean w) {
            colorControl.setEditable(w);
        }

        public boolean isEditable() {
            return colorControl.isEditable();
        }

        /**
         * Without ALLOW_NULL an empty control is invalid; this field offers no generic validator,
         * so the check is used only by callers that ask for it.
         */
        public boolean areContentsValid() {
            if (isFlagSet(ALLOW_NULL)) return true;
            else return colorControl.getValue() != null;
        }
    }

    // Contents are a Number of the type the caller passes in; validation fails on unparsable text
    // or, without ALLOW_NULL, on an empty value.
    private final class NumericField extends BasicStandardFormField {

        final torn.gui.NumericField numericControl;

        public NumericField(Object id, String h, Class valueType,
                            NumberRange keepWithin, Component c, int flags) {
            super(id, StandardForm.this, flags, h, hyperlinkListener, NUMERIC_CONTROL_PREFERRED_WIDTH, false);

            // Read-only fields get mode value 0; editable fields get 1 | 16 = 17 with CALCULATOR
            // and 1 | 2 = 3 without.
            if (isFlagSet(NOT_EDITABLE)) {
                numericControl = new torn.gui.NumericField(valueType, 0);
                numericControl.setEditable(false);
            } else numericControl = new torn.gui.NumericField
                       (valueType, 1 | (isFlagSet(CALCULATOR) ? 16 : 2));

            // Right alignment is chosen once here from the property.
            if (Boolean.TRUE.equals(StandardForm.this.getProperty(RIGHT_ALIGNED_NUMERIC_CONTROLS)))
                numericControl.setHorizontalAlignment(SwingConstants.RIGHT);

            // A null range leaves the control's own range; the short addNumericField overloads
            // pass a NumberRange with null bounds instead.
            if (keepWithin != null) numericControl.setRange(keepWithin);
            numericControl.addChangeListener(this);
            numericControl.setValue(null);
            // The decimal point character is read once here, and the cast relies on the property
            // holding a Character, which createDefaultPropertiesMap and checkValue ensure.
            final char dpc =
                ((Character) StandardForm.this.getProperty
                 (DECIMAL_POINT_CHARACTER)).charValue();
            numericControl.setDecimalPointCharacter(dpc);
            setControl(numericControl);
            setOptional(c);

            installFocusHandler(numericControl.getTextComponent());
        }

        public void setContentsImpl(Object o) {
            numericControl.setValue((Number) o);
        }

        public Object getContentsImpl() {
            return numericControl.getValue();
        }

        protected void setEditableImpl(boolean w) {
            numericControl.setEditable(w);
        }

        public boolean isEditable() {
            return numericControl.isEditable();
        }

        /**
         * Both checks must pass: the text must be valid, and then the value must be non-null
         * unless ALLOW_NULL is set.
         */
        public boolean areContentsValid() {
            if (!numericControl.isContentValid()) return false;
            else return isFlagSet(ALLOW_NULL) ||
                     numericControl.getValue(true) != null;
        }

        /**
         * Returns the shared numeric validator, which installField registers, so invalid input is
         * reported with the invalidNumberFormat message.
         */
        public FieldValidator createGenericValidator() {
            return genericNumericFieldValidator();
        }
    }

    // Contents are a Date or null from the date control; any other type passed in goes to
    // illegalContentType.
    private final class DateField extends BasicStandardFormField {

        final torn.gui.DateField dateControl;

        public DateField(Object id, String h, DateFormat dateFormat,
                         Component c, int flags) {
            super(id, StandardForm.this, flags, h, hyperlinkListener, DATE_CONTROL_PREFERRED_WIDTH, false);
            dateControl = new torn.gui.DateField(dateFormat);
            dateControl.addChangeListener(this);
            setControl(dateControl);
            setOptional(c);

            installFocusHandler(dateControl.getTextComponent());
        }

        public Object getContentsImpl() { return dateControl.getValue(); }
        /**
         * Null clears the control, a Date is shown, and any other object goes to
         * illegalContentType instead of being converted.
         */
        public void setContentsImpl(Object o) {
            if (o == null) dateControl.setValue(null);
            else if (o instanceof Date)
                dateControl.setValue((Date)o);
            else illegalContentType(o);
        }

        protected void setEditableImpl(boolean w) { dateControl.setEditable(w); }
        public boolean isEditable() { return dateControl.isEditable(); }

        /**
         * Invalid input fails first; a valid but empty control passes only with ALLOW_NULL.
         */
        public boolean areContentsValid() {
            if (!dateControl.isInputValid()) return false;
            else return isFlagSet(ALLOW_NULL) ||
                     dateControl.getValue() != null;
        }

        /**
         * Registers the shared date validator with its invalidDateFormat message.
         */
        public FieldValidator createGenericValidator() {
            return genericDateFieldValidator();
        }
    }

    // A date-and-time field built on the date format and a calendar that this constructor creates.
    private final class TimestampField extends BasicStandardFormField {

        final torn.gui.TimestampField control;

        public TimestampField(Object id, String h, DateFormat dateFormat,
                              Component c, int flags) {
            super(id, StandardForm.this, flags, h, hyperlinkListener, TIMESTAMP_CONTROL_PREFERRED_WIDTH, false);
            // Calendar.getInstance() gives a new calendar for the default time zone and locale
            // each time a field is built.
            control = new torn.gui.TimestampField(dateFormat,
                                                  Calendar.getInstance(),
                                                  1);
            control.addChangeListener(this);
            setControl(control);
            setOptional(c);

            installFocusHandler(null);
        }

        public Object getContentsImpl() { return control.getValue(); }
        public void setContentsImpl(Object o) {
            if (o == null) control.setValue(null);
            else if (o instanceof Date)
                control.setValue((Date)o);
            else illegalContentType(o);
        }

        protected void setEditableImpl(boolean w) { control.setEditable(w); }
        public boolean isEditable() { return control.isEditable(); }
        public boolean areContentsValid() {
            if (!control.isInputValid()) return false;
            else return isFlagSet(ALLOW_NULL) ||
                     control.getValue() != null;
        }

        /**
         * Timestamp fields share the date validator and its invalidDateFormat message.
         */
        public FieldValidator createGenericValidator() {
            return genericDateFieldValidator();
        }
    }

    // Contents are a Date or null from the time control.
    private final class TimeField extends BasicStandardFormField {

        final torn.gui.TimeField timeControl;

        public TimeField(Object id, String h, Component c, int flags) {
            super(id, StandardForm.this, flags, h, hyperlinkListener, TIME_CONTROL_PREFERRED_WIDTH, false);
            timeControl = new torn.gui.TimeField();
            timeControl.addChangeListener(this);
            setControl(timeControl);
            setOptional(c);

            installFocusHandler(timeControl.getTextComponent());
        }

        public Object getContentsImpl() { return timeControl.getValue(); }

        public void setContentsImpl(Object o) {
            if (o == null) timeControl.setValue(null);
            else if (o instanceof Date)
                timeControl.setValue((Date)o);
            else illegalContentType(o);
        }

        protected void setEditableImpl(boolean w) {
            timeControl.setEditable(w);
        }

        public boolean isEditable() {
            return timeControl.isEditable();
        }

        /**
         * Always true, so the generic time validator installed for this field never raises an
         * error.
         */
        public boolean areContentsValid() { return true; }

        public FieldValidator createGenericValidator() {
            return genericTimeFieldValidator();
        }
    }

    // A plain text field parsed with the caller's DateFormat; unlike DateField it has no optional
    // component, and the caller names its width property.
    private final class SimpleDateField extends BasicStandardFormField {

        final JTextField control;
        final DateFormat dateFormat;

        public SimpleDateField(Object id, String h, DateFormat dateFormat,
                               Property controlSize, int flags) {
            super(id, StandardForm.this, flags, h, hyperlinkListener, controlSize, false);
            control = createTextFieldControl(true, flags);
            this.dateFormat = dateFormat;
            addPostDocumentChangeListener(control, this);
            setControl(control);

            installFocusHandler(control);
        }

        /**
         * Parsing must use the whole trimmed text: if the format stops early, say at index 3 of
         * "abc", the index is not the text length and the result is null.
         */
        public Object getContentsImpl() {
            String s = control.getText().trim();
            ParsePosition pp = new ParsePosition(0);
            Date date = dateFormat.parse(s, pp);
            // Empty text and unparsable text both give null here; only areContentsValid tells the
            // two apart.
            if (date == null || pp.getIndex() != s.length()) return null;
            else return date;
        }

        /**
         * Formats with the same DateFormat used for parsing, so a value that is set reads back
         * through the same pattern.
         */
        public void setContentsImpl(Object o) {
            if (o == null) control.setText("");
            else if (o instanceof Date)
                control.setText(dateFormat.format((Date) o));
            else illegalContentType(o);
        }

        protected void setEditableImpl(boolean w) {
            control.setEditable(w);
        }

        public boolean isEditable() {
            return control.isEditable();
        }

        /**
         * Empty text is valid only with ALLOW_NULL; anything else must parse completely, the same
         * test getContentsImpl uses.
         */
        public boolean areContentsValid() {
            String s = control.getText().trim();
            if (s.length() == 0) return isFlagSet(ALLOW_NULL);
            ParsePosition pp = new ParsePosition(0);
            return dateFormat.parse(s, pp) != null && pp.getIndex() == s.length();
        }

        public FieldValidator createGenericValidator() {
            return genericDateFieldValidator();
        }
    }

    // A scrolled, multi-line text area laid out by the box-style base class.
    private final class TextAreaField extends BoxStandardFormField {

        final JTextArea control;

        public TextAreaField(Object id, String h, int rows, int flags) {
            super(id, StandardForm.this, flags, h, hyperlinkListener, TEXT_AREA_CONTROL_PREFERRED_WIDTH, true, true);
            // Turns on scrolling before the control is set.
            setIsScrolled(true);

            control = createTextAreaControl(true, flags);
            control.setRows(rows);
            // LINE_WRAP wraps at word boundaries rather than at any character.
            if (isFlagSet(LINE_WRAP)) {
                control.setLineWrap(true);
                control.setWrapStyleWord(true);
            }

            addPostDocumentChangeListener(control, this);
            setControl(control);

            installFocusHandler(null);
        }

        /**
         * ALLOW_NULL turns empty text into null, otherwise "" is returned; unlike StringField
         * there is no KEEP_ORIGINAL_VALUE handling.
         */
        public Object getContentsImpl() {
            String s = isFlagSet(TRIM) ? control.getText().trim() : control.getText();
            return isFlagSet(ALLOW_NULL) && s.length() == 0 ? null : s;
        }

        public void setContentsImpl(Object o) {
            control.setText(o == null ? "" : o.toString());
        }

        protected void setEditableImpl(boolean w) {
            control.setEditable(w);
        }

        public boolean isEditable() {
            return control.isEditable();
        }
    }

    // A check box whose contents are always Boolean.TRUE or Boolean.FALSE, never null.
    private final class YesNoField extends BasicStandardFormField {

        final JCheckBox control;

        public YesNoField(Object id, String h, int flags) {
            // Passes a null width property, so this field has no preferred width key.
            super(id, StandardForm.this, flags, h, hyperlinkListener, null, true);
            control = new JCheckBox();
            if (isFlagSet(NOT_EDITABLE)) control.setEnabled(false);
            // The check box carries its own text colour and font, chosen by IMPORTANT between the
            // standard and important properties.
            control.setForeground((Color) StandardForm.this.getProperty
                                  (isFlagSet(IMPORTANT) ? IMPORTANT_COLOR : STANDARD_COLOR));
            control.setFont((Font) StandardForm.this.getProperty
                            (isFlagSet(IMPORTANT) ? IMPORTANT_FONT : STANDARD_FONT));
            // The field listens for action events rather than change events, so each user click
            // notifies it.
            control.addActionListener(this);
            setControl(control);
            installFocusHandler(null);
        }

        /**
         * Reads the button model, so a programmatic setSelected is seen as well as a click.
         */
        public Object getContentsImpl() {
            return control.getModel().isSelected() ? Boolean.TRUE : Boolean.FALSE;
        }

        /**
         * Null counts as false; anything that is not a Boolean goes to illegalContentType.
         */
        public void setContentsImpl(Object o) {
            if (o == null || o.equals(Boolean.FALSE))
                control.setSelected(false);
            else if (o.equals(Boolean.TRUE))
                control.setSelected(true);
            else illegalContentType(o);
        }

        /**
         * Editability is mapped onto enabled, so a read-only check box also looks disabled.
         */
        protected void setEditableImpl(boolean w) { control.setEnabled(w); }

        public boolean isEditable() { return control.isEnabled(); }
    }

    // A list of check boxes whose contents are the selected items, or null when nothing is
    // selected and ALLOW_NULL is set.
    private final class MultipleChoiceField extends BoxStandardFormField {

        final MultipleChoiceList control;

        public MultipleChoiceField(Object id, String h, ListModel model,
                                   int rowCount, int flags) {
            super(id, StandardForm.this, flags, h, hyperlinkListener, null, true, false);
            control = new MultipleChoiceList(model, rowCount, true);
            if (isFlagSet(NOT_EDITABLE)) control.setEditable(false);
            control.addMultipleSelectionListener(this);
            setControl(control);
            installFocusHandler(null);
        }

        /**
         * Without ALLOW_NULL an empty selection is returned as the empty collection.
         */
        public Object getContentsImpl() {
            Collection col = control.getSelectedItems();
            return isFlagSet(ALLOW_NULL) && col.isEmpty()
                ? null : col;
        }

        /**
         * Null clears the selection; an Object[] or a Collection selects those items; any other
         * type goes to illegalContentType.
         */
        public void setContentsImpl(Object o) {
            if (o == null) control.deselectAll();
            else if (o instanceof Object[])
                control.setSelectedItems((Object[]) o);
            else if (o instanceof Collection)
                control.setSelectedItems((Collection) o);
            else illegalContentType(o);
        }

        protected void setEditableImpl(boolean w) {
            control.setEditable(w);
        }

        public boolean isEditable() {
            return control.isEditable();
        }

        /**
         * Swaps in the shared empty list model so the control lets go of the caller's model.
         */
        public void dispose() {
            control.setListModel(GUIUtils.emptyListModel);
        }
    }

    // Same contents rules as MultipleChoiceField, but on the basic base class that places the
    // label at the left.
    private final class MultipleChoiceFieldLabelAtLeft extends BasicStandardFormField {

        final MultipleChoiceList control;

        public MultipleChoiceFieldLabelAtLeft(Object id, String h, ListModel model,
                                              int rowCount, int flags) {
            super(id, StandardForm.this, flags, h, hyperlinkListener, null, true);
            control = new MultipleChoiceList(model, rowCount, true);
            if (isFlagSet(NOT_EDITABLE)) control.setEditable(false);
            control.addMultipleSelectionListener(this);
            setControl(control);
            installFocusHandler(null);
        }

        public Object getContentsImpl() {
            Collection col = control.getSelectedItems();
            return isFlagSet(ALLOW_NULL) && col.isEmpty() ? null : col;
        }

        public void setContentsImpl(Object o) {
            if (o == null) control.deselectAll();
            else if (o instanceof Object[])
                control.setSelectedItems((Object[]) o);
            else if (o instanceof Collection)
                control.setSelectedItems((Collection) o);
            else illegalContentType(o);
        }

        protected void setEditableImpl(boolean w) { control.setEditable(w); }
        public boolean isEditable() { return control.isEditable(); }

        public void dispose() {
            control.setListModel(GUIUtils.emptyListModel);
        }
    }

    // A drop-down of fixed choices; when not editable a read-only text field showing the selection
    // takes its place in the layout.
    private final class ChoiceField extends BasicStandardFormField {

        final JPanel pane;
        JComboBox comboControl;
        JTextField textControl;

        /**
         * The editable flag, not the combo's own state, decides which control is shown.
         */
        boolean enabled, editable;

        public ChoiceField(Object id, String h, ComboBoxModel cm,
                           Component c, int flags) {
            super(id, StandardForm.this, flags, h, hyperlinkListener, TEXT_FIELD_CONTROL_PREFERRED_WIDTH, true);
            pane = new JPanel(new BorderLayout());
            enabled = true;
            editable = true;
            comboControl = createComboBox(cm);
            comboControl.addActionListener(this);
            // The combo is built even in read-only mode because the selection lives in its model;
            // the text field only displays it.
            if (isFlagSet(NOT_EDITABLE)) {
                // The read-only text field shows the combo box selection.
                textControl = createTextFieldControl(true, flags);
                editable = false;
                setControl(textControl);
            } else setControl(comboControl);
            setOptional(c);

            installFocusHandler(null);
        }

        /**
         * Always reads the combo model, whichever control is shown.
         */
        public Object getContentsImpl() { return comboControl.getModel().getSelectedItem(); }
        /**
         * The model is updated first, then the text copy when read-only, so both agree before
         * listeners run.
         */
        public void setContentsImpl(Object o) {
            comboControl.getModel().setSelectedItem(o);
            if (!editable)
                textControl.setText(o == null ? "" : o.toString());

            // Fired explicitly because the model may raise no event when the same item is selected
            // again.
            fireStateChanged();
        }

        /**
         * Both controls are enabled or disabled together, since either one may be in the layout
         * after later editability changes.
         */
        public void setEnabled(boolean w) {
            super.setEnabled(w);

            if (comboControl != null)
                comboControl.setEnabled(w);

            if (textControl != null)
                textControl.setEnabled(w);
            enabled = w;
        }

        /**
         * Going read-only creates the text field on first need and makes it read-only explicitly,
         * because its flags may lack NOT_EDITABLE, then copies the current selection into it.
         */
        protected void setEditableImpl(boolean w) {
            editable = w;
            if (!editable) {
                // The text field is created only once and reused on later switches.
                if (textControl == null) {
                    textControl = StandardForm.this.createTextFieldControl(true, flags);
                    textControl.setEditable(false);
                }

                // The text is refreshed here and in setContentsImpl only, so it reflects the
                // selection at those two moments.
                final Object o = comboControl.getSelectedItem();
                textControl.setText(o == null ? "" : o.toString());
                setControl(textControl);
            } else setControl(comboControl);
        }

        public boolean isEditable() { return editable; }

        public void dispose() {
            comboControl.setModel(GUIUtils.emptyComboBoxModel);
        }
    }

    // Shows an externally owned selection model's current item in a read-only text field; choosing
    // is left to the optional component.
    private final class StubChoiceField extends BasicStandardFormField implements ChangeListener {

        final JTextField control;
        final ItemSelectionModel selectionModel;
        boolean enabled, editable;

        public StubChoiceField(Object id, String h, ItemSelectionModel selectionModel,
			       Component c, int flags) {
            super(id, StandardForm.this, flags, h, hyperlinkListener, TEXT_FIELD_CONTROL_PREFERRED_WIDTH, true);
            enabled = true;
            editable = true;
            this.selectionModel = selectionModel;
            // The field listens to the caller's model until dispose removes it, so a model that
            // outlives the form stays tied to this field until then.
            selectionModel.addChangeListener(this);
            // Passing false makes the text field read-only whatever the flags say.
            control = createTextFieldControl(false, flags);
            setControl(control);
            setOptional(c);
            // Runs the listener once to show the model's current item; this also sends a
            // data-change for the id before installField has registered it.
            stateChanged(null);

            installFocusHandler(null);
        }

        public Object getContentsImpl() { return selectionModel.getSelectedItem(); }
        public void setContentsImpl(Object o) { selectionModel.setSelectedItem(o); }

        /**
         * Editability enables or disables only the optional component; the text field stays
         * read-only either way.
         */
        public void setEditableImpl(boolean w) {
            if (optionalComponent != null) optionalComponent.setEnabled(w);
            editable = w;
        }

        public boolean isEditable() { return editable; }

        /**
         * Removes the listener from the caller's model so it no longer holds this field.
         */
        public void dispose() { selectionModel.removeChangeListener(this); }

        /**
         * Each selection change rewrites the text and notifies the form with this field's id; the
         * event itself is not used, which is why null is passed at construction.
         */
        public void stateChanged(ChangeEvent e) {
            final Object o = selectionModel.getSelectedItem();
            control.setText(o == null ? "" : o.toString());
            dataChangedNotify(id);
        }
    }

    // A combo box whose drop-down is a tree; selection goes through an ItemSelectionModel, and a
    // read-only text field stands in when the field is not editable.
    private final class TreeChoiceField extends BasicStandardFormField {

        final JTree tree;
        JTreeComboBox comboControl;
        JTextField textControl;
        boolean enabled, editable;

        public TreeChoiceField(Object id, String h, ItemSelectionModel selectionModel,
                               TreeModel tm, Component c, int flags) {
            super(id, StandardForm.this, flags, h, hyperlinkListener, null, true);
            enabled = true;
            editable = true;
            // The tree wraps the caller's model directly and shows 12 rows when it drops down.
            tree = new JTree(tm);
            comboControl = new JTreeComboBox(selectionModel, tree);
            comboControl.setFont(UIManager.getFont("TextField.font"));
            tree.setVisibleRowCount(12);

            comboControl.addActionListener(this);
            setControl(comboControl);

            // Built up front and read-only; it is placed only when setEditableImpl(false) is
            // called.
            textControl = new JTextField();
            textControl.setEditable(false);

            setOptional(c);
        }

        public Object getContentsImpl() { return comboControl.getSelectedItem(); }
        /**
         * After the selection is set it is read back from the combo, so the text shows what the
         * combo actually holds.
         */
        public void setContentsImpl(Object o) {
            comboControl.setSelectedItem(o);

            final Object sel = comboControl.getSelectedItem();
            if (!editable) textControl.setText(sel == null ? "" : sel.toString());
        }

        /**
         * Going read-only copies the current selection into the text field before swapping it in;
         * going editable puts the combo back.
         */
        public void setEditableImpl(boolean w) {
            editable = w;
            if (!editable) {
                final Object o = comboControl.getSelectedItem();
                textControl.setText(o == null ? "" : o.toString());
                setControl(textControl);
            } else setControl(comboControl);
        }

        public boolean isEditable() { return editable; }

        /**
         * Swaps in an empty tree whose root is the string "ROOT", so the tree no longer uses the
         * caller's model.
         */
        public void dispose() {
            tree.setModel(DataModels.emptyTreeModel("ROOT"));
        }
    }

    // A box-style field holding a list of items that the user builds through the given popup;
    // contents are those items.
    private final class AssembleField extends BoxStandardFormField {

        final AssembleList control;

        public AssembleField(Object id, String h, AssembleListPopup popup, int flags) {
            super(id, StandardForm.this, flags, h, hyperlinkListener, null, true, false);
            control = new AssembleList(4);
            control.setPopup(popup);
            control.addChangeListener(this);
            setControl(control);
            installFocusHandler(null);
        }

        /**
         * An empty list gives null only with ALLOW_NULL, otherwise the empty collection.
         */
        public Object getContentsImpl() {
            Collection col = control.getItems();
            return isFlagSet(ALLOW_NULL) && col.isEmpty() ? null : col;
        }

        /**
         * Null empties the list; an Object[] or a Collection replaces its items; other types go to
         * illegalContentType.
         */
        public void setContentsImpl(Object o) {
            if (o == null) control.removeAll();
            else if (o instanceof Object[])
                control.setItems((Object[]) o);
            else if (o instanceof Collection)
                control.setItems((Collection) o);
            else illegalContentType(o);
        }

        protected void setEditableImpl(boolean w) { control.setEditable(w); }
        public boolean isEditable() { return control.isEditable(); }
    }

    // The same contents rules as AssembleField, on the basic base class that places the label at
    // the left.
    private final class AssembleFieldLabelAtLeft extends BasicStandardFormField {

        final AssembleList control;

        public AssembleFieldLabelAtLeft(Object id, String h, AssembleListPopup popup, int flags) {
            super(id, StandardForm.this, flags, h, hyperlinkListener, null, true);
            control = new AssembleList(4);
            control.setPopup(popup);
            control.addChangeListener(this);
            setControl(control);
            installFocusHandler(null);
        }

        public Object getContentsImpl() {
            Collection col = control.getItems();
            return isFlagSet(ALLOW_NULL) && col.isEmpty() ? null : col;
        }

        public void setContentsImpl(Object o) {
            if (o == null) control.removeAll();
            else if (o instanceof Object[])
                control.setItems((Object[]) o);
            else if (o instanceof Collection)
                control.setItems((Collection) o);
            else illegalContentType(o);
        }

        protected void setEditableImpl(boolean w) { control.setEditable(w); }
        public boolean isEditable() { return control.isEditable(); }
    }

    // The same control, wrapping and contents rules as TextAreaField, on the basic base class that
    // places the label at the left.
    private final class TextAreaFieldLabelAtLeft extends BasicStandardFormField {

        final JTextArea control;

        public TextAreaFieldLabelAtLeft(Object id, String h, int rows, int flags) {
            super(id, StandardForm.this, flags, h, hyperlinkListener, TEXT_AREA_CONTROL_PREFERRED_WIDTH, true);
            setIsScrolled(true);

            control = createTextAreaControl(true, flags);
            control.setRows(rows);
            if (isFlagSet(LINE_WRAP)) {
                control.setLineWrap(true);
                control.setWrapStyleWord(true);
            }

            addPostDocumentChangeListener(control, this);
            setControl(control);
            installFocusHandler(null);
        }

        /**
         * TRIM then ALLOW_NULL: "   " with both flags gives null, and with TRIM alone gives "".
         */
        public Object getContentsImpl() {
            final String s = isFlagSet(TRIM) ? control.getText().trim() : control.getText();
            return isFlagSet(ALLOW_NULL) && s.length() == 0 ? null : s;
        }

        public void setContentsImpl(Object o) {
            control.setText(o == null ? "" : o.toString());
        }

        protected void setEditableImpl(boolean w) { control.setEditable(w); }
        public boolean isEditable() { return control.isEditable(); }
    }

  // +---------------------+
  // | Auxiliary fields.   |
  // +---------------------+

    // A hidden field which is used to keep values.

    private static class DummyField extends AbstractFormField {
        /**
         * Holds whatever was last set, including null, and has no control or layout entry.
         */
        private Object content = null;

        public DummyField() { }
        public Object getContentsImpl() { return content; }
        public void setContentsImpl(Object o) { content = o; }
        public boolean isEnabled() { return true; }
        public boolean isEditable() { return true; }
    }

  // +--------------------+
  // | Constructors.      |
  // +--------------------+

    public StandardForm() {
        // Uses DefaultFormLayout; the other constructor takes any FormLayout.
        this(new DefaultFormLayout());
    }

    // The layout is kept for the whole life of the form; every add method and pane access goes
    // through it.
    public StandardForm(FormLayout p) {
        layout = p;
        // From here on setDefaultProperty must clone, because this form's propertiesMap may be the
        // current default map.
        StandardForm.defaultPropertiesMapShared = true;
        // The initial border comes from whatever map this form started with.
        p.getPane().setBorder((Border) getProperty(BORDER));
    }

  // +--------------------+
  // | Adding fields.     |
  // +--------------------+

    public void addInvisibleField(Object id) {
        // The value is kept in memory only: it takes no place in the layout but can be read and
        // written by id like any other field.
        installField(id, new DummyField());
    }

    // External fields are laid out like the built-in ones; their change events become data changes
    // for the given id.
    public void addExternalField(Object id, ExternalFormField ff) {
        layout.addField(ff);
        // Registered before installField, so changes are forwarded from the moment the field is
        // reachable.
        ff.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    fireDataChanged(true, id);
                }
            });
        installField(id, ff);
    }

    // Adds 12 pixels of vertical space through the layout's separator slot.
    public void addSeparator() {
        layout.addSeparator(Box.createRigidArea(gap12));
    }

    // A bevel line with 5 pixels of space above and below it.
    public void addBevelSeparator() {
        layout.addSeparator(Box.createRigidArea(gap5));
        layout.addSeparator(new Bevel(2, 1));
        layout.addSeparator(Box.createRigidArea(gap5));
    }

    public void addStringField(Object id, String h) {
        addStringField(id, h, null, DEFAULT);
    }

    public void addStringField(Object id, String h, int flags) {
        addStringField(id, h, null, flags);
    }

    // The optional component c is passed to the field's setOptional, and all overloads end here or
    // in the ListModel variant.
    public void addStringField(Object id, String h, Component c, int flags) {
        final StringField field = new StringField(id, h, c, flags);
        layout.addField(field);
        installField(id, field);
    }

    // Giving a ListModel makes this a prompted field: an editable combo with suggestions instead
    // of a plain text field.
    public void addStringField(Object id, String h, ListModel model, Component c, int flags) {
        final PromptedStringField field = new PromptedStringField(id, h, model, c, flags);
        layout.addField(field);
        installField(id, field);
    }

    public void addColorField(Object id, String h) {
        addColorField(id, h, DEFAULT);
    }

    public void addColorField(Object id, String h, int flags) {
        final ColorField field = new ColorField(id, h, flags);
        layout.addField(field);
        installField(id, field);
    }

    // Uses the shared unlimited range and DEFAULT flags.
    public void addNumericField(Object id, String h, Class valueType) {
        addNumericField(id, h, valueType, unlimitedRange, DEFAULT);
    }

    public void addNumericField(Object id, String h, Class valueType, int flags) {
        addNumericField(id, h, valueType, unlimitedRange, null, flags);
    }

    public void addNumericField(Object id, String h, Class valueType, NumberRange keepWithin, int flags) {
        addNumericField(id, h, valueType, keepWithin, null, flags);
    }

    // Every numeric overload ends here; keepWithin may be null to leave the control's own range.
    public void addNumericField(Object id, String h, Class valueType, NumberRange keepWithin, Component c, int flags) {
        NumericField field = new NumericField(id, h, valueType, keepWithin, c, flags);
        layout.addField(field);
        installField(id, field);
    }

    // The width comes from SIMPLE_DATE_CONTROL_PREFERRED_WIDTH, and no optional component is
    // accepted.
    public void addSimpleDateField(Object id, String h, DateFormat dateFormat, int flags) {
        SimpleDateField field = new SimpleDateField(id, h, dateFormat, SIMPLE_DATE_CONTROL_PREFERRED_WIDTH, flags);
        layout.addField(field);
        installField(id, field);
    }

    public void addDateField(Object id, String h, DateFormat dateFormat) {
        addDateField(id, h, dateFormat, DEFAULT);
    }

    public void addDateField(Object id, String h, DateFormat dateFormat, int flags) {
        DateField field = new DateField(id, h, dateFormat, null, flags);
        layout.addField(field);
        installField(id, field);
    }

    public void addTimestampField(Object id, String h, DateFormat dateFormat) {
        addTimestampField(id, h, dateFormat, DEFAULT);
    }

    public void addTimestampField(Object id, String h, DateFormat dateFormat, int flags) {
        TimestampField field = new TimestampField(id, h, dateFormat, null, flags);
        layout.addField(field);
        installField(id, field);
    }

    public void addTimeField(Object id, String h) {
        addTimeField(id, h, DEFAULT);
    }

    public void addTimeField(Object id, String h, int flags) {
        TimeField field = new TimeField(id, h, null, flags);
        layout.addField(field);
        installField(id, field);
    }

    public void addTextAreaField(Object id, String h, int rows) {
        addTextAreaField(id, h, rows, DEFAULT);
    }

    // PLACE_LABEL_AT_LEFT_SIDE picks the basic-layout variant; without it the box-style variant is
    // used.
    public void addTextAreaField(Object id, String h, int rows, int flags) {
        StandardFormField field;
        if ((flags & PLACE_LABEL_AT_LEFT_SIDE) != 0)
            field = new TextAreaFieldLabelAtLeft(id, h, rows, flags);
        else
            field = new TextAreaField(id, h, rows, flags);
        layout.addField(field);
        installField(id, field);
    }

    public void addYesNoField(Object id, String h) {
        addYesNoField(id, h, DEFAULT);
    }

    public void addYesNoField(Object id, String h, int flags) {
        final YesNoField field = new YesNoField(id, h, flags);
        layout.addField(field);
        installField(id, field);
    }

    public void addChoiceField(Object id, String h, Collection col) {
        addChoiceField(id, h, col, null, DEFAULT);
    }

    public void addChoiceField(Object id, String h, Collection col, int flags) {
        addChoiceField(id, h, col, null, flags);
    }

    // A null col throws NullPointerException at toArray.
    public void addChoiceField(Object id, String h, Collection col, Component c, int flags) {
        // The collection is copied into an array, so later changes to col do not reach the
        // choices.
        ChoiceField field = new ChoiceField(id, h, DataModels.createComboBoxModel(col.toArray()), c, flags);
        layout.addField(field);
        installField(id, field);
    }

    public void addChoiceField(Object id, String h, ComboBoxModel cm) {
        addChoiceField(id, h, cm, null, DEFAULT);
    }

    public void addChoiceField(Object id, String h, ComboBoxModel cm, int flags) {
        addChoiceField(id, h, cm, null, flags);
    }

    public void addChoiceField(Object id, String h, ComboBoxModel cm, Component c, int flags) {
        ChoiceField field = new ChoiceField(id, h, cm, c, flags);
        layout.addField(field);
        installField(id, field);
    }

    // Builds the stub variant, which only displays the caller's selection model.
    public void addChoiceField(Object id, String h, ItemSelectionModel selectionModel, Component c, int flags) {
	StubChoiceField field = new StubChoiceField(id, h, selectionModel, c, flags);
	layout.addField(field);
	installField(id, field);
    }

    // Creates a new DefaultItemSelectionModel for the tree choice.
    public void addChoiceField(Object id, String h, TreeModel tm, int flags) {
        addChoiceField(id, h, new DefaultItemSelectionModel(), tm, null, flags);
    }

    public void addChoiceField(Object id, String h, ItemSelectionModel selectionModel, TreeModel tm, int flags) {
        addChoiceField(id, h, selectionModel, tm, null, flags);
    }

    public void addChoiceField(Object id, String h, ItemSelectionModel selectionModel,
                               TreeModel tm, Component c, int flags) {
        TreeChoiceField field = new TreeChoiceField(id, h, selectionModel, tm, c, flags);
        layout.addField(field);
        installField(id, field);
    }
    
    // The row count is the model's size at call time: 7 items give 7 rows, and later growth does
    // not change it.
    public void addMultipleChoiceField(Object id, String h, ListModel model) {
        addMultipleChoiceField(id, h, model, model.getSize(), DEFAULT);
    }

    public void addMultipleChoiceField(Object id, String h, ListModel model, int flags) {
        addMultipleChoiceField(id, h, model, model.getSize(), flags);
    }

    // PLACE_LABEL_AT_LEFT_SIDE picks the basic-layout variant, as for text areas and assemble
    // fields.
    public void addMultipleChoiceField(Object id, String h, ListModel model, int rowCount, int flags) {
        StandardFormField field;
        if ((flags & PLACE_LABEL_AT_LEFT_SIDE) != 0)
            field = new MultipleChoiceFieldLabelAtLeft(id, h, model, rowCount, flags);
        else field = new MultipleChoiceField(id, h, model, rowCount, flags);
        layout.addField(field);
        installField(id, field);
    }

    public void addAssembleField(Object id, String h, AssembleListPopup popup) {
        addAssembleField(id, h, popup, DEFAULT);
    }

    public void addAssembleField(Object id, String h, AssembleListPopup popup, int flags) {
        StandardFormField field;
        if ((flags & PLACE_LABEL_AT_LEFT_SIDE) != 0)
            field = new AssembleFieldLabelAtLeft(id, h, popup, flags);
        else field = new AssembleField(id, h, popup, flags);
        layout.addField(field);
        installField(id, field);
    }

    // Unidentifiable head.

    public void addBevelHeader(String head) {
        // Headers without an id are only added to the layout; they cannot be reached by id and do
        // not clear the hyperlink listener.
        addBevelHeader(null, head, DEFAULT);
    }

    public void addBevelHeader(String head, int flags) {
        addBevelHeader(null, head, flags);
    }

    // Identifiable head.

    public void addBevelHeader(Object id, String head) {
        addBevelHeader(id, head, DEFAULT);
    }

    // A header's pane is added as a separator, not as a field, so it occupies a separator slot in
    // the layout.
    public void addBevelHeader(Object id, String head, int flags) {
        final HeaderField hf = new HeaderField(id, head, true, flags);
        layout.addSeparator(hf.getPane());
        // Installed only with an id, which makes the title readable and settable through the
        // form's contents.
        if (id != null) installField(id, hf);
    }

    // Unbeveled identifiable head.

    public void addHeader(Object id, String head) {
        addHeader(id, head, DEFAULT);
    }

    public void addHeader(Object id, String head, int flags) {
        final HeaderField hf = new HeaderField(id, head, false, flags);
        layout.addSeparator(hf.getPane());
        if (id != null) installField(id, hf);
    }

    // Unidentifiable unbeveled head.

    public void addHeader(String head) {
        addHeader(null, head, DEFAULT);
    }

    public void addHeader(String head, int flags) {
        addHeader(null, head, flags);
    }

  // +--------------------------------+
  // | Miscellaneous other functions. |
  // +--------------------------------+

    public void dispose() {
        // Asks each installed field object that implements Disposable to dispose; the form itself
        // keeps its maps and layout.
        Iterator it = getFormFields().iterator();
        while (it.hasNext()) {
            Object o = it.next();
            if (o instanceof Disposable) ((Disposable) o).dispose();
        }
    }

    public void nextLine() { layout.nextLine(); }

    public JComponent getPane() { return layout.getPane(); }

    // The listener is used only by the next field added, because installField clears it.
    public void createLabelAsHyperlink(ActionListener action) {
        hyperlinkListener = action;
    }

    // Fails with IllegalArgumentException for an unknown id or a field that is not a NumericField,
    // and otherwise configures its control directly.
    public void setMaxDecimalDigits(Object id, int maxDecimalDigits,
                                    boolean padWithZeros) {
        final FormField ff = (FormField) fieldsMap.get(id);
        if (ff == null)
            throw new IllegalArgumentException
                ("No field exists in this form with id " + id);
        // Only NumericField instances qualify; DateField and the other types are rejected here.
        if (!(ff instanceof NumericField))
            throw new IllegalArgumentException
                ("Can only set maximum decimal digits for a numeric field");
        final torn.gui.NumericField nf = ((NumericField) ff).numericControl;
        nf.setMaxDecimalDigits(maxDecimalDigits);
        nf.setPadWithZeros(padWithZeros);
    }

    // The widths are stored on the field itself, so they override for that one field whatever
    // width property it was built with.
    public void setControlWidthPreferences
        (Object id, int minimumControlWidth, int preferredControlWidth,
         int maximumControlWidth) {
        final FormField ff = (FormField) fieldsMap.get(id);
        if (ff == null)
            throw new IllegalArgumentException
                ("No field exists in this form with id " + id);
        // Anything that is not a StandardFormField fails here, invisible fields included, even
        // though the message speaks of external fields.
        if (!(ff instanceof StandardFormField))
            throw new IllegalArgumentException
                ("Cannot set control width preferences in external field : " + id);

        final StandardFormField sff = (StandardFormField) ff;
        // All three widths replace the field's values as given, without any ordering check, and
        // then the field's pane drops its cached sizes and the form's pane is laid out again.
        sff.minimumControlWidth = minimumControlWidth;
        sff.preferredControlWidth = preferredControlWidth;
        sff.maximumControlWidth = maximumControlWidth;
        // Invalidating the field's pane before revalidating the form's pane makes the layout pick
        // up the new widths.
        sff.getPane().invalidate();
        layout.getPane().revalidate();
    }

  // +---------------------------------------------------+
  // | Properties definitions.                           |   
  // +---------------------------------------------------+

    public static final class Property extends torn.util.Enum {

        /**
         * The class a value must belong to; checkValue enforces it on every set.
         */
        final Class propertyClass;

        /**
         * Private, so the only properties are the constants declared in StandardForm.
         */
        private Property(String name, Class propertyClass) {
            super(name);
            this.propertyClass = propertyClass;
        }

        /**
         * isInstance is false for null, so no property can ever be set to null, and no default can
         * either.
         */
        void checkValue(Object o) {
            if (!propertyClass.isInstance(o))
                throw new IllegalArgumentException
                    ("Value of property " + this + " must be instance of " +
                     propertyClass.getName() + " class");
        }
    }
}
