/*
 * Replaces notifications from packages chosen for protection with a notification built from this
 * app's layout. The replacement shows only the app's label and icon, a generic new-messages text
 * and the post time. It keeps the original tap and dismiss intents, and the original is then
 * cancelled. Its id is derived from the package name, so each package has at most one replacement,
 * and the accessibility service cancels it once the package is allowed. Nothing is replaced while
 * snoozed, and when the listener connects after access was requested it opens the setup screens.
 */
package net.alvanex.lockapp.services;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.bear.applock.R;
import com.safedk.android.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.alvanex.lockapp.appinfo.AppInfo;
import net.alvanex.lockapp.util.AppPreferences;
import net.alvanex.lockapp.util.AppsInfo;
import net.alvanex.lockapp.util.SnoozeManager;
import net.alvanex.lockapp.navigation.NavigationActivity;
import net.alvanex.lockapp.notifications.ProtectNotificationsActivity;
import net.alvanex.lockapp.notifications.NotificationUtils;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
@SuppressLint("OverrideAbstract")
public class NotificationListener extends NotificationListenerService {

    private RemoteViews buildNotificationView(StatusBarNotification original, AppInfo appInfo) {
        RemoteViews notification = new RemoteViews(getPackageName(),
                R.layout.view_protect_notification);

        notification.setTextViewText(R.id.notification_message, getString(R.string.new_messages));
        notification.setTextViewText(R.id.app_name, appInfo.label);

        // 12-hour time in the device locale; in English, a post at 14:05 shows as "02:05 PM".
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        String timeStamp = dateFormat.format(new Date(original.getPostTime()));
        notification.setTextViewText(R.id.time, timeStamp);

        // draw drawable object to bitmap to use in notification view
        Drawable drawable = appInfo.icon;
        // RemoteViews takes a bitmap, so the icon is drawn onto an ARGB_8888 bitmap at its
        // intrinsic size; createBitmap needs both sizes to be positive.
        Bitmap iconBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas iconCanvas = new Canvas(iconBitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(iconCanvas);

        notification.setImageViewBitmap(R.id.app_icon, iconBitmap);

        return notification;
    }

    private int getSmallIconForPackage(String packageName) {
        // Five fixed packages, matched case-insensitively, get their own status-bar icons; any
        // other package, or null, gets the default one.
        if (packageName != null) {
            if (packageName.equalsIgnoreCase("com.whatsapp")) {
                return R.drawable.ic_status_bar_whatsapp;
            } else if (packageName.equalsIgnoreCase("com.facebook.orca")) {
                return R.drawable.ic_status_bar_messenger;
            } else if (packageName.equalsIgnoreCase("com.viber.voip")) {
                return R.drawable.ic_status_bar_viber;
            } else if (packageName.equalsIgnoreCase("com.google.android.gm")) {
                return R.drawable.ic_status_bar_gmail;
            } else if (packageName.equalsIgnoreCase("com.facebook.katana")) {
                return R.drawable.ic_status_bar_facebook;
            }
        }
        return R.drawable.ic_status_bar_bear;
    }

    /**
     * The navigation screen clears the task. The protection screen starts second without clearing
     * it, so it ends up on top of the navigation screen.
     */
    private void openSetupScreens() {
        Intent mainIntent = new Intent(this, NavigationActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra("after_intro", true);
        startActivityLogged(this, mainIntent);
        Intent intent = new Intent(this, ProtectNotificationsActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityLogged(this, intent);
    }

    private void cancelOriginalNotification(StatusBarNotification sbn) {
        // From API 21 the notification is cancelled by its key; older versions use package, tag
        // and id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log.i("NOTIFICATION", "==== remove that notification: " + sbn.getPackageName());
            cancelNotification(sbn.getKey());
        } else {
            cancelNotification(sbn.getPackageName(), sbn.getTag(), sbn.getId());
        }
    }

    private void repostNotification(StatusBarNotification oldNotification, AppInfo info) {
        // Construct a new notification which looks similar
        int newNotiId = NotificationUtils.sumOfChars(info.packageName);
        RemoteViews contentView = buildNotificationView(oldNotification, info);

        PendingIntent originalPendingIntent = oldNotification.getNotification().contentIntent;
        PendingIntent originalDeletePendingIntent = oldNotification.getNotification().deleteIntent;

        // Priority, vibration and sound are copied from the original so the replacement alerts the
        // same way; auto-cancel removes it on tap.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "main")
                        .setContent(contentView)
                        .setCustomContentView(contentView)
                        .setSmallIcon(getSmallIconForPackage(info.packageName))
                        .setContentIntent(originalPendingIntent)
                        .setDeleteIntent(originalDeletePendingIntent)
                        .setContentTitle(info.label)
                        .setAutoCancel(true)
                        .setPriority(oldNotification.getNotification().priority)
                        .setVibrate(oldNotification.getNotification().vibrate)
                        .setSound(oldNotification.getNotification().sound);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setVisibility(oldNotification.getNotification().visibility);
        }

        // The original's full-screen intent is not reused; the content intent is used instead,
        // marked high priority when the original priority is 1 or above.
        if (oldNotification.getNotification().fullScreenIntent != null) {
            notificationBuilder.setFullScreenIntent(originalPendingIntent, oldNotification.getNotification().priority >= 1);
        }

        Notification newNotification = notificationBuilder.build();

        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // From Android O a notification without a channel is dropped; this is WatchService's channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not change its importance.
            nm.createNotificationChannel(new NotificationChannel("main", getString(R.string.sensitive), NotificationManager.IMPORTANCE_HIGH));
        }
        nm.notify(newNotiId, newNotification);
    }

    // logs the call before starting the activity; does nothing for a null intent
    public static void startActivityLogged(NotificationListenerService service, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/service/notification/NotificationListenerService;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        service.startActivity(intent);
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();

        // The setup screens open only after access was requested, and the flag is cleared
        // afterwards so a later reconnect does not open them again.
        if (AppPreferences.isNotificationAccessRequested(this)) {
            openSetupScreens();
        }

        AppPreferences.setNotificationAccessRequested(this, false);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Order matters: snooze first, then null checks, then whether this package is protected at
        // all.
        if (SnoozeManager.getInstance(getApplication()).isSnoozed()) {
            return;
        }

        if (sbn == null || sbn.getNotification() == null) {
            return;
        }

        if (!NotificationUtils.isListenerEnabledFor(this, sbn.getPackageName())) {
            return;
        }

        Log.i("NOTIFICATION", "==== Notification posted from: " + sbn.getPackageName());

        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The earlier replacement for this package is cancelled before the new one is posted.
        nm.cancel(NotificationUtils.sumOfChars(sbn.getPackageName()));

        AppInfo info = AppsInfo.getAppInfo(this, sbn.getPackageName());
        // The replacement is posted before the original is cancelled, and its dismiss intent still
        // points at the original's.
        repostNotification(sbn, info);
        cancelOriginalNotification(sbn);
    }

}
