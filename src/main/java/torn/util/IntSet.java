package torn.util;

import java.util.Arrays;

/**
   Retains an unbounded set of int values. The set
   is optimized for addition and random search.
   Removal and copying are not optimal operations on this
   sort of data structure. Iteration over the set is supported 
   by copying the elements to an array using toArray() method.
   <br>
   The other features of the set are similar to those of
   Vector.
*/
public final class IntSet implements Cloneable
{
    /**
     * Shared zero-length array for empty sets; it is replaced on the first add.
     */
    private static final int emptySet[] = new int[0];

    private int[]   set;
    private int     count = 0;
    /**
     * True only while set[0..count) is in ascending order. Every add clears it, and the binary
     * search in indexOf restores it by sorting.
     */
    private boolean sorted = false;

    /**
       Creates an empty set.
    */    
    public IntSet()
    {
        set = emptySet;
    }

    /**
       Creates an empty set, which can retain at least capacity
       number of elements without reallocation. 
       <br>
       Use this method instead of constructor without arguments, 
       if you know the approximate capacity in advance.
    */
    public IntSet(int capacity)
    {
        set = new int[capacity];
    }
        
    /**
       Returns true if the set contains no elements.
    */
    public boolean isEmpty()
    {
        return count == 0;
    }

    /**
       Removes the specified value from this set.  The first
       occurence of the value will be removed from the set.
    */
    public void remove(int value)
    {
        // Removal shifts the tail down and so keeps any existing order, leaving sorted still
        // valid.
        int index = indexOf(value);
        
        if (index >= 0) {
            count--;
            for (int i = index; i < count; i++)
                set[i] = set[i+1];
        }
    }
    
    /**
       Adds the specified value to this set, if it is not
       already in it.
    */
    public void add(int value)
    {
        // A linear scan keeps add from sorting. Sorting here would reorder elements on every
        // insert.
        if (indexOf_nosort(value) >= 0)
            return;
            
        int len = set.length;
        
        if (len < count + 1) ensureCapacity(count+1);
            
        set[count++] = value;
        sorted = false;
    }

    private int indexOf_nosort(int value)
    {
        for (int i = 0; i < count; i++) {
            if (set[i] == value)
                return i;
        }
        return -1;
    }

    public void ensureCapacity(int capacity)
    {
        int len = set.length;
        
        // Grows even when capacity equals the length, so add can request count+1 safely. With
        // length 4, capacity 4 gives a new length of 7.
        if (capacity < len) return;
        
        int newlen = len * 3 / 2 + 1;
        if (newlen < capacity) newlen = capacity;
        int[] newset = new int[newlen];
        System.arraycopy(set,0,newset,0,count);
        set = newset; 
    }

    /**
       Removes all of the elements from this set.
    */
    public void clear()
    {
        // Clearing leaves sorted unchanged; an empty prefix counts as sorted anyway.
        count = 0;
    }

    /**
       Returns the number of elements in this set.
    */
    public int size()
    {
        return count;
    }
        
    /**
       Searches for the first occurence of the value
       in this set.
    */
    private int indexOf(int value)
    {
        // With fewer than 8 elements a linear scan is used. Larger sets are sorted on demand,
        // which permutes the element order seen by toArray and toString.
        if (count < 8) {
            for (int i = 0;i < count; i++) {
                if (set[i] == value) return i;
            }
            return -1;
        }
        if (!sorted) {
            Arrays.sort(set,0,count);
            sorted = true;
        }
        
        int start = 0;
        int end = count - 1;
        
        while (start <= end) {
            // (start+end)/2 cannot overflow here, since both values stay below count.
            int mid = (start + end) / 2;
            int val = set[mid];
            if (val < value)
                start = mid + 1;
            else if (val > value)
                end = mid - 1;
            else
                return mid;
        }
        return -1;
    } 
            
    /**
       Returns true if the set contains the specified value.
    */
    public boolean contains(int ref)
    {
        return indexOf(ref) >= 0;
    }
    
    /**
       Returns an array containing all of the elements
       in this set.
    */
    public int[] toArray()
    {
        int[] arr = new int[count];
        System.arraycopy(set,0,arr,0,count);
        return arr;
    }

    /**
       Returns an array containing all of the elements
       in this set.
       <br>
       If the array is large enough, it is rewritten die to 
       contain this set, otherwise a new array is allocated
       and returned.
    */
    public int[] toArray(int[] arr)
    {
        if (count <= arr.length) {
            System.arraycopy(set,0,arr,0,count);
            return arr;
        }
        return toArray();
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append('[');
        for (int i = 0;i < count; i++) {
            if (i > 0) sb.append(", ");
            sb.append(set[i]);
        }
        sb.append(']');
        return sb.toString();
    }
    
    /**
       Implements clone interface.
       <br>
       The cost of this method is O(N) + O(N), where N is the number of elements in the set.
    */    
    public Object clone()
    {
        try {
            IntSet s = (IntSet)super.clone();
            // The sorted flag is copied too, so the clone begins in the same search state.
            s.set = (int[])set.clone();
            return s;
        } catch(CloneNotSupportedException ex) {
            throw new InternalError();
        }        
    }
}
