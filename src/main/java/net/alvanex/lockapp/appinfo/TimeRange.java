/*
 * Holds a start and an end as longs; the constructor does not check their order.
 */
package net.alvanex.lockapp.appinfo;

public class TimeRange {
	
	public long start;
	public long end;
	
	public TimeRange(long start, long end) {
		this.start = start;
		this.end = end;
	}

}
