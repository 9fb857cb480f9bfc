/*
 * Runs as an accessibility service that works out which package is in front, from each
 * accessibility event and, when polling is on, from a loop that repeats every 50 ms, and decides
 * whether that package must be unlocked. Both sources feed handleForegroundPackage, which reloads
 * the locked list and lets the stored lock option set bypassLock through updateLockForApp. It then
 * either lets a locked package through or broadcasts that a locked app was opened. bypassLock and
 * uninstalling are shared state: start intents set them through handleStartIntent, and
 * resetRunnable or a switch to an unlocked package clears them. onStartCommand also starts or
 * stops WatchService, and onTaskRemoved schedules a restart of this service.
 */
package net.alvanex.lockapp.services;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.content.ContextCompat;

import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.alvanex.lockapp.BearLockApplication;
import net.alvanex.lockapp.activities.LockingWarningActivity;
import net.alvanex.lockapp.activities.SecretServiceActivity;
import net.alvanex.lockapp.util.AppPreferences;
import net.alvanex.lockapp.util.AppsInfo;
import net.alvanex.lockapp.util.LockOptionStore;
import net.alvanex.lockapp.util.SnoozeManager;
import net.alvanex.lockapp.notifications.NotificationUtils;

public class LockYourAppsService extends AccessibilityService {

    /**
     * Built with no Looper argument, so it runs on the looper of the thread creating the service;
     * pollRunnable and resetRunnable are both posted here.
     */
    private final Handler handler = new Handler();

    private final LastUsedComparator comparator = new LastUsedComparator();

    /**
     * Replaced from AppsInfo on every handled package and on every start intent, so a change to
     * the locked set applies on the next event or poll.
     */
    private ArrayList<String> lockedPackages = new ArrayList<String>();

    /**
     * True while a locked package may be shown without asking for an unlock. It is set by unlock
     * start intents, by the lock option and by snoozing, and cleared when another unlocked package
     * (not this app) comes to front.
     */
    private boolean bypassLock = false;
    /**
     * Updated only on Android Q and above, from the "is_uninstall" extra; while true, a showing
     * uninstaller is let through instead of locked.
     */
    private boolean uninstalling = false;

    private BroadcastReceiver pingReceiver;

    /**
     * Each run handles the current foreground package and then reposts itself, so the chain keeps
     * going until stopPolling removes the pending run.
     */
    private final Runnable pollRunnable = new Runnable() {
        public void run() {
            String packageNameFromProcess = getForegroundPackage();

            handleForegroundPackage(packageNameFromProcess);

            // keep polling
            handler.postDelayed(pollRunnable, 50);
        }
    };

    /**
     * Posted 6000 ms after a flagged uninstall is let through; removing it before each post keeps
     * only one pending reset.
     */
    private final Runnable resetRunnable = new Runnable() {
        public void run() {
            resetFlags();
        }
    };

    /**
     * Sent for each "WatchServicePing" broadcast caught by pingReceiver.
     */
    private void sendPingResponse() {
        Intent intent = new Intent();
        intent.setAction("WatchServicePingResponse");
        sendBroadcast(intent);
    }

