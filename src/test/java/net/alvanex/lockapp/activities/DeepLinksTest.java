/*
 * Checks that two custom-scheme links resolve through the manifest to the right activities, and
 * that those activities send the user on. open turns a link into a VIEW intent with the BROWSABLE
 * category, lets the package manager pick the activity, and returns a controller that has not been
 * started, so each test chooses how far to run the lifecycle. nextStarted then reads the class of
 * the activity that the opened one started.
 */
package net.alvanex.lockapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import net.alvanex.lockapp.intro.IntroActivity;
import net.alvanex.lockapp.navigation.NavigationActivity;
import net.alvanex.lockapp.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The @DeepLink links of SplashActivity and NavigationActivity, opened through the manifest's intent filters. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinksTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Resolves a link as a browser would and builds the activity the manifest names for it. */
    @SuppressWarnings("unchecked")
    private ActivityController<Activity> open(String link) throws Exception {
        // resolveActivity returns null when no intent filter matches, so an unmatched link fails
        // on the next line.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(app, target.activityInfo.name);
        return Robolectric.buildActivity((Class<Activity>) Class.forName(target.activityInfo.name), intent);
    }

    private String nextStarted() {
        // Throws when no activity was started, which makes a missing redirect fail the test.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void bothLinksOpenTheirScreens() throws Exception {
        // With the first-run flag cleared, the splash link goes to the main screen instead of the
        // wizard.
        AppPreferences.setFirstTime(app, false);

        // The splash activity finishes itself after starting the main screen.
        Activity splash = open("applock://start").setup().get();
        assertTrue(splash instanceof SplashActivity);
        assertTrue(splash.isFinishing());
        assertEquals(NavigationActivity.class.getName(), nextStarted());

        Activity main = open("bearlock://start").setup().get();
        assertTrue(main instanceof NavigationActivity);
        // Once the wizard is done, the main screen stays open when it is reached through its own
        // link.
        assertFalse(main.isFinishing());
    }

    @Test
    public void onAFreshInstallTheMainScreenLinkOpensTheWizard() throws Exception {
        // Only create is run here; that is enough for the main screen to finish on a fresh install
        // and start the intro.
        Activity main = open("bearlock://start").create().get();
        assertTrue(main.isFinishing());
        assertEquals(IntroActivity.class.getName(), nextStarted());
    }
}
