/*
 * Holds start and end as longs; nothing orders or checks them.
 */
package net.alvanex.lockapp.model;

public class TimeRange {

    public long start;
    public long end;

    public TimeRange(long start, long end) {
        this.start = start;
        this.end = end;
    }

}
