/*
 * Screen that lists installed apps in two groups and lets the user toggle notification protection
 * for each. The first group is a fixed list of messaging packages, and every other app comes after
 * it. Each onStart first handles a PermissionFlow that is awaiting a result, then shows or hides
 * the access prompt, inactive and popup-warning views from the secure setting
 * "enabled_notification_listeners". It then rebuilds the list on an AsyncTask. Toggling a row
 * stores it through AppsInfo and may start the PermissionFlow or the warning dialog, whose retry
 * leaves the app in pendingApp for onProtectionEnabled to lock. A ResultStore flag, set false on
 * create and restart and true on back, decides whether onRestart opens the lock screen.
 */
package net.alvanex.lockapp.notifications;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bear.applock.R;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;

import net.alvanex.lockapp.BearLockApplication;
import net.alvanex.lockapp.activities.BackAppCompatActivity;
import net.alvanex.lockapp.adapters.NotificationAppAdapter;
import net.alvanex.lockapp.analytics.AnalyticsEvents;
import net.alvanex.lockapp.appinfo.AppInfo;
import net.alvanex.lockapp.dialogs.ProtectNotificationsDialog;
import net.alvanex.lockapp.interfaces.AppPickListener;
import net.alvanex.lockapp.interfaces.CompletionListener;
import net.alvanex.lockapp.interfaces.VisibilityListener;
import net.alvanex.lockapp.services.LockYourAppsService;
import net.alvanex.lockapp.services.PopupProtectionService;
import net.alvanex.lockapp.theme.ThemeColors;
import net.alvanex.lockapp.upgrade.SubscriptionStore;
import net.alvanex.lockapp.util.AppPreferences;
import net.alvanex.lockapp.util.AppsInfo;
import net.alvanex.lockapp.util.PermissionFlow;
import net.alvanex.lockapp.util.ResultStore;
import net.alvanex.lockapp.widgets.PrimaryColorToolbar;
import net.alvanex.lockapp.widgets.PrimaryTextColorSimpleTextView;

public class ProtectNotificationsActivity extends BackAppCompatActivity implements VisibilityListener {

    private RecyclerView recyclerView;
    private NotificationAppAdapter adapter;
    private PermissionFlow protectionManager;
    /**
     * App saved by the dialog's retry so that onProtectionEnabled can lock it after the user
     * returns from the permission flow; it stays set after use.
     */
    private AppInfo pendingApp;
    private ProgressWheel progressWheel;
    private View accessPromptView;
    private View inactiveView;
    private View popupsWarningView;
    /**
     * Final so the adapter always holds the same reference; it mixes String rows (spacer and
     * headers) with AppInfo rows, hence Object.
     */
    private final ArrayList<Object> items = new ArrayList<>();

    @Override
    protected String getScreenName() {
        return "Protect Notifications";
    }

    @Override
    public void onShown() {

    }

    @Override
    public void onHidden() {

    }

    /**
     * Package names shown in the top group; getOtherApps drops installed apps matching these, so
     * no app is listed in both groups.
     */
    private final String[] messagingApps = {
            "com.whatsapp",
            "com.instagram.android",
            "com.viber.voip",
            "com.skype.raider",
            "com.google.android.apps.plus",
            "com.facebook.orca",
            "com.google.android.talk",
            "com.twitter.android",
            "com.Slack",
            "jp.naver.line.android",
            "kik.android",
            "com.snapchat.android",
            "com.google.android.gm",
            "com.google.android.apps.inbox",
            "com.facebook.katana",
            "com.bbm",
            "com.yahoo.mobile.client.android.mail",
            "com.microsoft.office.outlook",
            "com.my.mail",
            "com.mailboxapp",
            "com.cloudmagic.mail",
            "ru.mail.mailapp",
            "com.google.android.apps.messaging",
            "com.sgiggle.production",
            "com.oovoo",
            "com.fring",
            "com.tencent.mm",
            "com.tinder",
            "com.ftw_and_co.happn",
            "com.okcupid.okcupid",
            "com.pof.android",
            "com.badoo.mobile",
            "com.zoosk.zoosk",
            "com.grindrapp.android",
            "co.hinge.mobile.android",
            "com.coffeemeetsbagel",
            "co.hitchapp.hitchandroid",
            "com.match.android.matchmobile",
            "com.howaboutwe.singles",
            "com.bang.bangwithfriends",
            "com.tumblr",
            "com.appspot.scruffapp",
            "com.twoo"
    };

