/*
 * Full-screen prompt that asks the user to rate the app, opened with a "calling_activity" extra
 * that names the launching screen. That extra picks the analytics label a rating is logged under
 * and decides whether closing the prompt records it as dismissed. Rating writes two preferences
 * and opens the store URL, and the activity finishes only if some app handles the view intent.
 */
package net.alvanex.lockapp.rate_us;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.bear.applock.R;
import com.safedk.android.utils.Logger;

import net.alvanex.lockapp.BearLockApplication;
import net.alvanex.lockapp.StoreLinks;
import net.alvanex.lockapp.activities.BaseTrackingActivity;
import net.alvanex.lockapp.analytics.AnalyticsEvents;
import net.alvanex.lockapp.lock.LockScreenActivity;
import net.alvanex.lockapp.success.SuccessActivity;
import net.alvanex.lockapp.util.AppPreferences;

public class RateUsActivity extends BaseTrackingActivity {

    private Button rateButton;
    private View closeView;

    // Starts the activity through the SafeDK logger; a null intent is skipped.
    private static void startActivityLogged(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    @Override
    protected String getScreenName() {
        return "Rate Us Screen";
    }


    /**
     * Only a launch from SuccessActivity, matched case-insensitively by simple class name, marks
     * the success-screen prompt as dismissed. A missing extra or any other caller leaves the
     * preferences untouched. Both the back key and the close view come through here.
     */
    private void markRatePromptSeen() {
        String callingActivity = getIntent().getStringExtra("calling_activity");
        if (callingActivity != null && callingActivity.equalsIgnoreCase(SuccessActivity.class.getSimpleName())) {
            AppPreferences.setRateUsSuccessDismissed(this, true);
        }
    }

    @Override
    public void onBackPressed() {
        markRatePromptSeen();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rate_us);

        clearStatusBarTint();

        // Read once here and captured as a final local by the rate button listener below.
        final String callingActivity = getIntent().getStringExtra("calling_activity");

        closeView = findViewById(R.id.close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                markRatePromptSeen();
                finish();
            }
        });

        rateButton = (Button) findViewById(R.id.button);
        rateButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // A caller other than LockScreenActivity or SuccessActivity, or no caller at all,
                // logs no rating event, but the preferences below are still written.
                if (callingActivity != null && callingActivity.equalsIgnoreCase(LockScreenActivity.class.getSimpleName())) {
                    AnalyticsEvents.logRate5StarsAccepted((BearLockApplication) getApplication(), "unlocked app");
                } else if (callingActivity != null && callingActivity.equalsIgnoreCase(SuccessActivity.class.getSimpleName())) {
                    AnalyticsEvents.logRate5StarsAccepted((BearLockApplication) getApplication(), "success screen");
                }
                AppPreferences.setAppRated(RateUsActivity.this, true);
                // Rating clears the dismissed flag that markRatePromptSeen may have set on an
                // earlier visit.
                AppPreferences.setRateUsSuccessDismissed(RateUsActivity.this, false);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(StoreLinks.getStoreUrl(RateUsActivity.this)));
                // startActivity throws ActivityNotFoundException when no app can open the store
                // URL. In that case finish is skipped and the user stays on this screen with a
                // toast, while the preferences above remain written.
                try {
                    startActivityLogged(RateUsActivity.this, intent);
                    finish();
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(RateUsActivity.this, getString(R.string.error_no_activity), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


}
