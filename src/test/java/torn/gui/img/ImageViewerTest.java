package torn.gui.img;

import static org.junit.Assert.*;

import java.awt.Dimension;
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
                assertEquals(new Dimension(40, 20), panel.getPreferredSize());
                viewer.setZoomRatio(2f);
                assertEquals(2f, viewer.getZoomRatio(), 0f);
            }
        });
        final ImagePanel panel = (ImagePanel) Swing.find(viewer, ImagePanel.class);
        for (int i = 0; i < 50 && panel.getPreferredSize().width != 80; i++) Thread.sleep(20);
        assertEquals(new Dimension(80, 40), panel.getPreferredSize());
        viewer.setImage(image);
        assertEquals(1f, viewer.getZoomRatio(), 0f);
    }
}
