/*
 * Robolectric tests that drive NavigationActivity the way a user reaches it, from SplashActivity,
 * and check what it shows and starts. Each test first fakes the device: packages in the shadow
 * package manager, app-op modes, stored locked apps, a code, snooze or intruder records. It then
 * calls launch(), which sets the shared controller and nav fields that every view helper reads.
 * After that it reads rows, dialogs by tag, drawer rows and the started-activity queue. launch()
 * must come before any helper that touches nav, and home() must come before comeBack(), so the
 * activity moves through the lifecycle in a real order.
 */
package net.alvanex.lockapp.navigation;

import static net.alvanex.lockapp.JobSteps.frames;
import static net.alvanex.lockapp.JobSteps.tapDrawerRow;
import static net.alvanex.lockapp.JobSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bear.applock.R;
import com.google.gson.Gson;

import net.alvanex.lockapp.activities.SplashActivity;
import net.alvanex.lockapp.appinfo.AppInfo;
import net.alvanex.lockapp.cleaner.CleanerActivity;
import net.alvanex.lockapp.feedback.FeedbackActivity;
import net.alvanex.lockapp.intruder_snap.IntruderRecord;
import net.alvanex.lockapp.intruder_snap.IntrudersLogActivity;
import net.alvanex.lockapp.lock.LockScreenActivity;
import net.alvanex.lockapp.notifications.ProtectNotificationsActivity;
import net.alvanex.lockapp.services.UsageAccessMonitorService;
import net.alvanex.lockapp.settings.SettingsActivity;
import net.alvanex.lockapp.share.ShareActivity;
import net.alvanex.lockapp.success.SuccessActivity;
import net.alvanex.lockapp.theme.ThemeColors;
import net.alvanex.lockapp.themes.ThemesActivity;
import net.alvanex.lockapp.upgrade.SubscriptionStore;
import net.alvanex.lockapp.upgrade.UpgradeActivity;
import net.alvanex.lockapp.util.AppPreferences;
import net.alvanex.lockapp.util.AppsInfo;
import net.alvanex.lockapp.util.PasswordStore;
import net.alvanex.lockapp.util.SnoozeManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** The main screen: its two app lists, locking apps with Save, the drawer, snooze, intruder marks and the lock on return. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class MainScreenTest {
    /**
     * Compared as literal row text on both tabs, so it has to equal exactly what the upsell row
     * displays.
     */
    private static final String BANNER = "Remove ads with Plus";
    /**
     * Robolectric's application, through which the package manager, shared preferences and the
     * started-activity and started-service queues are all reached.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced by every launch(); home() and comeBack() move this instance through pause, stop,
     * restart and resume without destroying it.
     */
    private ActivityController<NavigationActivity> controller;
    /**
     * The activity built by the latest launch(); a test that launches twice reads only the second
     * one afterwards.
     */
    private NavigationActivity nav;

    @Before
    public void setUp() {
        // Runs AsyncTask work at once on the calling thread, so background loading has finished by
        // the time the looper idles and rows() sees filled lists.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Clears the first-run flag, matching the returning-user start that launch() describes.
        AppPreferences.setFirstTime(app, false);
    }

    /** Installs a package; a launchable one gets a launcher activity, a gallery one a VIEW image/* handler. */
    private void install(String pkg, String label, boolean launchable, boolean gallery) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        // A plain gray icon gives the list something to draw for each package.
        pm.setApplicationIcon(pkg, new ColorDrawable(Color.GRAY));
        // Every package gets this activity, even one with no filter, so a package can exist
        // without a launcher entry or an image handler.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        // Launchable wins over gallery; with both false the filter is null and the package has no
        // matching activity, like "Service", which the first test finds on neither tab.
        IntentFilter filter = launchable ? new IntentFilter(Intent.ACTION_MAIN) : gallery ? IntentFilter.create(Intent.ACTION_VIEW, "image/*") : null;
        if (filter != null) {
            filter.addCategory(launchable ? Intent.CATEGORY_LAUNCHER : Intent.CATEGORY_DEFAULT);
            pm.addIntentFilterForActivity(main, filter);
        }
    }

    /** The system's usage-access screen, which devices have. */
    private void installUsageAccessScreen() {
        // Registers the settings screen that answers ACTION_USAGE_ACCESS_SETTINGS; tests that skip
        // this cover a device where that action has no handler.
        ComponentName screen = new ComponentName("com.android.settings", "com.android.settings.UsageAccess");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(screen);
        IntentFilter filter = new IntentFilter(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(screen, filter);
    }

    private void setUsageAccess(int mode) {
        // Sets the usage-stats op for this app's own uid and package; MODE_IGNORED denies usage
        // access and MODE_ALLOWED grants it.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    private void lockedBefore(String pkg) {
        // Stores a locked entry that has only its package name, before launch, as if saved in an
        // earlier session; the package need not be installed.
        AppInfo info = new AppInfo();
        info.packageName = pkg;
        AppsInfo.addLockedApp(app, info);
    }

    private void idle() {
        // Runs every main-looper task due now without moving the clock, so delayed work stays
        // pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app from the launcher, as a returning user does, and opens the main screen it routes to. */
    private void launch() {
        // setup() runs create, start and resume on the splash; its next started intent is popped
        // from the queue and used to build the main screen.
        Robolectric.buildActivity(SplashActivity.class).setup();
        controller = Robolectric.buildActivity(NavigationActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        nav = controller.get();
        idle();
    }

    /** The main screen goes to the background (Home, or a screen opened over it)... */
    private void home() {
        // Stops without destroying, so comeBack() resumes this same instance and its views.
        controller.pause().stop();
    }

    /** ...and comes back to the front. */
    private void comeBack() {
        // Idling after resume lets the work posted on return, such as reloading lists or opening
        // the lock screen, run before the test looks.
        controller.restart().resume();
        idle();
    }

    /** The screens started since the last call (class names, or actions of the system's screens), oldest first. */
    private List<String> started() {
        List<String> started = new ArrayList<>();
        // The loop drains the queue, so a later call sees only newer starts; putting each intent
        // at the front reverses the order the queue hands them out.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            // Intents that name no component, such as a system settings action, are listed by
            // their action.
            started.add(0, next.getComponent() != null ? next.getComponent().getClassName() : next.getAction());
        }
        return started;
    }

    private View page(int page) {
        // Takes the pager's child view at this index, not an adapter position, so it assumes both
        // pages are attached in order.
        return ((ViewPager) nav.findViewById(R.id.pager)).getChildAt(page);
    }

    /** The rows of a tab: section titles, the banner, and app names with " [locked]" after locked ones. */
    private List<String> rows(int page) {
        List<String> rows = new ArrayList<>();
        // Only laid-out children are read; the tall h1500dp screen in the class's config keeps
        // every row laid out, so none drops from the list.
        RecyclerView list = page(page).findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.app_name);
            // A row without an app name, that is a section title or the banner, must itself be a
            // TextView for this cast to hold.
            if (name == null) {
                rows.add(((TextView) row).getText().toString());
            } else {
                ImageView lock = row.findViewById(R.id.app_locked);
                // Lock state is read from the resource id the lock icon was created from; any
                // other icon counts as unlocked.
                boolean locked = shadowOf(lock.getDrawable()).getCreatedFromResId() == R.drawable.ic_locked;
                rows.add(name.getText() + (locked ? " [locked]" : ""));
            }
        }
        return rows;
    }

    private void tapRow(int page, String text) {
        RecyclerView list = page(page).findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.app_name);
            // App rows match on their name and other rows on their own text; the first match is
            // clicked, and no match fails the test.
            if ((name != null ? name : (TextView) row).getText().toString().equals(text)) {
                row.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private void tapSave() {
        View save = nav.findViewById(R.id.save_button);
        // Fails the test if Save is disabled, rather than clicking a button that does nothing.
        assertTrue(save.isEnabled());
        save.performClick();
        idle();
    }

    private String dialogText(String tag) {
        DialogFragment dialog = (DialogFragment) nav.getSupportFragmentManager().findFragmentByTag(tag);
        // Null when no fragment has that tag; a found fragment must have a live dialog with a
        // dialog_text view.
        return dialog == null ? null : ((TextView) dialog.getDialog().findViewById(R.id.dialog_text)).getText().toString();
    }

    private void tapDialogButton(String tag, int button) {
        DialogFragment dialog = (DialogFragment) nav.getSupportFragmentManager().findFragmentByTag(tag);
        // The button is a view id inside the dialog's layout, e.g. dialog_button_yes or
        // dialog_button_no.
        dialog.getDialog().findViewById(button).performClick();
        idle();
    }

    private String snackbar() {
        // Looked up in the activity's hierarchy, so this is null when no snackbar is showing.
        TextView text = nav.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** In the system's settings the user grants usage access; the app's monitor then brings the main screen back. */
    private void grantUsageAccessAndReturn() {
        // Asking for access must have started the monitor service, and its intent is reused to run
        // it by hand.
        Intent monitor = shadowOf(app).getNextStartedService();
        assertEquals(UsageAccessMonitorService.class.getName(), monitor.getComponent().getClassName());
        // The main screen goes to the background first, as it does while the settings screen is in
        // front.
        home();
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        // startCommand with flags 0 and startId 1 runs the monitor once it sees the granted mode.
        Robolectric.buildService(UsageAccessMonitorService.class, monitor).create().startCommand(0, 1);
        // Moves the clock 500 ms so the monitor's delayed checks run and it starts the main screen
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), back.getComponent().getClassName());
        // The return intent goes to the existing instance through onNewIntent, not to a new
        // activity.
        controller.newIntent(back);
        comeBack();
    }

    /** The lock screen the main screen opened over itself. */
    private LockScreenActivity lockScreen() {
        // The lock screen starts on return, so the main screen is stopped first, as it is when a
        // screen covers it.
        home();
        List<Intent> next = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            next.add(intent);
        }
        // Exactly one start is allowed, and the queue is emptied in the process; the lock screen
        // must be flagged app_started.
        assertEquals(1, next.size());
        assertEquals(LockScreenActivity.class.getName(), next.get(0).getComponent().getClassName());
        assertTrue(next.get(0).getBooleanExtra("app_started", false));
        return Robolectric.buildActivity(LockScreenActivity.class, next.get(0)).setup().get();
    }

    private void setCode() {
        // Stores 1234 through PasswordStore; the tests then type 1234 as the right code and 0000
        // as a wrong one.
        PasswordStore.storeTempPassword(app, "1234");
        PasswordStore.resetAll(app);
    }

    private View drawerRow(int title) {
        RecyclerView drawer = nav.findViewById(R.id.drawer_list);
        for (int i = 0; i < drawer.getChildCount(); i++) {
            TextView text = drawer.getChildAt(i).findViewById(R.id.item_text);
            // Rows without item_text are skipped; a row matches when its text equals the string
            // resource.
            if (text != null && text.getText().toString().equals(app.getString(title))) {
                return drawer.getChildAt(i);
            }
        }
        throw new AssertionError("no drawer row " + app.getString(title));
    }

    private boolean highlighted(int title) {
        TextView text = drawerRow(title).findViewById(R.id.item_text);
        // A row counts as highlighted when its text color equals the theme's active primary color.
        return text.getCurrentTextColor() == ThemeColors.getPrimaryColorActive(app);
    }

    @Test
    public void bothTabsListTheInstalledAppsWithTheirLockState() {
        install("com.whatsapp", "WhatsApp", true, false);
        install("com.android.vending", "Play Store", true, false);
        install("org.example.gallery", "Gallery", false, true);
        install("org.example.notes", "Notes", true, false);
        install("org.example.service", "Service", false, false);
        lockedBefore("com.whatsapp");
        launch();

        // Tab 0 puts the Play Store package under System and the image handler plus WhatsApp under
        // Private apps; Notes is only launchable and does not appear here.
        assertEquals(Arrays.asList("System", "Play Store", BANNER, "Private apps", "Gallery", "WhatsApp [locked]"), rows(0));
        // Null means no title was set in code.
        assertNull("the layout's own title only", ((Toolbar) nav.findViewById(R.id.toolbar)).getTitle());
        ((ViewGroup) nav.findViewById(R.id.tabs)).getChildAt(1).performClick();
        idle();
        // Tab 1 lists launchable apps by name, so Gallery, which only handles images, is absent;
        // the locked state carries across tabs.
        assertEquals(Arrays.asList("Notes", "Play Store", BANNER, "WhatsApp [locked]"), rows(1));
    }

    @Test
    public void tappedAppsAreLockedAndUnlockedOnSaveAndTheSuccessScreenOpens() {
        install("com.whatsapp", "WhatsApp", true, false);
        install("com.android.vending", "Play Store", true, false);
        lockedBefore("com.android.vending");
        launch();
        // Drains the splash-to-main start so the final check sees only what Save opened.
        started();

        // Two taps cancel each other, leaving nothing to save, so Save is disabled.
        tapRow(0, "WhatsApp");
        tapRow(0, "WhatsApp");
        assertFalse(nav.findViewById(R.id.save_button).isEnabled());
        tapRow(0, "WhatsApp");
        // Tapping an already locked app marks it for unlocking; the rows show the pending state
        // before Save.
        tapRow(0, "Play Store");
        assertEquals(Arrays.asList("System", "Play Store", BANNER, "Private apps", "WhatsApp [locked]"), rows(0));
        tapSave();
        // Save replaces the stored set: the unlocked Play Store entry is gone, and only WhatsApp
        // remains.
        assertEquals(Arrays.asList("com.whatsapp"), AppsInfo.getLockedApps(app));
        assertEquals(Arrays.asList(SuccessActivity.class.getName()), started());
    }

    @Test
    public void anAppInstalledWhileSnoozedOnTheOtherTabIsListedWhenTheUserSwitchesBack() {
        install("com.whatsapp", "WhatsApp", true, false);
        // 900_000 ms is a 15-minute snooze.
        SnoozeManager.getInstance(app).startSnooze(900_000);
        launch();
        ((ViewGroup) nav.findViewById(R.id.tabs)).getChildAt(1).performClick();
        idle();
        home();
        // Installed while the main screen is stopped, so only the refresh on comeBack() can list
        // it.
        install("com.instagram.android", "Instagram", true, false);
        comeBack();
        ((ViewGroup) nav.findViewById(R.id.tabs)).getChildAt(0).performClick();
        idle();
        // No System apps are installed, so that title stands alone; snooze does not hide the app
        // list.
        assertEquals(Arrays.asList("System", BANNER, "Private apps", "Instagram", "WhatsApp"), rows(0));
    }

    @Test
    public void withoutUsageAccessSaveAsksForItAndTheChangesAreAppliedOnceOnReturn() {
        install("com.whatsapp", "WhatsApp", true, false);
        installUsageAccessScreen();
        setUsageAccess(AppOpsManager.MODE_IGNORED);
        launch();
        started();

        tapRow(0, "WhatsApp");
        tapSave();
        String tag = app.getString(R.string.usage_access_tag);
        assertEquals(app.getString(R.string.usage_access_popup_text), dialogText(tag));
        // Null shows nothing was saved while the permission dialog waits.
        assertNull(AppsInfo.getLockedApps(app));

        tapDialogButton(tag, R.id.dialog_button_yes);
        assertEquals(Arrays.asList(Settings.ACTION_USAGE_ACCESS_SETTINGS), started());
        grantUsageAccessAndReturn();
        // After access is granted, the pending change is applied on return without tapping Save
        // again.
        assertEquals(Arrays.asList("com.whatsapp"), AppsInfo.getLockedApps(app));
        assertEquals(SuccessActivity.class.getName(), started().get(0));
    }

    @Test
    public void decliningUsageAccessKeepsTheAppsLockedBefore() {
        install("com.whatsapp", "WhatsApp", true, false);
        installUsageAccessScreen();
        setUsageAccess(AppOpsManager.MODE_IGNORED);
        lockedBefore("com.android.vending");
        launch();

        tapRow(0, "WhatsApp");
        tapSave();
        tapDialogButton(app.getString(R.string.usage_access_tag), R.id.dialog_button_no);
        // Declining drops the pending change and leaves the earlier stored set as it was.
        assertEquals(Arrays.asList("com.android.vending"), AppsInfo.getLockedApps(app));
    }

    @Test
    public void unsavedChangesAreOfferedWhenLeavingAndAfterComingBackAndAppliedOnce() {
        install("com.whatsapp", "WhatsApp", true, false);
        lockedBefore("com.viber.voip");
        setCode();
        launch();
        // The code is set, so launch shows the lock screen first; entering it returns to the main
        // screen.
        type(lockScreen(), "1234", 200);
        comeBack();

        tapRow(0, "WhatsApp");
        nav.onBackPressed();
        idle();
        String tag = app.getString(R.string.save_popup_tag);
        assertEquals(app.getString(R.string.save_popup_text), dialogText(tag));
        // The back press is held by the save dialog; the activity does not finish.
        assertFalse(nav.isFinishing());
        tapDialogButton(tag, R.id.dialog_button_no);
        // Choosing no reverts the mark, so WhatsApp is listed unlocked again and the store is
        // untouched.
        assertTrue(rows(0).contains("WhatsApp"));
        assertEquals(Arrays.asList("com.viber.voip"), AppsInfo.getLockedApps(app));

        tapRow(0, "WhatsApp");
        // A pending change survives going to the background and the lock screen on return.
        home();
        comeBack();
        type(lockScreen(), "1234", 200);
        comeBack();
        // After coming back, the same dialog tag shows a different message.
        assertEquals(app.getString(R.string.save_changes_message), dialogText(tag));
        tapDialogButton(tag, R.id.dialog_button_yes);
        // Yes appends WhatsApp to the earlier set, and the single SuccessActivity start shows it
        // was applied once.
        assertEquals(Arrays.asList("com.viber.voip", "com.whatsapp"), AppsInfo.getLockedApps(app));
        assertEquals(Arrays.asList(SuccessActivity.class.getName()), started());
    }

    @Test
    public void theDrawerOpensEachScreenAndKeepsTheLockAppsRowHighlighted() {
        install("com.whatsapp", "WhatsApp", true, false);
        launch();
        started();
        // Parallel arrays: each title index must line up with its screen in the array below.
        int[] rows = {R.string.drawer_item_upgrade, R.string.drawer_item_free_space, R.string.drawer_item_notifications,
                R.string.drawer_item_intruders, R.string.drawer_item_themes, R.string.drawer_item_settings,
                R.string.drawer_item_share, R.string.drawer_item_feedback};
        Class<?>[] screens = {UpgradeActivity.class, CleanerActivity.class, ProtectNotificationsActivity.class,
                IntrudersLogActivity.class, ThemesActivity.class, SettingsActivity.class, ShareActivity.class,
                FeedbackActivity.class};
        for (int i = 0; i < rows.length; i++) {
            tapDrawerRow(nav, rows[i]);
            assertEquals(Arrays.asList(screens[i].getName()), started());
            // Going home and back after each start keeps the main screen resumed for the next tap.
            home();
            comeBack();
        }

        // with a change not saved, the drawer asks first, still marking the list the user is on
        tapRow(0, "WhatsApp");
        tapDrawerRow(nav, R.string.drawer_item_settings);
        String tag = app.getString(R.string.save_popup_tag);
        assertEquals(app.getString(R.string.save_popup_text), dialogText(tag));
        assertTrue(highlighted(R.string.drawer_item_lock_apps));
        assertFalse(highlighted(R.string.drawer_item_free_space));
        // Choosing no still opens the chosen screen, and nothing is stored.
        tapDialogButton(tag, R.id.dialog_button_no);
        assertEquals(Arrays.asList(SettingsActivity.class.getName()), started());
        assertNull(AppsInfo.getLockedApps(app));
    }

    @Test
    public void whileSnoozedTheBannerShowsAndItsStopButtonEndsTheSnooze() {
        SnoozeManager.getInstance(app).startSnooze(900_000);
        launch();
        View stop = nav.findViewById(R.id.stop_snooze);
        // The banner is the stop button's parent view.
        View banner = (View) stop.getParent();
        assertEquals(View.VISIBLE, banner.getVisibility());

        stop.performClick();
        // Lets the hide animation finish before the visibility is checked.
        frames(nav);
        assertFalse(SnoozeManager.getInstance(app).isSnoozed());
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void theRedDotsShowWhileAnIntruderPhotoIsUnseen() {
        install("com.whatsapp", "WhatsApp", true, false);
        // Seeds one unseen intruder record for a locked app, stored as a Gson JSON list in the
        // Intruders preferences file.
        IntruderRecord photo = new IntruderRecord();
        photo.isNew = true;
        photo.date = new Date();
        photo.lockedApp = "com.whatsapp";
        photo.snapFile = "snap.jpg";
        app.getSharedPreferences("com.bear.applock.Intruders", Context.MODE_PRIVATE).edit()
                .putString("Intruders", new Gson().toJson(Arrays.asList(photo))).commit();
        launch();
        View toolbarDot = nav.findViewById(R.id.toolbar).findViewById(R.id.intruder_red_dot);
        assertEquals(View.VISIBLE, toolbarDot.getVisibility());
        assertEquals(View.VISIBLE, drawerRow(R.string.drawer_item_intruders).findViewById(R.id.intruder_red_dot).getVisibility());
        // The dot view exists on other rows but stays hidden, so only the intruders row shows it.
        assertEquals(View.GONE, drawerRow(R.string.drawer_item_themes).findViewById(R.id.intruder_red_dot).getVisibility());

        tapDrawerRow(nav, R.string.drawer_item_intruders);
        home();
        // The intruders log is built from the queued intent and closed with back, as a user who
        // has seen it would do.
        Robolectric.buildActivity(IntrudersLogActivity.class, shadowOf(app).getNextStartedActivity()).setup().get().onBackPressed();
        idle();
        comeBack();
        // The dot looked up before is checked again; the activity was not recreated, so it is the
        // same view.
        assertEquals(View.GONE, toolbarDot.getVisibility());
        assertEquals(View.GONE, drawerRow(R.string.drawer_item_intruders).findViewById(R.id.intruder_red_dot).getVisibility());
    }

    @Test
    public void withACodeSetTheLockScreenComesFirstAndOnlyTheRightCodeLetsTheUserIn() {
        setCode();
        launch();
        LockScreenActivity lock = lockScreen();
        type(lock, "0000", 200);
        // A wrong code keeps the lock screen open.
        assertFalse(lock.isFinishing());
        type(lock, "1234", 200);
        assertTrue(lock.isFinishing());
        comeBack();
        // Getting in starts nothing more.
        assertEquals(Collections.emptyList(), started());

        home();
        comeBack();
        // Each later return to the front asks for the code again.
        type(lockScreen(), "1234", 200);
    }

    @Test
    public void theTabsWarnWhichAccessIsMissingAndFixItOpensItsSetting() {
        install("com.whatsapp", "WhatsApp", true, false);
        lockedBefore("com.whatsapp");
        // Usage access is denied and no screen handles its settings action, so the accessibility
        // warning is the one shown.
        setUsageAccess(AppOpsManager.MODE_IGNORED);
        // no usage-access screen and the accessibility service off
        launch();
        started();
        View warning = page(0).findViewById(R.id.notification);
        assertEquals(View.VISIBLE, warning.getVisibility());
        assertEquals(app.getString(R.string.accessibility_warning_popup_text),
                ((TextView) warning.findViewById(R.id.text_notification)).getText().toString());
        // The warning's button opens the accessibility settings by action.
        warning.findViewById(R.id.button_fix_it).performClick();
        assertEquals(Arrays.asList(Settings.ACTION_ACCESSIBILITY_SETTINGS), started());

        // a usage-access screen to grant it on; once granted the warning goes and there is nothing to save
        installUsageAccessScreen();
        // A second launch builds a new controller, so the warning has to be looked up again.
        launch();
        started();
        warning = page(0).findViewById(R.id.notification);
        assertEquals(app.getString(R.string.usage_access_notification_text),
                ((TextView) warning.findViewById(R.id.text_notification)).getText().toString());
        warning.findViewById(R.id.button_fix_it).performClick();
        assertEquals(Arrays.asList(Settings.ACTION_USAGE_ACCESS_SETTINGS), started());
        grantUsageAccessAndReturn();
        // The main screen already held the stored lock, so granting access leaves nothing to apply
        // and a no-changes snackbar shows.
        assertEquals(View.GONE, warning.getVisibility());
        assertEquals(app.getString(R.string.no_changes_message), snackbar());
    }

    @Test
    public void plusTakesTheBannerOutOfTheListsAndNamesThePlanInTheDrawer() {
        install("com.whatsapp", "WhatsApp", true, false);
        launch();
        started();
        ((ViewGroup) nav.findViewById(R.id.tabs)).getChildAt(1).performClick();
        idle();
        // With a single app, the banner comes after it on tab 1.
        assertEquals(Arrays.asList("WhatsApp", BANNER), rows(1));
        TextView plan = nav.findViewById(R.id.navigation_plan);
        assertEquals("Plan: BASIC", plan.getText().toString());
        tapRow(1, BANNER);
        assertEquals(Arrays.asList(UpgradeActivity.class.getName()), started());

        // Marks Plus as bought, then relaunches so the lists and drawer are built afresh.
        SubscriptionStore.setPurchasedProduct(app, true);
        launch();
        assertEquals(Arrays.asList("System", "Private apps", "WhatsApp"), rows(0));
        assertEquals("Plan: PLUS", ((TextView) nav.findViewById(R.id.navigation_plan)).getText().toString());
        // Fails through drawerRow's AssertionError if the drawer has no manage row.
        drawerRow(R.string.manage);
    }
}
