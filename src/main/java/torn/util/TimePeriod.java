package torn.util;

import java.util.Date;

/**
 * Represents the period of time described by its beginning
 * and ending. It has two optional parts, thus the time is
 * represented as the interval <EARLIER DATE, LATER DATE>
 * Either the earlier or later can be unspecified,
 * so the time interval is represented by the (Date, null), (null, Date), or (null, null).
 *
 */
public final class TimePeriod 
{
    /**
     * The Date objects are stored as given and returned as given, with no copy made.
     */
    private final Date beginDate;
    private final Date endDate;
    
    /**
     * Creates the time interval specified by two millisecond stamps
     * @param begin The begin of the interval. <code>Long.MIN_VALUE</code> indicates "infinity".
     * @param end The end of the interval.  <code> Long.MAX_VALUE</code> indicates "infinity".
     */
    public TimePeriod(long begin,long end)
    {
        // The sentinels Long.MIN_VALUE and Long.MAX_VALUE map to null, which means an open end.
        this((begin==Long.MIN_VALUE ? null : new Date(begin)),(end==Long.MAX_VALUE ? null : new Date(end)));
    }
    
    
    public TimePeriod(Date begin,Date end)
    {
        beginDate = begin;
        endDate = end;
    }


    public Date getBeginDate()
    {
        return beginDate;
    }


    public Date getEndDate()
    {
        return endDate;
    }
    
    /**
     * Return the length of this period in milliseconds. If begin or end date
     * is unspecified, then the <code>Long.MAX_VALUE</code> is returned.
     * @return The length of this time period.
     * 
     */
    public long getPeriodLength()
    {
        if ((beginDate != null) && (endDate != null)) {
            // Begin and end are not checked for order, so this can be negative.
            return endDate.getTime() - beginDate.getTime();
        }
        else {
            return Long.MAX_VALUE;
        }
    }
    
    
}
