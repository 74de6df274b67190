/*
 * Checks how ResourceManager looks resources up: library icons and named cursors, the per-type
 * default returned when nothing is found, and the order in which registered ResourcePools are
 * asked.
 */
package torn.util;

import static org.junit.Assert.*;

import java.awt.Cursor;
import java.awt.Font;

import javax.swing.ImageIcon;

import org.junit.Test;

public class ResourceManagerTest {

    @Test
    public void servesLibraryIconsAndCursorsOnce() {
        ImageIcon add = ResourceManager.getIcon("add.gif");
        assertTrue(add.getDescription().endsWith("torn/images/add.gif"));
        // The same ImageIcon instance comes back on the second request.
        assertSame(add, ResourceManager.getIcon("add.gif"));
        Cursor hand = ResourceManager.getCursor("HAND");
        assertEquals("HAND", hand.getName());
        assertNotNull(ResourceManager.getCursor("HAND-DRAG"));
    }

    @Test
    public void missingResourceGivesTheDefault() {
        Object icon = ResourceManager.getIcon("no-such.gif");
        assertSame(ResourceManager.getDefaultResource("Icon"), icon);
        // A missing icon falls back to the Icon default, which is one pixel wide.
        assertEquals(1, ((ImageIcon) icon).getIconWidth());
        Object texture = new Object();
        // A null default makes a missing resource come back as null.
        ResourceManager.setDefaultResource("Texture", null);
        assertNull(ResourceManager.getResource("Texture", "none"));
        ResourceManager.setDefaultResource("Sound", texture);
        assertSame(texture, ResourceManager.getResource("Sound", "missing"));
    }

    @Test
    public void poolsAreAskedInOrder() {
        final Font first = new Font("Dialog", Font.BOLD, 30), last = new Font("Dialog", Font.PLAIN, 9);
        ResourceManager.addResourcePool(new ResourcePool() {
            public Object getResource(String type, String id) {
                return id.startsWith("pooled") ? last : null;
            }
        });
        // Both pools answer "pooled.first", and the pool added as first wins. "pooled.other" falls
        // through to the other pool.
        ResourceManager.addResourcePoolAsFirst(new ResourcePool() {
            public Object getResource(String type, String id) {
                return id.equals("pooled.first") ? first : null;
            }
        });
        assertSame(first, ResourceManager.getFont("pooled.first"));
        assertSame(last, ResourceManager.getFont("pooled.other"));
    }
}
