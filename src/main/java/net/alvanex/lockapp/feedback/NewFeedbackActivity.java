/*
 * Feedback form that takes an optional reply email and a required message, and posts them through
 * FallbackApiClient with the user id and device details. Sending follows the Gold Users Club form:
 * validation in onSendClick, a progress wheel that blocks duplicate sends while spinning, and an
 * InfoDialog on failure or rejection. After a successful send the screen finishes, first opening
 * the Gold Users Club screen in feedback mode when the launch mode extra is 1. On restart, a false
 * ResultStore flag opens the lock screen.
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
import net.alvanex.lockapp.util.ResultStore;
import net.alvanex.lockapp.util.SystemInfo;
import net.alvanex.lockapp.util.UiUtils;
import net.alvanex.lockapp.util.UserDataHelper;
import net.alvanex.lockapp.widgets.PrimaryColorToolbar;
import net.alvanex.lockapp.widgets.PrimaryTextColorSimpleTextView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NewFeedbackActivity extends BackAppCompatActivity {

    private static final String MODE_EXTRA = "mode";

    /**
     * Launch mode from the intent extra, defaulting to 0; only the value 1 changes behaviour, in
     * finishAfterSend.
     */
    private int mode;
    private ProgressWheel progressWheel;
    private EditText emailField;
    private EditText messageField;

    public static Intent createIntent(Context context, int mode) {
        Intent intent = new Intent(context, NewFeedbackActivity.class);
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
        setContentView(R.layout.activity_new_feedback);
        AnalyticsEvents.logFeedbackScreen((BearLockApplication) getApplication());
        mode = getIntent().getIntExtra(MODE_EXTRA, 0);

        setupToolbar();

        emailField = (EditText) findViewById(R.id.email);
        messageField = (EditText) findViewById(R.id.message);

        emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId,
                                          final KeyEvent keyEvent) {
                // Enter key or Done on the email field submits the form. Returning false leaves
                // the event to default handling, and a second trigger while sending is dropped by
                // the spinning check.
                if (((null != keyEvent) && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
                        (actionId == EditorInfo.IME_ACTION_DONE)) {
                    onSendClick(null);
                }
                return false;
            }
        });

        setupProgressWheel();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only returns to a stopped screen reach here; a false flag opens the lock screen, and the
        // reset makes each true flag apply to one restart.
        if (!ResultStore.getResult(this)) {
            setAdsEnabled(false);
            openLockScreen();
        }

        ResultStore.setResult(this, false);
    }

    @Override
    protected String getScreenName() {
        return "Feedback Request";
    }

    /**
     * Email is checked before message, stopping at the first failure: an empty email with message
     * "Hi" passes, while "abc" as the email fails whatever the message.
     */
    public void onSendClick(final View view) {
        String email = emailField.getText().toString();
        String message = messageField.getText().toString();

        if (!isValidEmailOptional(email)) {
            UiUtils.showToast(this, getString(R.string.new_feedback_error_email));
            return;
        }

        if (!hasText(message)) {
            UiUtils.showToast(this, getString(R.string.new_feedback_error_message));
            return;
        }

        if (!progressWheel.isSpinning()) {

            sendFeedbackRequest(email, message);
        }
    }

    private void sendFeedbackRequest(String email, String message) {
        showProgress();

        // The user id is appended to the message text with no separator after the label: with id
        // 42, "Hi" is sent as "Hi | user_id42".
        FallbackApiClient.getService().sendFeedback(
                email,
                message + " | user_id" + UserDataHelper.readUser(this, "NewFeedbackActivity.sendIntoToServer").id,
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
                        // Failure path stops the wheel so the user can try again, logs the error,
                        // and shows a generic send error.
                        hideProgress();
                        ApiErrorHandler.logRetrofitError("New Feedback screen error sending feedback: ", retrofitError);
                        showErrorDialog(getString(R.string.new_feedback_error_send));
                    }

                    @Override
                    public void success(ServerResponse o, Response response) {
                        hideProgress();
                        // A reachable server can still reject the request; its message is then
                        // shown instead.
                        if (o.isSuccess()) {
                            finishAfterSend();
                        } else {
                            showErrorDialog(o.getMessage());
                        }
                    }
                });
    }

    private void finishAfterSend() {
        AnalyticsEvents.logFeedbackFeatureFeedbackSent((BearLockApplication) getApplication());
        // Mode 1 opens the Gold Users Club screen in feedback mode with a slide transition before
        // finishing; every other mode just finishes.
        if (mode == 1) {
            // The Gold Users Club feedback mode shows the feedback thank-you layout.
            startActivityLogged(this, GoldUsersClubActivity.createIntent(this, GoldUsersClubActivity.MODE_FEEDBACK)
                    .putExtra("sguc_from_feedback", true));
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            finish();
        } else {
            finish();
        }
    }

    private void showErrorDialog(String message) {
        InfoDialog infoDialog = new InfoDialog();
        Bundle fragmentArguments = new Bundle();
        fragmentArguments.putString("message", message);
        infoDialog.setArguments(fragmentArguments);
        // commitAllowingStateLoss lets the dialog be added after the activity saved its state,
        // where commit() would throw, at the cost of the dialog possibly not being restored.
        getSupportFragmentManager().beginTransaction()
                .add(infoDialog, getString(R.string.error_gold_users_club_tag))
                .commitAllowingStateLoss();
    }

    private void showProgress() {
        if (progressWheel.isSpinning() == false) {
            progressWheel.spin();
        }
    }

    private void hideProgress() {
        if (progressWheel.isSpinning()) {
            progressWheel.stopSpinning();
        }
    }

    private void setupToolbar() {
        PrimaryColorToolbar toolbar = (PrimaryColorToolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar, R.id.toolbar_back);

        PrimaryTextColorSimpleTextView title = (PrimaryTextColorSimpleTextView) toolbar.findViewById(R.id.toolbar_title);
        title.setText(R.string.feedback);
    }

    private void setupProgressWheel() {
        progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        progressWheel.setBarColor(ThemeColors.getPrimaryColorDark(this));
        // Stopped at setup because onSendClick sends only while the wheel is not spinning.
        progressWheel.stopSpinning();
    }

    private boolean isValidEmailOptional(String email) {
        // An empty email is accepted because the reply address is optional; a non-empty one must
        // fully match the platform email pattern.
        if (TextUtils.isEmpty(email)) {
            return true;
        }

        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private boolean hasText(String text) {
        // Rejects only null or empty text; a message of spaces passes.
        return !TextUtils.isEmpty(text);
    }

}
