/*
 * Keeps the intruder log's settings and records in one private SharedPreferences file. It holds an
 * enabled flag, an attempts count, a notification-shown flag, and the record list as Gson JSON
 * under "Intruders". Every change to the list loads the whole list, changes it and writes it back,
 * so callers always work on fresh copies rather than shared objects. The class also posts the
 * intruder notification and formats record times and dates for display.
 */
package net.alvanex.lockapp.intruder_snap;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.os.Build;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.bear.applock.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.alvanex.lockapp.BearLockApplication;
import net.alvanex.lockapp.analytics.AnalyticsEvents;
import net.alvanex.lockapp.util.AppsInfo;
import net.alvanex.lockapp.appinfo.AppInfo;
import net.alvanex.lockapp.navigation.NavigationActivity;
import net.alvanex.lockapp.upgrade.SubscriptionStore;

public class IntruderLogStore {
    /**
     * Used as both the notification ID and the pending intent request code; the fixed value lets
     * cancelNotification remove what showNotification posted.
     */
    private static final int INTRUDER_NOTIFICATION_ID = 1548;
    private static final int INTRUDER_NOTIFICATION_REQUEST_CODE = 1548;

    public static boolean isLogEnabled(Context context) {
        return prefs(context).getBoolean("IntrudersLogEnabled", false);
    }

    public static void setLogEnabled(Context context, boolean value) {
        prefs(context).edit().putBoolean("IntrudersLogEnabled", value).apply();
    }

    /**
     * Builds a new, unseen record for a captured snapshot and appends it to the saved list. The
     * context must be an Activity, since it is cast to reach the application for analytics.
     */
    static void logIntruder(Context context, String imageFile, String appPackageName) {
        if (appPackageName == null) {
            // Without a package name the record points at this app itself.
            appPackageName = context.getPackageName();
        }
        AppInfo appInfo = AppsInfo.getAppInfo(context, appPackageName);

        IntruderRecord entry = new IntruderRecord();
        entry.snapFile = imageFile;
        entry.date = new Date();
        entry.lockedApp = appPackageName;
        // Stored with the record so the adapter still has a name when the app info lookup later
        // fails.
        entry.lockedAppName = appInfo != null ? appInfo.label : null;
        entry.isNew = true;
        // The displayed number is random rather than sequential and isn't checked against existing
        // records.
        entry.number = randomId();

        AnalyticsEvents.logSnapIntruderPictureTaken(
                ((BearLockApplication) ((Activity) context).getApplication()),
                entry.lockedAppName);

        addEntry(context, entry);
    }

