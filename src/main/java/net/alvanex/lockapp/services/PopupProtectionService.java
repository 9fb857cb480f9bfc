/*
 * Watches which app and activity are in front and, when a listed app shows one of two known
 * messaging popup activities, starts NotificationPopupActivity over it. Two sources feed the
 * foreground check. One is window-state accessibility events. The other is a self-reposting 350 ms
 * poll, which uses usage stats on Lollipop and later and the running-task list before that. Both
 * paths go through handleForegroundApp, which checks snooze, subscription and the protected list
 * before launching. onStartCommand starts the poll when usage access can be resolved and always
 * starts UsageAccessMonitorService, while onTaskRemoved sends the user home and sets an alarm that
 * restarts this service.
 */
package net.alvanex.lockapp.services;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.view.accessibility.AccessibilityEvent;

import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.alvanex.lockapp.activities.LockingWarningActivity;
import net.alvanex.lockapp.activities.NotificationPopupActivity;
import net.alvanex.lockapp.util.AppsInfo;
import net.alvanex.lockapp.util.LockOptionStore;
import net.alvanex.lockapp.util.SnoozeManager;
import net.alvanex.lockapp.upgrade.SubscriptionStore;

public class PopupProtectionService extends AccessibilityService {

    /**
     * Orders usage stats by last-used time, newest first, so after sorting index 0 is the most
     * recently used package; equal times compare as 0.
     */
    private static class LastUsedComparator implements Comparator<UsageStats> {
        @TargetApi(21)
        @Override
        public int compare(UsageStats lhs, UsageStats rhs) {
            return (lhs.getLastTimeUsed() > rhs.getLastTimeUsed()) ? -1 : (lhs.getLastTimeUsed() == rhs.getLastTimeUsed()) ? 0 : 1;
        }
    }

    private final Handler handler = new Handler();
    private final LastUsedComparator comparator = new LastUsedComparator();
    /**
     * Each run checks the foreground app, reposts itself 350 ms later and then, if protection is
     * off, removes that just-posted callback; posting before the check is what lets one removal
     * end the chain.
     */
    private final Runnable monitorTask = new Runnable() {
        @Override
        public void run() {
            final String packageName = getCurrentPackageName();
            handleForegroundApp(packageName);
            handler.postDelayed(monitorTask, 350);
            if (!isProtectionEnabled()) {
                stopMonitoring();
            }
        }
    };

    /**
     * True only when the subscription check passes and the package is in the
     * protected-notification list; a null list gives false.
     */
    private boolean isLockedApp(String packageName) {
        final ArrayList<String> list = AppsInfo.getProtectedNotifications(this);
        return SubscriptionStore.canRestorePurchases(this) && list != null && list.contains(packageName);
    }

