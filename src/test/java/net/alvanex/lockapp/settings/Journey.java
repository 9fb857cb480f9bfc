/*
 * Shared steps for the screen-level tests: starting the test server, setting up a registered,
 * unlocked main screen, and following activity starts off the shadow queue. Also driving the
 * pattern view with touch events, finding dialogs and views that show a given text, and sending a
 * raw registration request. Each helper idles the main looper where posted work must run first, so
 * callers can assert right after.
 */
package net.alvanex.lockapp.settings;

import static net.alvanex.lockapp.JobSteps.await;
import static net.alvanex.lockapp.JobSteps.type;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.bear.applock.R;

import net.alvanex.lockapp.TestServer;
import net.alvanex.lockapp.activities.SplashActivity;
import net.alvanex.lockapp.appinfo.User;
import net.alvanex.lockapp.lock.LockScreenActivity;
import net.alvanex.lockapp.navigation.NavigationActivity;
import net.alvanex.lockapp.pattern.PatternView;
import net.alvanex.lockapp.util.AppPreferences;
import net.alvanex.lockapp.util.PasswordStore;
import net.alvanex.lockapp.util.Sha1Hasher;
import net.alvanex.lockapp.util.UserDataHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;

/** The user's way through the screens: the start, the lock, patterns, dialogs. */
public final class Journey {
    /**
     * The unlock code set up by unlockedMainScreen and typed on its lock screen.
     */
    public static final String CODE = "1234";

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The last code the server mailed. */
    public static String mailedCode() {
        // TestServer's checked exceptions are turned into assertion failures, so this can be used
        // inside lambdas and expressions.
        try {
            return TestServer.lastCode();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Another user of the service asks to register with this address: the server's HTTP answer. */
    public static int registerElsewhere(String email) throws Exception {
        TestServer.start();
        // The base URL comes from the api.primary.url system property, and the c parameter is
        // Sha1Hasher.sha1 of the address.
        HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("api.primary.url") + "/user_rest?name=Other&email="
                + URLEncoder.encode(email, "UTF-8") + "&c=" + Sha1Hasher.sha1(email)).openConnection();
        http.setRequestMethod("POST");
        // Only the status code is read; callers compare it, for example with 409.
        return http.getResponseCode();
    }

    public static User user() {
        return UserDataHelper.readUser(app(), "test");
    }

    /** After the wizard (name, e-mail, code 1234): the launcher, the lock screen, the main screen registered on the server. */
    public static ActivityController<NavigationActivity> unlockedMainScreen(String email) throws Exception {
        TestServer.start();
        AppPreferences.setFirstTime(app(), false);
        User user = user();
        user.name = "Anna";
        user.email = email;
        UserDataHelper.saveUser(app(), user);
        // Stores the temporary code and then resets, in the order that leaves CODE as the working
        // unlock code.
        PasswordStore.storeTempPassword(app(), CODE);
        PasswordStore.resetAll(app());
        // The splash screen starts the main screen, and launch takes that start off the queue.
        Robolectric.buildActivity(SplashActivity.class).setup();
        ActivityController<NavigationActivity> main = launch(NavigationActivity.class);
        LockScreenActivity lock = next(LockScreenActivity.class);
        // The main screen is paused and stopped while the lock screen is typed into, then resumed,
        // as it is when the lock screen covers it.
        main.pause().stop();
        type(lock, CODE, 300);
        main.restart().resume();
        // gold turns true once the server has registered the user, so the returned screen is
        // already in step.
        assertTrue(await(() -> user().gold));
        return main;
    }

    /** The user leaves the app and comes back to the main screen: the lock screen it shows. */
    public static LockScreenActivity reopen(ActivityController<NavigationActivity> main) {
        // A full leave-and-return cycle, after which the main screen must start its lock screen.
        main.pause().stop().restart().resume();
        return next(LockScreenActivity.class);
    }

    /** The next activity started of this class (others started meanwhile are passed over). */
    public static Intent nextIntent(Class<? extends Activity> type) {
        Intent intent;
        // Starts with no component or of another class are consumed and skipped; an empty queue
        // fails, naming the expected class.
        do {
            intent = shadowOf(app()).getNextStartedActivity();
            assertNotNull("no " + type.getSimpleName() + " started", intent);
        } while (intent.getComponent() == null || !intent.getComponent().getClassName().equals(type.getName()));
        return intent;
    }

    public static <T extends Activity> ActivityController<T> launch(Class<T> type) {
        // setup takes the activity through create, start and resume, so its views are laid out and
        // can be tapped.
        return Robolectric.buildActivity(type, nextIntent(type)).setup();
    }

    public static <T extends Activity> T next(Class<T> type) {
        return launch(type).get();
    }

    /** Draws a pattern through these cells (row * 3 + column) with the finger. */
    public static void drawPattern(Activity activity, int... cells) {
        PatternView view = activity.findViewById(R.id.pl_pattern);
        // Each cell is a third of the padded width and height; with a 300 by 300 view and no
        // padding, cell 5 (row 1, column 2) is touched at x = 250, y = 150.
        float width = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 3f;
        float height = (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 3f;
        long time = SystemClock.uptimeMillis();
        float x = 0, y = 0;
        for (int i = 0; i < cells.length; i++) {
            x = view.getPaddingLeft() + (cells[i] % 3 + 0.5f) * width;
            y = view.getPaddingTop() + (cells[i] / 3 + 0.5f) * height;
            // The first cell is the down event and every later one is a move, each stamped one
            // millisecond after the last.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // Lifting at the last point ends the pattern; with no cells, only an up at 0,0 is sent.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + cells.length, MotionEvent.ACTION_UP, x, y, 0));
        idle(0);
    }

    /** The dialog shown under this tag, or null. */
    public static DialogFragment dialog(FragmentActivity activity, String tag) {
        // Idles first so that a dialog whose show was just posted is already in the fragment
        // manager.
        idle(0);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    public static String dialogText(FragmentActivity activity, String tag) {
        DialogFragment dialog = dialog(activity, tag);
        assertNotNull("no dialog " + tag, dialog);
        return ((TextView) dialog.getDialog().findViewById(R.id.dialog_text)).getText().toString();
    }

    public static void setText(Activity activity, int id, String text) {
        // Idling before and after lets pending layout finish and any text watchers react before
        // the caller goes on.
        idle(0);
        ((TextView) activity.findViewById(id)).setText(text);
        idle(0);
    }

    /**
     * True if a moment later a shown text view of the screen reads this text. A snackbar waits until one left
     * by an earlier screen has slid out (the snackbar manager outlives the screens).
     */
    public static boolean shows(Activity activity, int textRes) {
        idle(600);
        return find(activity.getWindow().getDecorView(), activity.getString(textRes)) != null;
    }

    /** Taps the shown view that reads this text. */
    public static void tapText(Activity activity, int textRes) {
        // If no shown view reads the text, find returns null and the call throws.
        find(activity.getWindow().getDecorView(), activity.getString(textRes)).performClick();
        idle(0);
    }

    /**
     * Depth first in child order, returning the first exact match; a view that is not VISIBLE is
     * skipped together with all its children.
     */
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
