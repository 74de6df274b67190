/*
 * Tests StandardForm, which builds fields by id, lays them out in a pane, holds their values,
 * fires events, validates, and applies style and size properties. It also tests CompoundForm,
 * which routes field calls to registered subforms. Many tests use everyKind, which adds one field
 * of each kind, so that layout and data checks cover all of them. Field internals such as
 * labelComponent and controlComponentWrapper are read directly to check what the user would see.
 * Tests that show a pane run their checks on the event thread through Swing.run and dispose their
 * windows afterwards.
 */
package torn.gui.form;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.junit.After;
import org.junit.Test;

import torn.gui.DataModels;
import torn.gui.DefaultItemSelectionModel;
import torn.gui.HyperlinkLabel;
import torn.gui.Swing;
import torn.plug.DataSource;
import torn.plug.DataTarget;
import torn.plug.SimpleDataStore;
import torn.util.Comparisons;
import torn.util.NumberRange;

public class StandardFormTest {

    /**
     * Day.month.year pattern used by every date field here and by the parse in
     * fieldDataEventsAndStates.
     */
    static final SimpleDateFormat DAY = new SimpleDateFormat("dd.MM.yyyy");
    /**
     * Collects clicks from the hyperlink label in everyKind. It is static, so every form everyKind
     * builds adds to the same list.
     */
    static final List clicks = new ArrayList();

    @After
    public void close() throws Exception {
        Swing.disposeAll();
    }

    /** A form with every kind of field. */
    static StandardForm everyKind(FormLayout layout) {
        StandardForm form = new StandardForm(layout);
        form.addBevelHeader("head", "Person");
        form.addStringField("name", "Name", StandardForm.IMPORTANT);
        form.addStringField("prompt", "Prompted", DataModels.createListModel(new Object[] {"x", "y"}), null, 0);
        form.addNumericField("age", "Age", Integer.class, new NumberRange(0, 150), 0);
        form.addNumericField("sum", "Sum", BigDecimal.class, StandardForm.CALCULATOR | StandardForm.ALLOW_NULL);
        form.nextLine();
        form.addDateField("born", "Born", DAY);
        form.addTimeField("at", "At");
        form.addTimestampField("stamp", "Stamp", DAY);
        form.addSimpleDateField("simple", "Simple", DAY, 0);
        form.addColorField("colour", "Colour");
        form.addSeparator();
        form.addBevelSeparator();
        form.addHeader("Plain header");
        form.addChoiceField("kind", "Kind", Arrays.asList(new Object[] {"a", "b"}));
        // A choice over an item selection model with no extra component; the cast picks the
        // Component overload for the null.
        form.addChoiceField("stub", "Stub", new DefaultItemSelectionModel(), (Component) null, 0);
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
        root.add(new DefaultMutableTreeNode("leaf"));
        form.addChoiceField("tree", "Tree", new DefaultTreeModel(root), 0);
        form.addYesNoField("yes", "Yes");
        form.addTextAreaField("notes", "Notes", 3);
        form.addTextAreaField("left", "Left notes", 2, StandardForm.PLACE_LABEL_AT_LEFT_SIDE);
        form.addMultipleChoiceField("tags", "Tags", DataModels.createListModel(new Object[] {"p", "q"}));
        form.addMultipleChoiceField("tags2", "Tags2", DataModels.createListModel(new Object[] {"p", "q"}), StandardForm.PLACE_LABEL_AT_LEFT_SIDE);
        form.addAssembleField("parts", "Parts", null);
        form.addAssembleField("parts2", "Parts2", null, StandardForm.PLACE_LABEL_AT_LEFT_SIDE);
        // createLabelAsHyperlink is called just before "linked" is added, and the test later finds
        // a HyperlinkLabel as that field's label.
        form.createLabelAsHyperlink(new ActionListener() {
            public void actionPerformed(ActionEvent e) { clicks.add(e); }
        });
        form.addStringField("linked", "Linked");
        // "hidden" has no label, yet setField still reaches it and it fires a data event.
        form.addInvisibleField("hidden");
        return form;
    }