    /**
     * The access prompt's visibility must be set before shouldShowPopupWarning runs, because that
     * method reads it; the warning can only appear once the prompt is gone.
     */
    private void updateVisibility() {
        accessPromptView.setVisibility(isNotificationAccessGranted() ? View.GONE : View.VISIBLE);
        inactiveView.setVisibility(isNotificationAccessGranted() ? View.GONE : View.VISIBLE);
        popupsWarningView.setVisibility(shouldShowPopupWarning() ? View.VISIBLE : View.GONE);
    }

    /**
     * When usage access state is 0 the app is locked at once; otherwise the flow is started in
     * main mode, and onStart later calls onProtectionEnabled if the flow is still awaiting a
     * result.
     */
    private void requestProtection(final AppInfo app) {
        if (AppsInfo.getUsageAccessState(this) == 0) {
            enableApp(app);
        } else {
            protectionManager.setType(PermissionFlow.Origin.TYPE_MAIN);
            protectionManager.onPrimaryAction();
        }
    }

    /**
     * Locked apps get no dialog. Sensitive packages also get none, because toggleApp has already
     * started the notifications permission flow for them.
     */
    private void protectIfNeeded(final AppInfo appInfo) {
        if (appInfo.locked || isSensitivePackage(appInfo.packageName)) {
            return;
        }

        showWarningDialog(appInfo);
    }

