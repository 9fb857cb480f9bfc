/*
 * Confirmation screen that GoldUsersClubActivity opens after a successful sign-up, with a back
 * toolbar and a thank-you title. It logs the feedback-screen analytics event on creation. It uses
 * the ResultStore flag like the other screens: false after creation, true on back press, and
 * checked on restart to decide whether to open the lock screen.
 */
package net.alvanex.lockapp.feedback;

import android.os.Bundle;

import com.bear.applock.R;

import net.alvanex.lockapp.BearLockApplication;
import net.alvanex.lockapp.activities.BackAppCompatActivity;
import net.alvanex.lockapp.analytics.AnalyticsEvents;
import net.alvanex.lockapp.util.ResultStore;
import net.alvanex.lockapp.widgets.PrimaryColorToolbar;
import net.alvanex.lockapp.widgets.PrimaryTextColorSimpleTextView;

public class ThankYouActivity extends BackAppCompatActivity {

    @Override
    public void onBackPressed() {
        setAdsEnabled(false);
        ResultStore.setResult(this, true);
        super.onBackPressed();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thank_you);
        AnalyticsEvents.logFeedbackScreen((BearLockApplication) getApplication());
        setupToolbar();
        // Clears the flag so that returning to this screen from outside the app opens the lock
        // screen.
        ResultStore.setResult(this, false);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only restarts reach this check; each true flag spares the lock screen once, because the
        // reset follows.
        if (!ResultStore.getResult(this)) {
            setAdsEnabled(false);
            openLockScreen();
        }

        ResultStore.setResult(this, false);
    }

    @Override
    protected String getScreenName() {
        return "Gold Users Club Thank You";
    }

    private void setupToolbar() {
        PrimaryColorToolbar toolbar = (PrimaryColorToolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar, R.id.toolbar_back);

        PrimaryTextColorSimpleTextView title = (PrimaryTextColorSimpleTextView) toolbar.findViewById(R.id.toolbar_title);
        title.setText(R.string.thank_you_title);
    }

}
