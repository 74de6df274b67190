/*
 * Paints a strip filled with a pattern of highlight and shadow dots inside its margin. The first
 * paint draws one 64-pixel opaque tile into a static image, and later paints copy that tile across
 * the area. The alignment decides which edges the tiling starts from, so the pattern stays flush
 * with that edge. The size getters return the fields set by the constructor or the setters.
 */
package torn.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Transparency;

import javax.swing.UIManager;

public class DottedBar extends Component {
	/**
	 * Orientation only chooses which side of the default minimum size is fixed; painting does not
	 * read it.
	 */
	public static final int HORIZONTAL = 0x01, 
							VERTICAL = 0x02;
	/**
	 * paintDots tests only SOUTH and EAST, so any other value, NORTH and WEST included, tiles from
	 * the top or left edge.
	 */
	public static final int 	NORTH = 0x01, 
								SOUTH = 0x02, 
								EAST = 0x03, 
								WEST = 0x04;
	
	private int horizontalAlign = WEST, verticalAlign = NORTH;
	
	private static final Insets defaultMargin = new Insets(0, 0, 0, 0);
	private Insets margin = defaultMargin;
	private int orientation;
	
	private static final Color 	
		highlight = UIManager.getColor("controlHighlight"),
		shadow = UIManager.getColor("controlDkShadow"),
		background = UIManager.getColor("control");

	private static final int IMAGE_SIZE = 64;
	/**
	 * Created lazily by getBuffer from the first Graphics it receives, and then shared by every
	 * bar.
	 */
	private static Image image;
	private Dimension minSize, prefSize, maxSize;
			
	public DottedBar(int orientation) {
		this(orientation, defaultMargin);
	}
	
	public DottedBar(int orientation, Insets margin) {
		this.orientation = orientation;
		this.margin = margin;
		
		// IMAGE_SIZE / 16 is 4, one full period of the dot pattern. A horizontal bar is therefore
		// 4 pixels tall with free width, and a vertical bar is 4 pixels wide.
		minSize = orientation == HORIZONTAL ? 
			new Dimension(0, IMAGE_SIZE / 16) : new Dimension(IMAGE_SIZE / 16, 0);
		prefSize = minSize;
		maxSize = new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}
	
	public void setMargin(Insets margin) {
		this.margin = margin;
	}
	
	public void paint(Graphics g) {
		Dimension size = getSize();
		
		// The right and bottom edges are passed as end coordinates, not as sizes. For example, a
		// 100x4 bar with no margin paints from (0,0) to (100,4).
		paintDots(g, margin.left, margin.top, 
			(size.width - margin.right),
			(size.height - margin.bottom), 
			horizontalAlign, verticalAlign);
	}
	
	
    
        /** Paints colorized "dotted" pattern.
		 */
		
		public static void paintDots(Graphics g, 
				int x0, int y0, int x1, int y1,
		 		int horizontalAlign, int verticalAlign) {
		 	
		 	Image buffer = getBuffer(g);
		 	int width = buffer.getWidth(null),
		 		height = buffer.getHeight(null);
		 	
			// Pull from the buffer and draw.
			
			if(verticalAlign == SOUTH) {
				// Rows start at the bottom edge and step upward, so a full tile touches y1. For
				// example, with y0=0, y1=100 and height 64, rows cover 36..100 and then 0..36.
				for(int y = y1; y > y0; y -= height) {
					// A full tile, except the last row at the top, which takes the bottom part of
					// the source image.
					int vShift = Math.min(y - y0, height);
					
					// Right alignment mirrors this horizontally: columns start at x1, and the
					// leftmost column takes the right part of the source.
					if(horizontalAlign == EAST)
						for(int x = x1; x > x0; x -= width) {
							int hShift = Math.min(x - x0, width);
							g.drawImage(buffer, x - hShift, y - vShift, x, y, 
								width - hShift, height - vShift, width, height, null);
						}
					else
						for(int x = x0; x < x1; x += width) {
							// Left-aligned columns clip the last tile on the right to x1 - x,
							// using the left part of the source.
							int hShift = Math.min(x1 - x, width);
							g.drawImage(buffer, x, y - vShift, x + hShift, y, 
								0, height - vShift, hShift, height, null);
						}
				}
			}
			else
				for(int y = y0; y < y1; y += height) {
					// Top-aligned rows clip the last row at the bottom to y1 - y, using the top
					// part of the source.
					int vShift = Math.min(y1 - y, height);
					
					if(horizontalAlign == EAST)
						for(int x = x1; x > x0; x -= width) {
							int hShift = Math.min(x - x0, width);
							g.drawImage(buffer, x - hShift, y, x, y + vShift,
								width - hShift, 0, width, vShift, null);
						}
					else
						for(int x = x0; x < x1; x += width) {
							int hShift = Math.min(x1 - x, width);
							g.drawImage(buffer, x, y, x + hShift, y + vShift,
								0, 0, hShift, vShift, null);
						}
				}
		}
		
		/** Returns cached image. Creates it if necessary.
		 */
		
		protected static Image getBuffer(Graphics g) {
			// The Graphics must be a Graphics2D, or the cast throws ClassCastException.
			if(image == null)
				image = createBuffer(((Graphics2D)g).getDeviceConfiguration());
		
			return image;
		}
		
		private static Image createBuffer(GraphicsConfiguration gc) {
			Image image = gc.createCompatibleImage(IMAGE_SIZE, IMAGE_SIZE, Transparency.OPAQUE);
		
			Graphics g = image.getGraphics();
			g.setColor(background);
			g.fillRect(0, 0, IMAGE_SIZE, IMAGE_SIZE);
		
			g.setColor(highlight);
			// Each 4x4 cell gets highlight pixels at (0,0) and (2,2) and shadow pixels at (1,1)
			// and (3,3), forming alternating diagonal dots. All other pixels keep the background
			// color.
			for(int x = 0; x < IMAGE_SIZE; x += 4)
				for(int y = 0; y < IMAGE_SIZE; y += 4) {
					g.drawLine(x, y, x, y);
					g.drawLine(x + 2, y + 2, x + 2, y + 2);
				}
			g.setColor(shadow);
			for(int x = 0; x < IMAGE_SIZE; x += 4)
				for(int y = 0; y < IMAGE_SIZE; y += 4) {
					g.drawLine(x + 1, y + 1, x + 1, y + 1);
					g.drawLine(x + 3, y + 3, x + 3, y + 3);
				}
		
			// Disposing releases only the drawing context; the image stays valid and is cached.
			g.dispose();

			return image;
		}

	public Dimension getMinimumSize() {
		return minSize;
	}
	
	public Dimension getPreferredSize() {
		return prefSize;
	}
	
	public Dimension getMaximumSize() {
		return maxSize;
	}
	
	/**
	 * The setters store the given Dimension without copying it, so later changes to that object
	 * change the reported size.
	 */
	public void setMinimumSize(Dimension minSize) {
		this.minSize = minSize;
	}
	
	public void setPreferredSize(Dimension prefSize) {
		this.prefSize = prefSize;
	}
	
	public void setMaximumSize(Dimension maxSize) {
		this.maxSize = maxSize;
	}
	
	public void setAlign(int horizontalAlign, int verticalAlign) {
		this.horizontalAlign = horizontalAlign;
		this.verticalAlign = verticalAlign;
	}
}
