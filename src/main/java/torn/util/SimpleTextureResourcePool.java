package torn.util;

import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * This class is a simple pool of resources that contain textures. Textures
 * are images filled into a polygon shape.
 * This class adds support for resources of type 'Texture'.
 */
public class SimpleTextureResourcePool implements ResourcePool {
    private final ClassLoader classLoader;
    private final String      imagesPath;

    public SimpleTextureResourcePool(String imagesPath) {
        this(null, imagesPath);
    }

    public SimpleTextureResourcePool(ClassLoader classLoader, String imagesPath) {
        this.classLoader = classLoader != null ? classLoader : ClassLoader.getSystemClassLoader();
        if(imagesPath == null || imagesPath.length() == 0)
            this.imagesPath = null;
        else
            this.imagesPath = imagesPath.startsWith("/") ? imagesPath.substring(1) : imagesPath;
    }

    /**
     * Create a <code>TexturePaint</code> from the image at specified <code>URL</code>.
     * @param resource a image resource to be used
     */
    protected TexturePaint createTexture(URL resource) {
        ImageIcon icon = new ImageIcon(resource);
        int iconWidth  = icon.getIconWidth();
        int iconHeight = icon.getIconHeight();

        // Assumes the image loaded fully; a failed load reports -1 sizes and the BufferedImage
        // constructor throws.
        BufferedImage bi = new BufferedImage(iconWidth, iconHeight, BufferedImage.TYPE_INT_ARGB);
        bi.getGraphics().drawImage(icon.getImage(), 0, 0, null);

        // The anchor covers one image size, so the texture tiles at its natural size from the
        // origin.
        return new TexturePaint(bi, new Rectangle(0, 0, iconWidth, iconHeight));
    }

    /**
     * Return a texture. If the image cannot be found return <code>null</code>.
     * @param type a string 'Texture'
     */
    public Object getResource(String type, String id) {
        if(type.equals("Texture")) {
            // A missing image gives null so the next pool can be asked.
            URL url = classLoader.getResource(imagesPath == null ? id : (imagesPath+"/"+ id) );
            return url == null ? null : createTexture(url);
        } else
            return null;
    }
}
