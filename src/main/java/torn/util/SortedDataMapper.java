package torn.util;

import java.text.CollationKey;
import java.text.Collator;
import java.util.Comparator;
import java.util.Date;

/**
 * Sorts data in more efficient way.
 * It doesn't per se change the data, so physical data positions
 * remain the same. The sorting is done over mapping of raw indices.
 */
public class SortedDataMapper
{
    /**
     * Read-only view of the rows to sort. The sorters call get() with every index from 0 to
     * size-1.
     */
    public static interface DataSet
    {
        int size();
        Object get(int idx);
    }
    /**
     * Shared zero-length array, so refList is never null once a mapper is constructed.
     */
    private final static int[] empty = new int[0];
    /**
     * Marks slots in removeRootInterval that are dropped before the array is compacted.
     */
    private final static int NONE = -1;
    
    private Sorter sorter;
    private int[] refList = null;
    private int size = 0;
    @SuppressWarnings("unused")
	private boolean ascending = true;
    
    private DataSet dataSet;
    /**
     * One shared collator for every mapper. SECONDARY strength ignores case but keeps accents,
     * e.g. "a" and "A" collate equal.
     */
    private final static Collator collator;
    private final static CollationKey nullCollationKey;
    static {
        collator = Collator.getInstance();
        collator.setStrength(Collator.SECONDARY);
        // Null values sort as the empty string, so they come before any non-empty text.
        nullCollationKey = collator.getCollationKey("");
    }
    
    /**
     * Sorts the first arrLength entries of arr, which hold root indices, by the values those
     * indices refer to in the data set.
     */
    private abstract static class Sorter
    {
        abstract public void performSort(DataSet data, int[] arr, int arrLength);
    }

    private final static Sorter stringCollationSorter
        = new Sorter()
        {
            public void performSort(DataSet data, final int[] arr, int arrSize)
            {
                // Keys are built once per sort, indexed by root index, so the comparator never
                // calls the collator. Every value in arr must be below arrSize.
                final CollationKey[] keysList = new CollationKey[arrSize];
                for (int i = arrSize-1; i >= 0; --i) {
                    Object val = data.get(i);
                    keysList[i] = (val != null) ? collator.getCollationKey(val.toString()) : nullCollationKey;
                }
                sort(arr,0,arrSize,new IntComparator()
                {
                    public int compare(int a,int b)
                    {
                        return keysList[a].compareTo(keysList[b]);
                    }
                });
            }
        };

    private final static Sorter booleanSorter
        = new Sorter()
        {
            public void performSort(DataSet data, final int[] arr, int arrSize)
            {
                final boolean[] boolList = new boolean[arrSize];
                for (int i = arrSize-1; i >= 0; --i) {
                    Object val = data.get(i);
                    // A null value counts as false, so it sorts together with false and before
                    // true.
                    boolList[i] = (val != null) ? ((Boolean) val).booleanValue() : false;
                }
                sort(arr,0,arrSize,new IntComparator()
                {
                    public int compare(int a,int b)
                    {
                        boolean vala = boolList[a];
                        boolean valb = boolList[b];
                        return (vala == valb) ? 0 : (vala ? 1 : -1);
                    }
                });
            }
        };

    private final static Sorter dateSorter
        = new Sorter()
        {
            public void performSort(DataSet data,final int[] arr,int arrSize)
            {
                final long[] timeList = new long[arrSize];
                for (int i = arrSize-1; i >= 0; --i) {
                    Object val = data.get(i);
                    // A null date counts as time 0, so it sorts with a date at exactly that
                    // instant.
                    timeList[i] = (val != null) ? ((Date) val).getTime() : 0L;
                }
                sort(arr,0,arrSize,new IntComparator()
                {
                    public int compare(int a,int b)
                    {
                        long timea = timeList[a];
                        long timeb = timeList[b];
                        return (timea > timeb) ? 1 : ( (timea == timeb) ? 0 : -1 );
                    }
                });
            }
        };
    
