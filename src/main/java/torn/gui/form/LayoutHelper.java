package torn.gui.form;

import java.awt.Component;

class LayoutHelper
{
    private static int _count =0;
    static int[] _minSizes =new int[10];
    static int[] _prefSizes =new int[10];
    static int[] _maxSizes =new int[10];

    /**
     * Returns the maximum width if it fits, otherwise the container width, but never less than the
     * minimum width.
     */
    static int layoutWidth(int containerWidth, Component comp)
    {
 	int w =comp.getMaximumSize().width;
 	if(containerWidth >= w)
 	    return w;
	else if(containerWidth >= (w =comp.getMinimumSize().width))
	    return containerWidth;
	else
	    return w;
    }

    static int[] layoutWidths(int containerWidth, Component[] comps)
    {
	loadWidths(comps);
	return layoutSizes(containerWidth);
    }

    static int layoutSize(int containerSize, 
			  int minimum, int preferred, int maximum)
    {
	if(containerSize >= maximum)
	    return maximum;
	else if(containerSize >= minimum)
	    return containerSize;
	else 
	    return minimum;
    }

    static int[] layoutSizes(int containerSize)
    {
	return layoutSizes(containerSize, _count, 
			   _minSizes, _prefSizes, _maxSizes);
    }

    static int[] layoutSizes(int containerSize, int count, 
			     int[] minSizes, int[] prefSizes, int[] maxSizes)
    {
	// minimal, preferred and maximal space used
	int min_sum =0, pref_sum =0, max_sum =0;
 
	for(int i =0; i < count; i++) {
	    min_sum +=minSizes[i];
	    pref_sum +=prefSizes[i];
	    // Adds each maximum capped at 0x7fff and stops growing once the running sum passes 0x7fff,
	    // so very large maximums cannot overflow the total.
	    max_sum +=(max_sum < 0x7FFF && maxSizes[i] < 0x7fff) ? 
		maxSizes[i] : 0x7fff;
	}

	// Below the minimum total, the sizes may add up to more than the container. Above the maximum
	// total, they add up to less.
	if(containerSize < min_sum)       // not enough space, use minimum 
	    return clone(minSizes, count);
	else if(containerSize < pref_sum) // use within min-pref range
	    return layoutSizes(containerSize, count, minSizes, prefSizes);
	else if(containerSize == pref_sum) // all preferred sizes are in place
	    return clone(prefSizes, count);  
	else if(containerSize < max_sum)  // use within pref-max range
	    return layoutSizes(containerSize, count, prefSizes, maxSizes);
	else                              // use maximum sizes - can't use more 
	    return clone(maxSizes, count);
    }

    private static int[] clone(int[] array, int count)
    {
	int[] copy =new int[count];
	System.arraycopy(array, 0, copy, 0, count);
	return copy;
    }

    // Grows the sizes from minSizes towards maxSizes until they sum
    // to containerSize or no size can grow any more.
    static int[] layoutSizes(int containerSize, int count, 
			     int[] minSizes, int[] maxSizes)
    {
	// Works on a copy, so the arrays passed in are never changed.
	int[] sizes =clone(minSizes, count);
	int sizeSum =0;

	for(int i =0; i < count; i++)
	    sizeSum +=sizes[i];

	while(sizeSum < containerSize) {
	    int growable =0;
	    int step =Integer.MAX_VALUE;

	    // determine number of growables and minimal step
	    for(int i =0; i < count; i++) {
		int stepToMax =maxSizes[i] - sizes[i];
		if(stepToMax > 0) {
		    step =Math.min(step, stepToMax);
		    growable++;
		}
	    }

 	    // no growables anymore, share won't be ever satisfied
	    if(growable == 0) 
		break;
	    // common step can't be ever reached, level indicators
	    // and do final adjustment for first growable component
	    else if(step >= containerSize ||
		    containerSize - sizeSum < growable * step) {
		int share =(containerSize - sizeSum)/growable;
		for(int i =0; i < count; i++) 
		    if(sizes[i] < maxSizes[i]) {  // growable - share width
			sizes[i] +=share;
			sizeSum +=share;
		    }
		if(containerSize != sizeSum)
		    for(int i =0; i < count; i++) {
			if(sizes[i] < maxSizes[i]) {  // grow size of first growable
			    sizes[i] +=containerSize - sizeSum;
			    return sizes; // sizes sum to given size now
			}
		    }
		else // exactly distributed
		    return sizes;
	    } 
	    // common step can be applied to all growables
	    else { 
		// Each round brings at least one component to its maximum, so the loop runs at most count
		// rounds.
		for(int i =0; i < count; i++) 
		    if(sizes[i] < maxSizes[i]) { // growable
			sizes[i] +=step;
			sizeSum +=step;
		    }
	    }
	} // while there is pending space left

	return sizes; // may sum to smaller size
    }

    static void setCount(int count)
    {
	_count =count;
	// The arrays only ever grow; entries beyond count keep stale values, and all users read only
	// the first count entries.
	if(_minSizes == null || _minSizes.length < count)
	    _minSizes =new int[count];
	if(_prefSizes == null || _prefSizes.length < count)
	    _prefSizes =new int[count];
	if(_maxSizes == null || _maxSizes.length < count)
	    _maxSizes =new int[count];
    }

    private static void loadWidths(Component[] comps)
    {
	int n =comps.length;
	setCount(n);
	for(int i =0; i < n; i++) {
	    Component comp =comps[i];
	    _minSizes[i] =comp.getMinimumSize().width;
	    _prefSizes[i] =comp.getPreferredSize().width;
	    _maxSizes[i] =comp.getMaximumSize().width;
	}
    }

    private static void loadHeights(Component[] comps)
    {
	int n =comps.length;
	setCount(n);
	for(int i =0; i < n; i++) {
	    Component comp =comps[i];
	    _minSizes[i] =comp.getMinimumSize().height;
	    _prefSizes[i] =comp.getPreferredSize().height;
	    _maxSizes[i] =comp.getMaximumSize().height;
	}
    }
}
