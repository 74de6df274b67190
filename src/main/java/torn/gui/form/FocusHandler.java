package torn.gui.form;

import java.awt.event.FocusListener;

/**
 * Installed on the text component of every field of a StandardForm that has the FOCUS_HANDLER
 * property.
 */
public interface FocusHandler extends FocusListener {
}
