/*
 * Robolectric helpers that drive real activities the way a user would, so tests can reach a screen
 * and assert on it. Every step ends by idling the main looper, and frames is reused after taps so
 * that animations and posted work finish before the next step. fromDrawer chains the splash start,
 * the main screen's setup and tapDrawerRow. installApp and forgetSnoozeManager prepare or reset
 * state that tests in the same JVM share.
 */
package net.alvanex.lockapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bear.applock.R;

import net.alvanex.lockapp.activities.SplashActivity;
import net.alvanex.lockapp.navigation.NavigationActivity;
import net.alvanex.lockapp.util.AppPreferences;
import net.alvanex.lockapp.util.SnoozeManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test helper: the launcher start after the wizard, the drawer, the keypad, frames, waits, installed apps. */
public final class JobSteps {
    private JobSteps() {
    }

    /** Idles the main looper and renders frames, so animations (dialogs, bars sliding) run. */
    public static void frames(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Two rounds of 400 ms let a second, chained animation start and finish.
        // Bitmap.createBitmap throws for a width or height of 0, so the decor view must already be
        // laid out.
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        // One last idle runs whatever the final draw posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app as the launcher does (wizard done), opens the drawer, taps the row titled title; returns the started intent. */
    public static Intent fromDrawer(int title) {
        Application app = RuntimeEnvironment.getApplication();
        // Must be written before the splash activity is built, because setup drives its whole
        // lifecycle at once.
        AppPreferences.setFirstTime(app, false);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The intent the splash started is handed to NavigationActivity, so the main screen gets
        // the same extras the app itself would pass.
        return fromDrawer(Robolectric.buildActivity(NavigationActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get(), title);
    }

    /** On the main screen: opens the drawer, taps the row titled title; returns the started intent. */
    public static Intent fromDrawer(NavigationActivity nav, int title) {
        tapDrawerRow(nav, title);
        // getNextStartedActivity also removes that intent from the queue, so a second call returns
        // the next one, or null.
        return shadowOf(nav.getApplication()).getNextStartedActivity();
    }

    /** Opens the drawer with the toolbar's bear and taps the row titled title, scrolled into view. */
    public static void tapDrawerRow(NavigationActivity nav, int title) {
        nav.findViewById(R.id.toolbar_bear).performClick();
        frames(nav);
        RecyclerView list = nav.findViewById(R.id.drawer_list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Rows off screen have no view holder, so each position is scrolled to and laid out
            // before findViewHolderForAdapterPosition is asked for it.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            TextView text = row.findViewById(R.id.item_text);
            // Rows without item_text are skipped, and the title must match the resource string
            // exactly.
            if (text != null && text.getText().toString().equals(nav.getString(title))) {
                row.performClick();
                frames(nav);
                return;
            }
        }
        throw new AssertionError("no drawer row " + nav.getString(title));
    }

    /** Taps keypad keys on the screen (digits, and '>' for Done), then lets idleMillis pass on the main looper. */
    public static void type(Activity activity, String keys, long idleMillis) {
        for (char key : keys.toCharArray()) {
            // Every touchable in the keypad is checked for every key and each match is clicked, so
            // a key shown on two cells is pressed twice.
            for (View cell : activity.findViewById(R.id.table_layout).getTouchables()) {
                // Example: keys "12>" tap the cell showing 1, then the cell showing 2, then the
                // cell whose content description equals the done string.
                if (key == '>' ? activity.getString(R.string.done).contentEquals(String.valueOf(cell.getContentDescription()))
                        : cell instanceof TextView && ((TextView) cell).getText().toString().equals(String.valueOf(key))) {
                    cell.performClick();
                }
            }
        }
        // The looper idles only once, after all keys, so work posted between presses runs only
        // here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(idleMillis));
    }

    /** Installs a launchable app whose package file holds size bytes. */
    public static void installApp(String packageName, String label, long size) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // The file goes in the app's cache directory; installing the same package name again
        // overwrites the earlier file.
        File apk = new File(app.getCacheDir(), packageName + ".apk");
        try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
            // setLength gives the file exactly size bytes without writing any data, so code that
            // measures the package by file length sees size.
            file.setLength(size);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setApplicationIcon(packageName,
                new BitmapDrawable(app.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        // An activity with a MAIN and LAUNCHER filter makes queries for launcher intents return
        // this package.
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    /** Waits up to 5 s for work on background threads (Retrofit, AsyncTask) to show on the main thread; true if it did. */
    public static boolean await(BooleanSupplier done) throws InterruptedException {
        // 500 tries with 10 ms sleeps give the 5 s limit. Idling after each sleep runs the
        // callbacks that background threads posted to the main looper.
        for (int i = 0; i < 500; i++) {
            if (done.getAsBoolean()) {  // not asked again once it holds: it may take what it waited for
                return true;
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One last check after the limit reports a condition that became true during the final
        // idle.
        return done.getAsBoolean();
    }

    /**
     * Forgets the snooze singleton that the main screen and the services create: it keeps the
     * Application of the test that made it, which later tests in this JVM would otherwise share.
     */
    public static void forgetSnoozeManager() throws ReflectiveOperationException {
        // SnoozeManager must declare a static field named instance; since the field is static, it
        // is set with a null target.
        java.lang.reflect.Field instance = SnoozeManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
