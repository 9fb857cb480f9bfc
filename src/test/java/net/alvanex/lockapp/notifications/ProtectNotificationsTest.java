/*
 * Drives notification protection end to end under Robolectric: the protected-notifications screen
 * opened from the drawer, the request for notification listener access, the listener that replaces
 * a protected app's notification with a cover, and the popup cover started when a protected app
 * shows a popup. Each test installs fake apps through JobSteps and opens screens with
 * ActivityController. It reads started activities and services from the application shadow in the
 * order they were queued. The tall screen qualifier lets the list lay out every row, so that
 * lookups by label can reach them.
 */
package net.alvanex.lockapp.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bear.applock.R;
import com.pnikosis.materialishprogress.ProgressWheel;

import net.alvanex.lockapp.JobSteps;
import net.alvanex.lockapp.activities.NotificationPopupActivity;
import net.alvanex.lockapp.navigation.NavigationActivity;
import net.alvanex.lockapp.services.LockYourAppsService;
import net.alvanex.lockapp.services.NotificationListener;
import net.alvanex.lockapp.services.PopupProtectionService;
import net.alvanex.lockapp.upgrade.SubscriptionStore;
import net.alvanex.lockapp.util.AppPreferences;
import net.alvanex.lockapp.util.AppsInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.time.Duration;
import java.util.Arrays;

