/*
 * Sign-up form for the Gold Users Club that collects an email and a name, validates them, and
 * posts them with device details through FallbackApiClient. An int mode extra picks which of three
 * description containers is visible and which title the toolbar shows. A progress wheel doubles as
 * the in-flight flag: a request is sent only while it is not spinning, and both callbacks stop it.
 * On server success the screen opens ThankYouActivity and finishes; on failure or a rejected
 * response it shows an InfoDialog instead.
 */
package net.alvanex.lockapp.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bear.applock.R;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.safedk.android.utils.Logger;

import net.alvanex.lockapp.BearLockApplication;
import net.alvanex.lockapp.activities.BackAppCompatActivity;
import net.alvanex.lockapp.analytics.AnalyticsEvents;
import net.alvanex.lockapp.api.FallbackApiClient;
import net.alvanex.lockapp.appinfo.ServerResponse;
import net.alvanex.lockapp.dialogs.InfoDialog;
import net.alvanex.lockapp.theme.ThemeColors;
import net.alvanex.lockapp.util.ApiErrorHandler;
import net.alvanex.lockapp.util.BoldSpanHelper;
import net.alvanex.lockapp.util.ResultStore;
import net.alvanex.lockapp.util.SystemInfo;
import net.alvanex.lockapp.util.UiUtils;
import net.alvanex.lockapp.widgets.PrimaryColorToolbar;
import net.alvanex.lockapp.widgets.PrimaryTextColorSimpleTextView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GoldUsersClubActivity extends BackAppCompatActivity {

    /**
     * Intent extra key read in onCreate; createIntent is the matching way to set it.
     */
    private static final String MODE_EXTRA = "mode";
    /**
     * Mode values; only 1 and 2 are checked, so any other number behaves as MODE_NORMAL.
     */
    public static final int MODE_NORMAL = 0;
    public static final int MODE_GOOGLE_PLAY = 1;
    public static final int MODE_FEEDBACK = 2;

    private EditText emailField;
    private EditText nameField;

    private LinearLayout containerNormal;
    private LinearLayout containerFeedback;
    private LinearLayout containerGooglePlay;

    private ProgressWheel progressWheel;
    /**
     * Display mode from the intent extra; it defaults to MODE_NORMAL when the extra is absent.
     */
    private int mode;

    public static Intent createIntent(Context context, int mode) {
        Intent intent = new Intent(context, GoldUsersClubActivity.class);
        intent.putExtra(MODE_EXTRA, mode);
        return intent;
    }

    // Logs the call and starts the activity unless the intent is null.
    public static void startActivityLogged(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        setAdsEnabled(false);
        ResultStore.setResult(this, true);
        super.onBackPressed();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gold_users_club);
        // Must precede setupToolbar() and updateModeViews(), since both branch on mode.
        mode = getIntent().getIntExtra(MODE_EXTRA, MODE_NORMAL);

        setupToolbar();

        containerNormal = (LinearLayout) findViewById(R.id.container_mode_normal);
        containerFeedback = (LinearLayout) findViewById(R.id.container_mode_feedback);
        containerGooglePlay = (LinearLayout)  findViewById(R.id.container_mode_google_play);

        emailField = (EditText) findViewById(R.id.email);
        nameField = (EditText) findViewById(R.id.name);

        setupProgressWheel();
        emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId,
                        final KeyEvent keyEvent) {
                // Fires on a hardware Enter key event or the keyboard's Done action. Returning
                // false leaves the event unconsumed, so the default editor handling still runs.
                // Repeat triggers while a request is in flight are dropped by the spinning check
                // in onJoinClick.
                if (((null != keyEvent) && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
                        (actionId == EditorInfo.IME_ACTION_DONE)) {
                    onJoinClick(null);
                }
                return false;
            }
        });

        updateModeViews();

        // Starts the flag false, so a later restart opens the lock screen unless something sets
        // the flag true in between.
        ResultStore.setResult(this, false);
    }

    public void onJoinClick(final View view) {
        String email = emailField.getText().toString();
        String name = nameField.getText().toString();

        if (!isValidEmail(email)) {
            UiUtils.showToast(this, getString(R.string.guc_error_email));
            return;
        }

        if (!hasText(name)) {
            UiUtils.showToast(this, getString(R.string.guc_error_name));
            return;
        }

        if (!progressWheel.isSpinning()) {
            sendGoldUserRequest(email, name);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Runs only on returns to an already-stopped screen, not on first launch; a false flag
        // opens the lock screen, and the reset means each true flag is used once.
        if (!ResultStore.getResult(this)) {
            setAdsEnabled(false);
            openLockScreen();
        }

        ResultStore.setResult(this, false);
    }

    @Override
    protected String getScreenName() {
        return "Gold Users Club Signup";
    }

    private void updateModeViews() {
        // Exactly one container is made visible. Its description text comes from
        // BoldSpanHelper.boldSubstring, given that mode's description string and the club title
        // string.
        if (MODE_FEEDBACK == mode) {
            containerNormal.setVisibility(View.GONE);
            containerFeedback.setVisibility(View.VISIBLE);
            containerGooglePlay.setVisibility(View.GONE);

            TextView descriptionModeFeedback = (TextView) findViewById(R.id.description_mode_feedback);
            CharSequence feedback = BoldSpanHelper.boldSubstring(getString(R.string.guc_feedback_description), getString(R.string.guc_title));
            descriptionModeFeedback.setText(feedback);
        } else if (MODE_GOOGLE_PLAY == mode) {
            containerNormal.setVisibility(View.GONE);
            containerFeedback.setVisibility(View.GONE);
            containerGooglePlay.setVisibility(View.VISIBLE);

            TextView descriptionGooglePlay = (TextView) findViewById(R.id.description_mode_google_play);
            CharSequence google = BoldSpanHelper.boldSubstring(getString(R.string.guc_google_play_description), getString(R.string.guc_title));
            descriptionGooglePlay.setText(google);
        } else {
            containerNormal.setVisibility(View.VISIBLE);
            containerFeedback.setVisibility(View.GONE);
            containerGooglePlay.setVisibility(View.GONE);

            TextView descriptionModeNormal = (TextView) findViewById(R.id.description_mode_normal);
            CharSequence normal = BoldSpanHelper.boldSubstring(getString(R.string.guc_normal_description), getString(R.string.guc_title));
            descriptionModeNormal.setText(normal);
        }
    }

    private void setupProgressWheel() {
        progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        progressWheel.setBarColor(ThemeColors.getPrimaryColorDark(this));
        // Starts stopped, because the spinning state is what onJoinClick checks before allowing a
        // send.
        progressWheel.stopSpinning();
    }

    private void setupToolbar() {
        PrimaryColorToolbar toolbar = (PrimaryColorToolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar, R.id.toolbar_back);

        TextView title = (PrimaryTextColorSimpleTextView) toolbar.findViewById(R.id.toolbar_title);
        // Feedback and store modes show a thank-you title; other modes show the club title.
        if (MODE_GOOGLE_PLAY == mode || MODE_FEEDBACK == mode) {
            title.setText(R.string.guc_thank_you);
        } else {
            title.setText(R.string.guc_title);
        }
    }

    private void showErrorDialog(String message) {
        InfoDialog infoDialog = new InfoDialog();
        Bundle fragmentArguments = new Bundle();
        fragmentArguments.putString("message", message);
        infoDialog.setArguments(fragmentArguments);
        // commitAllowingStateLoss lets the dialog be added even if the network callback arrives
        // after the activity saved its state, where commit() would throw; such a dialog may be
        // dropped on restore.
        getSupportFragmentManager().beginTransaction()
                .add(infoDialog, getString(R.string.error_gold_users_club_tag))
                .commitAllowingStateLoss();
    }

    private void onJoinSuccess() {
        markGoldUserJoined();
        // Opens the thank-you screen with a slide transition and finishes this one, so back from
        // the thank-you screen does not return to the form.
        startActivityLogged(this, new Intent(this, ThankYouActivity.class));
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        GoldUsersClubActivity.this.finish();
    }

    private void showProgress() {
        if (progressWheel.isSpinning() == false) {
            progressWheel.spin();
        }
    }

    private void markGoldUserJoined() {
        AnalyticsEvents.logFeedbackFeatureGcuSignup((BearLockApplication) getApplication());
    }

    private void hideProgress() {
        if (progressWheel.isSpinning()) {
            progressWheel.stopSpinning();
        }
    }

    private void sendGoldUserRequest(String email, String name) {
        // Spinning from here until a callback runs blocks duplicate sends through onJoinClick.
        showProgress();

        FallbackApiClient.getService().sendGoldUser(
                email,
                name,
                SystemInfo.getManufacturer(),
                SystemInfo.getDeviceId(),
                SystemInfo.getScreenResolution(this),
                SystemInfo.getDensityBucket(this),
                SystemInfo.getLanguage(),
                SystemInfo.getPlatform(),
                SystemInfo.getOsVersion(),
                SystemInfo.getAppVersionInfo(this),
                new Callback<ServerResponse>() {
                    @Override
                    public void failure(RetrofitError retrofitError) {
                        // Network or HTTP failure: stops the wheel so the user can retry, logs the
                        // error, and shows a generic joining error.
                        hideProgress();
                        ApiErrorHandler.logRetrofitError("Join Gold Users Club screen error: ", retrofitError);
                        showErrorDialog(getString(R.string.guc_error_joining));
                    }
                    
                    @Override
                    public void success(ServerResponse o, Response response) {
                        hideProgress();
                        // The server can reject a well-formed request; its own message is then
                        // shown instead of the generic one.
                        if (o.isSuccess()) {
                            onJoinSuccess();
                        } else {
                            showErrorDialog(o.getMessage());
                        }
                    }
                });
    }

    private boolean isValidEmail(String email) {
        // Full match against the platform email pattern; an empty string fails, so the email is
        // required here.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
    
    private boolean hasText(String text) {
        return !TextUtils.isEmpty(text);
    }

}