    @Test
    public void everyKindOfFieldIsLaidOutInEveryLayout() throws Exception {
        FormLayout[] layouts = {new DefaultFormLayout(), new FlowFormLayout(), new GridFormLayout()};
        for (int l = 0; l < layouts.length; l++) {
            final StandardForm form = everyKind(layouts[l]);
            Swing.show(form.getPane());
            Swing.run(new Runnable() {
                public void run() {
                    JComponent pane = form.getPane();
                    // In every layout, the pane must hold at least 25 components, each showing and
                    // with a height above zero.
                    assertTrue(pane.getComponentCount() >= 25);
                    for (int i = 0; i < pane.getComponentCount(); i++) {
                        Component c = pane.getComponent(i);
                        assertTrue(c.isShowing() && c.getHeight() > 0);
                    }
                    // 22 ids: the bevel header "head" plus 21 fields. Separators and the plain
                    // header take no id and are not counted.
                    assertEquals(22, form.getFields().size());
                }
            });
        }
        // A fresh form is built for the link check; its label for "linked" is the HyperlinkLabel.
        final HyperlinkLabel link = (HyperlinkLabel) ((StandardFormField) everyKind(new DefaultFormLayout()).getFormField("linked")).labelComponent;
        // A mouse-entered event goes to the label before the click, and a single click must give
        // exactly one action.
        Swing.mouse(link, MouseEvent.MOUSE_ENTERED, 1, 1, 0);
        Swing.click(link, 1, 1, 1);
        assertEquals(1, clicks.size());
    }

    @Test
    public void fieldDataEventsAndStates() throws Exception {
        StandardForm form = everyKind(new DefaultFormLayout());
        final List events = new ArrayList();
        form.addFormListener(new FormAdapter() {
            public void dataChanged(FormEvent e) { events.add(e.getFieldId() + (e.isUserAction() ? "!" : "")); }
        });
        form.setField("name", "Ann");
        form.setField("age", new Integer(33));
        form.setField("born", DAY.parse("01.02.2003"));
        form.setField("kind", "b");
        form.setField("yes", Boolean.TRUE);
        form.setField("tags", Arrays.asList(new Object[] {"q"}));
        form.setField("parts", new Object[] {"wheel"});
        form.setField("colour", Color.red);
        // A string cannot go into a date field, so the call must throw; the event list below shows
        // it fired no event.
        try {
            form.setField("born", "yesterday");
            fail();
        } catch (RuntimeException refused) {
        }
        form.setField("hidden", "secret");
        // Calls to setField fire events without the "!" user mark, one per successful set, in call
        // order.
        assertEquals("[name, age, born, kind, yes, tags, parts, colour, hidden]", events.toString());
        assertEquals("Ann", form.getField("name"));
        assertEquals(new Integer(33), form.getField("age"));
        assertEquals("b", form.getField("kind"));
        assertEquals(Boolean.TRUE, form.getField("yes"));
        assertEquals("[q]", form.getField("tags").toString());
        assertEquals("[wheel]", form.getField("parts").toString());
        // "sum" allows null and was never set, so it reads null.
        assertNull(form.getField("sum"));

        events.clear();
        final List fieldEvents = new ArrayList();
        form.addChangeListener("notes", new ChangeListener() {
            public void stateChanged(ChangeEvent e) { fieldEvents.add(e); }
        });
        // setFieldAsUser marks its events as user actions, shown by the "!" suffix, and also
        // reaches the field's own change listener.
        form.setFieldAsUser("notes", "typed");
        form.setFieldAsUser("yes", Boolean.FALSE);
        assertTrue(events.contains("notes!"));
        assertFalse(fieldEvents.isEmpty());

        // acceptContents keeps a copy of the values. Later edits leave that copy alone, and
        // resetToAcceptedContents brings the values back.
        form.acceptContents();
        form.setField("name", "Bob");
        assertEquals("Ann", form.getFieldAcceptedContents("name"));
        form.resetToAcceptedContents();
        assertEquals("Ann", form.getField("name"));

        // The source gives "Cid" for name and 7 for every other id, "absent" included. Import
        // takes name and age and must not fail on "absent", which the form has no field for.
        SimpleDataStore store = new SimpleDataStore(new DataSource() {
            public Object getField(Object id) { return id.equals("name") ? "Cid" : new Integer(7); }
            public Collection getFields() { return Arrays.asList(new Object[] {"name", "age", "absent"}); }
        });
        form.importData(store);
        assertEquals("Cid", form.getField("name"));
        final HashMap exported = new HashMap();
        // Export fills only the ids the target asks for that the form holds, so "absent" is
        // skipped and age gives 7.
        form.exportData(new DataTarget() {
            public Collection getFields() { return Arrays.asList(new Object[] {"age", "absent"}); }
            public void setField(Object id, Object value) { exported.put(id, value); }
        });
        assertEquals("{age=7}", exported.toString());

        // These methods replace name's own value handling: setting "x" stores "set x" as the
        // description, and getting returns that description.
        form.setFieldSetMethod("name", new FieldSetMethod() {
            public void set(FormField field, Object contents) { field.setDescription("set " + contents); }
        });
        form.setFieldGetMethod("name", new FieldGetMethod() {
            public Object get(FormField field) { return field.getDescription(); }
        });
        form.setField("name", "x");
        assertEquals("set x", form.getField("name"));

        // clear leaves text fields holding the empty string and date fields holding null.
        form.clear();
        assertEquals("", form.getField("prompt"));
        assertNull(form.getField("born"));

        form.setFieldEnabled("age", false);
        assertFalse(form.isFieldEnabled("age"));
        // Making the form read-only turns every field read-only; a single field can then be made
        // editable again.
        form.setEditable(false);
        assertFalse(form.isFieldEditable("notes"));
        assertFalse(form.isFieldEditable("kind"));
        form.setFieldEditable("kind", true);
        assertTrue(form.isFieldEditable("kind"));
        // The tooltip goes on the field's label component.
        form.setFieldToolTipText("linked", "tip");
        assertEquals("tip", ((StandardFormField) form.getFormField("linked")).labelComponent.getToolTipText());
        form.dispose();
    }