    public static boolean canLogIntruder(Context context) {
        return SubscriptionStore.canRestorePurchases(context)
                && isLogEnabled(context)
                && ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasUnseen(Context context) {
        List<IntruderRecord> entries = loadEntries(context);
        // Null means no list was ever saved.
        if (entries == null) return false;
        for (IntruderRecord entry: entries) {
            if (entry.isNew) {
                return true;
            }
        }
        return false;
    }

    public static int getAttempts(Context context) {
        // The default of 2 equals the lowest option the attempts dialog offers.
        return prefs(context).getInt("IntrudersAttempts", 2);
    }

    static void setAttempts(Context context, int attempts) {
        prefs(context).edit().putInt("IntrudersAttempts", attempts).apply();
    }

    public static boolean shouldNotify(Context context) {
        // Inverted flag: true until setNotificationShown(context, true) runs, so showNotification
        // posts once and then stays silent until the flag is set back to false.
        return !prefs(context).getBoolean("IntrudersNotification", false);
    }

    public static void setNotificationShown(Context context, boolean shown) {
        prefs(context).edit().putBoolean("IntrudersNotification", shown).apply();
    }

    public static void cancelNotification(Context context) {
        NotificationManager manager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(INTRUDER_NOTIFICATION_ID);
    }

    public static void showNotification(Context context) {
        if (!shouldNotify(context)) {
            return;
        }
        Intent intent = new Intent(context, NavigationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_ONE_SHOT lets the pending intent fire only once. The fixed ID makes a new
        // notification replace an old one. Android 12 and up requires the mutability flag.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, INTRUDER_NOTIFICATION_REQUEST_CODE,
                intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.view_intruder_notification);
        // This channel ID must match the channel created below.
        Notification notification = new NotificationCompat.Builder(context, "main")
                .setContent(view)
                .setCustomContentView(view)
                .setSmallIcon(R.drawable.ic_status_bar_intruder)
                .setContentIntent(pendingIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setVibrate(new long[] {0, 200, 100, 200})
                .setAutoCancel(true)
                .build();
        NotificationManager manager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O a notification without a channel is dropped; this is WatchService's channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("main", context.getString(R.string.sensitive), NotificationManager.IMPORTANCE_HIGH));
        }
        manager.notify(INTRUDER_NOTIFICATION_ID, notification);
        // Marked as shown only after notify, so later calls return early at the shouldNotify
        // check.
        setNotificationShown(context, true);
    }

    /**
     * Returns the freshly loaded list, or null when nothing is saved. It saves only if
     * List.contains, via IntruderRecord.equals, finds the entry.
     */
    static ArrayList<IntruderRecord> removeEntry(Context context,
                                                IntruderRecord entry) {
        List<IntruderRecord> entries = loadEntries(context);
        if (entries != null && entries.contains(entry)) {
            // List.remove(Object) drops only the first equal record, so any duplicates stay.
            entries.remove(entry);
            saveEntries(context, (ArrayList<IntruderRecord>) entries);
            return (ArrayList<IntruderRecord>) entries;
        }
        return (ArrayList<IntruderRecord>) entries;
    }

    private static void addEntry(Context context, IntruderRecord entry) {
        // New records go to the end of the saved list; the display order comes from sortEntries.
        List<IntruderRecord> entries = loadEntries(context);
        if (entries == null) {
            entries = new ArrayList<>();
        }
        entries.add(entry);
        saveEntries(context, (ArrayList<IntruderRecord>) entries);
    }

    static ArrayList<IntruderRecord> loadEntries(Context context) {
        String data = prefs(context).getString("Intruders", null);
        if (data == null) {
            return null;
        }
        // The TypeToken keeps the element type, which erasure would lose with a plain class, so
        // Gson builds IntruderRecord objects.
        Type listType = new TypeToken<ArrayList<IntruderRecord>>(){}.getType();
        return new Gson().fromJson(data, listType);
    }

    // New entries first, then newest date first.
    static void sortEntries(ArrayList<IntruderRecord> entries) {
        Collections.sort(entries, new Comparator<IntruderRecord>() {
            @Override
            public int compare(IntruderRecord e1, IntruderRecord e2) {
                // Null records or null dates compare as equal, and Collections.sort is stable, so
                // such items keep their saved relative order.
                if (e1 == null || e2 == null) {
                    return 0;
                }
                if (e2.isNew == e1.isNew) {
                    Date d1 = e1.date;
                    Date d2 = e2.date;
                    if (d1 == null || d2 == null) {
                        return 0;
                    }
                    // Newer date sorts first; equal dates compare as equal.
                    return d2.compareTo(d1);
                }
                // Reached only when isNew differs: if e1 is new and e2 isn't, -1 puts e1 first;
                // the reverse case gives 1.
                return e2.isNew ? 1 : -1;
            }
        });
    }

    /**
     * Removes and re-appends the record so it is last in the saved list; nothing is written if the
     * record isn't found.
     */
    static void moveToEnd(Context context, IntruderRecord entry) {
        List<IntruderRecord> entries = loadEntries(context);
        if (entries != null && entries.contains(entry)) {
            entries.remove(entry);
            entries.add(entry);
            saveEntries(context, (ArrayList<IntruderRecord>) entries);
        }
    }

    private static void saveEntries(Context context, ArrayList<IntruderRecord> entries) {
        // A null list is ignored rather than stored.
        if (entries == null) return;
        String data = new Gson().toJson(entries);
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // a following loadEntries sees the new data.
        prefs(context).edit()
                .putString("Intruders", data)
                .apply();
    }

    private static SharedPreferences prefs(Context context) {
        // One private file holds every setting and the record list of this class.
        return context.getSharedPreferences("com.bear.applock.Intruders", Context.MODE_PRIVATE);
    }

    public static String formatTime(Context context, Date time) {
        // Follows the device's 24-hour setting: the same moment prints as 14:05 or 2:05 PM.
        boolean is24Hours = DateFormat.is24HourFormat(context);
        if (is24Hours) {
            return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(time);
        }
        return new SimpleDateFormat("h:mm a", Locale.getDefault()).format(time);
    }

    public static String formatDate(Date date) {
        // Full month name, two-digit day and four-digit year, in the default locale.
        return new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault()).format(date);
    }

    private static int randomId() {
        // nextInt(9_000_000) returns 0 to 8,999,999, so results run from 1,000,000 to 9,999,999
        // and always have seven digits.
        return 1_000_000 + new Random().nextInt(9_000_000);
    }
}