    /**
     * Each load replaces the contents of the one list the adapter keeps, then the adapter is
     * notified.
     */
    private void setupAdapter(ArrayList<Object> loadedItems) {
        items.clear();
        items.addAll(loadedItems);
        // The adapter is built and attached only on the first load, wiring row taps to toggleApp;
        // later loads only refresh it.
        if (adapter == null) {
            adapter = new NotificationAppAdapter(this, items, new AppPickListener() {
                @Override
                public void onAppPicked(AppInfo appInfo) {
                    toggleApp(appInfo);
                }
            });
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Flips the row's selected flag. Going false to true logs, stores the package, then either
     * starts the notifications permission flow (sensitive packages) or starts LockYourAppsService.
     * It then may show the warning dialog. Going true to false only logs and removes the package.
     */
    private void toggleApp(AppInfo appInfo) {
        boolean checked = !appInfo.selected;
        appInfo.selected = checked;

        if (checked) {
            AnalyticsEvents.logAppNotificationsProtected((BearLockApplication) getApplication(), appInfo.label);
            AppsInfo.addProtectedNotification(this, appInfo);
            if (isSensitivePackage(appInfo.packageName)) {
                protectionManager.setType(PermissionFlow.Origin.TYPE_NOTIFICATIONS);
                protectionManager.onPrimaryAction();
            } else if (NotificationUtils.isNotificationAccessEnabled(this)) {
                startService(new Intent(this, LockYourAppsService.class));
            }
            protectIfNeeded(appInfo);
        } else {
            AnalyticsEvents.logAppNotificationsProtectionRemoved((BearLockApplication) getApplication(), appInfo.label);
            AppsInfo.removeProtectedNotification(this, appInfo);
        }
    }

    /**
     * Marks the app locked, persists it and logs it; adapter is null until the first load
     * finishes, so the refresh is skipped before then.
     */
    private void enableApp(AppInfo appInfo) {
        appInfo.locked = true;
        AppsInfo.addLockedApp(this, appInfo);
        AnalyticsEvents.logAppProtected((BearLockApplication) getApplication(), appInfo.label);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * loadItems runs off the main thread, while onPreExecute and onPostExecute run on it, starting
     * the wheel and then handing rows to setupAdapter. It runs on every onStart, so the list is
     * rebuilt each time the screen comes back.
     */
    private void loadApps() {
        new AsyncTask<Void, Void, ArrayList<Object>>() {
            @Override
            protected ArrayList<Object> doInBackground(Void... params) {
                return loadItems();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress();
            }

            @Override
            protected void onPostExecute(ArrayList<Object> items) {
                super.onPostExecute(items);
                setupAdapter(items);
                hideProgress();
            }
        }.execute();
    }

    private void setupProgressWheel() {
        progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        progressWheel.setBarColor(ThemeColors.getPrimaryColor(this));
        // Starts stopped so that the isSpinning guards in showProgress and hideProgress begin from
        // a known state.
        progressWheel.stopSpinning();
    }

    private void setupToolbar() {
        final PrimaryColorToolbar toolbar = (PrimaryColorToolbar) findViewById(R.id.toolbar);

        // View elevation exists only from Lollipop (API 21), so older devices keep a flat toolbar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            float elevation = getResources().getDimension(R.dimen.toolbar_elevation);
            toolbar.setElevation(elevation);
        }
        setupToolbar(toolbar, R.id.toolbar_back);

        PrimaryTextColorSimpleTextView title = (PrimaryTextColorSimpleTextView) toolbar.findViewById(R.id.toolbar_title);
        title.setText(R.string.protect_notifications);
    }

    /**
     * True only for the two packages, matched ignoring case, and only while usage access state is
     * not 0. For example, "com.WhatsApp" with state 1 is true, but with state 0 it is false.
     */
    private boolean isSensitivePackage(final String packageName) {
        return (packageName.equalsIgnoreCase("com.whatsapp") || packageName.equalsIgnoreCase("com.viber.voip")) &&
                AppsInfo.getUsageAccessState(this) != 0;
    }

    /**
     * All three must hold: prompt hidden, listener access granted, and the warning not yet
     * dismissed with the OK button.
     */
    private boolean shouldShowPopupWarning() {
        return accessPromptView.getVisibility() != View.VISIBLE
                && isNotificationAccessGranted()
                && !AppPreferences.isNotificationsWarningDismissed(this);
    }

    /**
     * The app label goes to the dialog under "locked_app_name". Only onRetry acts, saving the app
     * as pendingApp and requesting protection; complete and cancel do nothing.
     */
    private void showWarningDialog(final AppInfo appInfo) {
        ProtectNotificationsDialog dialog = new ProtectNotificationsDialog();
        Bundle bundle = new Bundle();
        bundle.putString("locked_app_name", appInfo.label);
        dialog.setActionListener(new CompletionListener() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onRetry() {
                pendingApp = appInfo;
                requestProtection(pendingApp);
            }
        });
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), getString(R.string.protect_notification_tag));
    }

    /**
     * Used below API 18. It swaps the prompt text for the minimum-version message, hides the ask
     * button so settings cannot be opened, and shows the inactive view.
     */
    private void showOldVersionMessage() {
        TextView message = (TextView) accessPromptView.findViewById(R.id.message);
        message.setText(R.string.notifications_min_version_message);
        accessPromptView.findViewById(R.id.ask_notification_access).setVisibility(View.GONE);
        inactiveView.setVisibility(View.VISIBLE);
    }

    // Logs the call before starting the activity; a null intent is ignored.
    public static void startActivityWithLogging(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * A null value means the secure setting is absent; onStart then shows the access view instead
     * of computing visibility.
     */
    private boolean hasNotificationListenerSettings() {
        final String enabledNotificationListeners = Settings.Secure.getString(getContentResolver(),
                "enabled_notification_listeners");
        return enabledNotificationListeners != null;
    }

    /**
     * The setting lists enabled listener components, and a substring match on this app's package
     * name counts as granted. A null setting also counts as granted, though onStart only reaches
     * this when the setting exists.
     */
    private boolean isNotificationAccessGranted() {
        final String s = Settings.Secure.getString(getContentResolver(),
                "enabled_notification_listeners");
        return (s == null || s.contains(getPackageName()));
    }

    /**
     * The requested flag is set true only after the launch returns. If no activity handles the
     * intent, startActivity throws ActivityNotFoundException and the flag is set false instead.
     */
    private void openNotificationSettings() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
                startActivityWithLogging(this, new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
            else
                startActivityWithLogging(this, new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));

            AppPreferences.setNotificationAccessRequested(this, true);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            AppPreferences.setNotificationAccessRequested(this, false);
        }
    }

    /**
     * Keeps the sorted order of installed apps and removes any found among the messaging packages.
     */
    private ArrayList<AppInfo> getOtherApps() {
        final ArrayList<AppInfo> sensitiveApps = AppsInfo.getAppInfos(this, messagingApps);
        ArrayList<AppInfo> installedApps = AppsInfo.getSortedInstalledApps(this);
        ArrayList<AppInfo> appInfos = new ArrayList<>();
        for (AppInfo appInfo : installedApps) {
            if (!AppsInfo.containsApp(sensitiveApps, appInfo)) {
                appInfos.add(appInfo);
            }
        }
        return appInfos;
    }

    /**
     * Rows are an empty string first, then the sensitive header and messaging apps if any were
     * found, then the other header and the rest. With no messaging apps found the result is ["",
     * other header, apps...].
     */
    private ArrayList<Object> loadItems() {
        ArrayList<Object> items = new ArrayList<>();
        items.add("");

        ArrayList<AppInfo> appInfos = AppsInfo.getAppInfos(this, messagingApps);
        if (appInfos != null && !appInfos.isEmpty()) {
            items.add(getResources().getString(R.string.sensitive));
            items.addAll(AppsInfo.getAppInfos(this, messagingApps));
        }

        items.add(getResources().getString(R.string.other));
        items.addAll(getOtherApps());

        return items;
    }

    /**
     * Acts only when usage access state is now 0: it logs, starts PopupProtectionService, and, if
     * the dialog left a pendingApp, locks it and starts LockYourAppsService.
     */
    private void onProtectionEnabled() {
        int usageAccessState = AppsInfo.getUsageAccessState(this);
        if (usageAccessState == 0) {
            AnalyticsEvents.logUsageAccessEnabled((BearLockApplication) getApplication());
            startService(new Intent(this, PopupProtectionService.class));
            if (pendingApp != null) {
                enableApp(pendingApp);
                startService(new Intent(this, LockYourAppsService.class));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Sets the shared result flag true before leaving; onRestart treats a true flag as not
        // needing the lock screen.
        ResultStore.setResult(this, true);
        setAdsEnabled(false);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protect_notifications);
        // Starts false so that returning to this screen opens the lock screen unless something
        // sets the flag true.
        ResultStore.setResult(this, false);

        // Created here because onStart and onRestart both query it, and Android runs onCreate
        // before either.
        protectionManager = new PermissionFlow(this, this);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        accessPromptView = findViewById(R.id.view_notification_access);
        inactiveView = findViewById(R.id.view_inactive);
        popupsWarningView = findViewById(R.id.view_popups_warning);

        Button askAccess = (Button) findViewById(R.id.ask_notification_access);
        askAccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Settings open only when canRestorePurchases is true; otherwise the upgrade
                // screen is shown.
                if (SubscriptionStore.canRestorePurchases(ProtectNotificationsActivity.this)) {
                    openNotificationSettings();
                } else {
                    SubscriptionStore.openUpgradeScreen(ProtectNotificationsActivity.this);
                }
            }
        });

        TextView okButton = (TextView) findViewById(R.id.button_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Persisting the dismissal keeps shouldShowPopupWarning false on later visits, not
                // just hiding the view now.
                AppPreferences.setNotificationsWarningDismissed(ProtectNotificationsActivity.this, true);
                popupsWarningView.setVisibility(View.GONE);
            }
        });

        setupToolbar();
        setupProgressWheel();
    }

    @Override
    protected void onRestart() {
        // Android runs onRestart before onStart, so isAwaitingResult is still set here; onStart
        // clears it. The lock screen opens on return unless the flag was set true or a permission
        // flow is pending. The flag is then reset, so the next restart locks again.
        super.onRestart();

        if (!ResultStore.getResult(this) && !protectionManager.isAwaitingResult()) {
            openLockScreen();
        }
        ResultStore.setResult(this, false);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Handled before the visibility update so that a permission just granted is reflected in
        // this pass; the awaiting flag is cleared so it runs once.
        if (protectionManager.isAwaitingResult()) {
            onProtectionEnabled();
            protectionManager.setAwaitingResult(false);
        }

        // Notification listener access exists from API 18 (JELLY_BEAN_MR2), so older devices get
        // the minimum-version message instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (hasNotificationListenerSettings()) {
                updateVisibility();
            } else {
                showAccessView();
            }
        } else {
            showOldVersionMessage();
        }
        loadApps();
    }

    /**
     * Shows the prompt and inactive views and hides the popup warning, whatever the current access
     * state.
     */
    private void showAccessView() {
        accessPromptView.setVisibility(View.VISIBLE);
        inactiveView.setVisibility(View.VISIBLE);
        popupsWarningView.setVisibility(View.GONE);
    }

    protected void showProgress() {
        // Calls spin only if the wheel is not already spinning, so a running animation is never
        // restarted.
        if (!progressWheel.isSpinning()) {
            progressWheel.spin();
        }
    }

    protected void hideProgress() {
        // Calls stopSpinning only if the wheel is spinning, so an already stopped wheel is left
        // alone.
        if (progressWheel.isSpinning()) {
            progressWheel.stopSpinning();
        }
    }
}
