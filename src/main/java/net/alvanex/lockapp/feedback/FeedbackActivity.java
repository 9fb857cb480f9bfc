/*
 * Feedback screen with two exits: composing an email to support and opening the app's store page.
 * Around those exits it works on the locked-apps list through AppsInfo. A backup is taken on
 * create and before each exit, the list is cleared just before leaving, and it is restored on
 * every start and on finish. A ResultStore flag decides on each start whether the lock screen is
 * shown: back presses set it true, while the exit buttons set it false so that returning from the
 * mail or store app locks again.
 */
package net.alvanex.lockapp.feedback;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.bear.applock.R;
import com.safedk.android.utils.Logger;

import net.alvanex.lockapp.BearLockApplication;
import net.alvanex.lockapp.StoreLinks;
import net.alvanex.lockapp.activities.BackAppCompatActivity;
import net.alvanex.lockapp.analytics.AnalyticsEvents;
import net.alvanex.lockapp.util.AppPreferences;
import net.alvanex.lockapp.util.AppsInfo;
import net.alvanex.lockapp.util.ResultStore;
import net.alvanex.lockapp.upgrade.SubscriptionStore;
import net.alvanex.lockapp.widgets.PrimaryColorToolbar;
import net.alvanex.lockapp.widgets.PrimaryTextColorSimpleTextView;

import email.helper.intent.compose.EmailIntents;

public class FeedbackActivity extends BackAppCompatActivity {

    // Logs the call and starts the activity unless the intent is null.
    public static void startActivityLogged(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    @Override
    public void finish() {
        // Restores the locked-apps list before finishing, whether the screen closes by back press
        // or otherwise.
        suspendLockCheck();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // A true flag is what the ResultStore checks in these screens treat as leave to skip the
        // lock screen; ads are switched off before the back navigation runs.
        ResultStore.setResult(this, true);
        setAdsEnabled(false);
        super.onBackPressed();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        AnalyticsEvents.logFeedbackScreen((BearLockApplication) getApplication());
        trackScreenView();
        setupToolbar();
    }

    public void onEmailClick(final View view) {
        AnalyticsEvents.logFeedbackButton((BearLockApplication) getApplication());
        trackScreenView();
        trackExit();

        // Owned subscription SKUs go into the email as the extra argument, alongside a fixed
        // address and the subject string.
        String extra = SubscriptionStore.getOwnedSkus();
        EmailIntents.sendEmail(this, "contact@feedback.example", getString(R.string.support_email_subject), extra);
        ResultStore.setResult(this, false);
    }

    public void onRateClick(final View view) {
        AnalyticsEvents.logRateOnGooglePlayButton((BearLockApplication) getApplication());

        trackScreenView();
        trackExit();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(StoreLinks.getStoreUrl(this)));
        try {
            startActivityLogged(this, intent);
            // Reached only if startActivity did not throw, so the app is marked rated only when
            // some app could open the store URL.
            AppPreferences.setAppRated(this, true);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.error_no_activity), Toast.LENGTH_SHORT).show();
        }

        ResultStore.setResult(this, false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        suspendLockCheck();

        // Runs on every start, the first one included; a false flag opens the lock screen, and the
        // reset below means one true flag covers only one start.
        if (!ResultStore.getResult(this)) {
            openLockScreen();
        }

        ResultStore.setResult(this, false);
    }

    @Override
    protected String getScreenName() {
        return "Feedback";
    }

    private void setupToolbar() {
        PrimaryColorToolbar toolbar = (PrimaryColorToolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar, R.id.toolbar_back);

        PrimaryTextColorSimpleTextView title = (PrimaryTextColorSimpleTextView) toolbar.findViewById(R.id.toolbar_title);
        title.setText(R.string.feedback);
    }

    private void trackExit() {
        AppsInfo.clearLockedApps(this);
    }

    private void trackScreenView() {
        AppsInfo.backupLockedApps(this);
    }

    private void suspendLockCheck() {
        AppsInfo.restoreLockedApps(this);
    }
}
