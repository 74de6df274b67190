/*
 * Gives a form field a pane that stacks its label above its control wrapper. The min, preferred
 * and max sizes come from the owner field's control-width methods plus the label and wrapper
 * heights. The pane caches these sizes until invalidate clears them. doLayout reads the preferred
 * size before placing components, so preferredControlWidth is current when a control that does not
 * fill the width is sized.
 */
package torn.gui.form;

import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JPanel;

abstract class BoxStandardFormField extends StandardFormField {

  /**
   * The label's x offset in pixels. The label's width is capped at the pane width minus this
   * amount.
   */
  private final static int LABEL_INDENT = 20;



  public BoxStandardFormField(Object id, StandardForm form, int flags, String label, ActionListener labelListener, StandardForm.Property property, boolean fillHorizontally, boolean growVertically) {
    super(id, form, property, flags);
    this.fillHorizontally = fillHorizontally;
    // Flag 128 suppresses vertical growth
    this.growVertically = growVertically && !isFlagSet(128);
    // The label is built only after super and both layout flags have run, so createLabel can rely
    // on them.
    labelComponent = createLabel(label, labelListener);
  }



  public JComponent createPane() {
    // Each call builds a new Pane around the same label and wrapper. Adding a Swing component to a
    // new container removes it from its old one, so only the newest pane shows them.
    return new Pane(this);
  }



  /**
   * Lays out the label above the control, indented by LABEL_INDENT and at its preferred height.
   * The controlComponentWrapper is placed below the label and takes the remaining height.
   */
  static final class Pane extends JPanel {

    private final BoxStandardFormField owner;

    /**
     * Package-private; doLayout uses it as the control width when the owner does not fill
     * horizontally.
     */
    int preferredControlWidth;

    private Dimension minSize, prefSize, maxSize;


    /**
     * A label with empty text adds no height. For example, a label of preferred height 16 and a
     * wrapper of minimum height 20 give 36; with an empty label the result is 20.
     */
    public Dimension getMinimumSize() {
      if (minSize == null) {
        int minw, minh;

        minw = owner.getMinimumControlWidth(owner.controlComponentWrapper);

        minh = 0;
        if (owner.labelComponent.getText().length() > 0)
          minh += owner.labelComponent.getPreferredSize().height;
        minh += owner.controlComponentWrapper.getMinimumSize().height;
        minSize = new Dimension(minw, minh);
      }
      return minSize;
    }



    public Dimension getPreferredSize() {
      if (prefSize == null) {
        int preferredw;
        int preferredh;

        // doLayout gives a control that does not fill the width this preferred width.
        preferredControlWidth = preferredw = owner.getPreferredControlWidth(owner.controlComponentWrapper);

        preferredh = 0;
        if (owner.labelComponent.getText().length() > 0)
          preferredh += owner.labelComponent.getPreferredSize().height;
        preferredh += owner.controlComponentWrapper.getPreferredSize().height;
        prefSize = new Dimension(preferredw, preferredh);
      }
      return prefSize;
    }



    public Dimension getMaximumSize() {
      if (maxSize == null) {
        int maxw, maxh;

        maxw = owner.getMaximumControlWidth(owner.controlComponentWrapper);
        // Without vertical growth the pane can be no taller than its preferred height. Layouts
        // that respect maximum sizes then never stretch it.
        maxh = owner.growVertically ? Integer.MAX_VALUE : getPreferredSize().height;

        maxSize = new Dimension(maxw, maxh);
      }
      return maxSize;
    }



    public Pane(BoxStandardFormField owner) {
      super(null);
      this.owner = owner;
      // Starts at zero; getPreferredSize, which doLayout calls first, sets it.
      preferredControlWidth = 0;
      add(owner.labelComponent);
      add(owner.controlComponentWrapper);
    }



    /**
     * Example: a 300-wide pane and a label of preferred size 120x16 give label bounds
     * (20,0,120,16). At width 100 the label is cut to 80. A non-filling control with
     * preferredControlWidth 150 in a 300-wide pane gets (0,16,150,height-16).
     */
    public void doLayout() {
      Dimension size = getSize();
      getPreferredSize();
      getMaximumSize();

      Dimension labelPref = owner.labelComponent.getPreferredSize();

      // Position the label
      owner.labelComponent.setBounds(LABEL_INDENT, 0, Math.min(size.width - LABEL_INDENT, labelPref.width), labelPref.height);

      // Position the controlComponent
      if (owner.fillHorizontally)
        owner.controlComponentWrapper.setBounds(0, labelPref.height, size.width, size.height - labelPref.height);
      else
        owner.controlComponentWrapper.setBounds(0, labelPref.height, Math.min(preferredControlWidth, size.width), size.height - labelPref.height);
    }



    public void invalidate() {
      // Clearing all three caches makes the next size query recompute from the current label and
      // wrapper.
      minSize = prefSize = maxSize = null;
      super.invalidate();
    }
  }
}
