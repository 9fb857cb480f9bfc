/*
 * Runs a multi-step free-trial unlock. It starts with the free-trial screen, then moves to either
 * the special offer or straight to unlock success, depending on LockPolicy.canShowAd. A rate popup
 * can be laid over the whole window. Each fragment calls back here through RateUsListener, and
 * this activity either swaps the fragment in content_frame or adds and removes the popup. A
 * ResultStore flag records whether leaving was expected: back and success set it true, and on
 * restart a false value opens the lock screen with ads disabled.
 */
package net.alvanex.lockapp.rate_us;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bear.applock.R;
import com.safedk.android.utils.Logger;

import net.alvanex.lockapp.BearLockApplication;
import net.alvanex.lockapp.StoreLinks;
import net.alvanex.lockapp.activities.BackAppCompatActivity;
import net.alvanex.lockapp.analytics.AnalyticsEvents;
import net.alvanex.lockapp.util.AppPreferences;
import net.alvanex.lockapp.util.LockPolicy;
import net.alvanex.lockapp.util.ResultStore;

public class UpgradeRateUsActivity extends BackAppCompatActivity implements RateUsListener {

    // Starts the activity through the SafeDK logger; a null intent is skipped.
    public static void startActivityLogged(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    @Override
    protected String getScreenName() {
        return "Upgrade Rate Us Screen";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_upgrade_rate_us);

        // Cleared at start so that any trip away from this screen counts as unexpected until back
        // or success marks it otherwise.
        ResultStore.setResult(this, false);

        applyStatusBarStyle();
        setupToolbar();
        showFreeTrialFragment();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // For example, onRateRequested opens the store without setting the flag, so coming back
        // from the store arrives here with false and opens the lock screen. The flag is reset
        // afterwards so each restart is judged on its own.
        if (!ResultStore.getResult(this)) {
            super.setAdsEnabled(false);
            super.openLockScreen();
        }
        ResultStore.setResult(this, false);
    }

    private void showFreeTrialFragment() {
        FreeTrialFragment fragment = new FreeTrialFragment();
        fragment.setListener(this);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, fragment).commit();
    }

    private void showRatePopup() {
        AnalyticsEvents.logSpecialOfferRateUsDialog((BearLockApplication) getApplication());

        RatePopupFragment fragment = new RatePopupFragment();
        fragment.setListener(this);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The popup goes into android.R.id.content rather than content_frame. It therefore sits
        // above the current screen and is not removed by the replace calls that swap screens, so
        // it must be taken off explicitly by its tag.
        fragmentTransaction.add(android.R.id.content, fragment, "rate_popup").commit();
    }

    private void removeRatePopup() {
        // Does nothing when no popup is showing, as on the path where the rate button is tapped
        // directly on the special offer screen.
        if (getSupportFragmentManager().findFragmentByTag("rate_popup") != null) {
            getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("rate_popup")).commit();
        }
    }

    private void showSpecialOfferFragment() {
        AnalyticsEvents.logSpecialOfferRateUs((BearLockApplication) getApplication());

        SpecialOfferFragment fragment = new SpecialOfferFragment();
        fragment.setListener(this);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, fragment).commit();
    }

    private void showUnlockSuccessFragment() {
        UnlockSuccessFragment fragment = new UnlockSuccessFragment();
        fragment.setListener(this);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, fragment).commit();
    }

    private void applyStatusBarStyle() {
        // setStatusBarColor exists only from Lollipop on, so older devices keep the theme's status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.upgrade_rate_us_orange));
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar, R.id.toolbar_back);
    }

    @Override
    public void onFreeTrialConfirmed() {
        AnalyticsEvents.logSpecialOfferUnlock((BearLockApplication) getApplication());
        // When ads may not be shown, the offer screen and its popup are skipped entirely.
        if (LockPolicy.canShowAd(this)) {
            showSpecialOfferFragment();
        } else {
            showUnlockSuccessFragment();
        }
    }

    @Override
    public void onBackPressed() {
        // Records this exit as expected in the shared flag before the default back handling runs.
        ResultStore.setResult(this, true);
        super.onBackPressed();
    }

    @Override
    public void onOfferDismissed() {
        removeRatePopup();
        showUnlockSuccessFragment();
    }

    @Override
    public void onRatePopupRequested() {
        showRatePopup();
    }

    @Override
    public void onRateRequested() {
        // The app is marked as rated before the store is launched, so the flag stays set even when
        // no store handler exists and only the toast appears. The flow then moves on to unlock
        // success either way.
        AppPreferences.setAppRated(this, true);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(StoreLinks.getStoreUrl(this)));
        try {
            startActivityLogged(this, intent);
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(this, getString(R.string.error_no_activity), Toast.LENGTH_SHORT).show();
        }
        removeRatePopup();
        showUnlockSuccessFragment();
    }

    @Override
    public void onSuccessFinished() {
        AnalyticsEvents.logSpecialOfferConfirmation((BearLockApplication) getApplication());
        // Grants the trial and marks the exit as expected before finishing.
        AppPreferences.setFreeTrialUnlocked(this, true);
        ResultStore.setResult(this, true);
        finish();
    }
}
