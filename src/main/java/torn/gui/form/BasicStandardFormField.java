/*
 * A form field laid out in one row: a label on the left with a shared width, the control wrapper
 * in the middle and an optional component at the right edge. The inner pane caches its minimum,
 * preferred and maximum sizes and drops them on invalidate or when the label width changes. A
 * label with empty text takes no width at all.
 */
package torn.gui.form;

import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JPanel;

abstract class BasicStandardFormField
        extends StandardFormField {

    protected int labelWidth;

    public BasicStandardFormField(Object id, StandardForm form, int colNum,
            String desc, ActionListener labelListener, StandardForm.Property props,
            boolean fillX) {
        super(id, form, props, colNum);
        fillHorizontally = fillX;
        labelComponent = createLabel(desc, labelListener);
    }


    public JComponent createPane() {
        return new Pane(this);
    }


    /**
     * Drops the pane's cached sizes so the next size query uses the new width; it does not itself
     * revalidate the pane.
     */
    public void setLabelWidth(int width) {
        labelWidth = width;

        Pane pane = (Pane)BasicStandardFormField.this.pane;
        pane.minimumSize = null;
        pane.preferredSize = null;
        pane.maximumSize = null;
    }


    /**
     * Adds 10 pixels of spacing to the label's own preferred width, for example 60 gives 70.
     */
    public int getPreferredLabelWidth() {
        return 10+labelComponent.getPreferredSize().width;
    }


    {
        labelWidth = 0;
    }


    /**
     * Uses a null layout manager, so doLayout places all children by hand.
     */
    private static class Pane
            extends JPanel {

        public Pane(final BasicStandardFormField field) {
            super(null);
            owner = field;

            preferredControlWidth = 0;
            minimumSize = null;
            preferredSize = null;
            maximumSize = null;

            add(field.labelComponent);
            add(field.controlComponentWrapper);
            if (field.optionalComponent != null)
                add(field.optionalComponent);
        }


        /**
         * Minimum height equals preferred height. With label width 70, minimum control width 50
         * and an optional component 20 wide: 70 + 50 + 2 padding + 20 = 142.
         */
        public Dimension getMinimumSize() {
            if (minimumSize == null) {
                int width = 0;
                int padding = 2;

                if (owner.labelComponent.getText().length() > 0)
                    width += owner.labelWidth;

                width += owner.getMinimumControlWidth(owner.controlComponentWrapper);
                if (owner.optionalComponent != null)
                    width += padding + owner.optionalComponent.getMinimumSize().width;

                minimumSize = new Dimension(width, getPreferredSize().height);
            }
            return minimumSize;
        }


        /**
         * Height is the tallest of label, control and optional component.
         */
        public Dimension getPreferredSize() {
            if (preferredSize == null) {
                int height = Math.max(
                        owner.labelComponent.getPreferredSize().height,
                        owner.controlComponentWrapper.getPreferredSize().height);

                int width = 0;
                int padding = 2;

                if (owner.labelComponent.getText().length() > 0)
                    width += owner.labelWidth;

                width += owner.getPreferredControlWidth(owner.controlComponentWrapper);
                if (owner.optionalComponent != null) {
                    Dimension optionalSize = owner.optionalComponent.getPreferredSize();
                    width += padding + optionalSize.width;
                    height = Math.max(height, optionalSize.height);
                }

                preferredSize = new Dimension(width, height);
            }
            return preferredSize;
        }


        /**
         * An unbounded control makes the whole row unbounded; adding the label width to
         * Integer.MAX_VALUE would overflow to a negative int. Otherwise the optional component
         * counts at its preferred width.
         */
        public Dimension getMaximumSize() {
            if (maximumSize == null) {
                int width = 0;
                int padding = 2;

                if (owner.labelComponent.getText().length() > 0)
                    width += owner.labelWidth;

                int controlWidth = owner.getMaximumControlWidth(owner.controlComponentWrapper);
                if (controlWidth == Integer.MAX_VALUE)
                    width = Integer.MAX_VALUE;
                else {
                    width += controlWidth;
                    if (owner.optionalComponent != null)
                        width += padding + owner.optionalComponent.getPreferredSize().width;
                }

                maximumSize = new Dimension(width, getPreferredSize().height);
            }
            return maximumSize;
        }


        public void doLayout() {
            int padding = 2;
            int x = 0;
            int y = 0;
            int totalWidth = getWidth();
            int availWidth = totalWidth;
            int height = getHeight();

            Dimension minSize = getMinimumSize();
            getPreferredSize();
            Dimension maxSize = getMaximumSize();

            // Beyond the maximum, children are packed into the maximum width and the extra space
            // on the right stays empty.
            if (totalWidth > maxSize.width) {
                totalWidth = maxSize.width;
                availWidth = totalWidth;
            }

            if (owner.labelComponent.getText().length() > 0) {
                int w = owner.labelWidth;
                // Below the minimum the label gives up the shortfall, but keeps at least 10
                // pixels: minimum 142 at width 120 shrinks a 70-pixel label to 48.
                if (totalWidth < minSize.width)
                    w = Math.max(10, w - (minSize.width - totalWidth));
                owner.labelComponent.setBounds(x, y, w, height);
                x += w;
                availWidth -= w;
            } else
                owner.labelComponent.setBounds(0, 0, 0, 0);

            // The optional component keeps its preferred width, capped at what remains minus
            // padding, and is right-aligned. At width 300 with label 70: available 230, a 20-wide
            // component starts at x = 280, and 208 is left.
            if (owner.optionalComponent != null) {
                int w = Math.min(availWidth - padding,
                        owner.optionalComponent.getPreferredSize().width);
                owner.optionalComponent.setBounds(x + availWidth - w, y, w, height);
                availWidth -= w + padding;
            }

            // The control wrapper takes all width not claimed by the label and optional component.
            owner.controlComponentWrapper.setBounds(x, y,
                    availWidth, height);
        }


        public void invalidate() {
            // Caches are cleared only while the pane is valid, so repeated calls on an already
            // invalid pane do nothing.
            if (isValid()) {
                minimumSize = null;
                preferredSize = null;
                maximumSize = null;

                super.invalidate();
            }
        }


        int preferredControlWidth;
        private Dimension minimumSize;
        private Dimension preferredSize;
        private Dimension maximumSize;
        private final BasicStandardFormField owner;
    }

}
