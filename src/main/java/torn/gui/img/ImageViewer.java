/*
 * Shows an image in a scroll pane without scroll bars, panned by dragging with the left mouse
 * button. setImage resets the zoom and hands the image to an ImagePanel that is the viewport's
 * view, while setZoomRatio scales the stored original image and hands the scaled copy to the same
 * panel. A MouseHandler on the viewport records the mouse and view positions on each plain move,
 * decides whether the pointer is over an image larger than the viewer, and on a drag shifts the
 * view by the mouse offset, clamped to the image.
 */
package torn.gui.img;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import torn.util.ResourceManager;

/**
 * Displays an image in a viewer that can be panned by dragging.
 * The image viewer handles zooming by requesting scaled
 * images from original images. No caching is done here.
 */
public class ImageViewer extends JPanel
{
    private final ImagePanel imagePanel = new ImagePanel();
    private final JViewport viewport	= new JViewport();

    private Image displayedImage		= null;
    /**
     * Relative to displayedImage, which always stays the unscaled original, so repeated zooms
     * never compound scaling.
     */
    private float zoomRatio				= 1;

	private int scalingAlgorithm 		= Image.SCALE_DEFAULT;
	
	private static final Cursor DEFAULT_CURSOR = 
		Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);

	private static final Cursor HOVER_CURSOR = 
		ResourceManager.getCursor("HAND");

	private static final Cursor DRAG_CURSOR = 
		ResourceManager.getCursor("HAND-DRAG");
	
    public ImageViewer()
    {
        super(new BorderLayout());
        add(createImageScroller(), BorderLayout.CENTER);
    	setDoubleBuffered(false);
        setOpaque(true);
    }
    
    private JComponent createImageScroller()
    {
		MouseHandler mouseHandler = new MouseHandler();
    	viewport.addMouseMotionListener(mouseHandler);
    	viewport.addMouseListener(mouseHandler);
    	viewport.setDoubleBuffered(false);

        viewport.setView(imagePanel);

        JScrollPane scroller = new JScrollPane();
        scroller.setViewport(viewport);
        scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        scroller.setDoubleBuffered(false);
        
        return scroller;
    }
    
    public void setToolTipText(String text)
    {
		viewport.setToolTipText(text);
	}
	
  	public void setImage(Image image)
    {
        // The new image is shown unscaled, so the stored ratio must drop back to 1 to match it.
        zoomRatio = 1;
        displayedImage = image;
        imagePanel.setImage(image);
    }	
    
    public Image getImage()
        { return displayedImage; }
        
    public void setZoomRatio(float ratio)
    {
        // An equal ratio skips rescaling; a ratio set while no image is present is stored but is
        // overwritten by the next setImage.
        if (zoomRatio == ratio) 
            return;
            
        zoomRatio = ratio;

        // trigger a new rendering for a different scaled image
        if (displayedImage != null)
        {
            int baseWidth  = displayedImage.getWidth(null);
            int baseHeight = displayedImage.getHeight(null);
            // getWidth and getHeight return -1 while the size is still loading; then no scaled
            // image is made, though the new ratio stays recorded.
            if (baseWidth != -1 && baseHeight != -1)
            {
                // The casts truncate, e.g. a 333x200 image at 0.5 gives 166x100.
                Image magnifiedImage = displayedImage.getScaledInstance(
                    (int) (baseWidth  * zoomRatio), (int) (baseHeight * zoomRatio),
                    scalingAlgorithm);
                imagePanel.setImage(magnifiedImage);
            }
        }
    }
    
    public float getZoomRatio()
        { return zoomRatio; }

	/**
	 * Sets the scaling hint passed to Image.getScaledInstance.
	 * @see java.awt.Image
	 */
	public void setScalingAlgorithm(int alg)
		{ scalingAlgorithm = alg; }

	/**
	 * Gets the scaling hint passed to Image.getScaledInstance.
	 * @see java.awt.Image
	 */
	public int getScalingAlgorithm()
		{ return scalingAlgorithm; }

	/**
	 * Takes the smaller value on each axis separately, so the result may mix width from one
	 * argument and height from the other.
	 */
	private static Dimension min(Dimension a, Dimension b)
		{ return new Dimension(Math.min(a.width, b.width), 
			Math.min(a.height, b.height)); }
		
	final class MouseHandler
		implements MouseListener, MouseMotionListener
	{
		/**
		 * Drag offsets are measured from these two points, which are set in mouseMoved.
		 */
		private Point originalMousePos;
		private Point originalViewPos;
		private boolean canDrag = false;
		private boolean isLeftButtonPressed = false;

		public void mouseDragged(MouseEvent e) 
		{
			if (!canDrag || !isLeftButtonPressed) return;

			Point mousePos = e.getPoint();
			Dimension viewportSize = ImageViewer.this.getSize();
			Dimension maxSize = min(imagePanel.getSize(), imagePanel.getMaximumSize());
			Point viewPosition = new Point(
				originalViewPos.x - (mousePos.x - originalMousePos.x),
				originalViewPos.y - (mousePos.y - originalMousePos.y));
			// Keeps the view inside the image, e.g. an 800 px wide panel in a 300 px viewer allows
			// x from 0 to 500; Math.max runs last, so an image narrower than the viewer pins x to
			// 0.
			viewPosition.x = Math.min(viewPosition.x, maxSize.width - viewportSize.width);
			viewPosition.x = Math.max(viewPosition.x, 0);
			viewPosition.y = Math.min(viewPosition.y, maxSize.height - viewportSize.height);
			viewPosition.y = Math.max(viewPosition.y, 0);

			viewport.setViewPosition(viewPosition);

			// Rechecked on every step, so dragging off the image stops further panning until the
			// next press.
			canDrag = canDrag(mousePos);
			ImageViewer.this.setCursor(
				canDrag? DRAG_CURSOR : DEFAULT_CURSOR);
		}

		public void mouseMoved(MouseEvent e) 
		{
			originalMousePos = e.getPoint();
			originalViewPos = viewport.getViewPosition();

			// Swing sends mouseMoved only with no button held, so the origin is the last position
			// before the press.
			canDrag = canDrag(originalMousePos);
			ImageViewer.this.setCursor(
				canDrag? HOVER_CURSOR : DEFAULT_CURSOR);
		}

		private boolean canDrag(Point p) 
		{
			if (p == null) return false;

			Point location = imagePanel.getLocation();
			Dimension viewportSize = ImageViewer.this.getSize();
			Dimension imagePanelSize = imagePanel.getSize();

			// An image that fits inside the viewer on both axes has nothing to pan.
			if (imagePanelSize.width <= viewportSize.width && 
				imagePanelSize.height <= viewportSize.height) return false;

			// The panel's location becomes negative as the view scrolls, so this rectangle is in
			// viewport coordinates, like the event point.
			Rectangle r = new Rectangle(
				location, min(imagePanelSize, imagePanel.getMaximumSize()));
			return r.contains(p);
		}

		public void mouseClicked(MouseEvent e) 
		{
		}

		public void mousePressed(MouseEvent e) 
		{
			// A press only starts panning when the last hover found a draggable point.
			if (canDrag && SwingUtilities.isLeftMouseButton(e)) 
			{
				isLeftButtonPressed = true;
				ImageViewer.this.setCursor(DRAG_CURSOR);
			}
		}

		public void mouseReleased(MouseEvent e) 
		{
			// The flag is cleared even when the drag left the draggable area, so a later press of
			// another button does not pan.
			if (isLeftButtonPressed &&
				SwingUtilities.isLeftMouseButton(e)) 
			{
				isLeftButtonPressed = false;
				if (canDrag) ImageViewer.this.setCursor(HOVER_CURSOR);
			}
		}

		public void mouseEntered(MouseEvent e) 
		{
		}
		 
		public void mouseExited(MouseEvent e) 
			{ ImageViewer.this.setCursor(DEFAULT_CURSOR); }
			
	}
}
