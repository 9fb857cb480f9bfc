/*
 * Stores intruder records as one JSON list in private shared preferences and holds the settings
 * for the capture feature. logIntruder builds a record and appends it through addIntruder.
 * addIntruder, removeIntruder and refreshIntruder each load the whole list, change it and write
 * all of it back. The same preferences hold the log-enabled flag, the attempts threshold and a
 * notification flag. showNotification sets that flag after posting, so no further notification is
 * posted until the flag is cleared. Formatting and sorting helpers support callers that display
 * the records.
 */
package net.alvanex.lockapp.intruder_snap;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import net.alvanex.lockapp.BearLockApplication;
import net.alvanex.lockapp.R;
import net.alvanex.lockapp.analytics.AnalyticsEvents;
import net.alvanex.lockapp.model.AppItem;
import net.alvanex.lockapp.navigation.NavigationActivity;
import net.alvanex.lockapp.upgrade.SubscriptionStore;
import net.alvanex.lockapp.util.AppLockUtils;

public class IntruderLog {

    public static boolean isCaptureAllowed(Context context) {
        // True only when all three checks pass: canRestorePurchases, the log-enabled flag (off by
        // default) and a granted CAMERA permission; evaluation stops at the first false.
        return SubscriptionStore.canRestorePurchases(context) &&
                isLogEnabled(context) &&
                ContextCompat.
                        checkSelfPermission(context, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED;
    }

    static void logIntruder(Context context, String file, String packageName) {
        if (packageName == null) {
            // A null package falls back to this app's own package name.
            packageName = context.getPackageName();
        }

        AppItem app = AppLockUtils.getAppInfo(context, packageName);

        IntruderRecord item = new IntruderRecord();
        item.fileName = file;
        item.date = new Date();
        item.packageName = packageName;
        // appName stays null when getAppInfo returns no AppItem, and that null also goes to
        // analytics.
        item.appName = app != null ? app.label : null;
        // New records start unseen, so they sort ahead of viewed ones and make hasUnseenIntruders
        // return true.
        item.unseen = true;
        item.id = randomId();

        // The cast requires context to be an Activity; any other Context throws ClassCastException
        // before the record is saved.
        BearLockApplication app1 = (BearLockApplication) ((Activity) context).getApplication();
        AnalyticsEvents.logSnapIntruderPictureTaken(app1, item.appName);

        addIntruder(context, item);
    }

    private static int randomId() {
        Random random = new Random();
        // nextInt(9000000) yields 0 to 8999999, so ids fall in 1000000 to 9999999, always seven
        // digits.
        return 1000000 + random.nextInt(9000000);
    }

    static ArrayList<IntruderRecord> loadIntruders(Context context) {
        SharedPreferences prefs = prefs(context);
        String intruders = prefs.getString("Intruders", null);
        // Null means nothing has been saved yet, so callers get null rather than an empty list.
        if (intruders == null) {
            return null;
        }

        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // IntruderRecord objects for the list.
        Type therapyList = new TypeToken<ArrayList<IntruderRecord>>() {
        }.getType();
        return new Gson().fromJson(intruders, therapyList);
    }

    private static void addIntruder(Context context, IntruderRecord intruder) {
        ArrayList<IntruderRecord> intruders = loadIntruders(context);
        if (intruders == null) {
            intruders = new ArrayList<>();
        }

        intruders.add(intruder);
        saveIntruders(context, intruders);
    }

    /**
     * Matching uses IntruderRecord.equals. Returns null when no list is stored, or the unchanged
     * list when the record isn't found, so the caller always gets the current stored list back.
     */
    static ArrayList<IntruderRecord> removeIntruder(
            Context context, IntruderRecord intruder) {
        ArrayList<IntruderRecord> intruders = loadIntruders(context);
        if (intruders != null && intruders.contains(intruder)) {
            intruders.remove(intruder);
            saveIntruders(context, intruders);
        }

        return intruders;
    }

    static void refreshIntruder(Context context, IntruderRecord intruder) {
        ArrayList<IntruderRecord> intruders = loadIntruders(context);
        if (intruders == null) {
            return;
        }

        if (intruders.contains(intruder)) {
            // Removing then re-adding replaces the stored equal record with the caller's object,
            // with its current fields such as unseen, and moves it to the end of the list.
            intruders.remove(intruder);
            intruders.add(intruder);
            saveIntruders(context, intruders);
        }
    }

    private static void saveIntruders(Context context, ArrayList<IntruderRecord> intruders) {
        if (intruders == null) {
            return;
        }

        Gson gson = new Gson();
        // The whole list is serialized on every save, so the stored string grows with each logged
        // record.
        String json = gson.toJson(intruders);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following loadIntruders sees the new list.
        prefs(context)
                .edit()
                .putString("Intruders", json)
                .apply();
    }

    public static String formatTime(Context mContext, Date time) {
        // Follows the device's 12/24-hour setting: 14:05 prints as "14:05" or "2:05 PM", with the
        // AM/PM text taken from the default locale.
        if (DateFormat.is24HourFormat(mContext)) {
            return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(time);
        } else {
            return new SimpleDateFormat("h:mm a", Locale.getDefault()).format(time);
        }
    }

    public static String formatDate(Date time) {
        // Full month name, two-digit day and four-digit year, in the default locale's language.
        return new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault()).format(time);
    }

