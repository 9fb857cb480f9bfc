/*
 * Drives each Plus-gated feature through its real screens twice, first with the yearly
 * subscription flag cleared and then set. Without Plus the same taps must start the upgrade
 * screen, and with Plus the feature must work. Each pass opens the main screen, reaches a feature
 * screen from the drawer, taps its control, then checks the stored setting and the next started
 * activity. Robolectric keeps one queue of started activities on the application, and next() pops
 * it one entry at a time.
 */
package net.alvanex.lockapp.upgrade;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;

import com.bear.applock.R;
import com.torverel.ivorysdk.core.Ivory_Java;

import net.alvanex.lockapp.JobSteps;
import net.alvanex.lockapp.activities.NotificationPopupActivity;
import net.alvanex.lockapp.appinfo.AppInfo;
import net.alvanex.lockapp.intruder_snap.IntruderLogStore;
import net.alvanex.lockapp.intruder_snap.IntrudersLogActivity;
import net.alvanex.lockapp.navigation.NavigationActivity;
import net.alvanex.lockapp.notifications.ProtectNotificationsActivity;
import net.alvanex.lockapp.services.PopupProtectionService;
import net.alvanex.lockapp.settings.SettingsActivity;
import net.alvanex.lockapp.util.AppPreferences;
import net.alvanex.lockapp.util.AppsInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.ArrayList;
import java.util.List;

/** Each Plus feature opens the upgrade screen without Plus and works with an entitlement the test stores. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class PlusGatesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Fails early if the drawer item leads to another screen. setup() runs create, start and
     * resume, so the returned activity's views can be clicked.
     */
    private <T extends Activity> T open(NavigationActivity nav, int drawerItem, Class<T> screen) {
        Intent intent = JobSteps.fromDrawer(nav, drawerItem);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Gives the class name for an explicit intent and the action for an implicit one, such as a
     * settings or permission request. Gives null when the queue is empty.
     */
    private String next() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
    }

    @Test
    public void plusFeaturesOpenTheUpgradeScreenWithoutPlusAndWorkWithIt() {
        // Added once for both passes; the popup step at the end sends its events for this same
        // package.
        AppInfo whatsApp = new AppInfo();
        whatsApp.packageName = "com.whatsapp";
        AppsInfo.addProtectedNotification(app, whatsApp);
        String upgrade = UpgradeActivity.class.getName();

        for (boolean plus : new boolean[]{false, true}) {
            SubscriptionStore.setYearlySubscribed(app, plus);

            // ads: the main screen asks the ad SDK for its ads only without Plus
            List<String> adRequests = new ArrayList<>();
            // adRequests.add returns true, so the listener is dropped after its first event, and
            // each pass counts only its own main screen.
            Ivory_Java.Instance.Events.SystemAddRemovableListener("on_main_screen_loaded", (e, d) -> adRequests.add(e));
            NavigationActivity nav = UpgradeJobsTest.mainScreen(app);
            assertEquals(plus ? 0 : 1, adRequests.size());
            // Drains the starts the main screen made while loading, so each next() below sees only
            // the start caused by the tap just before it.
            while (next() != null) { }

            IntrudersLogActivity intruders = open(nav, R.string.drawer_item_intruders, IntrudersLogActivity.class);
            intruders.findViewById(R.id.intruders_switch).performClick();
            // With Plus the log is already on when the permission request starts; without it the
            // switch leaves the log off.
            assertEquals(plus, IntruderLogStore.isLogEnabled(app));
            assertEquals(plus ? "android.content.pm.action.REQUEST_PERMISSIONS" : upgrade, next());

            SettingsActivity settings = open(nav, R.string.drawer_item_settings, SettingsActivity.class);
            settings.findViewById(R.id.layout_secret_protection).performClick();
            // Lets the work posted by the row's click run before the on/off button is pressed.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            settings.findViewById(R.id.secret_protection_on_off_button).performClick();
            assertEquals(plus, AppPreferences.isSecretProtectionEnabled(app));
            assertEquals(plus ? null : upgrade, next());

            ProtectNotificationsActivity notifications = open(nav, R.string.drawer_item_notifications, ProtectNotificationsActivity.class);
            notifications.findViewById(R.id.ask_notification_access).performClick();
            assertEquals(plus ? Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS : upgrade, next());

            // WhatsApp's popup comes to the front: it is covered only with Plus
            UsageStatsManager usage = app.getSystemService(UsageStatsManager.class);
            // This usage event, one second old, carries the popup's class name; the accessibility
            // event below names only the package.
            shadowOf(usage).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage("com.whatsapp")
                    .setClass("com.whatsapp.notification.PopupNotification").setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND)
                    .setTimeStamp(System.currentTimeMillis() - 1000).build());
            AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
            event.setPackageName("com.whatsapp");
            // setupService only creates the service; the system never binds it before the event is
            // handed over.
            Robolectric.setupService(PopupProtectionService.class).onAccessibilityEvent(event);
            // Without Plus nothing starts here, not even the upgrade screen.
            assertEquals(plus ? NotificationPopupActivity.class.getName() : null, next());
        }
    }
}
