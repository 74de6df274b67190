package torn.gui.toolbar;

import java.awt.Graphics;

/**
 * Utility factroy class for creating ToolBarHandle objects. Each handle is a light-weight component used for dragging
 * the ToolBar within its container.
 */
public class HandleFactory {

    /**
     * Creates a tool bar handle with a grip pattern.
     *
     * @return a tool bar handle with a grip pattern.
     */
    public static ToolBarHandle createGripHandle() {
        return new ToolBarHandle() {
            public void paintComponent(Graphics g) {
                int height = getSize().height;

                // The pattern repeats every 6 pixels, drawing two light and two dark dots
                // staggered diagonally. A height of 20 gives rows starting at 1, 7, 13 and 19.
                for (int i = 1; i <= height; i += 6) {
                    g.setColor(ToolBar.COLOR_LIGHT);
                    // Drawing a line from a point to the same point paints a single pixel.
                    g.drawLine(1, i, 1, i);
                    g.drawLine(4, i + 3, 4, i + 3);

                    g.setColor(ToolBar.COLOR_DARK);
                    g.drawLine(2, i + 1, 2, i + 1);
                    g.drawLine(5, i + 4, 5, i + 4);
                }
            }
        };
    }

    /**
     * Creates a tool bar handle with a double grip pattern.
     *
     * @return a tool bar handler with a double grip pattern.
     */
    public static ToolBarHandle createDoubleGripHandle() {
        return new ToolBarHandle() {
            public void paintComponent(Graphics g) {
                int height = getSize().height;

                int off = -1;
                // This fills columns 1, 3 and 5, each with a dark dot at the next column and row.
                for (int start = 1; start < 6; start += 2) {
                    // Odd columns start one pixel higher because off alternates between -1 and 1.
                    // Dots repeat every 4 pixels and stop 2 pixels short of the bottom.
                    for (int i = 1 + off; i < height - 2; i += 4) {
                        g.setColor(ToolBar.COLOR_LIGHT);
                        g.drawLine(start, i, start, i);
                        g.setColor(ToolBar.COLOR_DARK);
                        g.drawLine(start + 1, i + 1, start + 1, i + 1);
                    }
                    off *= -1;
                }
            }
        };
    }

    /**
     * Creates a tool bar handle with vertical bars.
     *
     * @return a tool bar handler with vertical bars.
     */
    public static ToolBarHandle createBarHandle() {
        return new ToolBarHandle() {
            public void paintComponent(Graphics g) {
                int height = getSize().height;

                g.setColor(ToolBar.COLOR_LIGHT);
                // The light left and top edges, with the dark right and bottom edges, give a
                // raised bar 3 pixels wide.
                g.drawLine(2, 3, 2, height - 3);
                g.drawLine(2, 2, 4, 2);

                g.setColor(ToolBar.COLOR_DARK);
                g.drawLine(4, 2, 4, height - 4);
                g.drawLine(2, height - 3, 4, height - 3);
            }
        };
    }

    /**
     * Creates a tool bar handle with 2 vertical bars.
     *
     * @return a tool bar handle with 2 vertical bars.
     */
    public static ToolBarHandle createDoubleBarHandle() {
        return new ToolBarHandle() {
            public void paintComponent(Graphics g) {
                int height = getSize().height;

                g.setColor(ToolBar.COLOR_LIGHT);
                // These are two raised bars, starting at x 1 and x 4, each drawn like the single
                // bar.
                g.drawLine(1, 3, 1, height - 3);
                g.drawLine(4, 3, 4, height - 3);
                g.drawLine(1, 2, 3, 2);
                g.drawLine(4, 2, 6, 2);

                g.setColor(ToolBar.COLOR_DARK);
                g.drawLine(3, 2, 3, height - 4);
                g.drawLine(6, 2, 6, height - 4);
                g.drawLine(1, height - 3, 3, height - 3);
                g.drawLine(4, height - 3, 6, height - 3);
            }
        };
    }
}