    // Unseen records first, then newest first
    static void sortIntruders(ArrayList<IntruderRecord> intruders) {
        Collections.sort(intruders, new Comparator<IntruderRecord>() {
            @Override
            public int compare(IntruderRecord lhs, IntruderRecord rhs) {
                if (lhs != null && rhs != null) {
                    boolean x1 = lhs.unseen;
                    boolean x2 = rhs.unseen;
                    Date y1 = lhs.date;
                    Date y2 = rhs.date;
                    // The default of -1 covers differing flags where lhs is the unseen one, so lhs
                    // sorts first.
                    int returnVal = -1;
                    if (x2 == x1) {
                        if (y1 != null && y2 != null) {
                            // When rhs is newer the result is 1, so the newer record moves ahead.
                            returnVal = y2.after(y1) ? 1 : -1;
                        } else {
                            // With a missing date the result is 0, and Collections.sort is stable,
                            // so those records keep their relative order.
                            returnVal = 0;
                        }
                    } else if (x2) {
                        // Example: lhs seen and rhs unseen gives 1, so rhs moves ahead.
                        returnVal = 1;
                    }
                    return returnVal;
                }

                // Any null element compares equal to everything.
                return 0;
            }
        });
    }

    public static boolean hasUnseenIntruders(Context context) {
        ArrayList<IntruderRecord> intruders = loadIntruders(context);
        if (intruders == null) {
            return false;
        }

        // Returns at the first unseen record found.
        for (IntruderRecord intruder : intruders) {
            if (intruder.unseen) {
                return true;
            }
        }

        return false;
    }

    public static void setLogEnabled(Context context, boolean status) {
        prefs(context).edit().putBoolean("IntrudersLogEnabled", status).apply();
    }

    public static boolean isLogEnabled(Context context) {
        return prefs(context).getBoolean("IntrudersLogEnabled", false);
    }

    static void setAttemptsThreshold(Context context, int attempts) {
        prefs(context).edit().putInt("IntrudersAttempts", attempts).apply();
    }

    public static int getAttemptsThreshold(Context context) {
        // Defaults to 2 when never set.
        return prefs(context).getInt("IntrudersAttempts", 2);
    }

    public static void setNotificationEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("IntrudersNotification", enabled).apply();
    }

    public static boolean isNotificationHidden(Context context) {
        // Inverted: returns true while the stored flag is false, which is the default, so a fresh
        // install reports the notification as hidden.
        return !prefs(context).getBoolean("IntrudersNotification", false);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.bear.applock.Intruders",
                Context.MODE_PRIVATE);
    }

    public static void showNotification(Context context) {
        // Posts only while the flag is false. After posting, the flag is set to true below, so
        // later calls return here until setNotificationEnabled(context, false) clears it.
        if (!isNotificationHidden(context)) {
            return;
        }

        Intent target = new Intent(context, NavigationActivity.class);
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The request code and the notification id are both 1548, and cancelNotification uses the
        // same id. FLAG_ONE_SHOT lets the PendingIntent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1548,
                target, PendingIntent.FLAG_ONE_SHOT);

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.view_intruder_notification);

        Notification notification = new NotificationCompat.Builder(context)
                .setContent(remoteViews)
                .setCustomContentView(remoteViews)
                .setSmallIcon(R.drawable.ic_status_bar_intruder)
                .setContentIntent(pendingIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setVibrate(new long[] {0, 200, 100, 200})
                .setAutoCancel(true)
                .build();

        NotificationManager manager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);

        manager.notify(1548, notification);
        setNotificationEnabled(context, true);
    }

    public static void cancelNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);

        // Removes only the posted notification; the notification flag stays set, so
        // showNotification still won't post again.
        manager.cancel(1548);
    }
}