    private final static Sorter numberSorter
        = new Sorter()
        {
            public void performSort(DataSet data,final int[] arr,int arrSize)
            {
                final double[] doubleList = new double[arrSize];
                for (int i = arrSize-1; i >= 0; --i) {
                    Object val = data.get(i);
                    // A null number becomes negative infinity, so it sorts before every other
                    // number.
                    doubleList[i] = (val != null) ? ((Number) val).doubleValue() : Double.NEGATIVE_INFINITY;
                }
                sort(arr,0,arrSize,new IntComparator()
                {
                    public int compare(int a,int b)
                    {
                        double d1 = doubleList[a];
                        double d2 = doubleList[b];
                        return (d1 > d2) ? 1 : ( (d1 == d2) ? 0 : -1 );
                    }
                });
            }
        };
    
    /**
     * Snapshots the values first so the comparator sees a fixed array while the sort runs. The
     * sort is stable, so rows the comparator calls equal keep their relative order.
     */
    private Sorter createGenericSorter(final Comparator cmp)
    {
        return new Sorter()
        {
            public void performSort(DataSet data,final int[] arr, int arrSize)
            {
                final Object[] objectsList = new Object[arrSize];
                for (int i = arrSize-1; i >= 0; --i) {
                    objectsList[i] = data.get(i);
                }
                sort(arr,0,arrSize,new IntComparator()
                {
                    public int compare(int a,int b)
                    {
                        return cmp.compare(objectsList[a],objectsList[b]);
                    }
                });
            }
        };
    }

    /**
     * The order of the tests matters only when a class matches more than one of them. Every other
     * class falls back to collated toString() text.
     */
    private Sorter chooseSorterForClass(Class clazz)
    {
        Sorter sorter;
         
        // Find the best way to sort elements of this class
        if (Date.class.isAssignableFrom(clazz)) {
            // Sort as if they were dates
            sorter = dateSorter;
        }
        else if (Boolean.class.isAssignableFrom(clazz)) {
            // Sort as booleans
            sorter = booleanSorter;
        }
        else if (Number.class.isAssignableFrom(clazz)) {
            // Sort as doubles
            sorter = numberSorter;
        }
        else {
            // Sort as strings
            sorter = stringCollationSorter;
        }
        return sorter;
    }
    
    /**
     * The default sorter is the string collator. The mapping stays empty until update() or clear()
     * runs.
     */
    public SortedDataMapper(DataSet dataSet)
    {
        this.sorter = stringCollationSorter;
        this.dataSet = dataSet;
        this.refList = empty;
    }

    
    /**
     * This method will sort all data mapped into this mapper.
     * The mapped data will be fixed, unchanged.
     * If the data used in the mapper do change (usually the size
     * of the data set) then the mapper must be rebuilt first
     * (see <code>update</code>, <code>clear</code>).
     */
    public void sort()
    {
        // Be sure refList is not null
        update();
        // A sort is skipped for 0 or 1 rows. Only the first size slots are sorted, and capacity
        // beyond them is left alone.
        int refCount = size;
        if (refCount > 1) {
            sorter.performSort(dataSet, refList, refCount);
        }
    }
    
    /**
     * Reverses the order of the mapped indices.
     */
    public void turnAround()
    {
        // Swaps from both ends toward the middle. With an odd size the middle slot stays put.
        int i = 0;
        int j = size-1;
        while (i < j) {
            swap(refList,i,j);
            i++;
            j--;
        }
    }
    
    /**
     * Sets the sort rules using supplied comparator.
     * @param c The comparator to be used to sort the data.
     */
    public void setComparator(Comparator c)
    {
        sorter = createGenericSorter(c);
    }
    
    /**
     * Sets the sorting rules according to the requested class.
     * Dates, booleans and numbers are sorted by their values,
     * all other classes use the <code>Collator</code> locale-sensitive
     * comparison of the data toString() value.
     */
    public void setSortRulesForClass(Class clazz)
    {
        sorter = chooseSorterForClass(clazz);
    }
    
