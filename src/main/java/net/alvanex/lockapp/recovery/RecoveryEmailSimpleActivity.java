/*
 * Checks the six-digit code the user received by email with the server. A verified code shows a
 * snackbar and, after a short delay, opens new code setup in SettingsActivity. An expired code
 * offers to request a new one through startRecoveryProcess, and a wrong code shows an info dialog;
 * both are also logged to analytics and Crashlytics. When relaunched with recovery_new_code_set,
 * onResume sends the confirmation email and then returns to RecoveryChoiceActivity with
 * recovery_code_finish, whatever the outcome. Each server call checks connectivity first and
 * drives the progress wheel.
 */
package net.alvanex.lockapp.recovery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;

import com.bear.applock.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.safedk.android.utils.Logger;

import net.alvanex.lockapp.BearLockApplication;
import net.alvanex.lockapp.activities.BackAppCompatActivity;
import net.alvanex.lockapp.analytics.AnalyticsEvents;
import net.alvanex.lockapp.api.ApiClient;
import net.alvanex.lockapp.appinfo.SentResponse;
import net.alvanex.lockapp.appinfo.StatusResponse;
import net.alvanex.lockapp.appinfo.VerificationResponse;
import net.alvanex.lockapp.dialogs.InfoDialog;
import net.alvanex.lockapp.dialogs.TwoButtonDialog;
import net.alvanex.lockapp.interfaces.CompletionListener;
import net.alvanex.lockapp.settings.SettingsActivity;
import net.alvanex.lockapp.theme.ThemeColors;
import net.alvanex.lockapp.util.ApiErrorHandler;
import net.alvanex.lockapp.util.NetworkUtils;
import net.alvanex.lockapp.util.SystemInfo;
import net.alvanex.lockapp.util.UiUtils;
import net.alvanex.lockapp.util.UserDataHelper;
import net.alvanex.lockapp.widgets.ErrorColorTextView;
import net.alvanex.lockapp.widgets.PrimaryTextColorEditText;
import net.alvanex.lockapp.widgets.PrimaryTextColorSimpleTextView;
import net.alvanex.lockapp.widgets.WhiteTextColorSecondaryTextView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RecoveryEmailSimpleActivity extends BackAppCompatActivity {
	private ProgressWheel progressWheel;

	private PrimaryTextColorEditText codeEditText;
	/**
	 * Made visible when the entered code fails isCodeValid, and hidden again before a valid code
	 * is sent.
	 */
	private ErrorColorTextView errorText;

	@Override
	protected String getScreenName() {
		return "Email Recovery Enter Code";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_recovery_email_simple);

		setupToolbar();
		setupText();

		codeEditText = (PrimaryTextColorEditText) findViewById(R.id.edit_code);
		errorText = (ErrorColorTextView) findViewById(R.id.error_text_code);
		// Tapping the field scrolls the page to the bottom after a delay, so the field and its
		// button stay in view.
		codeEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scrollToBottom();
			}
		});

		setupProgressWheel();
	}

	private void setupText() {
		WhiteTextColorSecondaryTextView textView = (WhiteTextColorSecondaryTextView) findViewById(R.id.recovery_text_1);
		// The email shown comes from the stored user data read by readUser, not from currentUser.
		// The second argument is the caller label passed to that helper.
		textView.setText(String.format(getResources().getString(R.string.recovery_email_simple_text_1),
				UserDataHelper.readUser(this, "RecoverySimpleEmailActivity.setupTexts").email));
	}

	private void setupToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		super.setupToolbar(toolbar, R.id.toolbar_back);
		PrimaryTextColorSimpleTextView toolbarTitle = (PrimaryTextColorSimpleTextView) toolbar.findViewById(R.id.toolbar_title);
		toolbarTitle.setText(R.string.recovery_mode);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = getIntent();
		// Set when this screen is reopened after a new code has been saved. While the flag stays
		// in the intent, every resume sends the confirmation email.
		if (intent.getBooleanExtra("recovery_new_code_set", false)) {
			checkNewCodeSet();
		}
	}

	public void onResetCodeClick(View v) {
		if (isCodeValid()) {
			hideError();
			// The keyboard is hidden before the request starts so the progress wheel and any
			// resulting dialog are not covered.
			UiUtils.hideKeyboardFor(this, codeEditText);
			verifyOrRetry(getEnteredCode());
		} else {
			showError();
		}
	}

	private boolean isCodeValid() {
		String code = getEnteredCode();
		// Accepts exactly six digits after trimming. For example, " 123456 " passes, while "12345"
		// and "12a456" fail. An empty string is rejected by both the empty check and the length
		// check.
		return !TextUtils.isEmpty(code) && TextUtils.isDigitsOnly(code) && code.length() == 6;
	}

	private String getEnteredCode() {
		return codeEditText.getText().toString().trim();
	}

	private void showError() {
		errorText.setVisibility(View.VISIBLE);
	}
	private void hideError() {
		errorText.setVisibility(View.GONE);
	}

	private void verifyOrRetry(String code) {
		if (NetworkUtils.isNetworkAvailable(this)) {
			verifyTempCode(code);
		} else {
			showNoInternetDialog();
		}
	}

	private void verifyTempCode(String code) {
		startProgress();
		ApiClient.getService().verifyTempCode(currentUser.id, currentUser.token,
				currentUser.email, code, new Callback<VerificationResponse>() {
					@Override
					public void success(VerificationResponse verificationResponse, Response response) {
						stopProgress();
						// The server reports -1 for expired, 0 for wrong and 1 for verified. Any
						// other value does nothing beyond stopping the wheel.
						switch (verificationResponse.verified) {
							case -1:
								handleCodeExpired();
								break;
							case 0:
								handleCodeWrong();
								break;
							case 1:
								onCodeVerified();
								break;
						}
					}

					@Override
					public void failure(RetrofitError error) {
						// A network failure here is only logged, and no dialog is shown.
						stopProgress();
						ApiErrorHandler.logRetrofitError("On Recovery Email Simple; try to verify temp code; " +
								"failure; error is ", error);
					}
				});
	}

	private void handleCodeExpired() {
		AnalyticsEvents.logRecoveryVerificationErrorEmail((BearLockApplication) getApplication(),
				"recovery code is expired");

		showCodeExpiredDialog();

		String exception = "On Recovery Email Simple; try to verify temp code; " +
				"code is expired";
		// Recording a Throwable makes expired codes appear in Crashlytics as non-fatal reports,
		// with the same prefix as the other messages from this screen.
		FirebaseCrashlytics.getInstance().recordException(new Throwable(exception));
	}

	private void onCodeVerified() {
		super.showSnackbar(findViewById(R.id.coordinatorLayout),
				R.string.recovery_code_verified);
		// The 680 ms delay leaves the snackbar visible briefly before this screen is replaced.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				openNewCodeSetup();
			}
		}, 680);
	}

	private void showCodeExpiredDialog() {
		// Despite its variable name, this dialog carries the expired-code message with custom
		// button labels, and its retry action requests a fresh code.
		TwoButtonDialog noInternetDialog = new TwoButtonDialog();
		Bundle bundle = new Bundle();
		bundle.putString("message", getString(R.string.code_expired));
		bundle.putString("positive_button", getString(R.string.request_code));
		bundle.putString("negative_button", getString(R.string.cancel));
		noInternetDialog.setArguments(bundle);
		noInternetDialog.setActionListener(new CompletionListener() {
			@Override
			public void onCancel() {
			}

			@Override
			public void onComplete() {
			}

			@Override
			public void onRetry() {
				retryRequest();
			}
		});
		// Added through a transaction with commitAllowingStateLoss, because this runs from a
		// network callback that may arrive after the activity's state is saved.
		getSupportFragmentManager().beginTransaction()
				.add(noInternetDialog, getString(R.string.error_expired_code_tag))
				.commitAllowingStateLoss();
	}

	private void handleCodeWrong() {
		AnalyticsEvents.logRecoveryVerificationErrorEmail((BearLockApplication) getApplication(),
				"recovery code is wrong");

		showCodeNotVerifiedDialog();

		String exception = "On Recovery Email Simple; try to verify temp code; " +
				"code is wrong";
		FirebaseCrashlytics.getInstance().recordException(new Throwable(exception));
	}

	private void showCodeNotVerifiedDialog() {
		InfoDialog dialogFragment = new InfoDialog();
		Bundle b = new Bundle();
		b.putString("message", getString(R.string.error_code_not_verified));
		dialogFragment.setArguments(b);
		getSupportFragmentManager().beginTransaction()
				.add(dialogFragment, getString(R.string.code_not_valid_tag))
				.commitAllowingStateLoss();
	}

	private void checkNewCodeSet() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			sendConfirmationEmail();
		} else {
			showNoInternetDialog();
		}
	}

	private void sendConfirmationEmail() {
		startProgress();
		String language = SystemInfo.getLanguage();
		ApiClient.getService().sendRecoveryConfirmationEmail(currentUser.id, currentUser.token,
				currentUser.email, language, new Callback<SentResponse>() {
					@Override
					public void success(SentResponse sentResponse, Response response) {
						stopProgress();
						// Returns to the choice screen on success, and the failure branch does the
						// same, so a failed confirmation email never leaves the user stuck here.
						returnToRecoveryChoice();
					}

					@Override
					public void failure(RetrofitError error) {
						stopProgress();
						ApiErrorHandler.logRetrofitError("On Recovery Email Simple; try to send confirmation email; " +
								"failure; error is ", error);
						returnToRecoveryChoice();
					}
				});
	}

	private void returnToRecoveryChoice() {
		Intent intent = new Intent(this, RecoveryChoiceActivity.class);
		// NEW_TASK combined with CLEAR_TASK clears the current task before RecoveryChoiceActivity
		// starts. That screen's onResume then sees recovery_code_finish and finishes.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_REORDER_TO_FRONT |
				Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("recovery_code_finish", true);
		startActivitySafely(this, intent);

		finish();
	}

	private void openNewCodeSetup() {
		Intent intent = new Intent(this, SettingsActivity.class);
		intent.putExtra("recovery_code_setup", true);
		// Same extras as RecoveryChoiceActivity's openNewCodeSetup, with a description that marks
		// email verification as the source.
		intent.putExtra("new_code_setup_after", "New code setup after email verification");
		startActivitySafely(this, intent);
		super.finish();
	}

	// Logs the call and ignores a null intent.
	public static void startActivitySafely(Activity activity, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
		activity.startActivity(intent);
	}

	private void showNoInternetDialog() {
		TwoButtonDialog noInternetDialog = new TwoButtonDialog();
		Bundle bundle = new Bundle();
		bundle.putString("message", getString(R.string.no_internet_text));
		noInternetDialog.setArguments(bundle);
		noInternetDialog.setActionListener(new CompletionListener() {
			@Override
			public void onCancel() {
			}

			@Override
			public void onComplete() {
			}

			@Override
			public void onRetry() {
				// Retry only turns Wi-Fi on; it does not resend the pending request.
				enableWifi();
			}
		});
		noInternetDialog.show(getSupportFragmentManager(), getString(R.string.no_internet_tag));
	}

	private void retryRequest() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			requestNewCode();
		} else {
			showNoInternetDialog();
		}
	}

	private void requestNewCode() {
		startProgress();
		String language = SystemInfo.getLanguage();
		// Asks the server to issue a new code using the same call RecoveryChoiceActivity makes.
		// Success is silent, leaving the user on this screen to enter the new code.
		ApiClient.getService().startRecoveryProcess(currentUser.id, currentUser.token,
				currentUser.email, language, new Callback<StatusResponse>() {
					@Override
					public void success(StatusResponse statusResponse, Response response) {
						stopProgress();
						// Only a status other than "success" (in any letter case) is treated as an
						// error, which shows the recovery error dialog and logs the status.
						if (!statusResponse.status.equalsIgnoreCase("success")) {
							showRecoveryErrorDialog();
							ApiErrorHandler.logError("On Recovery Email Simple; try to request new code; " +
									"success method but failure from server; error is " +
									statusResponse.status);
						}
					}

					@Override
					public void failure(RetrofitError error) {
						ApiErrorHandler.logRetrofitError("On Recovery Email Simple; try to request new code; " +
								"failure; error is ", error);
						stopProgress();
						showRecoveryErrorDialog();
					}
				});
	}

	private void setupProgressWheel() {
		progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
		progressWheel.setBarColor(ThemeColors.getWhiteTextColorPrimary(this));
		progressWheel.stopSpinning();
	}

	private void startProgress() {
		if (!progressWheel.isSpinning()) {
			progressWheel.spin();
		}
	}

	private void stopProgress() {
		// Stops the wheel only if it is spinning, so a callback that runs after another has
		// already stopped it is harmless.
		if (progressWheel.isSpinning()) {
			progressWheel.stopSpinning();
		}
	}

	private void enableWifi() {
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		wifiManager.setWifiEnabled(true);
	}

	private void showRecoveryErrorDialog() {
		InfoDialog dialogFragment = new InfoDialog();
		Bundle b = new Bundle();
		b.putString("message", getString(R.string.error_recovery_mode));
		dialogFragment.setArguments(b);
		getSupportFragmentManager().beginTransaction()
				.add(dialogFragment, getString(R.string.error_recovery_mode_tag))
				.commitAllowingStateLoss();
	}

	private void scrollToBottom() {
		// The 400 ms delay gives the layout time to change after the tap before scrolling. The
		// scroll view is looked up inside the runnable when it runs.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
				scrollView.fullScroll(View.FOCUS_DOWN);
			}
		}, 400);
	}
}