    @Test
    public void focusGoesToTheFieldAndSelectsAll() throws Exception {
        final StandardForm form = new StandardForm();
        form.setProperty(StandardForm.SELECT_ALL_WHEN_FOCUSED, Boolean.TRUE);
        final List focused = new ArrayList();
        // The handler records each focus gain, and the last one must be field b's text field.
        form.setProperty(StandardForm.FOCUS_HANDLER, new FocusHandler() {
            public void focusGained(FocusEvent e) { focused.add(e.getComponent()); }
            public void focusLost(FocusEvent e) {}
        });
        form.addStringField("a", "A");
        form.addStringField("b", "B");
        form.setField("b", "hello");
        form.setDefaultField("b");
        Swing.show(form.getPane());
        Swing.run(new Runnable() {
            public void run() {
                form.focusDefaultField();
            }
        });
        // The text field is the first child of b's control wrapper.
        JTextField b = (JTextField) ((StandardFormField) form.getFormField("b")).controlComponentWrapper.getComponent(0);
        // Focus arrives asynchronously, so the test polls for up to about a second (50 × 20 ms)
        // before checking.
        for (int i = 0; i < 50 && !b.isFocusOwner(); i++) Thread.sleep(20);
        Swing.flush();
        assertTrue(b.isFocusOwner());
        // SELECT_ALL_WHEN_FOCUSED makes the field's whole text selected when it gains focus.
        assertEquals("hello", b.getSelectedText());
        assertSame(b, focused.get(focused.size() - 1));
    }

