/*
 * Supplies the icon to show for a given value.
 */
package torn.gui;

import javax.swing.Icon;

public interface IconModel {
	Icon getIconFor(Object value);
}
