package torn.util;

/**
   Represents a finite set of non-overlapping integer intervals. 
   <br>
   <br>
*/

public class IntervalSet implements Cloneable
{
    /**
     * Each slot holds one closed interval, [from, to] with both ends inclusive. Slots stay ordered
     * by from, and neighbouring slots never overlap or touch.
     */
    private int count;    //number of slots
    private int capacity; //capacity in slots
    private int[] data;   //data contains from[0], to[0], from[1], to[1], ...
    
    /**
       Creates an empty interval set.
    */
    public IntervalSet()
    {
        data = EMPTY;
    }
    
    private static final int[] EMPTY = new int[0];
    
    private void removeIntervalAt(int pos)
    {        
        if ((count - pos - 1) > 0) {
            System.arraycopy(data,(pos+1)*2,data,pos*2,(count - pos - 1)*2);
        }
        count--;
    }
    
    /**
     * Capacity doubles, starting at 2 slots; the array length is always 2*capacity. The new slot
     * is opened during the copy itself.
     */
    private void insertIntervalAt(int pos,int from,int to)
    {
        if (count+1 > capacity) {
            int maxcount = Math.max(2,2*capacity);
            int[] newdata = new int[2*maxcount];
            if (pos > 0) {
                System.arraycopy(data,0,newdata,0,pos*2);
            }
            if (count > pos) {
                System.arraycopy(data,pos*2,newdata,(pos+1)*2,(count-pos)*2);
            }
            data = newdata;
            capacity = maxcount;
        }
        else {
            if (count > pos) {
                System.arraycopy(data,pos*2,data,(pos+1)*2,(count-pos)*2);
            }
        }
        data[pos*2]   = from;
        data[pos*2+1] = to;
        count++;
    }
    
    /**
       Removes the range of integers from this interval set, from begin to end (including).
    */
    public void removeInterval(int begin,int end)
    {   
        if (end < begin)
            throw new IllegalArgumentException("end < begin");
        
        for (int i = 0;i < count; i++) {
            int from = data[2*i];
            
            if (from > end)
                return;     //not found
            
            int to = data[2*i+1];
            
            //Test whether the two intervals overlap
            if (begin <= to && end >= from) {
                if (begin <= from && end >= to) {
                    removeIntervalAt(i);
                    // The following slot has moved down into i, so i is scanned again.
                    i--;
                }
                else 
                if (begin <= from) {
                    //overlapping - cut the from end of the interval
                    data[2*i] = end + 1;
                }
                else
                if (end < to) {
                    //new interval has to be inserted
                    data[2*i+1] = begin - 1;
                    // Removing [5,6] from [1,9] leaves [1,4] and inserts [7,9] right after it. No
                    // later slot can overlap, so the loop ends.
                    insertIntervalAt(i + 1,end + 1,to);
                    return;
                }
                else {
                    //simple case of overlaping intervals
                    data[2*i+1] = begin - 1;
                }
            }
        }
    }
    
    /**
       Includes the range of integers to this interval set, from begin to end (including).
    */
    public void includeInterval(int begin,int end)
    {
        if (end < begin)
            throw new IllegalArgumentException("end < begin");
            
        for (int i = 0;i < count; i++) {
            int from = data[2*i];
            // The new range ends at least one integer before this slot, so it fits in the gap
            // before it.
            if (end < from - 1) {
                insertIntervalAt(i,begin,end);
                return;
            }
            int to = data[2*i+1];
            if (begin <= to + 1) {
                int mi = Math.min(from,begin);
                int ma = Math.max(to,end);
                int next = i+1;
                // Absorbs every following slot that the widened interval overlaps or touches.
                // removeIntervalAt shifts the next slot into the same index.
                while (next < count) {
                    from = data[2*next];
                    to   = data[2*next+1];
                    if (ma < from - 1) break;
                    ma = Math.max(ma,to);
                    removeIntervalAt(next);
                }
                data[2*i]   = mi;
                data[2*i+1] = ma;
                return;
            }
        }
        insertIntervalAt(count,begin,end);
    }

    /**
        Returns true if the interval set contains point.
    */
    public boolean containsPoint(int point)
    {
        for (int i = 0; i < count; i++) {
            int from = data[2*i];
            int to   = data[2*i+1];
            if (point >= from && point <= to)
                return true;
            // Slots are ordered, so once one ends past the point no later slot can contain it.
            if (to > point)
                break;
        }
        return false;
    }
    
    /**
        Returns true if the interval set intersects interval.
    */    
    public boolean intersectsInterval(int begin,int end)
    {
        if (end < begin)
            throw new IllegalArgumentException("end < begin");

        for (int i = 0; i < count; i++) {
            int from = data[2*i];
            int to   = data[2*i+1];
            if (begin <= to && end >= from)
                return true;
            if (to > end)
                break;
        }
        return false;
    }

    /**
        Returns true if the interval set contains interval.
    */
    public boolean containsInterval(int begin,int end)
    {
        if (end < begin)
            throw new IllegalArgumentException("end < begin");
        
        for (int i = 0; i < count; i++) {
            int from = data[2*i];
            int to   = data[2*i+1];
            if (begin >= from && end <= to)
                return true;
            if (to > end)
                break;
        }
        return false;
    }
    
    /**
       Includes the range of integers specified 
       by the interval set to this set.
    */
    public void includeIntervals(IntervalSet set) throws CloneNotSupportedException
    {
        // An empty set simply takes a copy of the other set's storage. The shared EMPTY array is
        // kept as is, since it is never written.
        if (count == 0) {
            count    = set.count;
            capacity = set.capacity;
            data     = set.data == EMPTY ? EMPTY : (int[])set.data.clone();
        }
        else {
            for (int i = 0;i < set.count; i++) {
                includeInterval(set.data[2*i],set.data[2*i+1]);
            }
        }
    }
    
    /**
       Removes the range of integers specified 
       by the interval set from this set.
    */
    public void removeIntervals(IntervalSet set)
    {
        for (int i = 0;i < set.count; i++) {
            removeInterval(set.data[2*i],set.data[2*i+1]);
        }        
    }
    
    /**
        Returns true if the interval set contains no intervals.
    */
    public boolean isEmpty()
    {
        return count == 0;
    }
    
    /**
       Returns a String representation of the interval set.
    */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append('[');
        for (int i = 0;i < count; i++) {
            if (i > 0) sb.append("; ");
            int from = data[2*i];
            int to   = data[2*i+1];
            sb.append("(").append(from).append(", ").append(to).append(")");
        }
        sb.append(']');
        return sb.toString();
    }
    
    /**
       Returns a clone of the interval set.
    */
    public Object clone()
    {
        try {
            IntervalSet ival = (IntervalSet)super.clone();
            // EMPTY is shared rather than copied. That is harmless, because insertIntervalAt
            // replaces it before any write, as the capacity there is 0.
            if (data != EMPTY) {
                ival.data = (int[])data.clone();
            }
            return ival;
        } catch(CloneNotSupportedException ex) {
            throw new InternalError();
        }
    }
}