    /**
     * True if any app is locked or notification access is on; it decides whether polling runs and
     * whether onTaskRemoved schedules a restart.
     */
    private boolean hasRequiredPermissions() {
        return AppsInfo.hasLockedApps(this) || NotificationUtils.isNotificationAccessEnabled(this);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because a service has no activity task to start into.
     */
    private void showLockingWarning() {
        Intent warninigIntent = new Intent(getBaseContext(), LockingWarningActivity.class);
        warninigIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        warninigIntent.putExtra("locking_action", 2);
        startActivityLogged(this, warninigIntent);
    }

    /**
     * The broadcast is limited to a single receiving package and carries the package that was
     * opened and whether the uninstaller caused it.
     */
    private void sendLockedAppOpened(String packageName, boolean uninstalling) {
        sendBroadcast(new Intent("com.bear.applock.ON_LOCKED_APP_OPENED")
                .setPackage("com.bear.applock")
                .putExtra("package", packageName)
                .putExtra("uninstall", uninstalling));
    }

    /**
     * The first run happens at once on the caller's thread, and later runs come from the handler;
     * calling this twice without stopPolling would start a second chain.
     */
    private void startPolling() {
        pollRunnable.run();
    }

    /**
     * WatchService runs as a foreground service while at least one package is locked; otherwise
     * its restart alarm is cancelled before it is stopped.
     */
    private void updateWatchService() {
        if (lockedPackages != null && lockedPackages.size() > 0) {
            Intent watchServiceIntent = new Intent(this, WatchService.class);
            ContextCompat.startForegroundService(this, watchServiceIntent);
        } else {
            WatchService.cancelSelfRestartAlarm(getApplication());
            Intent watchServiceIntent = new Intent(this, WatchService.class);
            stopService(watchServiceIntent);
        }
    }

    private void stopPolling() {
        handler.removeCallbacks(pollRunnable);
    }

    /**
     * Only bypassLock changes here. With the immediate option it is recomputed only while false,
     * so an existing bypass holds until cleared elsewhere. With the after-screen-off option it is
     * recomputed only while the application reports locked. With the timed option it is recomputed
     * on every call. Any other option leaves it unchanged.
     */
    private void updateLockForApp(String packageNameFromProcess, int lockOption) {
        boolean locked = ((BearLockApplication) getApplication()).isLocked();

        if (LockOptionStore.isLockOptionImmediately(lockOption)) {

            if (!bypassLock) {
                bypassLock = !LockOptionStore.shouldRequireUnlock(((BearLockApplication) getApplication()), lockOption, packageNameFromProcess);
            }

        } else if (LockOptionStore.isLockOptionAfterScreenOff(lockOption)) {

            if (locked) {
                bypassLock = !LockOptionStore.shouldRequireUnlock((BearLockApplication) getApplication(), lockOption, packageNameFromProcess);
            }
        } else if (LockOptionStore.isLockOptionTimed(lockOption)) {

            bypassLock = !LockOptionStore.shouldRequireUnlock((BearLockApplication) getApplication(), lockOption, packageNameFromProcess);
        }
    }

    // On M and above the package is only kept if the last usage event moved it to the foreground
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private String findRecentPackage(UsageStatsManager usm, long time, String packageNameFromProcess) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return packageNameFromProcess;
        }

        // getNextEvent overwrites the same Event object, so after the loop it holds the newest
        // event of the last 5000 ms.
        UsageEvents allEvents = usm.queryEvents(time - 1000 * 5, time);
        UsageEvents.Event event = new UsageEvents.Event();

        while (allEvents.hasNextEvent()) {
            allEvents.getNextEvent(event);
        }

        // Only the type of the newest event is checked, from any package; the package name itself
        // comes from the usage stats.
        if (event.getEventType() == 1) {
            return packageNameFromProcess;
        }

