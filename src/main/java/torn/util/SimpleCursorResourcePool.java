package torn.util;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * This class is a simple pool of cursors. The pool can be
 * configured using two properties : images path and a list of
 * cursors. The list of cursors is a list of triple ( name, image file,
 * hotSpot ), see Entry.
 */
public class SimpleCursorResourcePool implements ResourcePool {
    private final ClassLoader classLoader;
    private final String      imagesPath;
    private final Entry[]     entries;

    public SimpleCursorResourcePool(String imagesPath, Entry[] entries) {
        this(null, imagesPath, entries);
    }

    public SimpleCursorResourcePool(ClassLoader classLoader, String imagesPath, Entry[] entries) {
        // With no loader given, the system class loader is used.
        this.classLoader = classLoader != null ? classLoader : ClassLoader.getSystemClassLoader();
        if(imagesPath == null || imagesPath.length() == 0)
            this.imagesPath = null;
        else
            this.imagesPath = imagesPath.startsWith("/") ? imagesPath.substring(1) : imagesPath;
        this.entries = entries;
    }

    /**
     * Create a cursor using <code>createCustomCursor</code> method of
     * <code>java.awt.Toolkit</code> class. A img search is performed
     * by class loader.
     */
    private Cursor createCursor(Entry entry) {
        // A missing image yields null, so the manager falls back to its default resource.
        URL url = classLoader.getResource(imagesPath == null ? entry.imageFile : (imagesPath+"/"+ entry.imageFile) );
        if(url == null)
            return null;

        Image img = new ImageIcon(url).getImage();

        try {
            return Toolkit.getDefaultToolkit().createCustomCursor(img, entry.hotSpot, entry.name);
        } catch(IndexOutOfBoundsException e) {
            System.out.println("[WARNING] The cursor "+entry.name+" is ill defined, the hotSpot does not fit");
            return null;
        }
    }

    /**
     * Return a cursor of specified name.
     */
    public Object getResource(String type, String id) {
        // A new cursor is built on every call; reuse relies on the manager's cache.
        if(type.equals("Cursor")) {
            Entry[] entries = this.entries;
            for(int i=0, length=entries.length; i<length; i++) {
                Entry entry = entries[i];
                if(entry.name.equals(id))
                    return  createCursor(entry);
            }
            return null;
        } else
            return null;
    }

    /**
     * Custom cursor description.
     */
    public static class Entry {
        public final String name;
        public final String imageFile;
        public final Point  hotSpot;

        /**
         * Create an Entry.
         * @param name an identifier of the cursor
         * @param file an image file name
         * @param hotSpot a pointer to the coordinates of the cursor's hotspot within the custom cursor
         */
        public Entry(String name, String file, Point hotSpot) {
            this.imageFile = file;
            this.hotSpot   = hotSpot;
            this.name      = name;
        }
    }
}
