/*
 * Checks that a SimpleDataStore built from a DataSource copies every field the source lists, keeps
 * null values, and throws a RuntimeException for an id the source never listed.
 */
package torn.plug;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collection;

import org.junit.Test;

public class DataStoreTest {

    @Test
    public void copiesEveryFieldOfASource() {
        SimpleDataStore store = new SimpleDataStore(new DataSource() {
            public Object getField(Object id) { return id.equals("a") ? "1" : null; }
            public Collection getFields() { return Arrays.asList(new Object[] {"a", "b"}); }
        });
        assertEquals("1", store.getField("a"));
        // "b" is listed but its value is null; it still counts among the 2 fields.
        assertNull(store.getField("b"));
        assertEquals(2, store.getFields().size());
        try {
            // "c" was never listed, so the lookup fails.
            store.getField("c");
            fail();
        } catch (RuntimeException expected) {
        }
    }
}
