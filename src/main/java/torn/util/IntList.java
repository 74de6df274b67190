package torn.util;

import java.util.Arrays;

/**
   Retains an unbounded linear list of int values. The list
   is optimized for retrieval and modification at arbitrary
   positions.
   <br>
   The other features of the list are similar to those of
   Vector.
*/
public final class IntList implements Cloneable
{
    /**
     * Shared zero-length array, so empty lists allocate nothing until the first add.
     */
    private static final int emptyList[] = new int[0];

    /**
     * Only the first count slots are meaningful; the rest of the array is spare capacity.
     */
    private int[] list;
    private int   count = 0;
    
    /**
       Creates an empty list.
    */
    public IntList()
    {
        list = emptyList;
    }
    
    /**
       Creates an empty list, which can retain at least capacity
       number of elements without reallocation. 
       <br>
       Use this method instead of constructor without arguments, 
       if you know the approximate capacity in advance.
    */
    public IntList(int capacity)
    {
        list = new int[capacity];
    }
    
    /**
       Returns true if the list contains no elements.
    */
    public boolean isEmpty()
    {
        return count == 0;
    }

    /**
       Returns the element of the list at position pos.
    */
    public int get(int pos)
    {
        // Checks only the array bounds, not count, so a position between size() and the capacity
        // returns stale data instead of throwing.
        return list[pos];                
    }
    
    /**
       Sets the element of the list at position pos.
    */
    public void set(int pos, int value)
    {
        // Like get, a position past size() but within the capacity is written silently and is not
        // counted.
        list[pos] = value;
    }
    
    /**
       Removes the first occurrence of the specified value from
       this list, if it is present.
    */
    public int remove(int value)
    {
        for (int i = 0;i < count; i++)
            if (list[i] == value) {
                removeRange(i,i);
                return i;
            }
        return -1;
    } 
    
    /**
       Appends the specified element to the end of this list.
    */
    public void add(int value)
    {    
        if (list.length < count + 1) ensureCapacity(count+1);            
        list[count++] = value;
    }

    /**
       Removes the element at position pos from this list.
    */
    public void removeAt(int pos)
    {
        removeRange(pos,pos);
    }
    
    /**
       Removes all of the elements with position greater or equal to first,
       but less or equal to last from this list.
    */
    public void removeRange(int first,int last)
    {        
        if ((count - last - 1) > 0)
            System.arraycopy(list,last+1,list,first,count - last - 1);
            
        count -= last - first + 1;
    }
    
    /**
       Inserts the specified element at the specified position
       in this list.  Shifts the element currently at that
       position (if any) and any subsequent elements to the
       right (adds one to their indices).
    */
    public void addAt(int pos, int value)
    {
        int len = list.length;
        
        if (count+1 > len) {
            // Growth factor 1.5 plus one, so an empty list grows to length 1. While growing, the
            // gap at pos is left open during the copy, so nothing is shifted twice.
            int[] newlist = new int[len*3/2+1];
            if (pos > 0)
                System.arraycopy(list,0,newlist,0,pos);
            if (count > pos)
                System.arraycopy(list,pos,newlist,pos+1,count-pos);
            list = newlist;
        }
        else {
            if (count > pos)
                System.arraycopy(list,pos,list,pos+1,count-pos);
        }
        
        list[pos] = value;
        count++;
    }

    /**
     * Grows to at least 1.5 times the current length plus one, or to capacity if that is larger.
     * With length 10 and capacity 12, the new length is 16.
     */
    public void ensureCapacity(int capacity)
    {
        int len = list.length;
        if (capacity > len) {
            int newlen = len*3/2+1;
            if (newlen < capacity) newlen = capacity;
            int[] newlist = new int[newlen];
            System.arraycopy(list,0,newlist,0,count);
            list = newlist;
        }
    }

    /**
     * Only resets count; the old values stay in the array and capacity is kept.
     */
    public void clear()
    {
        count = 0;
    }

    /**
       Returns the number of elements in this list.
    */
    public int size()
    {
        return count;
    }
        
    /**
       Searches for the first occurence of the value
       in this list.
    */
    public int indexOf(int value)
    {
        for(int i = 0;i < count; i++)
            if (list[i] == value) return i;
        return -1;
    }
    
    /**
       Returns true if the list contains the specified value.
    */
    public boolean contains(int value)
    {
        return indexOf(value) != -1;
    }
    
    /**
       Returns an array containing all of the elements
       in this list in the same order.
    */
    public int[] toArray()
    {
        int[] arr = new int[count];
        System.arraycopy(list,0,arr,0,count);      
        return arr;
    }

    /**
       Returns an array containing all of the elements
       in this list in the same order.
       <br>
       If the array is large enough, it is rewritten die to 
       contain this list, otherwise a new array is allocated
       and returned.
    */
    public int[] toArray(int[] arr)
    {
        if (count <= arr.length) {
            System.arraycopy(list,0,arr,0,count);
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
            sb.append(list[i]);
        }
        sb.append(']');
        return sb.toString();
    }
    
    /**
       Sorts the elements in the list in ascending order.
    */
    public void sort()
    {
        if (count > 1) {
            Arrays.sort(list,0,count);
        }
    }

    /**
       Implements clone interface.
       <br>
       The cost of this method is O(N) + O(N), where N is the number of elements in the list.
    */    
    public Object clone()
    {
        try {
            IntList l = (IntList)super.clone();
            // The whole backing array is copied, so the clone keeps the spare capacity and shares
            // no storage with this list.
            l.list = (int[])list.clone();
            return l;
        } catch(CloneNotSupportedException ex) {
            throw new InternalError();
        }        
    }
}
