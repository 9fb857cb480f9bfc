/*
 * Pairs a date with a count; isSameDay compares calendar year and day of year in the default time
 * zone, so 09:00 and 23:00 on one day match.
 */
package net.alvanex.lockapp.appinfo;

import java.util.Calendar;
import java.util.Date;

public class DateCount {

	public Date date;
	public int count;

	public DateCount(Date date, int count) {
		this.date = date;
		this.count = count;
	}
	
	public boolean isSameDay(Date date) {
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		c1.setTime(this.date);
		c2.setTime(date);
		
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) &&  
			(c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR));
	}
}
