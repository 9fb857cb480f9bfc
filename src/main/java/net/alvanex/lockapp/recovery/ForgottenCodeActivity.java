/*
 * Fills a prompt on the layout's is_that_you_text view with a value that is formatted into it, and
 * offers two button handlers. Trying again just closes the screen. Asking for help logs an
 * analytics event, opens RecoveryChoiceActivity with a slide animation and closes this screen.
 */
package net.alvanex.lockapp.recovery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import net.alvanex.lockapp.BearLockApplication;
import net.alvanex.lockapp.R;
import net.alvanex.lockapp.activities.BaseTrackingActivity;
import net.alvanex.lockapp.analytics.AnalyticsEvents;
import net.alvanex.lockapp.widgets.WhiteTextColorSecondaryTextView;

/**
 * Shown when the user may have forgotten the code.
 * Lets the user try again or start the recovery process.
 */
public class ForgottenCodeActivity extends BaseTrackingActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotten_code);

        // The layout must be set first, because this method looks up is_that_you_text in it;
        // despite its name, it fills that text rather than reading a color.
        getStatusBarColor();

        getStatusBarColor();
    }

    private void getStatusBarColor() {
        WhiteTextColorSecondaryTextView text = (WhiteTextColorSecondaryTextView) findViewById(R.id.is_that_you_text);

        String lastWrongCode = getLastWrongCode();
        // A null value becomes an empty string, so the format argument is always supplied.
        if (lastWrongCode != null) {
            text.setText(getString(R.string.after_wrong_code, lastWrongCode));
        } else {
            text.setText(getString(R.string.after_wrong_code, ""));
        }
    }

    private String getLastWrongCode() {
        return currentUser.name;
    }

    /**
     * Close the activity
     */
    public void onTryAgainClick(View view) {
        finish();
    }

    /**
     * Send the user to recovery process
     */
    public void onPleaseHelpClick(View view) {
        AnalyticsEvents.logRecoveryModeFromMessage((BearLockApplication) getApplication());

        Intent intent = new Intent(this, RecoveryChoiceActivity.class);
        startActivity(intent);

        // This call must follow startActivity to apply to that transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        super.setAdsEnabled(false);
        // Finishing here removes this screen from the back stack, so going back from the recovery
        // choice skips it.
        finish();
    }

    @Override protected String getScreenName() {
        return null;
    }
}