    @Test
    public void validatorsReportInTheFieldsWords() throws Exception {
        StandardForm form = new StandardForm();
        form.addStringField("name", "Name");
        form.addNumericField("age", "Age", Integer.class);
        form.addNumericField("price", "Price", BigDecimal.class, StandardForm.ALLOW_NULL);
        form.addDateField("born", "Born", DAY, StandardForm.ALLOW_NULL);
        form.addFieldValidator("name", FieldValidators.notNull());
        form.addFieldValidator("name", FieldValidators.maxChars(3));
        // Age allows no null and is empty, so it fails as not holding a valid number. This is
        // reported before the name field's validators.
        assertMessage(form, "The field 'Age' does not hold a valid number.");
        form.setField("age", new Integer(5));
        // Once age is set, name's notNull is the one that fails.
        assertMessage(form, "The field 'Name' must be filled in.");
        form.setField("name", "Anna");
        // "Anna" has four characters, one over the limit of 3.
        assertMessage(form, "The field 'Name' may hold at most 3 characters.");
        form.setField("name", "Al");
        // Age 5 lies outside 10..20, so this range fails; removing it makes the form valid again.
        FieldValidator range = FieldValidators.withinRange(new Integer(10), new Integer(20));
        form.addFieldValidator("age", range);
        assertNotNull(message(form));
        form.removeFieldValidator("age", range);
        assertMessage(form, null);
        // These bounds use other number classes: a Double lower bound of 5.5, and a Long upper
        // bound of 10 - 2^32 = -4294967286. Both must fail against 5. Cut to an int, the long
        // bound would read 10, and 5 would pass.
        FieldValidator[] failing = {FieldValidators.withinRange(new Double(5.5), null), FieldValidators.withinRange(null, new Long(10 - (1L << 32)))};
        for (int i = 0; i < failing.length; i++) {
            form.addFieldValidator("age", failing[i]);
            assertNotNull(message(form));
            form.removeFieldValidator("age", failing[i]);
        }
        FieldValidator twoDigits = FieldValidators.maxDigits(2);
        form.addFieldValidator("age", twoDigits);
        // Integer.MIN_VALUE has 10 digits, over the limit of 2. Its magnitude, 2147483648, does
        // not fit in an int, yet a message must still come back.
        form.setField("age", new Integer(Integer.MIN_VALUE));
        assertNotNull(message(form));
        form.removeFieldValidator("age", twoDigits);
        form.setField("age", new Integer(5));
        form.addFieldValidator("price", FieldValidators.maxDigits(3, 1));
        form.setField("price", new BigDecimal("1234.5"));
        // 1234.5 has 4 digits before the point, one over the limit of 3.
        assertMessage(form, "The field 'Price' may have at most 3 digits before and 1 after the decimal point.");
        form.setField("price", null);
        // With the greater comparison and 6, the age must be above 6; age 5 fails and the given
        // text is used as the message unchanged.
        form.addFieldValidator("age", FieldValidators.comparisonToValueYieldsTrue(Comparisons.greater(), new Integer(6), "too young"));
        assertMessage(form, "too young");
        form.setField("age", new Integer(7));
        ((torn.gui.DateField) ((StandardFormField) form.getFormField("born")).controlComponentWrapper.getComponent(0)).getTextComponent().setText("not a date");
        // Once a description is set, the message uses it as the field's name, so "Birthday"
        // replaces the label "Born".
        form.setFieldDescription("born", "Birthday");
        assertMessage(form, "The field 'Birthday' does not hold a valid date.");
    }

    /**
     * Returns the validation message, or null when the whole form validates.
     */
    static String message(Form form) {
        try {
            form.validateContents();
            return null;
        } catch (FieldValidationException e) {
            return e.getMessage();
        }
    }

    static void assertMessage(Form form, String expected) {
        assertEquals(expected, message(form));
    }

    /**
     * One validator instance is added to two fields. Removing it from a must keep it on b, so once
     * a is filled the form fails on b.
     */
    @Test
    public void removingASharedValidatorKeepsItOnOtherFields() {
        StandardForm form = new StandardForm();
        form.addStringField("a", "A");
        form.addStringField("b", "B");
        FieldValidator notNull = FieldValidators.notNull();
        form.addFieldValidator("a", notNull);
        form.addFieldValidator("b", notNull);
        form.removeFieldValidator("a", notNull);
        form.setField("a", "filled");
        assertEquals("The field 'B' must be filled in.", message(form));
    }

