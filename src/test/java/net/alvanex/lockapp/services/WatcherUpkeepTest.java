/*
 * Checks what keeps the app watcher alive: the boot broadcast starts it, a foreground keep-alive
 * service restarts it until the activity manager lists it as running, and destroying it opens a
 * screen that closes at once and starts it again. Without usage access, the watcher starts a
 * monitor and a warning screen. Once access is granted, the monitor brings the main screen back.
 * Started services are read off the shadow's queue with started, and looper time is moved forward
 * with idle so that the delayed checks run.
 */
package net.alvanex.lockapp.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import androidx.fragment.app.DialogFragment;

import com.bear.applock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.List;

import net.alvanex.lockapp.activities.LockingWarningActivity;
import net.alvanex.lockapp.activities.SecretServiceActivity;
import net.alvanex.lockapp.appinfo.AppInfo;
import net.alvanex.lockapp.navigation.NavigationActivity;
import net.alvanex.lockapp.util.AppPreferences;
import net.alvanex.lockapp.util.AppsInfo;
import net.alvanex.lockapp.util.LockOptionStore;

/** What keeps the watcher running: boot, the keep-alive, its revival, and the usage-access monitor and warning. */
@RunWith(RobolectricTestRunner.class)
public class WatcherUpkeepTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Every test needs one locked app and the watcher listed as an enabled accessibility
        // service in the package/class form the setting uses.
        AppInfo locked = new AppInfo();
        locked.packageName = "com.x";
        AppsInfo.addLockedApp(app, locked);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.bear.applock/" + LockYourAppsService.class.getName());
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The latest start of that service not yet taken (later starts of others skipped), or null. */
    private Intent started(Class<?> service) {
        // Drains the queue from its head and returns the first start of the given service; starts
        // of other services ahead of it are consumed and lost, and null means none is left.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(service.getName())) return i;
        }
        return null;
    }

    private void usageAccess(int mode) {
        // Sets the usage-stats app op for this app's own uid, which the watcher and the monitor
        // read to decide whether access is granted.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void bootStartsTheWatcherWhoseKeepAliveRestartsItAndItsEndRevivesIt() {
        LockOptionStore.setLastUnlockedApp(app, "com.x");
        // Boot clears the last unlocked app and starts the watcher, as the two checks that follow
        // show.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(10);
        assertNull(LockOptionStore.getLastUnlockedApp(app));
        // The watcher is built from the intent the boot started, and its controller is kept so
        // that it can be destroyed later.
        ServiceController<LockYourAppsService> watcher = Robolectric.buildService(LockYourAppsService.class,
                started(LockYourAppsService.class)).create().startCommand(0, 1);

        WatchService keepAlive = Robolectric.buildService(WatchService.class, started(WatchService.class))
                .create().startCommand(0, 1).get();
        // The keep-alive runs in the foreground under notification id 1001.
        assertEquals(1001, shadowOf(keepAlive).getLastForegroundNotificationId());
        idle(10);
        // With no running services reported, the keep-alive starts the watcher again within 10 ms.
        assertEquals(LockYourAppsService.class.getName(), started(LockYourAppsService.class).getComponent().getClassName());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, LockYourAppsService.class);
        // Once the activity manager lists the watcher as running, 1.5 s pass with no new start, so
        // the keep-alive checks that list before restarting it.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(List.of(running));
        idle(1500);
        assertNull(started(LockYourAppsService.class));

        // Destroying the watcher starts the revive screen, which finishes at once, and a watcher
        // start follows.
        watcher.destroy();
        Intent revive = shadowOf(app).getNextStartedActivity();
        assertEquals(SecretServiceActivity.class.getName(), revive.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(SecretServiceActivity.class, revive).setup().get().isFinishing());
        assertEquals(LockYourAppsService.class.getName(), started(LockYourAppsService.class).getComponent().getClassName());
    }

    @Test
    public void withoutUsageAccessTheWarningAsksForItAndTheMonitorBringsTheAppBackOnceGranted() {
        // Access is denied before the watcher is created, so its start command takes the path
        // without usage access.
        usageAccess(AppOpsManager.MODE_IGNORED);
        Robolectric.buildService(LockYourAppsService.class).create().startCommand(0, 1);
        ServiceController<UsageAccessMonitorService> monitor = Robolectric.buildService(UsageAccessMonitorService.class,
                started(UsageAccessMonitorService.class)).create().startCommand(0, 1);
        // The warning is the first activity started, with locking_action set to 1.
        Intent warning = shadowOf(app).getNextStartedActivity();
        assertEquals(1, warning.getIntExtra("locking_action", 0));
        idle(1000);
        // While access stays denied, a second of looper time starts no further activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        LockingWarningActivity screen = Robolectric.buildActivity(LockingWarningActivity.class, warning).setup().get();
        idle(10);
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(screen.getString(R.string.usage_access_warning_tag));
        // The turn-on button opens the usage access settings, finishes the warning screen and
        // records that access was requested.
        dialog.getDialog().findViewById(R.id.dialog_button_turn_on).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(screen.isFinishing());
        assertTrue(AppPreferences.isUsageAccessRequested(app));
        // The monitor gets the start command that was queued for it since, as start id 2.
        monitor.withIntent(started(UsageAccessMonitorService.class)).startCommand(0, 2);
        idle(1000);
        assertNull(shadowOf(app).getNextStartedActivity());

        usageAccess(AppOpsManager.MODE_ALLOWED);
        // The monitor polls, and within 400 ms of access being granted it starts the main screen
        // with after_intro set and clears the request flag.
        idle(400);
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("after_intro", false));
        assertFalse(AppPreferences.isUsageAccessRequested(app));
    }
}
