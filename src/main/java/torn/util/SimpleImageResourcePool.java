package torn.util;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * This class is a simple pool of resources. The pool needs to be initialized
 * with the path to images. Then it is able create icons. The creator accepts
 * a path, e.g. images/subimages.
 * If we create with 'images' path and try to find an icon with name 'subimages/bird.gif'
 * then the creator will work correctly. It makes the creator more flexible.
 */
public class SimpleImageResourcePool implements ResourcePool {
    private final ClassLoader classLoader;
    private final String      imagesPath;

    public SimpleImageResourcePool(String imagesPath) {
        this(null, imagesPath);
    }

    public SimpleImageResourcePool(ClassLoader classLoader, String imagesPath) {
        this.classLoader = classLoader != null ? classLoader : ClassLoader.getSystemClassLoader();
        // Null or empty means ids are resolved from the loader root.
        if(imagesPath == null || imagesPath.length() == 0)
            this.imagesPath = null;
        else
            this.imagesPath = imagesPath.startsWith("/") ? imagesPath.substring(1) : imagesPath;
    }

    /**
     * Return a image icon. If the icon cannot be found return <code>null</code>.
     * @param type a string 'Icon'
     */
    public Object getResource(String type, String id) {
        if(type.equals("Icon")) {
            // The id may contain subdirectories, for example "subimages/bird.gif" under "images".
            URL url = classLoader.getResource(imagesPath == null ? id : (imagesPath+"/"+ id) );
            return url == null ? null : new ImageIcon(url);
        } else
            return null;
    }
}