    /**
     * Creates internal refList of mapping of the given size,
     * filled with the identity mapping.
     * @param size
     */
    private void createRefList(int size)
    {
        // The identity mapping means position j shows row j, which is the unsorted order.
        refList = new int[size];
        for (int j = refList.length-1; j >= 0; j--) {
            refList[j] = j;
        }
    }
    
    private void ensureCapacity(int minCapacity) 
    {
        if (minCapacity <= refList.length) {
            return;
        }
        // Grows by half plus one, e.g. a capacity of 10 becomes 16, unless minCapacity is larger.
        int newCapacity = refList.length * 3 / 2 + 1;
        if (newCapacity < minCapacity) {
            newCapacity = minCapacity;
        }
        int[] newRefList = new int[newCapacity];
        System.arraycopy(refList,0,newRefList,0,refList.length);
        // New slots get the identity mapping, so the whole array always holds a valid index in
        // every position.
        for (int j = refList.length; j < newCapacity; j++) {
            newRefList[j] = j;
        }
        refList = newRefList;
    }


    /**
     * Clears the mapper data. After this, the mapped data are the same
     * as if no permutation happened. In the case that the data in the application
     * change (also the application data size/properties can change) the mapping is
     * no longer valid. By calling special mapper methods such as <code>removeRootInterval</code>,
     * <code>addRootInterval</code>, <code>clear</code> and <code>update</code>
     * will bring the mapper data into consistent state.
     * @see #update
     * @see #removeRootInterval
     * @see #addRootInterval
     */
    public void clear()
    {
        if (refList != null) {
            int applicationSize = dataSet.size();
            if (applicationSize > size) {
                size = applicationSize;
                ensureCapacity(size);
            }
            // Resets the whole array, not just the first size slots, so the spare capacity is
            // identity too.
            for (int j = refList.length-1; j >= 0; --j) {
                refList[j] = j;
            }
            size = applicationSize;
        } else {
            size = dataSet.size();
            // Only reached when refList is null. It reserves twice the data size, so later growth
            // needs no reallocation at first.
            createRefList(2 * size);
        }
    }
    
    /**
     * Returns how many indices are currently mapped by this mapper.
     * @return The current mapping size
     */
    public int getMappedIndicesCount()
    {
        return size;
    }
    
    /**
     * Needs to be called when the size of the data set changed.
     * If the data set shrank, the mapping is reset.
     */
    public void update()
    {
        // Initialization
        if (refList == null) {
            size = dataSet.size();
            createRefList(2 * size);
        } else {
            // Holds the previous mapped size, used to detect a shrink.
            int datasetSize = size;
            size = dataSet.size();
            if (size > refList.length) {
                // Grow
                ensureCapacity(size);
            } else {
                // If the data set shrank, any stored permutation is discarded and the identity
                // order comes back. If it grew within capacity, the permutation is kept and the
                // new tail slots already hold identity.
                if (size < datasetSize) {
                    // Shrink
                    for (int j = refList.length-1; j >= 0; --j) {
                        refList[j] = j;
                    }
                }
            }
        }
    }
    
    /**
     * Removes the root indices from element0 to element1 (inclusive)
     * from the mapping.
     * There is underlying assumption about the model data,
     * that for instance if the elements 3,4 and 5 disappeared then
     * all following elements will have consequently lower index.
     * All later elements in the mapping will have their mapped indices
     * decreased by the number of removed elements.
     */    
    public void removeRootInterval(int element0,int element1)
    {
        int size0 = size;
        // For element0=3 and element1=5, delta is 3. Root 6 becomes 3 and the mapped size drops by
        // 3.
        int delta = element1-element0+1;
        int newSize = size - delta;

        // Remove all references in this interval and
        // decrease appropriately higher rooted references
        for (int j = 0; j < size0; ++j) {
            int ref = refList[j];
            if (ref >= element0 && ref <= element1) {
                refList[j] = NONE;
            } else {
                if (ref > element1) {
                    refList[j] -= delta;
                }
            }
        }
        // Compact the reference array
        int m = 0;
        int k = 0;
        // Copies the kept entries forward in their existing order, so the sorted order of the
        // remaining rows survives.
        while (m < newSize) {
            if (refList[k] == NONE) {
                ++k;
            } else {
                refList[m++] = refList[k++];
            }
        }
        // Refill cleared positions
        for (int j = newSize; j < size0; ++j) {
            refList[j] = j;
        }
        
        size = newSize;
    }

