/*
 * Runs the main screen: two app-list pages in a ViewPager, a slide-up save bar and a side drawer
 * that opens the app's other screens. Lock toggles from the pages go through onAppPicked and
 * toggleChange into the in-memory pendingChanges list. applyChanges writes them through AppsInfo
 * and opens the success screen, or starts the permission flow first if usage access is missing.
 * onPause stores unsaved toggles and onStart offers them back in a dialog. Every internal launch
 * sets the ResultStore flag to true first, so onStart can tell a return from inside the app from a
 * fresh entry, which gets the lock screen; onStart then resets the flag.
 */
package net.alvanex.lockapp.navigation;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.bear.applock.R;
import com.facebook.applinks.AppLinkData;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.safedk.android.utils.Logger;

import java.io.Serializable;
import java.util.ArrayList;

import net.alvanex.lockapp.BearLockApplication;
import net.alvanex.lockapp.adapter.NavigationPagerAdapter;
import net.alvanex.lockapp.ads.AdsManager;
import net.alvanex.lockapp.analytics.AnalyticsEvents;
import net.alvanex.lockapp.api.ApiClient;
import net.alvanex.lockapp.appinfo.AppInfo;
import net.alvanex.lockapp.appinfo.LockedItem;
import net.alvanex.lockapp.appinfo.User;
import net.alvanex.lockapp.billing.BillingBackBearLockActivity;
import net.alvanex.lockapp.cleaner.CleanerActivity;
import net.alvanex.lockapp.dialogs.TwoButtonDialog;
import net.alvanex.lockapp.feedback.FeedbackActivity;
import net.alvanex.lockapp.feedback.InlineFeedbackFragment;
import net.alvanex.lockapp.interfaces.AppPickListener;
import net.alvanex.lockapp.interfaces.CompletionListener;
import net.alvanex.lockapp.interfaces.IndexListener;
import net.alvanex.lockapp.interfaces.VisibilityListener;
import net.alvanex.lockapp.interfaces.WebServiceMethods;
import net.alvanex.lockapp.intro.IntroActivity;
import net.alvanex.lockapp.intruder_snap.IntrudersLogActivity;
import net.alvanex.lockapp.intruder_snap.IntruderLogStore;
import net.alvanex.lockapp.lock.LockScreenActivity;
import net.alvanex.lockapp.notifications.ProtectNotificationsActivity;
import net.alvanex.lockapp.settings.SettingsActivity;
import net.alvanex.lockapp.share.ShareActivity;
import net.alvanex.lockapp.success.SuccessActivity;
import net.alvanex.lockapp.tabs.SlidingTabLayout;
import net.alvanex.lockapp.tabs.TabColorizer;
import net.alvanex.lockapp.theme.ThemeColors;
import net.alvanex.lockapp.themes.ThemesActivity;
import net.alvanex.lockapp.upgrade.SubscriptionStore;
import net.alvanex.lockapp.util.ApiErrorHandler;
import net.alvanex.lockapp.util.AppPreferences;
import net.alvanex.lockapp.util.AppsInfo;
import net.alvanex.lockapp.util.LockOptionStore;
import net.alvanex.lockapp.util.LockPolicy;
import net.alvanex.lockapp.util.PasswordStore;
import net.alvanex.lockapp.util.PermissionFlow;
import net.alvanex.lockapp.util.ResultStore;
import net.alvanex.lockapp.util.Sha1Hasher;
import net.alvanex.lockapp.util.SnoozeManager;
import net.alvanex.lockapp.widgets.BlackTextColorPrimarySimpleTextView;
import net.alvanex.lockapp.widgets.BlackTextColorWithActiveTextView;
import net.alvanex.lockapp.widgets.LockImageView;
import net.alvanex.lockapp.widgets.PopupButtonTextColorButton;
import net.alvanex.lockapp.widgets.PrimaryColorButton;
import net.alvanex.lockapp.widgets.SnoozingView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@DeepLink("bearlock://start")
public class NavigationActivity extends BillingBackBearLockActivity implements Serializable, InlineFeedbackFragment.InlineFeedbackCallbacks,
        VisibilityListener, AppPickListener, IndexListener {
    private static final long serialVersionUID = 12345678913L;
    private CharSequence[] tabTitles;
    private SlidingTabLayout tabLayout;
    private DrawerLayout drawerLayout;
    private RecyclerView drawerList;
    private Toolbar toolbar;
    private ViewPager pager;
    /**
     * Drawer position picked by the user. It is acted on only once the drawer has finished
     * closing, and prepareNavigation resets it to position two.
     */
    private int selectedItem;
    /**
     * True when the current intent carried "after_intro". It exempts exactly one lock-screen
     * check, because startLockScreenIfNeeded always clears it.
     */
    private boolean fromIntro = false;

    /**
     * Unsaved lock toggles. Because membership uses contains, toggling the same app twice removes
     * it again. An empty list means the save bar should be hidden.
     */
    private ArrayList<AppInfo> pendingChanges = new ArrayList<>();
    private View drawer;
    private PrimaryColorButton saveButton;
    /**
     * Vertical distance that moves the save bar fully off screen. It is applied with relative yBy
     * moves, so shows and hides must strictly alternate.
     */
    private float hideOffset = 0;
    /**
     * Save bar height, used as the coordinator's bottom margin while the bar is shown so the list
     * is not covered by it.
     */
    private float containerHeight = 0;
    private LinearLayout saveContainer;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Set when this activity has launched the lock screen. While it is set, onStart and D skip
     * loading main-screen ads; the next onStart that sees a true result clears it.
     */
    private boolean lockStarted = false;
    /**
     * Drawer destination held back behind the save dialog. Position two means nothing is waiting.
     */
    private int pendingItem;
    private ProgressWheel progressWheel;
    private BroadcastReceiver snoozeReceiver;
    private SnoozingView snoozingView;
    private PermissionFlow permissionHelper;
    private LineDividerDecoration itemDecoration;
    /**
     * Set by openSuccessScreen and openCleaner. syncPendingSettings consumes these on return, but
     * only when ads may show; otherwise they stay set for a later onStart.
     */
    private boolean pendingSuccessSync = false;
    private boolean pendingCleanerSync = false;

    /**
     * Adds spacing under the last row and the close listener that performs navigation, then
     * installs the first adapter through refreshDrawer.
     */
    private void setupDrawer() {
        drawerList.setLayoutManager(new LinearLayoutManager(this));
        drawerList.addItemDecoration(new LastItemSpaceDecoration(getResources().getDimensionPixelSize(R.dimen.padding_medium)));
        drawerLayout.addDrawerListener(new DrawerCloseListener());
        refreshDrawer();
    }

    /**
     * Takes the theme's primary color and starts stopped; startProgress and stopProgress drive it
     * later.
     */
    private void setupProgressWheel() {
        progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        progressWheel.setBarColor(ThemeColors.getPrimaryColor(this));
        progressWheel.stopSpinning();
    }

    private void setupTabs() {
        tabLayout.setDistributeEvenly(true);
        // Every tab gets the same indicator color, the themed primary text color, whatever its
        // position.
        tabLayout.setCustomTabColorizer(new TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getPrimaryTextColor();
            }
        });
        tabLayout.setViewPager(pager);
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        final ImageView bearToolbarImage = (ImageView) toolbar.findViewById(R.id.toolbar_bear);
        bearToolbarImage.setOnClickListener(this::openDrawer);
        View redDot = toolbar.findViewById(R.id.intruder_red_dot);
        // The red dot shows only while the intruder log has unseen entries; refreshUi repeats this
        // check after a restart.
        redDot.setVisibility(IntruderLogStore.hasUnseen(this) ? View.VISIBLE : View.GONE);
    }

    private void setupPager() {
        // Two pages are built, titled by tabTitles ("sensitive" and "all").
        NavigationPagerAdapter adapter = new NavigationPagerAdapter(getSupportFragmentManager(), tabTitles, 2);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 refreshes the first fragment and page 1 the second. The adapter holds
                // only two pages, so no other case can occur.
                switch (position) {
                    case 0:
                        activateFirstPage();
                        break;
                    case 1:
                        activateSecondPage();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Merges the changes stored by persistPendingChanges back into memory, then deletes the stored
     * copy so onStart will not offer them a second time.
     */
    private void restorePendingChanges() {
        ArrayList<LockedItem> temp = AppsInfo.getChanges(this);
        if (temp != null && !temp.isEmpty()) {
            for (LockedItem aTemp : temp) {
                AppInfo item = new AppInfo();
                item.packageName = aTemp.packageName;
                item.locked = aTemp.locked;
                // Skips entries already equal to one in memory under AppInfo's equality, so
                // repeated restores do not duplicate toggles.
                if (!pendingChanges.contains(item)) {
                    pendingChanges.add(item);
                }
            }
        }
        clearSavedChanges();
    }

    private boolean isSecondModeActive() {
        // State 2 selects the accessibility warning in updateWarningViews, while state 1 in
        // isFirstModeActive selects the usage access warning.
        return AppsInfo.getUsageAccessState(this) == 2;
    }

    private void clearPendingChanges() {
        pendingChanges.clear();
    }

    private boolean isFirstModeActive() {
        return AppsInfo.getUsageAccessState(this) == 1;
    }

    private void clearSavedChanges() {
        AppsInfo.clearChanges(this);
    }

    private boolean isSecondModeEnabled() {
        // Both modes matter only while some app is locked; with none locked, updateWarningViews
        // falls through to hiding the warning.
        return isSecondModeActive() && AppsInfo.hasLockedApps(this);
    }

    private void resetDrawerItems() {
        // Walks only the rows currently attached and stops at the first null child. It restores
        // the normal tint before highlightItem marks one row again.
        for (int i = 0; i < drawerList.getChildCount(); i++) {
            View view = drawerList.getChildAt(i);
            if (view == null) {
                return;
            }
            if (view.findViewById(R.id.item_icon) != null && view.findViewById(R.id.item_icon) instanceof LockImageView) {
                ((LockImageView) view.findViewById(R.id.item_icon)).tintCurrentDrawable();
            }
            if (view.findViewById(R.id.item_text) != null && view.findViewById(R.id.item_text) instanceof BlackTextColorWithActiveTextView) {
                ((BlackTextColorWithActiveTextView) view.findViewById(R.id.item_text)).applyColors(this);
            }
        }
    }

    private boolean isFirstModeEnabled() {
        return isFirstModeActive() && AppsInfo.hasLockedApps(this);
    }

    private void resetChanges() {
        // The bar is hidden only if it is shown, because yBy is relative and a second hide would
        // push it further down than measureSaveContainer placed it.
        if (saveButton.isEnabled()) {
            hideSaveContainer();
        }
        clearPendingChanges();
        clearSavedChanges();
        // Refreshes the visible page so the list reflects the stored lock state instead of the
        // discarded toggles.
        activateCurrentPage();
    }

    private boolean shouldShowLockScreen() {
        // The lock screen is due only when credentials exist, the intent did not come from an
        // unlock, the intro was not just finished and first run is over.
        return PasswordStore.hasCredentials(this) && !getIntent().hasExtra("app_unlocked") && !fromIntro && !AppPreferences.isFirstTime(this);
    }

    private void showSaveContainer() {
        // Slides the bar up by hideOffset over 300 ms. In step, the coordinator's bottom margin
        // grows from 0 to containerHeight; for example, with a height of 150 it is 75 halfway and
        // 150 at the end.
        saveContainer.animate().yBy(-hideOffset).setDuration(300).start();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) coordinatorLayout.getLayoutParams();
                params.bottomMargin = (int) (containerHeight * interpolatedTime);

                coordinatorLayout.setLayoutParams(params);
            }
        };
        a.setDuration(300);
        coordinatorLayout.startAnimation(a);
        // The enabled state doubles as the "bar shown" flag read by toggleChange and resetChanges.
        saveButton.setEnabled(true);
    }

    private void showAccessibilityWarning(View warningContainer, View view) {
        // Does nothing unless both the container and the marker view are given.
        if (warningContainer == null || view == null) {
            return;
        }
        warningContainer.setVisibility(View.VISIBLE);
        view.setVisibility(View.VISIBLE);
        ((BlackTextColorPrimarySimpleTextView) warningContainer.findViewById(R.id.text_notification)).setText(R.string.accessibility_warning_popup_text);
        ((PopupButtonTextColorButton) warningContainer.findViewById(R.id.button_fix_it)).setOnClickListener(this::onFixAccessibility);
    }

    private void hideSaveContainer() {
        // Mirrors showSaveContainer: slides the bar down by hideOffset and sets the coordinator's
        // bottom margin to zero on each frame.
        saveContainer.animate().yBy(hideOffset).setDuration(300).start();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) coordinatorLayout.getLayoutParams();
                params.bottomMargin = (int) (0 * interpolatedTime);

                coordinatorLayout.setLayoutParams(params);
            }
        };
        a.setDuration(300);
        coordinatorLayout.startAnimation(a);
        saveButton.setEnabled(false);
    }

    private void showFeedbackIfNeeded() {
        Integer savedOpenCounter = AppPreferences.getOpenCounter(this);
        Integer frequency = ThemeColors.getInlineFeedbackFrequency();
        boolean feedbackFinished = AppPreferences.isInlineFeedbackFinished(this);

        // Example: with a frequency of 5, an open counter of 5 shows the fragment and a counter of
        // 4 does not. A null frequency never shows it. Using replace keeps repeated calls from
        // stacking copies.
        if (!AppPreferences.isAppRated(this) && frequency != null && savedOpenCounter >= frequency && !feedbackFinished) {
            getSupportFragmentManager().beginTransaction().replace(
                    R.id.container_feedback, InlineFeedbackFragment.newInstance(), "inline_feedback").commit();
        }
    }

    private int getPrimaryTextColor() {
        int primary = ContextCompat.getColor(this, R.color.white_text_color_primary);
        Integer colorInt = ThemeColors.getConfigColor("white-text-color-primary");
        // A remote theme color named "white-text-color-primary" overrides the bundled resource
        // color when it is present.
        return colorInt != null ? colorInt : primary;
    }

    /**
     * Called from onStart after returns from the success screen or the cleaner. Its early return
     * leaves both flags untouched.
     */
    private void syncPendingSettings() {
        AdsManager adsManager = AdsManager.INSTANCE;
        if (!adsManager.canShowAds(this)) {
            return;
        }
        if (pendingSuccessSync) {
            adsManager.showInterstitial(getApplicationContext());
            pendingSuccessSync = false;
        }
        if (pendingCleanerSync) {
            adsManager.onBackFromFreespace(getApplicationContext());
            pendingCleanerSync = false;
        }
    }

    private NavigationPagerAdapter getPagerAdapter() {
        return (NavigationPagerAdapter) pager.getAdapter();
    }

    private void showSaveDialog(int textId, int positiveButton, int negativeButton) {
        Fragment dialog = getSupportFragmentManager().findFragmentByTag(getString(R.string.save_popup_tag));
        // A dialog already showing under this tag wins, so onStart and a back press cannot stack
        // two dialogs.
        if (dialog != null) {
            return;
        }
        TwoButtonDialog newFragment = new TwoButtonDialog();
        Bundle args = new Bundle();
        args.putString("message", getString(textId));
        args.putBoolean("button_vertical", false);
        args.putString("positive_button", getString(positiveButton).toUpperCase());
        args.putString("negative_button", getString(negativeButton).toUpperCase());
        // Both onComplete and onCancel discard the toggles and then continue to the held-back
        // drawer destination. Since pendingChanges is empty by then, the second navigateTo call
        // goes straight through.
        newFragment.setActionListener(new CompletionListener() {
            @Override
            public void onComplete() {
                resetChanges();
                if (pendingItem != NavigationItems.getPositionTwo()) {
                    navigateTo(pendingItem);
                }
            }

            @Override
            public void onCancel() {
                resetChanges();
                if (pendingItem != NavigationItems.getPositionTwo()) {
                    navigateTo(pendingItem);
                }
            }

            @Override
            public void onRetry() {
                restorePendingChanges();
                applyChanges(false);
            }
        });
        newFragment.setArguments(args);
        // Not cancelable, so one of the callbacks always runs.
        newFragment.setCancelable(false);
        newFragment.show(getSupportFragmentManager(), getString(R.string.save_popup_tag));
    }

    private void handleOverlayPermission() {
        // When usage access state reads 0 after the permission flow returns, it logs the event and
        // applies the held-back changes, with applyChanges(true) suppressing the slide transition.
        if (AppsInfo.getUsageAccessState(this) == 0) {
            AnalyticsEvents.logUsageAccessEnabled((BearLockApplication) getApplication());
            applyChanges(true);
            activateCurrentPage();
            updateWarningViews(null, null);
        }
        // Before API 29, or when overlay permission is already held, it stops here. Otherwise it
        // opens this package's overlay settings page with request code 1001.
        if (Build.VERSION.SDK_INT < 29 || Settings.canDrawOverlays(this)) {
            return;
        }
        startActivityForResultSafely(this, new Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), 1001);
    }

    private void showUsageAccessWarning(View warningContainer, View view) {
        if (warningContainer == null || view == null) {
            return;
        }
        warningContainer.setVisibility(View.VISIBLE);
        view.setVisibility(View.VISIBLE);
        ((BlackTextColorPrimarySimpleTextView) warningContainer.findViewById(R.id.text_notification)).setText(R.string.usage_access_notification_text);
        ((PopupButtonTextColorButton) warningContainer.findViewById(R.id.button_fix_it)).setOnClickListener(this::onFixUsageAccess);
    }

    private void registerUser() {
        WebServiceMethods apiService = ApiClient.getService();
        // Sends the current user's email, name and token plus a SHA-1 of the email. On failure it
        // only logs, so gold stays false and the next onCreate tries again.
        apiService.createUser(currentUser.email, currentUser.name, currentUser.token, Sha1Hasher.sha1(currentUser.email),
                new Callback<User>() {
                    @Override
                    public void success(User createdUser, Response response) {
                        // On success it takes the server id and marks the user gold, keeping the
                        // old token unless the server returned one, then saves and identifies the
                        // user.
                        currentUser.id = createdUser.id;
                        currentUser.gold = true;

                        if (createdUser.token != null) {
                            currentUser.token = createdUser.token;
                        }
                        saveUser();
                        AnalyticsEvents.identifyUser(currentUser);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        ApiErrorHandler.logRetrofitError("On Intro; try to create user; failure; error is ", error);
                    }
                });
    }

    private void startLockScreenIfNeeded() {
        if (shouldShowLockScreen()) {
            Intent lockIntent = new Intent(this, LockScreenActivity.class);
            lockIntent.putExtra("app_started", true);
            // Flags the launch with "app_started" and records it in lockStarted so onStart can
            // react when control comes back.
            startActivitySafely(this, lockIntent);
            lockStarted = true;
        }

        // Cleared whether or not the lock screen opened, so the after-intro exemption covers a
        // single check.
        fromIntro = false;
    }

    private void hideWarningViews(View warningContainer, View view) {
        if (warningContainer == null || view == null) {
            return;
        }
        warningContainer.setVisibility(View.GONE);
        view.setVisibility(View.GONE);
    }

    private void openSuccessScreen(boolean animateExit) {
        // Marks the next onStart as a return from an internal screen so it does not lock again.
        // pendingSuccessSync then asks for an interstitial on return.
        ResultStore.setResult(this, true);
        startActivitySafely(this, new Intent(this, SuccessActivity.class));
        super.setAdsEnabled(false);
        // With animateExit false it forces the slide-left transition; otherwise the default
        // transition is kept.
        if (!animateExit) {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
        pendingSuccessSync = true;
    }

    private void fetchAppLinks() {
        // The deferred lookup may deliver null, which openAppLink ignores.
        AppLinkData.fetchDeferredAppLinkData(this, (appLinkData) -> {
            openAppLink(appLinkData);
        });
    }

    private void openAppLink(AppLinkData appLinkData) {
        if (appLinkData != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(appLinkData.getTargetUri());
            // A found link is opened as a VIEW intent in a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivitySafely(this, intent);
        }
    }

    private void unregisterSnoozeReceiver() {
        // The field is nulled after unregistering because unregisterReceiver throws for a receiver
        // that is not registered; this makes repeated onPause calls harmless.
        if (snoozeReceiver != null) {
            unregisterReceiver(snoozeReceiver);
            snoozeReceiver = null;
        }
    }

    private void updateSnoozeView(boolean animate) {
        SnoozeManager snoozeManager = SnoozeManager.getInstance(getApplication());
        if (snoozeManager.isSnoozed()) {
            // A ViewStub can inflate only once and leaves the hierarchy afterwards, so this lookup
            // is non-null on first use only and the kept snoozingView is reused later.
            ViewStub root = (ViewStub) findViewById(R.id.snooze_stub);
            if (root != null) {
                snoozingView = (SnoozingView) root.inflate();
                snoozingView.setDelegate(() -> cancelSnooze());
            }
            snoozingView.setVisibility(View.VISIBLE);
        } else if (snoozingView != null) {
            // Animation is requested only by the broadcast path; onResume hides the view
            // instantly.
            if (animate) {
                snoozingView.animateOut();
            } else {
                snoozingView.setVisibility(View.GONE);
            }
        }
    }

    private void measureSaveContainer() {
        // Runs through post so the layout has real heights. Example: a bar height of 150 and a
        // button rect bottom of 1900 give an offset of 2050, and the bar is moved down by that
        // instantly with duration 0.
        Rect r = new Rect();
        saveButton.getGlobalVisibleRect(r);
        // Disabling marks the bar as hidden, which matches its new position.
        saveButton.setEnabled(false);
        hideOffset = saveContainer.getHeight() + r.bottom;
        containerHeight = saveContainer.getHeight();
        saveContainer.animate().yBy(hideOffset).setDuration(0).start();
    }

    /**
     * Navigation waits for the drawer to close before any screen opens. Scrolling back to the top
     * keeps child indexes equal to adapter positions for highlightItem.
     */
    private class DrawerCloseListener extends DrawerLayout.SimpleDrawerListener {
        @Override
        public void onDrawerClosed(View drawerView) {
            super.onDrawerClosed(drawerView);
            navigateTo(selectedItem);
            drawerList.scrollToPosition(0);
        }
    }

    private void openDrawer(View v) {
        drawerLayout.openDrawer(drawer);
    }

    private void onFixAccessibility(View v) {
        permissionHelper.openAccessibilitySettings();
    }

    private void onFixUsageAccess(View v) {
        permissionHelper.openUsageAccessSettings();
    }

    private void cancelSnooze() {
        SnoozeManager.getInstance(getApplication()).stopSnooze();
    }

    private boolean hasPendingChanges() {
        return pendingChanges.size() > 0;
    }

    private void openCleaner() {
        // The flag lets syncPendingSettings run the cleaner-return ad hook once this screen starts
        // again.
        pendingCleanerSync = true;
        ResultStore.setResult(this, true);
        startActivitySafely(this, new Intent(this, CleanerActivity.class));
        overridePendingTransition(R.anim.slide_in_fade_in, R.anim.hold);
        super.setAdsEnabled(false);
    }

    private void openFeedback() {
        ResultStore.setResult(this, true);
        startActivitySafely(this, new Intent(this, FeedbackActivity.class));
        overridePendingTransition(R.anim.slide_in_fade_in, R.anim.hold);
        super.setAdsEnabled(false);
    }

    private void navigateTo(int position) {
        // Position two is this screen itself and is never blocked. Any other target with pending
        // toggles is stored, the drawer highlight goes back to position two, and the user is asked
        // first.
        if (hasPendingChanges() && position != NavigationItems.getPositionTwo()) {
            pendingItem = position;
            prepareNavigation();
            showSaveDialog(R.string.save_popup_text, R.string.save, R.string.cancel);
        } else {
            // Clears any held-back target. Positions two and four, and unmatched values, open
            // nothing here.
            pendingItem = NavigationItems.getPositionTwo();
            if (position == NavigationItems.getPositionOne()) {
                SubscriptionStore.openUpgradeScreen(this);
            } else if (position == NavigationItems.getPositionThree()) {
                openCleaner();
            } else if (position == NavigationItems.getPositionFive()) {
                openProtectNotifications();
            } else if (position == NavigationItems.getPositionSix()) {
                openIntruderLog();
            } else if (position == NavigationItems.getPositionSeven()) {
                openThemes();
            } else if (position == NavigationItems.getPositionEight()) {
                openSettings();
            } else if (position == NavigationItems.getPositionNine()) {
                openShare();
            } else if (position == NavigationItems.getPositionTen()) {
                openFeedback();
            }
        }
    }

    private void openIntruderLog() {
        ResultStore.setResult(this, true);
        startActivitySafely(this, new Intent(this, IntrudersLogActivity.class));
        overridePendingTransition(R.anim.slide_in_fade_in, R.anim.hold);
        super.setAdsEnabled(false);
    }

    private void openProtectNotifications() {
        ResultStore.setResult(this, true);
        startActivitySafely(this, new Intent(this, ProtectNotificationsActivity.class));
        overridePendingTransition(R.anim.slide_in_fade_in, R.anim.hold);
        super.setAdsEnabled(false);
    }

    private void openSettings() {
        ResultStore.setResult(this, true);
        startActivitySafely(this, new Intent(this, SettingsActivity.class));
        overridePendingTransition(R.anim.slide_in_fade_in, R.anim.hold);
        super.setAdsEnabled(false);
    }

    private void openShare() {
        ResultStore.setResult(this, true);
        startActivitySafely(this, new Intent(this, ShareActivity.class));
        overridePendingTransition(R.anim.slide_in_fade_in, R.anim.hold);
        super.setAdsEnabled(false);
    }

    private void openThemes() {
        ResultStore.setResult(this, true);
        startActivitySafely(this, new Intent(this, ThemesActivity.class));
        overridePendingTransition(R.anim.slide_in_fade_in, R.anim.hold);
        super.setAdsEnabled(false);
    }

    private void refreshUi() {
        // Called after a restart: it reapplies ThemeColors to the toolbar, tabs, status bar, save
        // button and progress wheel, then rebuilds the drawer.
        toolbar.invalidate();
        toolbar.findViewById(R.id.toolbar_title).invalidate();
        View redDot = toolbar.findViewById(R.id.intruder_red_dot);
        redDot.setVisibility(IntruderLogStore.hasUnseen(this) ? View.VISIBLE : View.GONE);
        tabLayout.refreshColors(this);
        tabLayout.findViewById(R.id.text).invalidate();
        applyStatusBarTint();
        saveButton.applyPrimaryColors(this);
        progressWheel.setBarColor(ThemeColors.getPrimaryColor(this));
        refreshDrawer();
        drawerList.getAdapter().notifyDataSetChanged();
    }

    private void activateSecondPage() {
        SnoozeManager snoozeManager = SnoozeManager.getInstance(getApplication());
        // No refresh while snoozed; the snooze receiver refreshes the page 400 ms after the snooze
        // stops.
        if (getPagerAdapter() != null && !snoozeManager.isSnoozed()) {
            getPagerAdapter().refreshSecondFragment();
        }
    }

    private void activateCurrentPage() {
        if (pager.getCurrentItem() == 0) {
            activateFirstPage();
        } else {
            activateSecondPage();
        }
    }

    private void refreshDrawer() {
        // The drawer items depend on whether purchases can be restored, so the adapter is rebuilt
        // from current state each time.
        boolean canRestorePurchased = SubscriptionStore.canRestorePurchases(getApplicationContext());
        DrawerAdapter adapter = new DrawerAdapter(this, this, NavigationItems.buildDrawerItems(canRestorePurchased), NavigationItems.getPositionTwo());
        drawerList.setAdapter(adapter);
        // The old divider decoration is removed first; without this, each rebuild would add
        // another set of dividers.
        if (itemDecoration != null) {
            drawerList.removeItemDecoration(itemDecoration);
            drawerList.invalidateItemDecorations();
        }
        itemDecoration = new LineDividerDecoration(this, NavigationItems.getStickyPositions());
        drawerList.addItemDecoration(itemDecoration);
    }

    public static void startActivitySafely(Activity context, Intent intent) {
        // Logs a fixed debug line, then ignores a null intent instead of launching it.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    public static void startActivityForResultSafely(FragmentActivity context, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/FragmentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        context.startActivityForResult(intent, requestCode);
    }

    private void updateFeedbackVisibility() {
        // When LockPolicy says to skip ads the feedback container is hidden, even if a fragment is
        // already in it.
        if (LockPolicy.shouldSkipAds(this)) {
            findViewById(R.id.container_feedback).setVisibility(View.GONE);
        } else {
            showFeedbackIfNeeded();
        }
    }

    private void activateFirstPage() {
        SnoozeManager snoozeManager = SnoozeManager.getInstance(getApplication());
        if (getPagerAdapter() != null && !snoozeManager.isSnoozed()) {
            getPagerAdapter().refreshFirstFragment();
        }
    }

    private void registerSnoozeReceiver() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("snooze_stop");
        snoozeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // On "snooze_stop" it resets the screen-off lock option and refreshes the visible
                // page after 400 ms on the current thread's Handler. The snooze view is updated
                // with animation for every broadcast received.
                if ("snooze_stop".equals(intent.getAction())) {
                    LockOptionStore.resetScreenOffLock(NavigationActivity.this);
                    Handler handler = new Handler();
                    handler.postDelayed(() -> activateCurrentPage(), 400);
                }
                updateSnoozeView(true);
            }
        };
        registerReceiver(snoozeReceiver, iFilter);
    }

    private void prepareNavigation() {
        // Clears all row highlights, re-marks position two and resets selectedItem, so a bare
        // drawer close navigates nowhere.
        resetDrawerItems();
        highlightItem(NavigationItems.getPositionTwo());
        selectedItem = NavigationItems.getPositionTwo();
    }

    private void persistPendingChanges() {
        // Each toggle is stored as a package name and locked pair; nothing is written when the
        // list is empty.
        if (hasPendingChanges()) {
            ArrayList<LockedItem> lockedItems = new ArrayList<>(pendingChanges.size());
            for (AppInfo obj : pendingChanges) {
                lockedItems.add(new LockedItem(obj.packageName, obj.locked));
            }
            AppsInfo.saveChanges(this, lockedItems);
        }
    }

    private void applyChanges(boolean animateExit) {
        if (hasPendingChanges()) {
            // When usage access is missing, the toggles stay in memory and the permission flow
            // starts. onStart then calls handleOverlayPermission once the flow reports back.
            if (AppsInfo.isUsageAccessMissing(this)) {
                permissionHelper.onPrimaryAction();
            } else {
                for (AppInfo item : pendingChanges) {
                    // Locked items are added to the stored locked set and unlocked ones removed,
                    // before the toggles are discarded and the success screen opens.
                    if (item.locked) {
                        AppsInfo.addLockedApp(this, item);
                    } else {
                        AppsInfo.removeLockedApp(this, item);
                    }
                }
                resetChanges();
                openSuccessScreen(animateExit);
            }
        } else {
            // With nothing pending, pressing save only shows a snackbar.
            showSnackbar(this.findViewById(R.id.navigation_coord_layout), R.string.no_changes_message);
        }
    }

    private void highlightItem(int position) {
        // getChildAt indexes attached rows, so it matches the adapter position only while the list
        // is scrolled to the top. A missing row is skipped.
        View view = drawerList.getChildAt(position);
        if (view == null) {
            return;
        }
        if (view.findViewById(R.id.item_icon) != null && view.findViewById(R.id.item_icon) instanceof LockImageView) {
            ((LockImageView) view.findViewById(R.id.item_icon)).tintCurrentDrawableSelected();
        }
        if (view.findViewById(R.id.item_text) != null && view.findViewById(R.id.item_text) instanceof BlackTextColorWithActiveTextView) {
            ((BlackTextColorWithActiveTextView) view.findViewById(R.id.item_text)).applyActiveColor();
        }
    }

    @Override
    public void onAppPicked(AppInfo appInfo) {
        // The log event follows the item's locked value as delivered, before it is toggled into
        // the pending list.
        if (appInfo.locked) {
            AnalyticsEvents.logAppProtected((BearLockApplication) getApplication(), appInfo.label);
        } else {
            AnalyticsEvents.logAppProtectionRemoved((BearLockApplication) getApplication(), appInfo.label);
        }

        toggleChange(appInfo);
    }

    @Override
    public void D() {
        // After the superclass call it loads main-screen ads when allowed and no lock screen was
        // launched, then rebuilds the drawer.
        super.D();
        AdsManager adsManager = AdsManager.INSTANCE;
        if (adsManager.canShowAds(this) && !lockStarted) {
            adsManager.initAndLoadMainScreen(this);
        }
        refreshDrawer();
    }

    @Override
    public void onIndexChanged(int newPosition) {
        selectedItem = newPosition;
        // Only the choice is stored here; DrawerCloseListener navigates once the close finishes.
        drawerLayout.closeDrawer(drawer);
    }

    protected void updateWarningViews(View warningContainer, View view) {
        // State 1 with locked apps shows the usage access warning, state 2 with locked apps shows
        // the accessibility warning, and anything else hides both views.
        if (isFirstModeEnabled()) {
            showUsageAccessWarning(warningContainer, view);
        } else if (isSecondModeEnabled()) {
            showAccessibilityWarning(warningContainer, view);
        } else {
            hideWarningViews(warningContainer, view);
        }
    }

    protected void startProgress() {
        SnoozeManager snoozeManager = SnoozeManager.getInstance(getApplication());
        // Never restarts a spinning wheel and never spins while snoozed.
        if (!progressWheel.isSpinning() && !snoozeManager.isSnoozed()) {
            progressWheel.spin();
        }
    }

    protected void stopProgress() {
        if (progressWheel.isSpinning()) {
            progressWheel.stopSpinning();
        }
    }

    @Override
    public void V() {
        // After the superclass call it turns ads off when they may not show, then rebuilds the
        // drawer.
        super.V();
        AdsManager adsManager = AdsManager.INSTANCE;
        if (!adsManager.canShowAds(this)) {
            adsManager.disableAds();
        }
        refreshDrawer();
    }

    @Override
    public String getScreenName() {
        return null;
    }

    @Override
    public void onShown() {
    }

    protected void handleMessage(String message) {
    }

    @Override
    public void onHidden() {
    }

    protected void toggleChange(AppInfo appInfo) {
        // Example: locking app A adds it and slides the bar in. Toggling A again removes it, the
        // list empties and the bar slides out. A second toggle while the bar is shown skips
        // showSaveContainer, because the button is already enabled.
        if (pendingChanges.contains(appInfo)) {
            pendingChanges.remove(appInfo);
        } else {
            pendingChanges.add(appInfo);
        }
        if (pendingChanges.isEmpty()) {
            hideSaveContainer();
        } else {
            if (!saveButton.isEnabled()) {
                showSaveContainer();
            }
        }
    }

    protected boolean allowsDrawerSwipe() {
        return true;
    }

    @Override
    public void onFeedbackDone() {
        // The tag matches the one used by showFeedbackIfNeeded, so only that inline fragment is
        // removed.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("inline_feedback");
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer closes first. With toggles pending, back asks to save instead of leaving;
        // pendingItem stays at position two, so the dialog then navigates nowhere.
        if (drawerLayout.isDrawerOpen(drawer)) {
            drawerLayout.closeDrawer(drawer);
        } else if (!hasPendingChanges()) {
            super.onBackPressed();
        } else {
            showSaveDialog(R.string.save_popup_text, R.string.save, R.string.cancel);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        // On first run it hands off to the intro and finishes. Android then skips onStart and
        // onResume, which would otherwise touch fields left null here.
        if (AppPreferences.isFirstTime(this)) {
            startActivitySafely(this, new Intent(this, IntroActivity.class));
            finish();
        } else {
            fetchAppLinks();
            AppsInfo.restoreLockedApps(this);
            AppPreferences.incrementOpenCounter(this);
            selectedItem = NavigationItems.getPositionTwo();
            pendingItem = NavigationItems.getPositionTwo();
            permissionHelper = new PermissionFlow(this, this);
            tabTitles = new CharSequence[]{getString(R.string.sensitive), getString(R.string.all)};

            drawerLayout = findViewById(R.id.drawer_layout);
            drawer = findViewById(R.id.drawer);
            drawerList = findViewById(R.id.drawer_list);

            setupDrawer();

            pager = findViewById(R.id.pager);
            setupPager();

            tabLayout = findViewById(R.id.tabs);
            setupTabs();

            toolbar = findViewById(R.id.toolbar);
            setupToolbar();

            saveButton = (PrimaryColorButton) findViewById(R.id.save_button);
            saveContainer = (LinearLayout) findViewById(R.id.btn_save_container);
            coordinatorLayout = (CoordinatorLayout) findViewById(R.id.navigation_coord_layout);

            // Must be read before startLockScreenIfNeeded so a launch straight after the intro
            // skips the lock screen.
            fromIntro = getIntent().getBooleanExtra("after_intro", false);

            setupProgressWheel();
            showFeedbackIfNeeded();
            // Posted so the measurement runs after layout, when the heights are no longer zero.
            saveButton.post(() -> measureSaveContainer());

            super.setAdsEnabled(false);

            startLockScreenIfNeeded();

            // Setting the flag to true makes the first onStart skip a second lock-screen attempt,
            // since this method already made one.
            ResultStore.setResult(this, true);

            // Only a known user who is not yet gold is registered with the server.
            if (currentUser != null && !currentUser.gold) {
                registerUser();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent lets shouldShowLockScreen and fromIntro see the new extras; a false
        // result makes onStart treat this as a fresh entry that may lock.
        setIntent(intent);
        fromIntro = getIntent().getBooleanExtra("after_intro", false);
        ResultStore.setResult(this, false);
    }

    @Override
    protected void onPause() {
        unregisterSnoozeReceiver();
        super.onPause();
        // Unsaved toggles are stored so the next onStart can offer to save or discard them.
        persistPendingChanges();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Drawer state and theme colors are re-applied after the user returns from another screen.
        prepareNavigation();
        refreshUi();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshDrawer();
        // Registration pairs with the unregister in onPause; the snooze view is set without
        // animation.
        registerSnoozeReceiver();
        updateSnoozeView(false);
    }

    public void onSaveClick(View v) {
        AnalyticsEvents.logSaveButtonTap((BearLockApplication) getApplication());
        // The save counter increases only after the rate-us success prompt has been dismissed.
        if (AppPreferences.isRateUsSuccessDismissed(this)) {
            AppPreferences.incrementSaveCounter(this);
        }
        applyChanges(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The awaiting flag is cleared before handling, so the permission result is processed
        // once.
        if (permissionHelper.isAwaitingResult()) {
            permissionHelper.setAwaitingResult(false);
            handleOverlayPermission();
        }
        if (!lockStarted) {
            AdsManager adsManager = AdsManager.INSTANCE;
            adsManager.initAndLoadMainScreen(this);
        }
        // A false result means no internal screen was opened, so ads are switched off and the lock
        // screen may be shown.
        if (!ResultStore.getResult(this)) {
            super.setAdsEnabled(false);
            startLockScreenIfNeeded();
        } else {
            ArrayList<LockedItem> temp = AppsInfo.getChanges(this);
            if (temp != null && !temp.isEmpty()) {
                showSaveDialog(R.string.save_changes_message, R.string.save, R.string.discard);
            }
            // After the lock screen returns, a pending email verification opens settings; the flag
            // is then cleared so ads load on later starts.
            if (lockStarted) {
                if (AppPreferences.isEmailVerificationStarted(this)) {
                    openSettings();
                }
                lockStarted = false;
            }
        }
        // Reset so the next onStart without an internal launch counts as a fresh entry.
        ResultStore.setResult(this, false);
        if (AppsInfo.getUsageAccessState(this) == 0) {
            updateWarningViews(null, null);
        }
        updateFeedbackVisibility();
        syncPendingSettings();
    }
}
