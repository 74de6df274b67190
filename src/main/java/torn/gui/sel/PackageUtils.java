/*
 * Supplies list selection models for this package; when the runtime's specification version starts
 * with 1.2 or 1.3, the returned model also notifies listeners when removing an index interval
 * empties a selection that had entries.
 */
package torn.gui.sel;

import javax.swing.DefaultListSelectionModel;

final class PackageUtils {

    // The workaround is only applied on Java 1.2 and 1.3
    private static final boolean listModelWorkaround;
    static {
        String version = System.getProperty("java.specification.version");
        listModelWorkaround = version.startsWith("1.3") || version.startsWith("1.2");
    }

    static DefaultListSelectionModel createDefaultListSelectionModel() {
        if (listModelWorkaround) {
            return new DefaultListSelectionModel() {
                public void removeIndexInterval(int start, int end) {
                    // Sampled before the removal, since only a change from some selection to none
                    // triggers the extra event.
                    boolean wasEmpty = isSelectionEmpty();
                    super.removeIndexInterval(start, end);
                    boolean isEmpty = isSelectionEmpty();

                    // Notify listeners when removing the interval cleared the selection
                    if (!wasEmpty && isEmpty) {
                        fireValueChanged(-1, -1);
                    }
                }
            };
        } else {
            return new DefaultListSelectionModel();
        }
    }
}
