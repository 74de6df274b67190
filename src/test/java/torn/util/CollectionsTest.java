/*
 * Checks the collection helpers, the comparison objects, fixed-arity functions, interval sets,
 * primitive int collections and the sorted index mapper. Each uses small literal inputs whose
 * expected results are worked out in the assertions.
 */
package torn.util;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CollectionsTest {

    /**
     * Declares arity 1, so invoking it with two arguments must fail.
     */
    static final Function UPPER = new Function(1) {
        public Object invoke(Object a0) {
            return ((String) a0).toUpperCase();
        }
    };

    @Test
    public void collectionHelpersAndComparisons() {
        List a = Arrays.asList(new Object[] {"a", "b", null, "c", "b"});
        // Every occurrence of "b" and of null is removed, so [a, b, null, c, b] leaves [a, c].
        assertEquals(Arrays.asList(new Object[] {"a", "c"}), CollectionUtils.difference(a, Arrays.asList(new Object[] {"b", null})));
        List mapped = CollectionUtils.mapList(Arrays.asList(new Object[] {"x", "y"}), UPPER);
        assertEquals(Arrays.asList(new Object[] {"X", "Y"}), mapped);
        assertEquals(3, CollectionUtils.join(new Object[] {"p"}, new Object[] {"q", "r"}).length);
        assertEquals(3, CollectionUtils.lastIndexOf(new Object[] {"b", "a", "b", "b"}, "b"));
        assertTrue(Comparisons.greater().compare(new Integer(3), new Integer(2)));
        assertFalse(Comparisons.lesserOrEqual().compare("b", "a"));
        assertTrue(Comparisons.notEqual().compare("a", "b"));
        try {
            UPPER.invoke("a", "b");
            fail();
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().endsWith("was : 2, should be : 1"));
        }
    }

    @Test
    public void intervalSetsAndIntCollections() {
        IntervalSet set = new IntervalSet();
        set.includeInterval(1, 9);
        set.removeInterval(5, 6);
        set.includeInterval(10, 12);
        // Interval ends are inclusive. Removing 5..6 splits 1..9 into 1..4 and 7..9, and 10..12
        // touches 7..9, so the two merge into 7..12.
        assertEquals("[(1, 4); (7, 12)]", set.toString());
        assertTrue(set.containsInterval(8, 12));
        assertFalse(set.intersectsInterval(5, 6));

        IntList list = new IntList();
        list.add(5); list.add(3); list.addAt(0, 9);
        // addAt(0, 9) gives [9, 5, 3] before sorting.
        list.sort();
        assertArrayEquals(new int[] {3, 5, 9}, list.toArray());
        IntSet ints = new IntSet();
        // The second add of 4 is ignored, so after removing 2 one value remains.
        ints.add(4); ints.add(4); ints.add(2);
        ints.remove(2);
        assertEquals(1, ints.size());
        assertTrue(ints.contains(4));
    }

    @Test
    public void sortedDataMapperSortsNullFirstIgnoringCase() {
        final String[] data = {"b", "A", "c", null};
        SortedDataMapper mapper = new SortedDataMapper(new SortedDataMapper.DataSet() {
            public int size() { return data.length; }
            public Object get(int idx) { return data[idx]; }
        });
        mapper.sort();
        String sorted = "";
        for (int i = 0; i < data.length; i++) sorted += data[mapper.getRootIndex(i)] + " ";
        // Null sorts first and case is ignored, giving the root order 3, 1, 0, 2.
        assertEquals("null A b c ", sorted);
        mapper.turnAround();
        // Reversed, the order is c, b, A, null, so root 2 (c) comes first and root 3 (null) comes
        // last.
        assertEquals(0, mapper.getSortedIndex(2));
        assertEquals(3, mapper.getSortedIndex(3));
        mapper.removeRootInterval(1, 1);
        // Once root row 1 is removed, root index 3 is expected to have no sorted position.
        assertEquals(-1, mapper.getSortedIndex(3));
    }
}
