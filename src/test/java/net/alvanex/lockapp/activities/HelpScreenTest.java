/*
 * Checks the help screen's mail button and what happens to the locked-app list around leaving for
 * the mail app. Each test stores one locked package, builds HelpActivity from an explicit
 * component, clicks the help_email view and then drives the lifecycle by hand. A pause followed by
 * a resume stands for a cancelled chooser, while pause, stop, restart and resume stand for leaving
 * the screen and coming back. AppsInfo is read to see which packages are locked at each point.
 */
package net.alvanex.lockapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.bear.applock.R;

import net.alvanex.lockapp.appinfo.AppInfo;
import net.alvanex.lockapp.util.AppsInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** The help screen, which only Android starts (the manifest declares it; nothing in the app opens it). */
@RunWith(RobolectricTestRunner.class)
public class HelpScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void helpButtonComposesTheSupportMailAndTheLockedAppsComeBackAfter() throws Exception {
        AppInfo locked = new AppInfo();
        locked.packageName = "com.example.mail";
        AppsInfo.addLockedApp(app, locked);
        ComponentName help = new ComponentName(app, HelpActivity.class);
        // getActivityInfo throws NameNotFoundException unless the manifest declares the activity,
        // so this line proves the declaration exists.
        assertEquals(HelpActivity.class.getName(), app.getPackageManager().getActivityInfo(help, 0).name);

        ActivityController<HelpActivity> screen = Robolectric.buildActivity(HelpActivity.class,
                new Intent().setComponent(help)).setup();
        screen.get().findViewById(R.id.help_email).performClick();
        // The click starts a chooser that wraps the mail intent, so the SENDTO intent is read from
        // its EXTRA_INTENT.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The at sign appears percent-encoded in the data string, so the expected value is written
        // that way.
        assertEquals("mailto:help%40support.example", mail.getDataString());
        assertEquals(app.getString(R.string.help_email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // while the mail app is open, no app is locked
        assertTrue(AppsInfo.getLockedApps(app).isEmpty());

        // Stopping and restarting stands for the return from the mail app, after which the one
        // stored package must be locked again.
        screen.pause().stop().restart().resume();
        assertEquals(Arrays.asList("com.example.mail"), AppsInfo.getLockedApps(app));
    }

    @Test
    public void tappingHelpAgainAfterACancelledChooserKeepsTheLockedApps() {
        AppInfo locked = new AppInfo();
        locked.packageName = "com.example.mail";
        AppsInfo.addLockedApp(app, locked);
        ActivityController<HelpActivity> screen = Robolectric.buildActivity(HelpActivity.class,
                new Intent().setComponent(new ComponentName(app, HelpActivity.class))).setup();

        screen.get().findViewById(R.id.help_email).performClick();
        // the chooser is cancelled: the help screen was only paused
        screen.pause().resume();
        // The second click comes while the first click's locked apps are still cleared; after a
        // full return the list must still hold the one package.
        screen.get().findViewById(R.id.help_email).performClick();
        screen.pause().stop().restart().resume();
        assertEquals(Arrays.asList("com.example.mail"), AppsInfo.getLockedApps(app));
    }
}
