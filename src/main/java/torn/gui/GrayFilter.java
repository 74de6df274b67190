/*
 * Produces grayed, disabled-looking copies of images and icons by passing them through a
 * replaceable RGB filter. The default filter maps each pixel to a lightened gray based on its
 * luminance and keeps its alpha.
 */
package torn.gui;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.RGBImageFilter;

import javax.swing.ImageIcon;

public class GrayFilter {
	private static final int makeBrighter = 20;

	private static ImageFilter grayFilter = new RGBImageFilter() {
		public int filterRGB(int x, int y, int rgb) {
			// Luminance, weighted 0.3/0.59/0.11, is inverted, scaled to 80% and inverted back,
			// which pulls every gray toward white. Black ends at 255 - 255*80/100 = 51, while
			// white stays at 255.
			int gray =
			(255 - (int) (
				0.3 * ((rgb >> 16) & 0xFF) +
				0.59 * ((rgb >> 8) & 0xFF) +
				0.11 * (rgb & 0xFF))) * (100 - makeBrighter)/100;

			gray = 255 - gray;

			// Clamping keeps the value within 0..255 before it is shifted into the three color
			// channels.
			if(gray < 0) gray = 0;
			if(gray > 255) gray = 255;

			return (rgb & 0xFF000000) |
			(gray << 16) | (gray << 8) | (gray << 0);
		}
	};
	
	public static ImageFilter getImageFilter() { return grayFilter; }
	/**
	 * The field is static, so this replaces the filter for every later call in the process.
	 */
	public static void setImageFilter(ImageFilter filter) {
		grayFilter = filter;
	}
	
	public static Image createDisabledImage(Image image) {
		FilteredImageSource fis =
			new FilteredImageSource(image.getSource(), grayFilter);

		return Toolkit.getDefaultToolkit().createImage(fis);
	}
	
	public static ImageIcon createDisabledIcon(ImageIcon icon) {
		return new ImageIcon(createDisabledImage(icon.getImage()));
	}
}
