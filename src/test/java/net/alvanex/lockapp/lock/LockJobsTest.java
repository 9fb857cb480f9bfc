/*
 * Drives the lock flow end to end under Robolectric. An accessibility event naming a package is
 * fed to the watcher service, and the lock screen intent it starts is launched as an activity. A
 * code, pattern or fingerprint is then entered, and the unlock intent the lock screen sends back
 * is delivered to the watcher with startCommand. setUp installs and locks com.x and creates the
 * watcher for every test. The main looper's clock moves only through idle, so relock timers,
 * snoozes and screen changes fire only when a test asks. Helpers pop intents off the application's
 * started-activity and started-service queues, so an intent that has been checked is gone for the
 * next check.
 */
package net.alvanex.lockapp.lock;

import static net.alvanex.lockapp.JobSteps.await;
import static net.alvanex.lockapp.JobSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.bear.applock.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import net.alvanex.lockapp.JobSteps;
import net.alvanex.lockapp.appinfo.AppInfo;
import net.alvanex.lockapp.appinfo.TimeRange;
import net.alvanex.lockapp.intruder_snap.IntruderLogStore;
import net.alvanex.lockapp.intruder_snap.PhotoCallback;
import net.alvanex.lockapp.pattern.PatternUtils;
import net.alvanex.lockapp.pattern.PatternView;
import net.alvanex.lockapp.services.LockYourAppsService;
import net.alvanex.lockapp.upgrade.SubscriptionStore;
import net.alvanex.lockapp.util.AppPreferences;
import net.alvanex.lockapp.util.AppsInfo;
import net.alvanex.lockapp.util.LockOptionStore;
import net.alvanex.lockapp.util.PasswordStore;

/** Locking and unlocking: the watcher opens the lock screen for a locked app, and the lock screen's ways out. */
@RunWith(RobolectricTestRunner.class)
public class LockJobsTest {
    /**
     * The one Robolectric application: package manager, preferences, system services and
     * started-intent queues all go through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created in setUp; open feeds it events and unlocked feeds it the lock screen's reply, so
     * both act on the same service instance.
     */
    private ServiceController<LockYourAppsService> watcher;

    @Before
    public void setUp() throws Exception {
        // Also run first, so a snooze manager left by an earlier test class cannot hold locking
        // off here.
        resetSnooze();
        PackageInfo x = new PackageInfo();
        x.packageName = "com.x";
        x.applicationInfo = new ApplicationInfo();
        x.applicationInfo.packageName = "com.x";
        // The label "X" is what the fake crash message shows for com.x.
        x.applicationInfo.nonLocalizedLabel = "X";
        shadowOf(app.getPackageManager()).installPackage(x);
        AppInfo locked = new AppInfo();
        locked.packageName = "com.x";
        // com.x is locked in every test, but the watcher opens nothing for it until a code is set,
        // as the first test checks.
        AppsInfo.addLockedApp(app, locked);
        // the watcher is an enabled accessibility service, so it warns about nothing
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.bear.applock/" + LockYourAppsService.class.getName());
        // create() runs onCreate only. startCommand is called later, either by unlocked or
        // directly by the usage-access test.
        watcher = Robolectric.buildService(LockYourAppsService.class).create();
    }

    /** The snooze manager is a process-wide singleton: each test starts with a fresh one. */
    @After
    public void resetSnooze() throws Exception {
        JobSteps.forgetSnoozeManager();
    }

    /**
     * Moves the paused main looper's clock forward by ms and runs every task that falls due in
     * that window. The tests use it to let posted animations and timers fire.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * After these two calls 1234 is the code the lock screen accepts, and the watcher starts
     * opening the lock screen for com.x.
     */
    private void setPin() {
        PasswordStore.storeTempPassword(app, "1234");
        PasswordStore.resetAll(app);
    }

