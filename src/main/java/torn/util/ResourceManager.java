package torn.util;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.Point;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.ImageIcon;

/**
 * A class manages an application resources. A resource is an object identified by
 * a pair (id, type). Both type and id are strings. An example of a tuple are
 * ("Icon", "default.ico"), ("Image", "logo.gif"), ("Sound", "player.au"). A set of
 * such types is open for enumeration.
 * The resource manager resolves resources using a list of resource pools. For
 * details of the resolving process see {@link ResourcePool torn.util.ResourcePool}.
 */
public class ResourceManager {
    /**
     * Pools are asked in list order; the first non-null answer wins.
     */
    private static final ArrayList pools    = new ArrayList(4);
    /**
     * Keyed by Description; default results are cached too, so a missing resource is warned about
     * only once per type and id.
     */
    private static final HashMap   cache            = new HashMap(301);
    private static final HashMap   defaultResources = new HashMap(101);

    /**
     * One shared mutable lookup key, reused on each call to avoid allocation; it is only touched
     * inside the synchronized getResource.
     */
    private static final Description description = new Description();

    /**
     * Write a warning message to standard output that a resource
     * cannot be found in pools.
     */
    private static final void warnNoResourceFound(String type, String id) {
        System.out.println("[WARNING] Resource not found : type "+ type +", id "+ id);
    }

    /**
     * Add a resource pool.
     */
    public static void addResourcePool(ResourcePool pool) {
        if(!pools.contains(pool))
            pools.add(pool);
    }

    /**
     * Add a resource pool at the front of the pool list. This pool
     * is checked as first.
     */
    public static void addResourcePoolAsFirst(ResourcePool pool) {
        if(!pools.contains(pool))
            pools.add(0, pool);
    }

    /**
     * Find a resource of specified type and id. 
     */
    private static Object fetchResource(String type, String id) {
        for(int i=0, n=pools.size(); i<n; i++) {
            Object result = ((ResourcePool)pools.get(i)).getResource(type, id);
            if(result != null)
                return result;
        }

        return null;
    }

    public static ImageIcon getIcon(String id) {
        return (ImageIcon)getResource("Icon", id);
    }

    public static Font getFont(String id) {
        return (Font)getResource("Font", id);
    }

    public static TexturePaint getTexture(String id) {
        return (TexturePaint)getResource("Texture", id);
    }

    public static Cursor getCursor(String id) {
        return (Cursor)getResource("Cursor", id);
    }

    /**
     * Find a resource of specified type and id. If a resource is not
     * found a default resource is returned.
     */
    public static synchronized Object getResource(String type, String id) {
        Object result;
        description.set(type, id);

        result = cache.get(description);
        if(result != null)
            return result;

        result = fetchResource(type, id);
        if(result == null) {
            warnNoResourceFound(type, id);
            result = getDefaultResource(type);
        }

        // The cache needs its own copy, because the shared key is reset on the next lookup.
        cache.put(description.copy(), result);

        return result;
    }

    /**
     * A default font is a font that is returned by the resource
     * manager when the requested resource is not found.
     */
    private static Font createDefaultFont() {
        return new Font("Lucida Bright", Font.PLAIN, 12);
    }

    /**
     * A default icon is a icon that is returned by the resource
     * manager when the requested resource is not found.
     */
    private static ImageIcon createDefaultIcon() {
        BufferedImage bi = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        // The top byte is ignored for TYPE_INT_RGB, so the pixel is a single light grey dot.
        bi.setRGB(0,0, 0xd0d0d000);
        return new ImageIcon(bi);
    }

    /**
     * Set a default resource for given type.
     */
    public static synchronized void setDefaultResource(String type, Object value) {
        defaultResources.put(type, value);
    }

    public static synchronized Object getDefaultResource(String type) {
        Object r = defaultResources.get(type);

        // For types other than Icon and Font, r stays null and null is stored, so such lookups
        // return null.
        if(r == null) {
            if(type.equals("Icon"))
                r = createDefaultIcon();
            if(type.equals("Font"))
                r = createDefaultFont();
            defaultResources.put(type, r);
        }

        return r;
    }

    /**
     * A pair, used as a key by the cache.
     */
    static final class Description {
        private String type;
        private String id;
        private int    hashCode;

        public  Description() {}

        public void set(String type, String id) {
            this.type = type;
            this.id   = id;
            // Throws NullPointerException when type or id is null.
            hashCode  = type.hashCode() ^ id.hashCode();
        }

        public int hashCode() {
            return hashCode;
        }

        public boolean equals(Object obj) {
            if(!(obj instanceof Description))
                return false;

            Description m = (Description)obj;
            return type.equals(m.type) && id.equals(m.id);
        }

        public Description copy() {
            Description m = new Description();
            m.type        = type;
            m.id          = id;
            m.hashCode    = hashCode;
            return m;
        }
    }

    static {
        // The default pools load resources through this class's class loader.
        ClassLoader loader = ResourceManager.class.getClassLoader();

        //A default resource pool
        addResourcePool(new SimpleImageResourcePool(loader, "torn/images"));
        // Hotspot (16, 8) must lie inside the cursor image, otherwise the pool returns null.
        addResourcePool(new SimpleCursorResourcePool(loader, "torn/cursors",
            new SimpleCursorResourcePool.Entry[] {
                new SimpleCursorResourcePool.Entry("HAND",      "hand.gif", new Point(16, 8)),
                new SimpleCursorResourcePool.Entry("HAND-DRAG", "hand-drag.gif", new Point(16, 8)) 
            }));
    }
}