        return null;
    }

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private void registerPingReceiver() {
        pingReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sendPingResponse();
            }
        };
        registerReceiver(pingReceiver, new IntentFilter("WatchServicePing"));
    }

    private void unregisterPingReceiver() {
        if (pingReceiver != null) {
            unregisterReceiver(pingReceiver);
        }
    }

    /**
     * Below API 21 the top running task is read; from 21 the class name of the newest usage event
     * is used.
     */
    private String getCurrentActivityClass() {
        if (Build.VERSION.SDK_INT < 21) {
            return getTopActivityClassLegacy();
        } else {
            return getCurrentActivityClassFromEvents();
        }
    }

    private String getTopActivityClassLegacy() {
        final ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for a single task and reads index 0, which expects the list to be non-empty.
        final List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(1);
        return runningTaskInfo.get(0).topActivity.getClassName();
    }

    private String getForegroundPackage() {
        if (Build.VERSION.SDK_INT < 21) {
            return getTopPackageLegacy();
        } else {
            return getForegroundPackageFromUsage();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private String getForegroundPackageFromUsage() {
        // Stats for the last 5 s are sorted by LastUsedComparator so index 0 is the most recently
        // used package; with no stats it returns null, which handleForegroundPackage ignores.
        long time = System.currentTimeMillis();

        UsageStatsManager usm = (UsageStatsManager) this.getSystemService(Context.USAGE_STATS_SERVICE);
        List<UsageStats> stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 5, time);

        if (stats == null) return null;
        if (stats.size() == 0) return null;

        Collections.sort(stats, comparator);
        return findRecentPackage(usm, time, stats.get(0).getPackageName());
    }

    private String getTopPackageLegacy() {
        final ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(1);
        return runningTaskInfo.get(0).topActivity.getPackageName();
    }

    private String getHomePackage() {
        // Stays empty when no home activity resolves, so handleHomeScreen then matches no real
        // package name.
        String currentHomePackage = "";
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        final ResolveInfo resolveInfo = getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo != null) {
            currentHomePackage = resolveInfo.activityInfo.packageName;
        }
        return currentHomePackage;
    }

    /**
     * A sticky restart delivers a null intent, which here counts as no unlock.
     */
    private boolean isUnlockIntent(Intent intent) {
        if (intent == null) {
            return false;
        }

        return intent.getBooleanExtra("unlock", false);
    }

    private void reloadLockedPackages() {
        lockedPackages = AppsInfo.getLockedApps(this);
    }

    private void handleForegroundPackage(String packageNameFromProcess) {
        if (packageNameFromProcess == null) {
            return;
        }

        // restore the locked apps when the home screen is in front
        handleHomeScreen(packageNameFromProcess);

        // Reloaded on each call, so the locked-package checks below see the current list.
        reloadLockedPackages();

        int lockOption = LockOptionStore.getLockOption(getApplicationContext());

        boolean isSnoozed = SnoozeManager.getInstance(getApplication()).isSnoozed();

        // Under the timed option the exit time is recorded before updateLockForApp recomputes
        // bypassLock from it.
        if (LockOptionStore.isLockOptionTimed(lockOption)) {
            handleQuitTheApp(packageNameFromProcess, lockOption);
        }

        boolean isUninstallerShowing = isUninstallerShowing();
        if (isUninstallerShowing) {
            // While the uninstaller is in front, the fixed option value 2 is used instead of the
            // stored option.
            updateLockForApp(packageNameFromProcess, 2);
        } else {
            updateLockForApp(packageNameFromProcess, lockOption);
        }

        // When this package's notifications are protected and it is currently allowed (bypassed,
        // not locked, or snoozed), the replacement notification NotificationListener posted under
        // id sumOfChars(package) is removed.
        if (NotificationUtils.isListenerEnabledFor(this, packageNameFromProcess) && (bypassLock || !isLockedPackage(packageNameFromProcess) || isSnoozed)) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(NotificationUtils.sumOfChars(packageNameFromProcess));
        }

        // skip checking locked app when we are currently snoozing
        if (isSnoozed && !packageNameFromProcess.equals(getPackageName())) {
            bypassLock = true;
            return;
        }

        // This app's own package and two popup message activities never trigger the lock, even if
        // locked.
        if ((isLockedPackage(packageNameFromProcess) || isUninstallerShowing) && !packageNameFromProcess.equals(getPackageName()) && !isPopupActivity(getCurrentActivityClass())) {
            // Let through when already bypassed or when the uninstaller is showing for a flagged
            // uninstall; otherwise the locked-app broadcast is sent.
            if (bypassLock || (isUninstallerShowing && uninstalling)) {
                // keep a record of which locked app was let through last
                LockOptionStore.setLastOpenedLockedApp(getApplicationContext(), packageNameFromProcess);

                if (isUninstallerShowing) {
                    // reset the last unlocked app while the uninstaller is showing
                    LockOptionStore.setLastUnlockedApp(getApplicationContext(), null);
                }

                if (isUninstallerShowing && uninstalling) {
                    // reset the unlock and uninstalling state after a delay
                    handler.removeCallbacks(resetRunnable);
                    handler.postDelayed(resetRunnable, 6000);
                }

            } else {
                sendLockedAppOpened(packageNameFromProcess, isUninstallerShowing);
            }

        } else if (!packageNameFromProcess.equals(getPackageName())) {
            bypassLock = false;
        }
    }

    /**
     * Called on each event or poll under the timed option. While the application is locked and a
     * last opened locked app is recorded, that app's exit time is stamped again on every call. The
     * record is cleared once another package is in front. Example: app X is let through, then Y
     * comes to front; X's exit time becomes the current elapsedRealtime and the record is cleared,
     * so later calls stop updating it.
     */
    private void handleQuitTheApp(String packageNameFromProcess, int lockOption) {
        String lastOpenedLockedApp = LockOptionStore.getLastOpenedLockedApp(getApplicationContext());
        boolean locked = ((BearLockApplication) getApplication()).isLocked();

        Log.v("BearLockService", "------------ handleQuitTheApp lastOpenedLockedApp " + lastOpenedLockedApp);

        // record the last exit time of the last opened locked app
        if (lastOpenedLockedApp != null && locked) {
            LockOptionStore.setLastExitTime(getApplication(), SystemClock.elapsedRealtime(), lastOpenedLockedApp);

            if (!lastOpenedLockedApp.equals(packageNameFromProcess)) {
                LockOptionStore.setLastOpenedLockedApp(getApplicationContext(), null);
            }
        }
    }

    // logs the call before starting the activity; does nothing for a null intent
    public static void startActivityLogged(AccessibilityService service, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/accessibilityservice/AccessibilityService;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        service.startActivity(intent);
    }

    /**
     * Always stops first, so at most one poll chain runs; polling starts again only when
     * hasRequiredPermissions holds.
     */
    private void restartPolling() {
        if (hasRequiredPermissions() == false) {
            stopPolling();
        } else {
            stopPolling();
            startPolling();
        }
    }

    private void handleHomeScreen(String packageNameFromProcess) {
        if (packageNameFromProcess.equals(getHomePackage())) {
            AppsInfo.restoreLockedApps(this);
        }
    }

    /**
     * Each start intent overwrites bypassLock, which is true only with the "unlock" extra. With an
     * unlocked package named, that package becomes the last unlocked app and loses its screen-off
     * lock, and under the timed option its timer starts now. Below Android Q, uninstalling keeps
     * its previous value.
     */
    private void handleStartIntent(Intent intent) {
        bypassLock = isUnlockIntent(intent);

        String lastUnlockedPackageName = null;
        if (intent != null) {
            lastUnlockedPackageName = intent.getStringExtra("locked_app_package");
        }

        if (bypassLock && lastUnlockedPackageName != null) {
            Context context = getApplicationContext();
            LockOptionStore.setLastUnlockedApp(context, lastUnlockedPackageName);
            LockOptionStore.setScreenOffLockForApp(context, false, lastUnlockedPackageName);

            int lockOption = LockOptionStore.getLockOption(getApplicationContext());

            if (LockOptionStore.isLockOptionTimed(lockOption)) {
                LockOptionStore.setLastExitTime(getApplication(), SystemClock.elapsedRealtime(), lastUnlockedPackageName);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            uninstalling = intent != null && intent.getBooleanExtra("is_uninstall", false);
        }

        reloadLockedPackages();
    }

    /**
     * Both activity names are compared case-insensitively; a null name never matches.
     */
    private boolean isPopupActivity(String activityName) {
        return activityName != null && (activityName.equalsIgnoreCase("com.whatsapp.notification.PopupNotification")
                || activityName.equalsIgnoreCase("com.viber.voip.messages.ui.popup.PopupMessageActivity"));
    }

    private boolean isLockedPackage(String packageToCheck) {
        return lockedPackages != null && lockedPackages.contains(packageToCheck);
    }

    /**
     * Needs the uninstall-protection preference and the package installer's UninstallerActivity as
     * the current class.
     */
    private boolean isUninstallerShowing() {
        String activityName = getCurrentActivityClass();
        return AppPreferences.isUninstallAppsEnabled(this) && activityName != null && activityName.equalsIgnoreCase("com.android.packageinstaller.UninstallerActivity");
    }

    private void resetFlags() {
        bypassLock = false;
        uninstalling = false;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public String getCurrentActivityClassFromEvents() {
        long time = System.currentTimeMillis();

        UsageStatsManager usm = (UsageStatsManager) getSystemService(USAGE_STATS_SERVICE);
        // Returns the class of the newest event in the last 5 s, read after the loop has
        // overwritten event with each one.
        UsageEvents usageEvents = usm.queryEvents(time - 1000 * 5, time);
        UsageEvents.Event event = new UsageEvents.Event();

        while (usageEvents.hasNextEvent()) {
            usageEvents.getNextEvent(event);
        }

        return event.getClassName();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        // An event without a package name passes null, which handleForegroundPackage ignores.
        String packageName = accessibilityEvent.getPackageName() != null ? accessibilityEvent.getPackageName().toString() : null;
        handleForegroundPackage(packageName);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerPingReceiver();
    }

    @Override
    public void onDestroy() {
        Log.v("LockYourAppsService", "----------------------- onDestroy");

        // The receiver, poll chain and pending reset are all removed before super.onDestroy, and
        // the activity is started after it.
        unregisterPingReceiver();

        stopPolling();
        handler.removeCallbacks(resetRunnable);

        super.onDestroy();

        Intent secretServiceIntent = new Intent(this, SecretServiceActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityLogged(this, secretServiceIntent);
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    @TargetApi(16)
    protected void onServiceConnected() {
        super.onServiceConnected();

        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        // Clicks, focus and window state and content changes are received, plus window-list
        // changes from API 21; packageNames null means events come from every package.
        info.eventTypes = AccessibilityEvent.TYPE_VIEW_CLICKED | AccessibilityEvent.TYPE_VIEW_FOCUSED
                | AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED | AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            info.eventTypes |= AccessibilityEvent.TYPE_WINDOWS_CHANGED;
        }
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_ALL_MASK;
        info.packageNames = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            info.flags = AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS;
        }

        this.setServiceInfo(info);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean requiredPermissionsMissing;
        handleStartIntent(intent);
        updateWatchService();

        // Polling is restarted below API 21 or when the usage-access settings screen can be
        // resolved. Otherwise no polling starts, and the warning shows if the accessibility
        // service is off while apps are locked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || AppsInfo.canResolveIntent(getApplicationContext(), AppsInfo.createUsageAccessIntent())) {
            requiredPermissionsMissing = true;
        } else {
            requiredPermissionsMissing = false;

            if (!AppsInfo.isAccessibilityServiceEnabled(getApplicationContext()) && AppsInfo.hasLockedApps(getApplicationContext())) {
                showLockingWarning();
            }
        }

        if (requiredPermissionsMissing) {
            restartPolling();
        }

        // Both helper services are started on every start command.
        startService(new Intent(getApplicationContext(), UsageAccessMonitorService.class));
        startService(new Intent(getApplicationContext(), PopupProtectionService.class));

        // START_STICKY lets the system recreate the service after it is killed, calling again with
        // a null intent.
        return Service.START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.v("LockYourAppsService", "----------------------- onTaskRemoved");

        // Sends the user to the home screen when the task is removed.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityLogged(this, startMain);

        // Under the immediate option the last unlocked app is forgotten, so reopening it asks
        // again.
        if (LockOptionStore.isLockOptionImmediately(LockOptionStore.getLockOption(getApplication()))) {
            LockOptionStore.setLastUnlockedApp(getApplicationContext(), null);
        }

        if (hasRequiredPermissions()) {
            // schedule a restart of this service shortly after
            final int serviceRestartDelay = 50;
            final int serviceRestartRequestCode = 1;
            final Intent restartServiceIntent = new Intent(getApplicationContext(), this.getClass());
            restartServiceIntent.setPackage(getPackageName());
            PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), serviceRestartRequestCode, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            // A one-shot alarm on elapsed time starts this service again 50 ms from now; request
            // code 1 identifies its PendingIntent.
            alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + serviceRestartDelay, restartServicePendingIntent);
        }
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Orders by last use, newest first: 200 against 100 gives -1, so the stats used at 200 come
     * first; equal times give 0.
     */
    private static class LastUsedComparator implements Comparator<UsageStats> {

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public int compare(
                UsageStats lhs,
                UsageStats rhs) {
            return (lhs.getLastTimeUsed() > rhs.getLastTimeUsed())
                    ? -1 : (lhs.getLastTimeUsed() ==
                    rhs.getLastTimeUsed()) ? 0 : 1;
        }

    }

}
