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

import net.alvanex.lockapp.activities.SplashActivity;
import net.alvanex.lockapp.navigation.NavigationActivity;
import net.alvanex.lockapp.upgrade.UpgradeJobsTest;
import net.alvanex.lockapp.util.AppPreferences;
import net.alvanex.lockapp.util.SnoozeManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.time.Duration;

/** Test helper: the launcher start after the wizard, a tap on a drawer row of the main screen, installed apps. */
public final class JobSteps {
    private JobSteps() {
    }

    /** Idles the main looper and renders frames, so animations (dialogs, bars sliding) run. */
    public static void frames(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app as the launcher does (wizard done), opens the drawer, taps the row titled title; returns the started intent. */
    public static Intent fromDrawer(int title) {
        Application app = RuntimeEnvironment.getApplication();
        AppPreferences.setFirstTime(app, false);
        Robolectric.buildActivity(SplashActivity.class).setup();
        return UpgradeJobsTest.fromDrawer(Robolectric.buildActivity(NavigationActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get(), title);
    }

    /** Installs a launchable app whose package file holds size bytes. */
    public static void installApp(String packageName, String label, long size) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        File apk = new File(app.getCacheDir(), packageName + ".apk");
        try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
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
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    /** Waits for work on background threads (AsyncTask) to show on the main thread. */
    public static void await(java.util.function.BooleanSupplier shown) throws InterruptedException {
        for (int i = 0; i < 200 && !shown.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Forgets the snooze singleton that the main screen and the services create: it keeps the
     * Application of the test that made it, which later tests in this JVM would otherwise share.
     */
    public static void forgetSnoozeManager() throws ReflectiveOperationException {
        java.lang.reflect.Field instance = SnoozeManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