    /**
     * Below Android M the fallback is returned unchecked. Otherwise every usage event of the last
     * 5 seconds is read into one Event object, so only the newest survives. The fallback is kept
     * only if that event is a move to foreground; any other final event gives null, and no app is
     * reported on this pass.
     */
    @TargetApi(21)
    private String resolveRecentPackage(final UsageStatsManager statsManager, final long endTime, final String fallback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return fallback;
        }
        final UsageEvents usageEvents = statsManager.queryEvents(endTime - 1000 * 5, endTime);
        final UsageEvents.Event usageEvent = new UsageEvents.Event();
        while (usageEvents.hasNextEvent()) {
            usageEvents.getNextEvent(usageEvent);
        }
        if (usageEvent.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
            return fallback;
        } else {
            return null;
        }
    }

    /**
     * Lollipop and later read the class of the newest usage event; earlier versions read the top
     * activity of the first running task. isPopupActivity compares the result.
     */
    private String getCurrentActivityClass() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return getTopActivityClass();
        } else {
            return getLastEventClassName();
        }
    }

    private String getTopActivityClass() {
        final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(1);
        return runningTaskInfo.get(0).topActivity.getClassName();
    }

    private String getCurrentPackageName() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return getTopActivityPackage();
        } else {
            return getRecentUsagePackage();
        }
    }

    /**
     * Queries daily-interval stats overlapping the last 5 seconds (endTime - 5000 to endTime) and
     * returns null when the call gives null or an empty list.
     */
    @TargetApi(21)
    private String getRecentUsagePackage() {
        final long endTime = System.currentTimeMillis();
        final UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        final List<UsageStats> usageStatsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, endTime - 1000 * 5, endTime);

        if (usageStatsList == null) {
            return null;
        }

        if (usageStatsList.size() == 0) {
            return null;
        }

        // Newest first, so get(0) is the candidate that resolveRecentPackage then checks against
        // the latest event.
        Collections.sort(usageStatsList, comparator);

        return resolveRecentPackage(usageStatsManager, endTime, usageStatsList.get(0).getPackageName());
    }

    private String getTopActivityPackage() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(1);
        return runningTaskInfo.get(0).topActivity.getPackageName();
    }

    /**
     * All four checks must pass; the && order means the subscription and list lookup in
     * isLockedApp are skipped when snoozed or when packageName is null, as with an accessibility
     * event without a package.
     */
    private void handleForegroundApp(final String packageName) {
        final boolean isSnoozed = SnoozeManager.getInstance(getApplication()).isSnoozed();
        if (!isSnoozed && packageName != null && isLockedApp(packageName) && isPopupActivity(getCurrentActivityClass())) {
            launchNotificationPopup(packageName);
        }
    }

    /**
     * Removing the callback before the synchronous run keeps only one 350 ms chain alive even when
     * onStartCommand is delivered repeatedly.
     */
    private void refreshMonitoring() {
        if (isProtectionEnabled()) {
            stopMonitoring();
            runMonitorTask();
        } else {
            stopMonitoring();
        }
    }

    /**
     * Compares against two exact class names ignoring case; null gives false.
     */
    private boolean isPopupActivity(final String name) {
        return (name != null && (name.equalsIgnoreCase("com.whatsapp.notification.PopupNotification") ||
            name.equalsIgnoreCase("com.viber.voip.messages.ui.popup.PopupMessageActivity"))
        );
    }

    /**
     * Decides both whether the poll keeps running and whether onTaskRemoved sets the restart
     * alarm; all three checks must hold.
     */
    private boolean isProtectionEnabled() {
        return SubscriptionStore.canRestorePurchases(this) && AppsInfo.hasProtectedNotifications(this) && AppsInfo.hasWhatsAppOrViber(this);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is set because the start comes from a service rather than an
     * activity; the popup receives the locked package under "locked_app_package".
     */
    private void launchNotificationPopup(String packageName) {
        Intent intent = new Intent(PopupProtectionService.this, NotificationPopupActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("locked_app_package", packageName);
        safedkStartActivity(this, intent);
    }

    /**
     * Logs the call, then starts the activity from the given service; a null intent is only logged
     * and nothing is started.
     */
    public static void safedkStartActivity(AccessibilityService service, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/accessibilityservice/AccessibilityService;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        service.startActivity(intent);
    }

    /**
     * Started with locking_action 2, while UsageAccessMonitorService sends 1 for its own warning.
     */
    private void showLockingWarning() {
        final Intent intent = new Intent(getBaseContext(), LockingWarningActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("locking_action", 2);
        safedkStartActivity(this, intent);
    }

    private void runMonitorTask() {
        monitorTask.run();
    }

    private void stopMonitoring() {
        handler.removeCallbacks(monitorTask);
    }

    /**
     * Reads every event of the last 5 seconds into one reused Event so only the newest remains,
     * and returns that event's class name.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public String getLastEventClassName() {
        final long endTime = System.currentTimeMillis();
        final UsageStatsManager mUsageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);

        final UsageEvents usageEvents = mUsageStatsManager.queryEvents(endTime - 1000 * 5, endTime);
        final UsageEvents.Event usageEvent = new UsageEvents.Event();
        while (usageEvents.hasNextEvent()) {
            usageEvents.getNextEvent(usageEvent);
        }
        return usageEvent.getClassName();
    }

    /**
     * Only window-state changes are handled, matching the event types set in onServiceConnected; a
     * missing package name becomes null, which handleForegroundApp ignores.
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            String packageName = event.getPackageName() != null ? event.getPackageName().toString() : null;
            handleForegroundApp(packageName);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onInterrupt() {}

    @Override
    public void onDestroy() {
        stopMonitoring();
        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        // Replaces the service info so only TYPE_WINDOW_STATE_CHANGED events arrive, with generic
        // feedback; on Jelly Bean and later, views not marked important are included too.
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            info.flags = AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS;
        }
        setServiceInfo(info);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // hasUsageAccess stays true before Lollipop. From Lollipop on it turns false when no
        // activity resolves the usage-access settings intent. In that case, if the accessibility
        // service is off and some apps are locked, the warning is shown and the poll is not
        // started.
        boolean hasUsageAccess = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!AppsInfo.canResolveIntent(getApplicationContext(), AppsInfo.createUsageAccessIntent())) {
                hasUsageAccess = false;
                boolean isAccessibilityEnabled = AppsInfo.isAccessibilityServiceEnabled(getApplicationContext());
                if (!isAccessibilityEnabled) {
                    boolean hasLockedApps = AppsInfo.hasLockedApps(getApplicationContext());
                    if (hasLockedApps) {
                        showLockingWarning();
                    }
                }
            }
        }

        if (hasUsageAccess) {
            refreshMonitoring();
        }
        // Started on every command whatever the checks above found; START_STICKY asks the system
        // to recreate this service after it is killed.
        startService(new Intent(this, UsageAccessMonitorService.class));
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Brings up the home screen when the app's task is swiped away.
        Intent restartServiceIntent = new Intent(Intent.ACTION_MAIN);
        restartServiceIntent.addCategory(Intent.CATEGORY_HOME);
        restartServiceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        safedkStartActivity(this, restartServiceIntent);
        // if lock immediately reset lastUnlockedApp
        if (LockOptionStore.isLockOptionImmediately(LockOptionStore.getLockOption(getApplication()))) {
            LockOptionStore.setLastUnlockedApp(getApplicationContext(), null);
        }
        // While protection is on, a one-shot alarm 350 ms of elapsed time later starts this
        // service again (request code 1), which reaches onStartCommand and restarts the poll.
        if (isProtectionEnabled()) {
            Intent restartServiceIntent2 = new Intent(getApplicationContext(), this.getClass());
            restartServiceIntent2.setPackage(getPackageName());
            PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent2, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            alarmService.set(
                    AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + 350,
                    restartServicePendingIntent
            );
        }
        super.onTaskRemoved(rootIntent);
    }
}
