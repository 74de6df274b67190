package torn.gui.form;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import torn.gui.HyperlinkLabel;
import torn.gui.MultipleSelectionEvent;
import torn.gui.MultipleSelectionListener;
import torn.util.Disposable;

/**
 * Base of the fields of a StandardForm: a label, a control inside a wrapper that keeps its place in
 * the pane when the control is swapped, and an optional component. Every change the control
 * reports reaches the field's listeners and then the form as a user action.
 */
abstract class StandardFormField extends AbstractFormField
        implements ChangeListener, ActionListener, MultipleSelectionListener, Disposable {

    final Object id;
    final StandardForm form;
    final int flags;
    /**
     * Supplies the preferred control width unless one is set explicitly; may be null.
     */
    private final StandardForm.Property controlWidthProperty;

    JLabel labelComponent;
    final JPanel controlComponentWrapper = new JPanel(new BorderLayout());
    Component optionalComponent;
    JComponent pane;
    boolean fillHorizontally;
    boolean growVertically;
    /**
     * Explicit control widths set by StandardForm.setControlWidthPreferences; -1 when not set.
     */
    int minimumControlWidth = -1, preferredControlWidth = -1, maximumControlWidth = -1;

    private JComponent control;
    private JTextField focusTarget;
    private boolean isScrolled;
    private String description;

    StandardFormField(Object id, StandardForm form, StandardForm.Property controlWidthProperty, int flags) {
        this.id = id;
        this.form = form;
        this.controlWidthProperty = controlWidthProperty;
        this.flags = flags;
    }

    protected abstract JComponent createPane();

    protected abstract void setEditableImpl(boolean editable);

    /**
     * The pane is created on the first call.
     */
    public JComponent getPane() {
        if (pane == null) pane = createPane();
        return pane;
    }

    final boolean isFlagSet(int flag) {
        return (flags & flag) != 0;
    }

    /**
     * A HyperlinkLabel calling the listener when one is given, otherwise a plain label; the font
     * and colour follow the IMPORTANT flag.
     */
    JLabel createLabel(String text, ActionListener listener) {
        description = text;
        JLabel label;
        if (listener != null) {
            HyperlinkLabel link = new HyperlinkLabel(text == null ? "" : text);
            link.addActionListener(listener);
            label = link;
        } else label = new JLabel(text == null ? "" : text);
        setupLabel(label);
        return label;
    }

    private void setupLabel(JLabel label) {
        boolean important = isFlagSet(StandardForm.IMPORTANT);
        label.setFont((Font) form.getProperty(important ? StandardForm.IMPORTANT_FONT : StandardForm.STANDARD_FONT));
        label.setForeground((Color) form.getProperty(important ? StandardForm.IMPORTANT_COLOR : StandardForm.STANDARD_COLOR));
    }

    /**
     * Replaces the control shown in the wrapper, inside a scroll pane when the field is scrolled.
     */
    void setControl(JComponent c) {
        control = c;
        controlComponentWrapper.removeAll();
        controlComponentWrapper.add(isScrolled ? new JScrollPane(c) : c, BorderLayout.CENTER);
        controlComponentWrapper.revalidate();
        controlComponentWrapper.repaint();
    }

    void setOptional(Component c) {
        optionalComponent = c;
    }

    void setIsScrolled(boolean scrolled) {
        isScrolled = scrolled;
    }

    /**
     * Makes the text field the focus target; with the form's properties it selects all its text
     * when focused and gets the form's focus handler. Null leaves the control as the target.
     */
    void installFocusHandler(final JTextField textField) {
        focusTarget = textField;
        if (textField == null) return;
        if (Boolean.TRUE.equals(form.getProperty(StandardForm.SELECT_ALL_WHEN_FOCUSED)))
            textField.addFocusListener(new FocusAdapter() {
                public void focusGained(FocusEvent e) {
                    textField.selectAll();
                }
            });
        Object handler = form.getProperty(StandardForm.FOCUS_HANDLER);
        if (handler != null) textField.addFocusListener((FocusListener) handler);
    }

    int getMinimumControlWidth(Component wrapper) {
        if (minimumControlWidth >= 0) return minimumControlWidth;
        Object width = form.getProperty(StandardForm.MINIMUM_CONTROL_WIDTH);
        return width != null ? ((Integer) width).intValue() : wrapper.getPreferredSize().width;
    }

    int getPreferredControlWidth(Component wrapper) {
        if (preferredControlWidth >= 0) return preferredControlWidth;
        Object width = controlWidthProperty == null ? null : form.getProperty(controlWidthProperty);
        return width != null ? ((Integer) width).intValue() : wrapper.getPreferredSize().width;
    }

    /**
     * Unbounded for a field that fills the width, else the preferred width.
     */
    int getMaximumControlWidth(Component wrapper) {
        if (maximumControlWidth >= 0) return maximumControlWidth;
        return fillHorizontally ? Integer.MAX_VALUE : getPreferredControlWidth(wrapper);
    }

    /**
     * Called by StandardForm on every setProperty: the label takes new fonts and colours, and the
     * pane measures itself again.
     */
    void formPropertyChanged(StandardForm.Property p) {
        if (labelComponent != null) setupLabel(labelComponent);
        if (pane != null) pane.invalidate();
    }

    public boolean isEnabled() {
        return control == null || control.isEnabled();
    }

    public void setEnabled(boolean enabled) {
        if (control != null) control.setEnabled(enabled);
        if (labelComponent != null) labelComponent.setEnabled(enabled);
        if (optionalComponent != null) optionalComponent.setEnabled(enabled);
    }

    public void setEditable(boolean editable) {
        setEditableImpl(editable);
    }

    /**
     * The label text unless set otherwise; validators name the field by it.
     */
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setToolTipText(String tipText) {
        if (labelComponent != null) labelComponent.setToolTipText(tipText);
        if (control != null) control.setToolTipText(tipText);
    }

    public void focusField() {
        JComponent target = focusTarget != null ? focusTarget : control;
        if (target != null) target.requestFocus();
    }

    public void dispose() {
    }

    private void changed() {
        fireStateChanged();
        form.dataChangedNotify(id);
    }

    public void stateChanged(ChangeEvent e) {
        changed();
    }

    public void actionPerformed(ActionEvent e) {
        changed();
    }

    public void itemSelected(MultipleSelectionEvent e) {
        changed();
    }

    public void itemDeselected(MultipleSelectionEvent e) {
        changed();
    }

    public void selectionChanged(MultipleSelectionEvent e) {
        changed();
    }
}
