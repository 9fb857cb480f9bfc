/*
 * Checks where the launcher sends the user and which stored settings it writes on the way. launch
 * builds SplashActivity through setup, asserts that it finished itself, and returns the intent it
 * started. Each test first stores values in preferences so the assertions show whether the
 * launcher reset or kept them.
 */
package net.alvanex.lockapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import net.alvanex.lockapp.appinfo.User;
import net.alvanex.lockapp.intro.IntroActivity;
import net.alvanex.lockapp.navigation.NavigationActivity;
import net.alvanex.lockapp.util.AppPreferences;
import net.alvanex.lockapp.util.LockOptionStore;
import net.alvanex.lockapp.util.UserDataHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher: a fresh install opens the wizard with the new-user defaults, later starts open the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchRoutingTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void freshInstallOpensTheWizardWithNewUserDefaults() {
        // These values differ from the new-user defaults, so the assertions prove the launcher
        // overwrote them: animations off and lock option 1.
        AppPreferences.setAnimationsEnabled(app, true);
        LockOptionStore.changeLockOption(app, 3);

        assertEquals(IntroActivity.class.getName(), launch().getComponent().getClassName());
        assertFalse(AppPreferences.isAnimationsEnabled(app));
        assertEquals(1, LockOptionStore.getLockOption(app));
    }

    @Test
    public void afterTheWizardTheMainScreenOpensAndAStoredUserKeepsItsSettings() {
        // Clearing the first-time flag makes the launcher treat this as a later start.
        AppPreferences.setFirstTime(app, false);
        AppPreferences.setAnimationsEnabled(app, true);
        // readUser followed by saveUser stores a user record, so the launcher sees an existing
        // user, and its animations setting must stay on.
        User user = UserDataHelper.readUser(app, "test");
        user.name = "Anna";
        UserDataHelper.saveUser(app, user);

        Intent next = launch();
        assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
        // The default is true, so this passes only when the extra is present and explicitly false.
        assertFalse(next.getBooleanExtra("after_intro", true));
        assertTrue(AppPreferences.isAnimationsEnabled(app));
    }
}
