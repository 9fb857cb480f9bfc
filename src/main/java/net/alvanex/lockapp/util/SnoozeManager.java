/*
 * Keeps one process-wide snooze window measured in SystemClock.elapsedRealtime, saved through
 * AppPreferences and ended by an exact AlarmManager alarm. startSnooze saves the window, schedules
 * a "snooze_stop" broadcast at its end and broadcasts "snooze_start". stopSnooze saves the empty
 * (0,0) window, cancels the alarm and broadcasts "snooze_stop" itself. A separate in-memory pause
 * flag with a timestamp is set by pause, cleared by resetSnooze and never saved.
 */
package net.alvanex.lockapp.util;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.bear.applock.R;

import java.util.HashMap;
import java.util.Map;

import net.alvanex.lockapp.appinfo.TimeRange;

public class SnoozeManager {
    /**
     * Maps snooze durations in milliseconds to label resources; for example, 900000 = 15 × 60 ×
     * 1000 for the 15-minute option.
     */
    public static final Map<Long, Integer> snoozeLabels = new HashMap<>();
    static {
        snoozeLabels.put(900000L, R.string.snooze_option_15m);
        snoozeLabels.put(1800000L, R.string.snooze_option_30m);
        snoozeLabels.put(3600000L, R.string.snooze_option_1h);
        snoozeLabels.put(14400000L, R.string.snooze_option_4h);
        snoozeLabels.put(86400000L, R.string.snooze_option_24h);
    }

    /**
     * start holds the duration and end holds the uptime at which the snooze ends, matching how
     * AppPreferences stores them.
     */
    private TimeRange snooze;
    private boolean snoozed = false;
    private long pausedAt = 0;

    private static volatile SnoozeManager instance = null;

    private Application app;


    private SnoozeManager (Application context){
        app = context;
        snooze = AppPreferences.getSnoozeState(context);
        if (snooze != null && snooze.end - snooze.start > SystemClock.elapsedRealtime()) {
            // The window began later than the current uptime, so it was saved before a reboot.
            snooze = new TimeRange(0, 0);
            saveSnooze(snooze);
        }
    }

    /**
     * Created on the first call; later calls return the same instance and ignore the argument.
     */
    public static SnoozeManager getInstance(Application context){
        if (instance == null)
            instance = new SnoozeManager(context);
        return instance;
    }


    private void broadcast(Intent intent){
        app.sendBroadcast(intent);
    }


    private void saveSnooze(TimeRange snooze){
        AppPreferences.setSnoozeState(app, snooze);
    }


    private void scheduleSnoozeAlarm(TimeRange snooze){
        Intent i = new Intent("snooze_stop");
        PendingIntent pi = PendingIntent.getBroadcast(app, 0, i, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            // ELAPSED_REALTIME uses the same uptime clock as snooze.end and does not wake the
            // device.
            am.set(AlarmManager.ELAPSED_REALTIME, snooze.end, pi);
        } else {
            am.setExact(AlarmManager.ELAPSED_REALTIME, snooze.end, pi);
        }
    }


    private void cancelSnoozeAlarm() {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent("snooze_stop");
        PendingIntent pi = PendingIntent.getBroadcast(app, 0, i, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        am.cancel(pi);
    }


    public static String getSnoozeLabel(Context ctx, long snoozeDuration) {
        Integer labelId = snoozeLabels.get(snoozeDuration);
        // Durations without an entry, such as 0 after stopSnooze, give an empty string.
        if (labelId != null) return ctx.getString(labelId);
        return "";
    }

    public void pause(long unlockTimestamp){
        snoozed = true;
        pausedAt = unlockTimestamp;
    }

    public void resetSnooze(){
        snoozed = false;
        pausedAt = 0;
    }

    public long getPausedAt(){
        return pausedAt;
    }

    public long getSnoozeDuration(){
        return snooze.start;
    }

    public boolean isSnoozed() {
        // True only while uptime is before end; the stored (0,0) window gives false.
        return snooze != null
                && SystemClock.elapsedRealtime() < snooze.end;
    }

    public boolean isPaused() {
        return snoozed;
    }


    public void startSnooze(long duration){
        // Example: a duration of 900000 at uptime 100000 gives TimeRange(900000, 1000000).
        snooze = new TimeRange(duration, SystemClock.elapsedRealtime() + duration);
        saveSnooze(snooze);
        scheduleSnoozeAlarm(snooze);
        broadcast(new Intent("snooze_start"));
    }

    public void stopSnooze(){
        snooze =  new TimeRange(0,0);
        saveSnooze(snooze);  //TimeRange (0,0) means the snooze is now over
        cancelSnoozeAlarm();
        broadcast(new Intent("snooze_stop"));
    }

}