    @Test
    public void propertiesReachTheFields() {
        StandardForm form = new StandardForm();
        final List styled = new ArrayList();
        // The style is set before any field is added. Only the text area gets it; the string and
        // numeric fields do not.
        form.setProperty(StandardForm.TEXT_AREA_CONTROL_STYLE, new ControlStyle() {
            public void setupComponent(JComponent c, int flags) { styled.add(c.getClass()); }
        });
        // With a comma as the decimal point, 1.5 shows as "1,5" in the numeric field's typed text.
        form.setProperty(StandardForm.DECIMAL_POINT_CHARACTER, new Character(','));
        form.addStringField("name", "Name", StandardForm.IMPORTANT);
        form.addStringField("other", "Other");
        form.addTextAreaField("notes", "Notes", 2);
        form.addNumericField("price", "Price", BigDecimal.class);
        assertEquals(Arrays.asList(new Object[] {JTextArea.class}), styled);
        form.setField("price", new BigDecimal("1.5"));
        assertEquals("1,5", ((torn.gui.NumericField) ((StandardFormField) form.getFormField("price")).controlComponentWrapper.getComponent(0)).getTypedText());

        // Font and colour set after the fields exist still reach their labels. The IMPORTANT name
        // label gets the large font, and the plain "other" label gets the standard colour.
        Font big = new Font("Dialog", Font.BOLD, 30);
        form.setProperty(StandardForm.IMPORTANT_FONT, big);
        form.setProperty(StandardForm.STANDARD_COLOR, Color.blue);
        JLabel name = ((StandardFormField) form.getFormField("name")).labelComponent;
        assertEquals(big, name.getFont());
        assertEquals(Color.blue, ((StandardFormField) form.getFormField("other")).labelComponent.getForeground());
        // The border ends up on the pane, giving a top inset of 9.
        form.setProperty(StandardForm.BORDER, new EmptyBorder(9, 9, 9, 9));
        assertEquals(9, form.getPane().getInsets().top);

        // The preferred width applies to the control alone, so the field pane's preferred width is
        // the label width plus 333.
        form.setProperty(StandardForm.TEXT_FIELD_CONTROL_PREFERRED_WIDTH, new Integer(333));
        form.getPane().doLayout();
        StandardFormField other = (StandardFormField) form.getFormField("other");
        assertEquals(333, other.getPane().getPreferredSize().width - ((BasicStandardFormField) other).labelWidth);
        // The last of the three widths is what getMaximumControlWidth returns here.
        form.setControlWidthPreferences("other", 10, 50, 60);
        assertEquals(60, other.getMaximumControlWidth(other.controlComponentWrapper));
        // A value of the wrong type is refused with an IllegalArgumentException whose message
        // names the property key, textAreaStyle.
        try {
            form.setProperty(StandardForm.TEXT_AREA_CONTROL_STYLE, "not a style");
            fail();
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().startsWith("Value of property textAreaStyle "));
        }
    }

    @Test
    public void controlWidthsTakeEffectOnAShownForm() throws Exception {
        final StandardForm form = new StandardForm();
        form.addStringField("name", "Name");
        form.addNumericField("age", "Age", Integer.class);
        Swing.show(form.getPane());
        Swing.run(new Runnable() {
            public void run() {
                // The widths change while the form is shown. After pending events flush, the
                // numeric field must have been laid out at exactly 120.
                form.setControlWidthPreferences("age", 120, 120, 120);
            }
        });
        Swing.flush();
        assertEquals(120, Swing.find(form.getPane(), torn.gui.NumericField.class).getWidth());
    }

    @Test
    public void notEditableChoiceShowsItsSelection() {
        StandardForm form = new StandardForm();
        // A NOT_EDITABLE choice shows its value in a JTextField used as the control, holding the
        // chosen item's text.
        form.addChoiceField("kind", "Kind", Arrays.asList(new Object[] {"a", "b"}), StandardForm.NOT_EDITABLE);
        form.setField("kind", "b");
        assertEquals("b", form.getField("kind"));
        StandardFormField field = (StandardFormField) form.getFormField("kind");
        assertEquals("b", ((JTextField) field.controlComponentWrapper.getComponent(0)).getText());
        form.dispose();
    }

    @Test
    public void aComboBoxNamesTheNewModelsItemWhenItIsDeselected() {
        FormComboBox box = new FormComboBox(new javax.swing.DefaultComboBoxModel(new Object[] {"a", "b"}));
        javax.swing.DefaultComboBoxModel other = new javax.swing.DefaultComboBoxModel(new Object[] {"x", "y"});
        // After setModel, the box must follow the new model. Selecting y there fires DESELECTED
        // (2) for x, the new model's first and preselected item, then SELECTED (1) for y.
        box.setModel(other);
        final List items = new ArrayList();
        box.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent e) { items.add(e.getStateChange() + "" + e.getItem()); }
        });
        other.setSelectedItem("y");
        assertEquals("[2x, 1y]", items.toString());
    }

    @Test
    public void stubChoiceFollowsItsEditableState() {
        StandardForm form = new StandardForm();
        DefaultItemSelectionModel selection = new DefaultItemSelectionModel();
        JLabel optional = new JLabel("...");
        // The extra component of a choice field follows the field's editable state: disabled when
        // read-only, enabled when editable again. The plain field, which has no extra component,
        // must take the same calls.
        form.addChoiceField("plain", "Plain", new DefaultItemSelectionModel(), (Component) null, 0);
        form.addChoiceField("stub", "Stub", selection, optional, 0);
        form.setFieldEditable("plain", false);
        form.setFieldEditable("stub", false);
        assertFalse(optional.isEnabled());
        form.setFieldEditable("stub", true);
        assertTrue(optional.isEnabled());
        assertTrue(form.isFieldEditable("stub"));
        // The field reads its value from the selection model, so a selection made on that model
        // shows through getField.
        selection.setSelectedItem("chosen");
        assertEquals("chosen", form.getField("stub"));
    }

    @Test
    public void boxFieldsAndHeadersKeepTheirShape() {
        StandardForm form = new StandardForm();
        form.addBevelHeader("head", "Title");
        form.addTimeField("at", "At");
        form.addTextAreaField("fixed", "Fixed", 2, StandardForm.DONT_GROW_DOWN);
        form.addTextAreaField("grows", "Grows", 2);
        StandardFormField fixed = (StandardFormField) form.getFormField("fixed");
        // DONT_GROW_DOWN caps the field pane's height at its preferred height.
        assertEquals(fixed.getPane().getPreferredSize().height, fixed.getPane().getMaximumSize().height);
        // Without that flag, a text area's pane may grow without limit, and so may the whole form
        // pane.
        assertEquals(Integer.MAX_VALUE, form.getFormField("grows") == null ? 0 : ((StandardFormField) form.getFormField("grows")).getPane().getMaximumSize().height);
        assertEquals(Integer.MAX_VALUE, form.getPane().getMaximumSize().height);
        JComponent header = ((StandardFormField) form.getFormField("head")).getPane();
        // The bevel header's pane holds five components.
        assertEquals(5, header.getComponentCount());
        // A header id works like a field: setting it changes the title that getField returns.
        form.setField("head", "New title");
        assertEquals("New title", form.getField("head"));
    }

    @Test
    public void compoundFormDispatchesToItsSubforms() {
        final StandardForm person = new StandardForm(), address = new StandardForm();
        person.addStringField("name", "Name");
        address.addStringField("city", "City");
        address.addFieldValidator("city", FieldValidators.notNull());
        // An anonymous CompoundForm registers both subforms in its initializer; getPane returns
        // null because no pane is used here.
        CompoundForm both = new CompoundForm() {
            { registerSubform(person); registerSubform(address); }
            public JComponent getPane() { return null; }
        };
        final List events = new ArrayList();
        both.addFormListener(new FormAdapter() {
            public void dataChanged(FormEvent e) { events.add(e.getFieldId()); }
        });
        // setField goes to the subform that holds the id. Data events from the subforms reach the
        // compound form's listener with their field ids.
        both.setField("name", "Ann");
        both.setField("city", "Oslo");
        assertEquals("Ann", person.getField("name"));
        assertSame(address, both.getSubformWithField("city"));
        assertEquals(Arrays.asList(new Object[] {"name", "city"}), events);
        assertEquals(2, both.getFields().size());
        events.clear();
        // An exception thrown by the data source during import comes out of importData.
        try {
            both.importData(new DataSource() {
                public Object getField(Object id) { throw new IllegalStateException("source gone"); }
                public Collection getFields() { return Arrays.asList(new Object[] {"name"}); }
            });
            fail();
        } catch (IllegalStateException refused) {
        }
        both.clear();
        assertEquals("", person.getField("name"));
        assertEquals("", address.getField("city"));
        both.setField("name", "Bo");
        // The failed import fired nothing, clear fired one event whose field id prints as
        // ALL_FIELDS, and the set fired one for name.
        assertEquals("[ALL_FIELDS, name]", events.toString());
        StandardForm phone = new StandardForm();
        phone.addStringField("phone", "Phone");
        // A subform registered later joins the field list: 1 + 1 + 1 = 3 ids.
        both.registerSubform(phone);
        assertEquals(3, both.getFields().size());
        // Validation covers every subform; city is empty after clear, so it fails notNull.
        assertEquals("The field 'City' must be filled in.", message(both));
        // An id that no subform holds gives an IllegalArgumentException.
        try {
            both.getField("nowhere");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