    /** The watcher sees {@code pkg} come to the front; returns the screen it had opened, or null. */
    Intent open(String pkg) {
        // Window-state changes are what mark a new app in front.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(pkg);
        watcher.get().onAccessibilityEvent(event);
        idle(10);
        // Pops the newest started activity, so one call takes at most one start and leaves none
        // behind for the next call.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Another app's windows come to the front. */
    void away() {
        // Both opens of the other, unlocked app must start nothing.
        assertNull(open("com.y"));
        assertNull(open("com.y"));
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Fails at once if the intent targets another screen than the one the test means to build.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the views exist and are laid out.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(10);
        return activity;
    }

    /** Taps a toolbar menu item (a disabled one does nothing). */
    static void menu(Activity a, int item) {
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
        idle(10);
    }

    /**
     * Finds the dialog by tag and clicks each id in the order given. If no dialog has that tag,
     * dialog is null and this throws NullPointerException.
     */
    static void click(FragmentActivity a, String dialogTag, int... ids) {
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(dialogTag);
        for (int id : ids) {
            dialog.getDialog().findViewById(id).performClick();
        }
        idle(10);
    }

    /** The lock screen told the watcher of the unlock; the watcher takes it in. */
    Intent unlocked(Activity a) {
        // A real unlock finishes the lock screen with RESULT_OK.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent told = shadowOf(app).getNextStartedService();
        assertEquals(LockYourAppsService.class.getName(), told.getComponent().getClassName());
        assertTrue(told.getBooleanExtra("unlock", false));
        // Hands the unlock intent to the watcher, just as the system would deliver it.
        watcher.withIntent(told).startCommand(0, 1);
        // The empty loop pops every service the watcher started, so the queue is empty for the
        // next unlocked check.
        while (shadowOf(app).getNextStartedService() != null) {
            // the keep-alive, usage-access monitor and popup cover the watcher starts
        }
        // Returned so callers can check which package it unlocked.
        return told;
    }

    @Test
    public void watcherOpensTheLockScreenForALockedAppOnlyWhenACodeIsSet() {
        // With no code set, even a locked app opens nothing.
        assertNull(open("com.x"));
        setPin();
        // com.y is not locked, so it opens nothing even with a code set.
        assertNull(open("com.y"));
        Intent lock = open("com.x");
        assertEquals(LockScreenActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals("com.x", lock.getStringExtra("locked_app_package"));
        // The watcher is a service and not an activity, so it can only start the lock screen in a
        // new task.
        assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /** How many of the code's dots are drawn filled (painted at their centre). */
    private static int filledDots(Activity a) {
        ViewGroup dots = a.findViewById(R.id.layout_dots);
        int filled = 0;
        for (int i = 0; i < dots.getChildCount(); i++) {
            View dot = dots.getChildAt(i);
            Bitmap bitmap = Bitmap.createBitmap(dot.getWidth(), dot.getHeight(), Bitmap.Config.ARGB_8888);
            // Drawing into the bitmap gives real pixels only in NATIVE graphics mode, which is why
            // the test that calls this sets it.
            dot.draw(new Canvas(bitmap));
            // A transparent centre pixel counts as empty, any non-zero alpha as filled.
            filled += Color.alpha(bitmap.getPixel(dot.getWidth() / 2, dot.getHeight() / 2)) > 0 ? 1 : 0;
        }
        return filled;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pinUnlocksAfterWrongTriesAndUnderImmediatelyTheAppLocksAgain() {
        setPin();
        LockOptionStore.changeLockOption(app, 2);
        LockScreenActivity a = start(LockScreenActivity.class, open("com.x"));
        // With a delay of 0, two digits in, the dots show them before the code is complete.
        type(a, "00", 0);
        assertEquals(2, filledDots(a));
        // These two digits complete 0000, the first wrong try.
        type(a, "00", 1000);
        type(a, "1111", 1000);
        // After two wrong tries the "is that you" text has not even been created, so findViewById
        // returns null.
        assertNull(a.findViewById(R.id.is_that_you_text));
        type(a, "2222", 1000);
        // The third wrong try brings up the "is that you" text.
        assertEquals(View.VISIBLE, a.findViewById(R.id.is_that_you_text).getVisibility());
        idle(500);
        // Half a second later the code pad is hidden behind it, and try again brings the pad back.
        assertEquals(View.GONE, a.findViewById(R.id.content_frame).getVisibility());
        a.findViewById(R.id.try_again_button).performClick();
        idle(500);
        assertEquals(View.VISIBLE, a.findViewById(R.id.content_frame).getVisibility());

        type(a, "1234", 1000);
        // The dialog shown after the right code must be closed before the screen reports the
        // unlock.
        click(a, "lock_options_tag", R.id.dialog_button);
        assertEquals("com.x", unlocked(a).getStringExtra("locked_app_package"));
        // Straight after the unlock com.x stays open, and it locks again only once another app has
        // come to the front.
        assertNull(open("com.x"));
        away();
        assertNotNull(open("com.x"));
    }

    @Test
    public void lockScreenTakesThePatternOrAFingerprintAndBackGoesHome() throws Exception {
        LockOptionStore.setLockDialog(app, true);
        LockOptionStore.changeLockOption(app, 2);
        PasswordStore.setPattern(app, PatternUtils.hashPatternString(Arrays.asList(
                PatternView.Cell.of(0, 0), PatternView.Cell.of(0, 1), PatternView.Cell.of(0, 2), PatternView.Cell.of(1, 2))));
        LockScreenActivity a = start(LockScreenActivity.class, open("com.x"));
        View pattern = a.findViewById(R.id.pl_pattern);
        // Two cells that are not the set pattern leave the lock screen up.
        draw(pattern, 0, 0, 1, 0);
        assertFalse(a.isFinishing());
        // The four cells of the pattern stored above, row then column, in the same order.
        draw(pattern, 0, 0, 0, 1, 0, 2, 1, 2);
        idle(100);
        unlocked(a);

        // Fingerprint unlock is set up only now, so the pattern part above runs without the
        // sensor.
        setPin();
        ShadowFingerprintManager sensor = fingerprint();
        away();
        LockScreenActivity b = start(LockScreenActivity.class, open("com.x"));
        // A matched finger alone unlocks; no code is typed.
        sensor.authenticationSucceeds();
        idle(500);
        unlocked(b);

        away();
        LockScreenActivity c = start(LockScreenActivity.class, open("com.x"));
        // Back leaves with RESULT_CANCELED and starts the home screen instead of going back to
        // com.x.
        c.onBackPressed();
        assertTrue(c.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(c).getResultCode());
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    /** Fingerprint unlock on, with a finger enrolled on the device's sensor. */
    private ShadowFingerprintManager fingerprint() {
        AppPreferences.setFingerprintUnlockEnabled(app, true);
        // Added before any lock screen is started, so the key store and AES key generator can be
        // found once it starts. Security.addProvider keeps the first provider of a name and
        // ignores later ones, so calling this twice in one process does no harm.
        java.security.Security.addProvider(new FakeKeyStoreProvider());
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        // Hardware present and a finger enrolled are both needed for the lock screen to listen for
        // a finger.
        sensor.setHasEnrolledFingerprints(true);
        return sensor;
    }

    /** Drags over the cells given as row, column pairs. */
    private static void draw(View view, int... cells) {
        long t = SystemClock.uptimeMillis();
        float w = view.getWidth() / 3f, h = view.getHeight() / 3f;
        // The loop runs one step past the last pair to send the UP. For draw(p, 0, 0, 1, 0) it
        // sends: i 0, DOWN at (0,0); i 2, MOVE at (1,0); i 4, k clamped to 2, UP again at (1,0).
        for (int i = 0; i <= cells.length; i += 2) {
            int k = Math.min(i, cells.length - 2);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Event time goes up by i ms a step, so the events arrive in order after the shared
            // down time t.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, (cells[k + 1] + .5f) * w, (cells[k] + .5f) * h, 0));
        }
    }

    @Test
    public void anAppRemovedWhileItsLockScreenIsUpStillUnlocks() {
        setPin();
        LockScreenActivity a = start(LockScreenActivity.class, open("com.x"));
        // The package goes away while its lock screen is already up; the unlock must still name
        // it.
        shadowOf(app.getPackageManager()).removePackage("com.x");
        type(a, "1234", 1000);
        click(a, "lock_options_tag", R.id.dialog_button);
        assertEquals("com.x", unlocked(a).getStringExtra("locked_app_package"));
    }

    @Test
    public void lockOptionChosenFromTheMenuTakesEffectAtTheNextUnlock() {
        setPin();
        LockScreenActivity a = start(LockScreenActivity.class, open("com.x"));
        menu(a, R.id.item_lock_options);
        // Picks the 30-second option on the lock options dialog and confirms, then closes the
        // popup that reports the change.
        click(a, a.getString(R.string.lock_options_tag), R.id.lock_option_30s, R.id.dialog_button_yes);
        click(a, a.getString(R.string.lock_option_change_popup_tag), R.id.dialog_button);
        // While the choice waits for the next unlock the stored option reads 1, and it reads 3
        // once the code is accepted, as the next assert shows.
        assertEquals(1, LockOptionStore.getLockOption(app));

        type(a, "1234", 1000);
        assertEquals(3, LockOptionStore.getLockOption(app));
        click(a, "lock_options_tag", R.id.dialog_button);
        unlocked(a);
        assertNull(open("com.x"));
        // Each round leaves for com.y, waits 20 s and comes back. The count restarts on each
        // leaving, so 40 s after the unlock com.x is still open.
        for (int i = 0; i < 2; i++) {  // 20 s after leaving it, though 40 s after the unlock
            open("com.y");
            idle(20_000);
            assertNull(open("com.x"));
        }
        open("com.y");
        // 31 s away is past the 30 s, so com.x locks again.
        idle(31_000);
        assertNotNull(open("com.x"));
    }

    @Test
    public void snoozeFromTheMenuPausesLockingUntilItEnds() {
        setPin();
        LockOptionStore.changeLockOption(app, 2);
        LockOptionStore.setLockDialog(app, true);
        // Snooze is offered only with the purchased product, as the fingerprint test shows.
        SubscriptionStore.setPurchasedProduct(app, true);
        LockScreenActivity a = start(LockScreenActivity.class, open("com.x"));
        menu(a, R.id.item_snooze_options);
        // Picks the 15-minute snooze and confirms, then closes the popup that confirms it.
        click(a, a.getString(R.string.snooze_options_tag), R.id.snooze_option_15m, R.id.dialog_button_yes);
        click(a, a.getString(R.string.snooze_set_tag), R.id.dialog_button);

        type(a, "1234", 1000);
        // With a snooze set, the right code does not finish the screen until the snooze popup is
        // closed again.
        assertFalse(a.isFinishing());
        click(a, a.getString(R.string.snooze_set_tag), R.id.dialog_button);
        unlocked(a);
        // the alarm that ends it can be set on Android 12 and later
        assertTrue(shadowOf(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation).isImmutable());
        away();
        assertNull(open("com.x"));
        // 15 minutes, the length of the snooze, after which com.x locks once more.
        idle(15 * 60_000);
        away();
        assertNotNull(open("com.x"));
    }

    @Test
    public void aSnoozeSavedBeforeTheDeviceRestartedNoLongerHolds() throws Exception {
        setPin();
        // 15 minutes from an hour after the boot before; the device has been up for less since
        long startedAt = SystemClock.elapsedRealtime() + 3_600_000;
        AppPreferences.setSnoozeState(app, new TimeRange(900_000, startedAt + 900_000));
        // Drops the cached manager so the next one is built from the state saved above.
        JobSteps.forgetSnoozeManager();
        // The saved snooze no longer holds, so the lock screen opens.
        assertNotNull(open("com.x"));
    }

    @Test
    public void secretProtectionShowsAFakeCrashWhoseLongPressOpensTheLockScreen() {
        setPin();
        LockOptionStore.setLockDialog(app, true);
        AppPreferences.setSecretProtection(app, true);
        SecretProtectionActivity crash = start(SecretProtectionActivity.class, open("com.x"));
        // The message is built from the label "X" given to com.x in setUp.
        assertEquals(app.getString(R.string.secret_error_message, "X"),
                ((TextView) crash.findViewById(R.id.error_message)).getText().toString());
        crash.findViewById(R.id.ok_button).performClick();
        assertTrue(crash.isFinishing());
        // OK on the fake crash closes it and goes to the home screen, not to com.x.
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        crash = start(SecretProtectionActivity.class, open("com.x"));
        crash.findViewById(R.id.error_layout).performLongClick();
        // The long press starts the real lock screen, which this takes from the started queue.
        LockScreenActivity a = start(LockScreenActivity.class, shadowOf(app).getNextStartedActivity());
        type(a, "1234", 1000);
        assertEquals("com.x", unlocked(a).getStringExtra("locked_app_package"));
    }

    @Test
    public void whereUsageAccessIsGrantedTheWatcherPollsTheAppInFront() {
        setPin();
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "UsageAccess";
        // Lets the usage-access settings screen resolve, as it does on a device.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), settings);
        long now = System.currentTimeMillis();
        UsageStatsManager usage = app.getSystemService(UsageStatsManager.class);
        shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName("com.x").setFirstTimeStamp(now - 2000).setLastTimeStamp(now).setLastTimeUsed(now).build());
        // A move to the front one second ago is what the watcher finds when it polls.
        shadowOf(usage).addEvent("com.x", now - 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        // No accessibility event is sent; the poll started by this command alone opens the lock
        // screen.
        watcher.startCommand(0, 1);
        idle(10);
        assertEquals("com.x", shadowOf(app).getNextStartedActivity().getStringExtra("locked_app_package"));
    }

    @Test
    public void lockScreenFallsBackToThePinAfterThreeUnknownFingersAndOffersSnoozeOnlyWithPlus() {
        setPin();
        LockOptionStore.setLockDialog(app, true);
        ShadowFingerprintManager sensor = fingerprint();
        LockScreenActivity a = start(LockScreenActivity.class, open("com.x"));
        menu(a, R.id.item_snooze_options);
        // Without the purchased product the snooze item opens no dialog.
        assertNull(a.getSupportFragmentManager().findFragmentByTag(a.getString(R.string.snooze_options_tag)));
        for (int i = 0; i < 3; i++) {
            sensor.authenticationFails();
            // 700 ms after each failure lets the screen react before the next one; after the third
            // the code pad takes the finger's place.
            idle(700);
        }
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof LockCodeFragment);
        type(a, "1234", 1000);
        unlocked(a);
    }

    @Test
    public void wrongTryAtTheSetNumberSnapsTheIntruderAndTheNextUnlockNotifiesOnce() throws Exception {
        setPin();
        LockOptionStore.changeLockOption(app, 2);
        LockOptionStore.setLockDialog(app, true);
        SubscriptionStore.setPurchasedProduct(app, true);
        IntruderLogStore.setLogEnabled(app, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        LockScreenActivity a = start(LockScreenActivity.class, open("com.x"));
        ViewGroup screen = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        TextureView camera = (TextureView) screen.getChildAt(0);
        type(a, "0000", 1000);
        // The camera is not opened on the first wrong try.
        assertNull(camera.getSurfaceTextureListener());
        type(a, "1111", 1000);
        // It is opened on the second wrong try, so a listener is waiting for the camera surface.
        assertNotNull(camera.getSurfaceTextureListener());

        // The capture callback is private to the lock screen; reflection lets the test hand it
        // bytes without a real camera.
        Field capture = LockScreenActivity.class.getDeclaredField("intruderCapture");
        capture.setAccessible(true);
        byte[] photo = {(byte) 0xff, (byte) 0xd8, 1, 2, 3};
        ((PhotoCallback) capture.get(a)).onPhotoLoaded(photo);
        // await polls until the log has an unseen entry, since the file is written off the main
        // thread.
        await(() -> IntruderLogStore.hasUnseen(app));  // the file is written in the background
        File[] snaps = new File(app.getExternalFilesDir("Images"), "Intruder Snap").listFiles();
        assertEquals(1, snaps.length);
        // One file, named Snap and 14 digits, holding exactly the bytes handed in.
        assertTrue(snaps[0].getName().matches("Snap\\d{14}\\.jpg"));
        assertTrue(Arrays.equals(photo, Files.readAllBytes(snaps[0].toPath())));
        // The log entry is stored as JSON under "Intruders" and names com.x as the app that was
        // tried.
        assertTrue(app.getSharedPreferences("com.bear.applock.Intruders", 0).getString("Intruders", "").contains("\"lockedApp\":\"com.x\""));

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        type(a, "1234", 1000);
        unlocked(a);
        // The unlock posts a notification under this id, on a channel that is registered.
        String channel = shadowOf(notifications).getNotification(1548).getChannelId();
        assertNotNull(notifications.getNotificationChannel(channel));
        notifications.cancelAll();
        away();
        LockScreenActivity b = start(LockScreenActivity.class, open("com.x"));
        type(b, "1234", 1000);
        unlocked(b);
        // After one notice the next unlock posts nothing under the same id.
        assertNull(shadowOf(notifications).getNotification(1548));
    }
}
