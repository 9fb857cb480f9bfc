/*
 * Checks the rate-us prompt from start to finish: a locked app's lock screen is unlocked ten
 * times, the prompt shows after the tenth unlock, and rating opens the store. The lock-policy
 * check is exercised against the unlock counter and the stored rating flags. The rate screen's
 * close and back paths are checked for each calling screen, as is the message shown when no app
 * can open the store link. The upgrade screen is checked to skip its special offer once the app is
 * rated. Each test starts from a fresh application, so preferences only carry over within one
 * test.
 */
package net.alvanex.lockapp.rate_us;

import static net.alvanex.lockapp.JobSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;

import com.bear.applock.R;

import net.alvanex.lockapp.appinfo.AppInfo;
import net.alvanex.lockapp.lock.LockScreenActivity;
import net.alvanex.lockapp.services.LockYourAppsService;
import net.alvanex.lockapp.success.SuccessActivity;
import net.alvanex.lockapp.util.AppPreferences;
import net.alvanex.lockapp.util.AppsInfo;
import net.alvanex.lockapp.util.LockOptionStore;
import net.alvanex.lockapp.util.LockPolicy;
import net.alvanex.lockapp.util.PasswordStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The rate prompt after every tenth unlock of a locked app, and the rate-us screens' branches. */
@RunWith(RobolectricTestRunner.class)
public class RateUsJobsTest {
    /**
     * The store address the rate buttons must open, compared with the data string of the intent
     * they start.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.bear.applock";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Moves the main looper's clock forward by this many milliseconds, which runs every task that
     * falls due in that time, such as delayed starts and fragment transactions.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The lock screen the app watcher opens when the locked app "com.x" comes to the front. */
    private Intent lockScreenForLockedApp() {
        // The package must be installed in the shadow package manager and listed as locked before
        // the watcher will react to it coming to the front.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.x";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.x";
        shadowOf(app.getPackageManager()).installPackage(info);
        AppInfo locked = new AppInfo();
        locked.packageName = "com.x";
        AppsInfo.addLockedApp(app, locked);
        // Stores the code and then resets, in the same order as Journey.unlockedMainScreen;
        // afterwards typing 1234 unlocks, as the tests below show.
        PasswordStore.storeTempPassword(app, "1234");
        PasswordStore.resetAll(app);
        LockOptionStore.setLockDialog(app, true);

        // A window-state change naming com.x is what the service sees when that app comes to the
        // front.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.x");
        Robolectric.setupService(LockYourAppsService.class).onAccessibilityEvent(event);
        // Lets the watcher's posted work run so that the lock screen has been started when the
        // queue is read.
        idle(10);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void theTenthUnlockShowsTheRatePromptAndRatingOpensTheStore() {
        // The same lock-screen intent is reused to build a fresh lock screen for each of the ten
        // unlocks.
        Intent lock = lockScreenForLockedApp();
        Intent prompt = null;
        for (int unlock = 1; unlock <= 10; unlock++) {
            // Asserted at the top of each pass, so on pass 10 it proves that unlocks 1 to 9
            // started no activity at all.
            assertNull("no prompt before the tenth unlock", prompt);
            type(Robolectric.buildActivity(LockScreenActivity.class, lock).setup().get(), "1234", 100);
            // Takes the next started activity off the shadow queue; after an unlock that starts
            // nothing this is null, so a stale intent never carries into the next pass.
            prompt = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("the prompt after the tenth unlock", prompt);
        assertEquals(RateUsActivity.class.getName(), prompt.getComponent().getClassName());

        // The prompt is built from the exact intent the lock screen started, so its extras reach
        // the rate screen.
        RateUsActivity rate = Robolectric.buildActivity(RateUsActivity.class, prompt).setup().get();
        rate.findViewById(R.id.button).performClick();
        assertTrue(AppPreferences.isAppRated(app));
        // Tapping the rate button first marks the app rated, then starts the store intent, then
        // finishes the screen.
        assertEquals(STORE, shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(rate.isFinishing());
    }

    @Test
    public void thePromptComesAtTheTenthUnlockUnlessTheAppIsRatedOrRatedLowInTheApp() {
        // Nine increments make a count of 9 and one more makes 10; the counter stays at 10 for
        // every assertion that follows, so only the rating flags change the result.
        for (int i = 0; i < 9; i++) AppPreferences.incrementAppUnlockCounter(app);
        assertFalse(LockPolicy.shouldShowIntervalAd(app));
        AppPreferences.incrementAppUnlockCounter(app);
        assertTrue(LockPolicy.shouldShowIntervalAd(app));

        AppPreferences.setRating(app, 3);         // rated 1-3 stars in the in-app feedback
        assertFalse(LockPolicy.shouldShowIntervalAd(app));
        // Four stars lets the prompt through again, so 3 is the highest rating that blocks it.
        AppPreferences.setRating(app, 4);
        assertTrue(LockPolicy.shouldShowIntervalAd(app));
        AppPreferences.setRating(app, 5);
        // A rating of 5 on its own would allow the prompt; here the inline "yes" blocks it, and it
        // is cleared again before the next check so that only the rated flag is tested there.
        AppPreferences.setInlineFeedbackGoogleYes(app, true);
        assertFalse(LockPolicy.shouldShowIntervalAd(app));
        AppPreferences.setInlineFeedbackGoogleYes(app, false);
        AppPreferences.setAppRated(app, true);
        assertFalse(LockPolicy.shouldShowIntervalAd(app));
    }

    @Test
    public void closingThePromptIsRememberedOnlyFromTheSuccessScreenAndAMissingStoreIsReported() {
        // calling_activity carries the simple class name of the screen that opened the prompt, and
        // that name decides whether a dismissal is remembered.
        RateUsActivity fromLock = Robolectric.buildActivity(RateUsActivity.class,
                new Intent().putExtra("calling_activity", LockScreenActivity.class.getSimpleName())).setup().get();
        fromLock.findViewById(R.id.close).performClick();
        assertTrue(fromLock.isFinishing());
        // Closing a prompt opened from the lock screen finishes it without setting the dismissal
        // flag.
        assertFalse(AppPreferences.isRateUsSuccessDismissed(app));

        RateUsActivity fromSuccess = Robolectric.buildActivity(RateUsActivity.class,
                new Intent().putExtra("calling_activity", SuccessActivity.class.getSimpleName())).setup().get();
        // The back press takes the same close path, and from the success screen it does set the
        // flag.
        fromSuccess.onBackPressed();
        assertTrue(AppPreferences.isRateUsSuccessDismissed(app));

        // no app can open the store link: the screen stays with a message
        shadowOf(app).checkActivities(true);
        RateUsActivity noStore = Robolectric.buildActivity(RateUsActivity.class,
                new Intent().putExtra("calling_activity", SuccessActivity.class.getSimpleName())).setup().get();
        noStore.findViewById(R.id.button).performClick();
        assertEquals(app.getString(R.string.error_no_activity), ShadowToast.getTextOfLatestToast());
        assertFalse(noStore.isFinishing());
        // The back press above had set this flag; since then the only calls were building this
        // screen and tapping its button, and afterwards the flag reads false.
        assertFalse(AppPreferences.isRateUsSuccessDismissed(app));
    }

    @Test
    public void theSpecialOfferIsSkippedOnceRatedAndItsRateButtonOpensTheStore() {
        // Built without an intent, and nothing in this test has rated the app yet, so the offer
        // path is taken.
        UpgradeRateUsActivity offer = Robolectric.buildActivity(UpgradeRateUsActivity.class).setup().get();
        offer.findViewById(R.id.button).performClick();
        // The fragment replacement is posted, so the looper has to run before content_frame is
        // queried.
        idle(10);
        assertTrue(offer.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SpecialOfferFragment);
        // The rate button sits in the fragment's own view, not in the activity layout that
        // findViewById searched above.
        offer.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(R.id.button).performClick();
        idle(10);
        assertTrue(AppPreferences.isAppRated(app));
        assertEquals(STORE, shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(offer.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof UnlockSuccessFragment);

        // A second screen in the same test sees the rated flag set at the earlier check, so its
        // button goes straight to the success fragment.
        UpgradeRateUsActivity rated = Robolectric.buildActivity(UpgradeRateUsActivity.class).setup().get();
        rated.findViewById(R.id.button).performClick();
        idle(10);
        assertTrue(rated.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof UnlockSuccessFragment);
    }
}
