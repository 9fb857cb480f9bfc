/*
 * Walks the first-run wizard's ViewPager as a user would: name, instructions, pattern or PIN, a
 * fingerprint page when a sensor exists, e-mail, and a last page. launch starts SplashActivity and
 * builds IntroActivity from the intent it started, as on a fresh install. The click and type
 * helpers idle the main looper after each action, so validation and page changes have run before
 * any assert. Results are read from the "test" user record in UserDataHelper, from PasswordStore
 * and from AppPreferences.
 */
package net.alvanex.lockapp.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bear.applock.R;

import net.alvanex.lockapp.JobSteps;
import net.alvanex.lockapp.TestServer;
import net.alvanex.lockapp.activities.SplashActivity;
import net.alvanex.lockapp.appinfo.User;
import net.alvanex.lockapp.navigation.NavigationActivity;
import net.alvanex.lockapp.pattern.PatternUtils;
import net.alvanex.lockapp.pattern.PatternView;
import net.alvanex.lockapp.settings.Journey;
import net.alvanex.lockapp.util.AppPreferences;
import net.alvanex.lockapp.util.PasswordStore;
import net.alvanex.lockapp.util.UserDataHelper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

/** The first-run wizard, page by page as a user taps it, from the launcher to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class IntroWizardTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so a test can drive the wizard's lifecycle, as the fingerprint test does after the
     * settings screen.
     */
    private ActivityController<IntroActivity> controller;
    private IntroActivity intro;

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The launcher opens the wizard on a fresh install. */
    private void launch() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Takes the intent SplashActivity started, so the wizard runs with the launcher's extras.
        controller = Robolectric.buildActivity(IntroActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        intro = controller.get();
    }

    private <T extends View> T view(int id) {
        return intro.findViewById(id);
    }

    private void click(int id) {
        // performClick returns true only when a click listener ran, so a button with no listener
        // fails here.
        assertTrue(view(id).performClick());
        idle();
    }

    private void type(int id, String text) {
        ((TextView) view(id)).setText(text);
        idle();
    }

    private boolean nextEnabled() {
        return view(R.id.next_button).isEnabled();
    }

    private String nextLabel() {
        return ((TextView) view(R.id.next_button)).getText().toString();
    }

    private int page() {
        return ((ViewPager) view(R.id.intro_pager)).getCurrentItem();
    }

    /** Name and instructions pages, up to the PIN or pattern page. */
    private void toLockPage() {
        launch();
        type(R.id.edit_name, "Anna");
        // The first Next leaves the name page, the second leaves the instructions page.
        click(R.id.next_button);
        click(R.id.next_button);
    }

    /** Draws through the cells (row, column pairs) on the pattern page. */
    private void draw(int... cells) {
        PatternView pattern = view(R.id.pl_pattern);
        // Each cell is a third of the view each way; cell (row, column) is hit at its centre
        // ((column + .5) × w, (row + .5) × h).
        float w = pattern.getWidth() / 3f, h = pattern.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        // There is one event per pair plus a final up: down at the first cell, moves, then up
        // repeating the last cell. For 8 values, i = 0 is down at (0,0); 2, 4 and 6 are moves; 8
        // clamps c to 6 and lifts at (1,2). At least one pair is needed.
        for (int i = 0; i <= cells.length; i += 2) {
            int c = Math.min(i, cells.length - 2);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Event times t + i stay distinct and rising, as a gesture needs.
            pattern.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, (cells[c + 1] + .5f) * w, (cells[c] + .5f) * h, 0));
        }
        idle();
    }

    /** Switches the lock page to a PIN, sets 1234 and goes on. */
    private void pinAndNext() {
        // change_text switches the lock page from a pattern to the PIN keypad.
        click(R.id.change_text);
        JobSteps.type(intro, "1234>", 0);
        click(R.id.next_button);
    }

    @Test
    public void wizardWithAPatternStoresTheUserRegistersItAndOpensTheMainScreen() throws Exception {
        TestServer.start();  // one server per test run: the e-mail is this test's own
        launch();

        type(R.id.edit_name, "Anna");
        click(R.id.next_button);
        assertTrue(((TextView) view(R.id.text_intro)).getText().toString().contains("Anna"));
        click(R.id.next_button);
        // Drawn twice: once to set the pattern, once to confirm it.
        draw(0, 0, 0, 1, 0, 2, 1, 2);
        draw(0, 0, 0, 1, 0, 2, 1, 2);
        click(R.id.next_button);
        type(R.id.edit_email, "anna.intro@example.com");
        // The e-mail is saved only when Done is pressed on that page.
        click(R.id.done_button);
        click(R.id.next_button);
        // On the last page the Next button reads Done.
        assertEquals(app.getString(R.string.done), nextLabel());
        assertTrue(Journey.shows(intro, R.string.intro_lock_apps_text));
        click(R.id.next_button);
        // Finishing is awaited rather than checked at once, because the wizard ends only after
        // registering with the server.
        assertTrue(JobSteps.await(intro::isFinishing));

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("after_intro", false));
        assertFalse(AppPreferences.isFirstTime(app));
        User user = UserDataHelper.readUser(app, "test");
        assertEquals("Anna", user.name);
        assertEquals("anna.intro@example.com", user.email);
        // The pattern is stored as the hash of its cell list, and no PIN is stored beside it.
        assertEquals(PatternUtils.hashPatternString(Arrays.asList(PatternView.Cell.of(0, 0), PatternView.Cell.of(0, 1),
                PatternView.Cell.of(0, 2), PatternView.Cell.of(1, 2))), PasswordStore.getPattern(app));
        assertNull(PasswordStore.getPassword(app));
        assertNotNull(user.id);
        // Registration gave the user an id, a 32-character token and gold status.
        assertEquals(32, user.token.length());
        assertTrue(user.gold);

        // the main screen opens after the wizard without asking for the new code
        assertFalse(Robolectric.buildActivity(NavigationActivity.class, next).setup().get().isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void nameAndEmailNeedValidTextBeforeNext() {
        launch();
        assertFalse(nextEnabled());
        // "A" and " b " are refused; " b " still counts as one letter after trimming.
        for (String refused : new String[]{"A", " b "}) {
            type(R.id.edit_name, refused);
            assertEquals(View.VISIBLE, view(R.id.error_text_name).getVisibility());
            assertFalse(nextEnabled());
        }
        // Trimmed to "Al" and accepted; the name is saved at once, without Next.
        type(R.id.edit_name, " Al ");
        assertEquals(View.GONE, view(R.id.error_text_name).getVisibility());
        assertTrue(nextEnabled());
        assertEquals("Al", UserDataHelper.readUser(app, "test").name);
        click(R.id.next_button);
        click(R.id.next_button);
        pinAndNext();

        // the e-mail page
        assertFalse(nextEnabled());
        // This address is refused, and Done does not save it either.
        type(R.id.edit_email, "anna@example");
        assertEquals(View.VISIBLE, view(R.id.error_text_email).getVisibility());
        click(R.id.done_button);
        assertFalse(nextEnabled());
        assertNull(UserDataHelper.readUser(app, "test").email);
        // Surrounding spaces are trimmed before the address is saved.
        type(R.id.edit_email, " al@example.com ");
        click(R.id.done_button);
        assertEquals(View.GONE, view(R.id.error_text_email).getVisibility());
        assertTrue(nextEnabled());
        assertEquals("al@example.com", UserDataHelper.readUser(app, "test").email);
    }

    @Test
    public void patternTooShortOrConfirmedDifferentlyIsRefused_aPinReplacesIt() {
        toLockPage();
        assertFalse(nextEnabled());
        // Three cells are refused; four set the pattern; a confirmation differing in its last cell
        // is refused and nothing is stored.
        draw(0, 0, 0, 1, 0, 2);
        draw(0, 0, 0, 1, 0, 2, 1, 2);
        draw(0, 0, 0, 1, 0, 2, 1, 1);
        assertFalse(nextEnabled());
        assertNull(PasswordStore.getPattern(app));
        // The first drawing survives the mismatch, so a matching confirmation now succeeds.
        draw(0, 0, 0, 1, 0, 2, 1, 2);
        assertTrue(nextEnabled());
        String pattern = PasswordStore.getPattern(app);
        assertNotNull(pattern);

        // switch to a PIN: Done needs four digits
        click(R.id.change_text);
        JobSteps.type(intro, "123>", 0);
        assertFalse(nextEnabled());
        // Three digits plus Done are not enough, and the stored pattern is kept.
        assertEquals(pattern, PasswordStore.getPattern(app));
        JobSteps.type(intro, "4>", 0);
        assertTrue(nextEnabled());
        // Four digits replace the pattern with the PIN.
        assertEquals("1234", PasswordStore.getPassword(app));
        assertNull(PasswordStore.getPattern(app));
    }

    @Test
    public void fingerprintPageShowsWhereTheDeviceHasASensor() {
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        // A sensor with no finger enrolled.
        sensor.setIsHardwareDetected(true);
        toLockPage();
        pinAndNext();

        // no finger enrolled: Skip, and a button that opens the security settings
        assertEquals(3, page());
        assertEquals(app.getString(R.string.skip), nextLabel());
        click(R.id.button_configure);
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // back from the settings with a finger enrolled: the switch turns fingerprint unlock on when Next leaves
        sensor.setHasEnrolledFingerprints(true);
        // Leaving for the settings and coming back; on return the page checks enrolment again.
        controller.pause().stop().restart().start().resume();
        idle();
        assertEquals(app.getString(R.string.next), nextLabel());
        assertEquals(View.GONE, view(R.id.button_configure).getVisibility());
        view(R.id.fingerprint_switch).performClick();
        // Tapping the switch alone writes nothing; the preference is set when Next leaves the
        // page.
        assertFalse(AppPreferences.isFingerprintUnlockEnabled(app));
        click(R.id.next_button);
        // Next moves on to page 4, the e-mail page.
        assertEquals(4, page());
        assertTrue(AppPreferences.isFingerprintUnlockEnabled(app));
    }

    @Test
    public void withoutNetworkTheWizardStillOpensTheMainScreenAndTheUserWaitsToBeRegistered() throws Exception {
        // No active network, so the device is offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        toLockPage();
        pinAndNext();
        type(R.id.edit_email, "anna@example.com");
        click(R.id.done_button);
        // With no sensor there is no fingerprint page: one Next leaves the e-mail page, the other
        // ends the last page.
        click(R.id.next_button);
        click(R.id.next_button);

        // The wizard finishes at once, without waiting for the server.
        assertTrue(intro.isFinishing());
        assertEquals(NavigationActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        User user = UserDataHelper.readUser(app, "test");
        // The user is kept unregistered, with no id, no gold status and no notification sent.
        assertNull(user.id);
        assertFalse(user.gold);
        assertFalse(user.notified);
    }
}
