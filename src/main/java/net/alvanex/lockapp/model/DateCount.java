/*
 * Pairs a date with a count and tells whether another date falls on the same calendar day.
 */
package net.alvanex.lockapp.model;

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

        Calendar thisCaldendar = Calendar.getInstance();
        // getInstance uses the default time zone, so the day boundary depends on the device's
        // zone.
        Calendar otherCaldendar = Calendar.getInstance();

        thisCaldendar.setTime(this.date);
        otherCaldendar.setTime(date);

        // Checking the year too keeps day 40 of one year from matching day 40 of another.
        return thisCaldendar.get(Calendar.YEAR) == otherCaldendar.get(Calendar.YEAR)
                && thisCaldendar.get(Calendar.DAY_OF_YEAR) == otherCaldendar.get(Calendar.DAY_OF_YEAR);

    }

}