/** Notification protection: the screen from the drawer, listener access, the listener, the popup cover. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ProtectNotificationsTest {
    /**
     * Shared by every test; getNextStartedActivity and getNextStartedService on its shadow each
     * pop one queued intent, so every read consumes what it returns.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Clears whatever JobSteps holds as the snooze manager after each test, so tests do not share
     * it.
     */
    @After
    public void forgetSnoozeManager() throws ReflectiveOperationException {
        JobSteps.forgetSnoozeManager();
    }

    /**
     * Scans only the children the list has laid out and matches the app_name text exactly; it
     * returns null when no laid-out row has that label, and a test using the result then fails
     * with a NullPointerException.
     */
    private static View row(RecyclerView list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.app_name);
            if (name != null && label.equals(name.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * Reads the row's app_selected check box, so the row must already be laid out.
     */
    private static boolean checked(RecyclerView list, String label) {
        return ((CheckBox) row(list, label).findViewById(R.id.app_selected)).isChecked();
    }

    /** Opens the screen from the drawer and waits for its list. */
    private ActivityController<ProtectNotificationsActivity> open() throws Exception {
        // The intent comes from JobSteps.fromDrawer, so the screen starts as though its drawer
        // item had been tapped; setup runs create through resume before the list is awaited.
        ActivityController<ProtectNotificationsActivity> screen = Robolectric.buildActivity(
                ProtectNotificationsActivity.class, JobSteps.fromDrawer(R.string.drawer_item_notifications)).setup();
        loaded(screen.get());
        return screen;
    }

    /** Waits until the app list, loaded off the main thread, is shown. */
    private static void loaded(ProtectNotificationsActivity screen) throws InterruptedException {
        // The list counts as ready once the progress wheel stops spinning; frames then lets the
        // rows lay out so row lookups can see them.
        JobSteps.await(() -> !((ProgressWheel) screen.findViewById(R.id.progress_wheel)).isSpinning());
        JobSteps.frames(screen);
    }

    private Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void screenListsAppsAndKeepsTheChosenOnes() throws Exception {
        JobSteps.installApp("com.whatsapp", "WhatsApp", 10);
        JobSteps.installApp("com.example.notes", "Notes", 10);
        ActivityController<ProtectNotificationsActivity> screen = open();
        RecyclerView list = screen.get().findViewById(R.id.recycler_view);
        // With the sensitive header at child 1 and the other header at child 3, exactly one row
        // lies between them, and Notes is expected after the other header.
        assertEquals(app.getString(R.string.sensitive), ((TextView) list.getChildAt(1)).getText().toString());
        assertNotNull(row(list, "WhatsApp"));
        assertEquals(app.getString(R.string.other), ((TextView) list.getChildAt(3)).getText().toString());

        // A tap toggles protection for that row, and the choice must already be saved when
        // AppsInfo is read right after.
        row(list, "Notes").performClick();
        JobSteps.frames(screen.get());
        assertEquals(Arrays.asList("com.example.notes"), AppsInfo.getProtectedNotifications(app));

        // Going through stop and restart makes the screen reload its list, and the reloaded list
        // must show the saved choice; a second tap then removes it again and unticks the box.
        screen.pause().stop().restart().resume();
        loaded(screen.get());
        assertTrue(checked(list, "Notes"));
        row(list, "Notes").performClick();
        JobSteps.frames(screen.get());
        assertTrue(AppsInfo.getProtectedNotifications(app).isEmpty());
        assertFalse(checked(list, "Notes"));
    }

    @Test
    public void grantingListenerAccessBringsTheUserBackToTheScreen() throws Exception {
        // The purchase is recorded before the screen opens; the access prompt is expected to be
        // visible because no listener is enabled yet.
        SubscriptionStore.setPurchasedProduct(app, true);
        ActivityController<ProtectNotificationsActivity> screen = open();
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.view_notification_access).getVisibility());
        screen.get().findViewById(R.id.ask_notification_access).performClick();
        // The tap only opens the system's listener settings page; nothing is granted until the
        // setting below is written.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, nextActivity().getAction());

        // the user turns access on; the system connects the listener
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationListener.class).flattenToString());
        // Calling onListenerConnected by hand plays the system connecting the listener once the
        // setting names its component.
        Robolectric.buildService(NotificationListener.class).create().get().onListenerConnected();
        // The listener queues two starts in this order: the notifications screen again, then the
        // main screen with after_intro set; reading them in the other order would fail both class
        // checks.
        Intent back = nextActivity();
        assertEquals(ProtectNotificationsActivity.class.getName(), back.getComponent().getClassName());
        Intent main = nextActivity();
        assertEquals(NavigationActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("after_intro", false));
        // Connecting also clears the access-requested flag.
        assertFalse(AppPreferences.isNotificationAccessRequested(app));

        // Reopening from the intent the listener queued shows the screen with access granted: the
        // access prompt is gone, and the popups warning stays until OK hides it and records the
        // dismissal.
        ProtectNotificationsActivity again = Robolectric.buildActivity(ProtectNotificationsActivity.class, back).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.view_notification_access).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.view_popups_warning).getVisibility());
        again.findViewById(R.id.button_ok).performClick();
        assertEquals(View.GONE, again.findViewById(R.id.view_popups_warning).getVisibility());
        assertTrue(AppPreferences.isNotificationsWarningDismissed(app));
    }

    @Test
    public void listenerHidesAProtectedAppsNotificationAndLeavesOthersAlone() throws Exception {
        JobSteps.installApp("com.whatsapp", "WhatsApp", 10);
        JobSteps.installApp("com.example.notes", "Notes", 10);
        // Only the first package is protected; the second is also installed, posts the same
        // notification and must be left as it is.
        AppsInfo.addProtectedNotification(app, AppsInfo.getAppInfo(app, "com.whatsapp"));
        NotificationListener listener = Robolectric.buildService(NotificationListener.class).create().get();
        // The cover is expected to carry this exact tap intent, which the check on contentIntent
        // compares.
        PendingIntent tap = PendingIntent.getActivity(app, 0, new Intent("open.chat"), PendingIntent.FLAG_IMMUTABLE);
        Notification secret = new Notification.Builder(app, "chats").setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setContentTitle("Anna").setContentText("meet at nine").setContentIntent(tap).build();
        shadowOf(listener).addActiveNotification("com.whatsapp", 7, secret);
        shadowOf(listener).addActiveNotification("com.example.notes", 8, secret);

        // Each active notification is passed to onNotificationPosted by hand, standing in for the
        // system's call.
        for (StatusBarNotification posted : listener.getActiveNotifications()) listener.onNotificationPosted(posted);

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The app posts exactly one notification of its own: the cover for the protected package,
        // under the id NotificationUtils.sumOfChars returns for that package name. The cover keeps
        // the tap intent and shows the app label as its title with no text, so the message content
        // is not shown.
        assertEquals(1, shadowOf(manager).size());
        Notification cover = shadowOf(manager).getNotification(NotificationUtils.sumOfChars("com.whatsapp"));
        assertEquals(tap, cover.contentIntent);
        assertEquals("WhatsApp", cover.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNull(cover.extras.getCharSequence(Notification.EXTRA_TEXT));
        // The protected original is cancelled, while the unprotected one stays active.
        StatusBarNotification[] left = listener.getActiveNotifications();
        assertEquals(1, left.length);
        assertEquals("com.example.notes", left[0].getPackageName());
    }

    @Test
    public void withPlusAWhatsAppPopupIsCoveredAndOpenLaunchesTheApp() throws Exception {
        JobSteps.installApp("com.whatsapp", "WhatsApp", 10);
        // The purchase, a settings activity that resolves the usage access intent and the allowed
        // usage stats op are all set before the screen opens, so the row tap is expected to start
        // LockYourAppsService directly.
        SubscriptionStore.setPurchasedProduct(app, true);
        // a device with usage-access settings, where the user has given the app usage access
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new android.content.pm.ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "UsageAccess";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(AppsInfo.createUsageAccessIntent(), settings);
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);

        ActivityController<ProtectNotificationsActivity> screen = open();
        row(screen.get().findViewById(R.id.recycler_view), "WhatsApp").performClick();
        JobSteps.frames(screen.get());
        // The first service started after the tap must be LockYourAppsService; starting it by hand
        // queues further services, and the loop below picks out the PopupProtectionService one.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LockYourAppsService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(LockYourAppsService.class, service).create().startCommand(0, 1);
        Intent popupService = null;
        // Drains every queued service start; if several PopupProtectionService starts are queued
        // the last one is kept, and if there are none popupService stays null.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent().getClassName().equals(PopupProtectionService.class.getName())) popupService = started;
        }
        Robolectric.buildService(PopupProtectionService.class, popupService).create().startCommand(0, 1);

        // WhatsApp shows its message popup
        long now = System.currentTimeMillis() - 1000; // inside the service's 5 s window, before its end
        // The usage stats span 4 s on either side of the event, and the event moves the popup
        // class to the foreground at that same moment.
        ShadowUsageStatsManager usage = shadowOf(app.getSystemService(UsageStatsManager.class));
        usage.addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName("com.whatsapp").setFirstTimeStamp(now - 4000).setLastTimeStamp(now + 4000).setLastTimeUsed(now).build());
        usage.addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage("com.whatsapp")
                .setClass("com.whatsapp.notification.PopupNotification").setTimeStamp(now)
                .setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
        // Drains activities already queued, so the next read can only be something started after
        // the popup appears.
        while (nextActivity() != null) { }
        // Advancing the main looper by 350 ms runs whatever the service has scheduled within that
        // time; the cover must have been started by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));

        Intent cover = nextActivity();
        assertEquals(NotificationPopupActivity.class.getName(), cover.getComponent().getClassName());
        NotificationPopupActivity popup = Robolectric.buildActivity(NotificationPopupActivity.class, cover).setup().get();
        assertEquals("WhatsApp", ((TextView) popup.findViewById(R.id.app_name)).getText().toString());
        // Open must start an activity in the protected package and finish the cover.
        popup.findViewById(R.id.open).performClick();
        assertEquals("com.whatsapp", shadowOf(popup).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(popup.isFinishing());
    }
}
