package torn.gui.img;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * A panel that displays an image at its natural size and fills the
 * remaining area with the background color.
 */
public class ImagePanel extends JComponent
    implements ImageObserver
{
    private Image image		= null;
 
    private boolean sizeValid		= true;
    private boolean multipartImage		= false;
    private int width	 		= 0;
    private int height	 		= 0;

	// Used to correctly fill margins when the image becomes 
	// smaller at a component level.
	private int dirtyWidth	 	= 0;
	private int dirtyHeight 	= 0;
	
	/**
	 * Shared by all instances and reused on every paint to avoid allocating. This assumes painting
	 * happens only on the event thread.
	 */
	private final static Rectangle bounds	= new Rectangle();
	private final static Rectangle clip		= new Rectangle();
	private final static Rectangle margin	= new Rectangle(); 

    /**
     * Construct an empty, opaque image panel.
     */
    public ImagePanel()
    {
    	setDoubleBuffered(false);
        setOpaque(true);
    }
        
	public void paintComponent(Graphics g)
	{
		// The component's bounds are in parent coordinates; only width and height are used after
		// the origin is reset.
		getBounds(bounds);
		bounds.x = bounds.y = 0; // translate into straight render space
		
		g.setColor(getBackground());

		if (image != null && sizeValid)
		{
			g.getClipBounds(clip);
			
			// Restrict the margin painting to the clip area.
			Rectangle clippedBounds = (clip != null)? 
				bounds.intersection(clip): bounds; 
			
			// A false return means the image is still loading. A multipart image keeps its
			// previous frame on screen, so only the margins are filled.
			if (!g.drawImage(image, 0, 0, getBackground(), this) && !multipartImage)
			{
				// The image isn't complete and isn't multipart,
				// so fill the whole area by hand.
				g.fillRect(0, 0, bounds.width, bounds.height);
			}
			else if (bounds.width > width || bounds.height > height)
			{
				//
				// Fill in the right hand side margin
				//
				margin.setBounds(clippedBounds);
				// The right margin covers only the image's height, and the bottom margin spans the
				// full width, so the corner is painted once. Example: a 300x200 panel with a
				// 200x100 image gets a right strip of 100x100 and a bottom strip of 300x100.
				SwingUtilities.computeIntersection(width, 0, 
					bounds.width - width, height, margin);
				if (!margin.isEmpty())	
					g.fillRect(margin.x, margin.y, margin.width, margin.height);
				//
				// Fill in the bottom side margin
				//
				margin.setBounds(clippedBounds);
				SwingUtilities.computeIntersection(0, height, 
					bounds.width, bounds.height - height, margin);
				if (!margin.isEmpty())	
					g.fillRect(margin.x, margin.y, margin.width, margin.height);
			}
		}
		else
		{
			// No image, or its size isn't known yet: fill the whole area.
			g.fillRect(0, 0, bounds.width, bounds.height);
		}
	}

    public synchronized void setImage(Image i)
    {
        // Flushing releases the old image's cached pixel data before the new image replaces it.
        if (image != null)
            image.flush();     
        
        multipartImage = false;

        image = i;
        if (image != null)
        {
            width = image.getWidth(this);
            height = image.getHeight(this);
            // A value of -1 means the size is not known yet. In that case imageUpdate finishes the
            // layout once WIDTH and HEIGHT arrive.
            sizeValid = (width != -1 && height != -1);
            if (sizeValid)
            {
                revalidate();
                // Repainting up to the larger of the old and new extent clears what a bigger
                // previous image left behind.
                repaint(0, 0, Math.max(dirtyWidth, width),
                	Math.max(dirtyHeight, height));
            }
        }
        else
        {
            width = 0;
            height = 0;
            sizeValid = true;
            revalidate();
            repaint(0, 0, dirtyWidth, dirtyHeight);
        }
    }
    
    public Image getImage()
        { return image; }
    
    public Dimension getMinimumSize()
        { return new Dimension(0, 0); }
    
    public Dimension getPreferredSize()
    { 
        return (sizeValid? 
            new Dimension(width, height) : new Dimension(0, 0)); 
    }
        
    public Dimension getMaximumSize()
    { 
        return (sizeValid? 
            new Dimension(width, height) : new Dimension(0, 0)); 
    }

    public synchronized boolean imageUpdate(
        Image img, int infoflags, int x, int y, int w, int h)
    {
        // Updates for an image that has since been replaced are ignored, and returning false stops
        // further updates for it.
        if (img != image)
            return false;

        if (!sizeValid) // wrong size
        {
            if ((infoflags & WIDTH) != 0) width = w;
            if ((infoflags & HEIGHT) != 0) height = h;

            sizeValid = width != -1 && height != -1;
            if (sizeValid)
            {
                revalidate();
                repaint(0, 0, Math.max(dirtyWidth, width), 
                	Math.max(dirtyHeight, height));
            }
        }
        else if (((infoflags & ImageObserver.ERROR) != 0) ||
            ((infoflags & ImageObserver.ABORT) != 0))
        {
            // indicates trouble, just repaint to the current size
            repaint(0, 0, width, height);
        	// Records the area that was drawn, so a later, smaller image repaints over it.
        	dirtyWidth	= width;
        	dirtyHeight	= height;
			// Returning false tells the image producer that no more updates are wanted.
			return false;
        }
        else // repaint what the image has
        {
            // The first frame bits mark the image as multipart, so paintComponent stops clearing
            // the whole area while frames are incomplete.
            if ((infoflags & ImageObserver.FRAMEBITS) != 0)
            {
                multipartImage = true;
                repaint(0, 0, width, height);
            	dirtyWidth	= width;
            	dirtyHeight	= height;
            }
            
            if ((infoflags & ImageObserver.ALLBITS) != 0)
            {
                repaint(0, 0, width, height);
            	dirtyWidth	= width;
            	dirtyHeight	= height;
			}
        }
        return true;
    }
}