    /**
     * Inserts the root indices from element0 to element1 (inclusive);
     * the new indices are appended at the end of the mapping.
     * @param element0
     * @param element1
     */    
    public void addRootInterval(int element0,int element1)
    {
        int size0 = size;
        int delta = element1-element0+1;
        int newSize = size + delta;

        // Grows before shifting, so the writes to the tail stay in bounds.
        ensureCapacity(newSize);

        // Transform "higher" references
        for (int j = 0; j < size0; ++j) {
            // Existing roots at or above element0 shift up by delta, which makes room for the
            // inserted range.
            if (refList[j] >= element0) {
                refList[j] += delta;
            }
        }
        
        // "Refill" cleared positions with "unmapped" references
        for (int j = size0; j < newSize; ++j) {
            // Inserted roots go at the end in ascending order, unsorted, until the next sort().
            refList[j] = element0 + (j - size0);
        }
        size = newSize;
    }

    /**
     * Returns the sorted position of the given root index,
     * or -1 when it is not mapped.
     */
    public int getSortedIndex(int rootIdx)
    {
        // A linear scan of the mapped positions from the end.
        for (int j = size-1; j >= 0; --j) {
            if (refList[j] == rootIdx) {
                return j;
            }
        }
        return NONE;
    }

    /**
     * Returns the root index mapped at the given sorted position.
     */
    public int getRootIndex(int sortedIndex)
    {
        // No bounds check against the mapped size. The index must be below the array capacity.
        return refList[sortedIndex];
    }

    private static void swap(int[] arr,int i,int j)
    {
        int tmp = arr[i];
        arr[i] = arr[j];
        arr[j] = tmp;
    }

    private abstract static class IntComparator
    {
        abstract public int compare(int a,int b);
    }

    private static void sort(final int[] a,final int fromSorted,int toSorted,IntComparator c)
    {
        // The clone gives mergeSort a source copy with the same contents. The result ends up in a.
        int[] aux = (int[]) a.clone();
        mergeSort(aux, a, fromSorted, toSorted, c);
    }
    
    /** Merge sort of int[] arrays using an IntComparator.
     */
    private static void mergeSort(int src[], int dest[],
                                  int low, int high, IntComparator c)
    {
        // A stable merge sort. Equal elements keep their order because ties take from the left
        // half.
        int length = high - low;

        // Insertion sort on smallest arrays
        if (length < 7) {
            for (int i=low; i<high; i++)
                for (int j=i; j>low && (c.compare(dest[j-1], dest[j])>0); j--)
                    swap(dest, j, j-1);
            return;
        }

        // Recursively sort halves of dest into src
        int mid = (low + high)/2;
        mergeSort(dest, src, low, mid, c);
        mergeSort(dest, src, mid, high, c);

        // If list is already sorted, just copy from src to dest.  This is an
        // optimization that results in faster sorts for nearly ordered lists.
        if (c.compare(src[mid-1], src[mid]) <= 0) {
           System.arraycopy(src, low, dest, low, length);
           return;
        }

        // Merge sorted halves (now in src) into dest
        for(int i = low, p = low, q = mid; i < high; i++) {
            if (q>=high || p<mid && (c.compare(src[p], src[q])<=0))
                dest[i] = src[p++];
            else
                dest[i] = src[q++];
        }   
    }
}
