/*
 * Checks ImageViewer in two ways. First, setting an image sizes the inner ImagePanel, zoom scales
 * it, and setting an image again resets the zoom. Second, a java.awt.Robot makes a left-button
 * drag that ends above the viewer's window, and a later right-button drag must then leave the
 * viewport position unchanged. Both tests find inner components with Swing.find.
 */
package torn.gui.img;

import static org.junit.Assert.*;

import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;

import org.junit.Test;

import torn.gui.Swing;

public class ImageViewerTest {

    @Test
    public void viewerShowsAndZoomsTheImage() throws Exception {
        final BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
        final ImageViewer viewer = new ImageViewer();
        Swing.run(new Runnable() {
            public void run() {
                viewer.setImage(image);
                assertSame(image, viewer.getImage());
                ImagePanel panel = (ImagePanel) Swing.find(viewer, ImagePanel.class);
                // At ratio 1 the panel prefers the image's own size, 40 by 20.
                assertEquals(new Dimension(40, 20), panel.getPreferredSize());
                viewer.setZoomRatio(2f);
                assertEquals(2f, viewer.getZoomRatio(), 0f);
            }
        });
        final ImagePanel panel = (ImagePanel) Swing.find(viewer, ImagePanel.class);
        // The preferred size updates only after the event thread handles the zoom, so this polls
        // up to 50 times at 20 ms for width 80 (40 × 2).
        for (int i = 0; i < 50 && panel.getPreferredSize().width != 80; i++) Thread.sleep(20);
        assertEquals(new Dimension(80, 40), panel.getPreferredSize());
        viewer.setImage(image);
        // Setting an image again resets the ratio from 2 to 1.
        assertEquals(1f, viewer.getZoomRatio(), 0f);
    }

    @Test
    public void aLeftDragThatEndsOffTheImageLeavesOtherButtonsStill() throws Exception {
        final ImageViewer viewer = new ImageViewer();
        viewer.setImage(new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB));
        viewer.setPreferredSize(new Dimension(100, 100));
        Swing.show(viewer);
        // Placing the window at 300,300 leaves room above it, so the drag toward screen y 0 ends
        // off the image.
        javax.swing.SwingUtilities.getWindowAncestor(viewer).setLocation(300, 300);
        Thread.sleep(300);
        java.awt.Point at = viewer.getLocationOnScreen();
        java.awt.Robot robot = new java.awt.Robot();
        robot.setAutoDelay(40);
        robot.mouseMove(at.x + 50, at.y + 50);
        robot.mouseMove(at.x + 51, at.y + 51);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        // These are absolute screen y values from 40 down to 0 in steps of 10, all above a window
        // placed at y 300.
        for (int y = 40; y >= 0; y -= 10) robot.mouseMove(at.x + 51, y);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseMove(at.x + 50, at.y + 50);
        robot.mouseMove(at.x + 51, at.y + 51);
        robot.waitForIdle();
        Swing.flush();
        javax.swing.JViewport viewport = (javax.swing.JViewport) Swing.find(viewer, javax.swing.JViewport.class);
        java.awt.Point before = viewport.getViewPosition();
        // A right-button drag of 30 pixels each way; the assertion below expects the view position
        // to stay where it was.
        robot.mousePress(InputEvent.BUTTON3_DOWN_MASK);
        robot.mouseMove(at.x + 70, at.y + 70);
        robot.mouseMove(at.x + 80, at.y + 80);
        robot.mouseRelease(InputEvent.BUTTON3_DOWN_MASK);
        robot.waitForIdle();
        Swing.flush();
        try {
            assertEquals(before, viewport.getViewPosition());
        } finally {
            // Disposal runs in finally, so a failed assertion does not leave the shown window
            // open.
            Swing.disposeAll();
        }
    }
}
