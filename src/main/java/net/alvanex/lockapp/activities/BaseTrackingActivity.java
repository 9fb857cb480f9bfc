/*
 * Abstract base that ties the lifecycle of most screens to tracking and shared state. onCreate
 * reads the stored User, tints the status bar and takes the application's analytics Tracker.
 * onResume then sends a screen view named by getScreenName, and onStart and onStop open and close
 * a Flurry session. onDestroy releases any ad view and restores locked apps through AppLockUtils.
 * Subclasses supply getScreenName and may use saveUser, showSnackbar and beginFragmentTransaction.
 */
package net.alvanex.lockapp.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;

import com.facebook.ads.AdView;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import net.alvanex.lockapp.BearLockApplication;
import net.alvanex.lockapp.R;
import net.alvanex.lockapp.appinfo.User;
import net.alvanex.lockapp.util.AppLockUtils;
import net.alvanex.lockapp.util.UserDataHelper;
import net.alvanex.lockapp.theme.ThemeColors;
import net.alvanex.lockapp.services.LockYourAppsService;
import net.alvanex.lockapp.upgrade.UpgradeActivity;
import net.alvanex.lockapp.widgets.SnackbarStyler;

/**
 * Common parent class for {@link AppCompatActivity} for track different events
 */
public abstract class BaseTrackingActivity extends AppCompatActivity {

    private AdView adView;

    private boolean adsEnabled = true;

    /**
     * Assigned in onCreate, and trackScreen dereferences it, so trackScreen must not run before
     * onCreate.
     */
    private Tracker tracker;

    /**
     * Loaded in onCreate under the label screenName + ".onCreate". saveUser stores it.
     */
    protected User currentUser;

    protected abstract String getScreenName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getScreenName runs here, before the subclass's own onCreate body, so it must not depend
        // on fields set later. For example, "Help" gives the label "Help.onCreate".
        currentUser = UserDataHelper.readUser(this, getScreenName() + ".onCreate");
        applyStatusBarTint();
        tracker = ((BearLockApplication) getApplication()).getTracker();
    }

    /**
     * The layouts carry their own title views, so the toolbar leaves out the activity's title.
     */
    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    protected void applyStatusBarTint() {
        // setStatusBarColor exists only from Lollipop (API 21), so older devices keep their
        // default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // setStatusBarColor has no effect unless this flag is set.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getStatusBarColor());
        }
    }

    private Integer getStatusBarColor() {
        // UpgradeActivity gets a fixed dark green, and every other screen follows the theme's dark
        // primary colour.
        if (this instanceof UpgradeActivity) {
            return ContextCompat.getColor(this, R.color.upgrade_dark_green_color);
        }
        return ThemeColors.getPrimaryColorDark(this);
    }

    protected void clearStatusBarTint() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Undoes applyStatusBarTint by removing the flag and setting a transparent colour;
            // NotificationPopupActivity calls this for its popup look.
            window.setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));
        }
    }

    public void startLockService(Intent intent) {
        // A null intent means a plain start of LockYourAppsService with no extras.
        startService(intent == null ? new Intent(this, LockYourAppsService.class) : intent);
    }

    public void setAdsEnabled(boolean isEnabled) {
        adsEnabled = isEnabled;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to a screen sends another screen view.
        trackScreen(getScreenName());
    }

    public void trackScreen(String screenName) {
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onDestroy() {
        // adView is null unless something assigns it, so the check comes before destroy.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
        // Runs for every subclass after super.onDestroy, so the locked-app list is restored even
        // if a screen such as HelpActivity stashed or cleared it.
        AppLockUtils.restoreLockedApps(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this);
    }

    protected void saveUser() {
        UserDataHelper.saveUser(this, currentUser);
    }

    protected Snackbar showSnackbar(View container, int resId) {
        return SnackbarStyler.makeSnackbar(container, getString(resId));
    }

    @SuppressLint("CommitTransaction")
    protected FragmentTransaction beginFragmentTransaction() {
        // Enter and exit slide left, and pop enter and exit slide right, so going back reverses
        // the forward motion. The transaction is returned uncommitted; the caller must commit it,
        // which is why the lint warning is suppressed.
        return getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left
                        , R.anim.slide_in_right, R.anim.slide_out_right);
    }
}
