/*
 * Presents the account recovery choices and starts whichever one the user picks. The
 * security-question option hands off to SettingsActivity in help mode and closes this screen. The
 * email option checks connectivity and spins the progress wheel. If the current user has no server
 * identity yet, it first creates one with createUser; it then calls startRecoveryProcess and moves
 * on to RecoveryEmailSimpleActivity when the status is success. onResume reads flags from the
 * launching intent, so a relaunch that marks a finished step either opens new code setup or just
 * closes the screen.
 */
package net.alvanex.lockapp.recovery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bear.applock.R;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.safedk.android.utils.Logger;

import email.helper.intent.compose.EmailIntents;

import net.alvanex.lockapp.BearLockApplication;
import net.alvanex.lockapp.activities.BackAppCompatActivity;
import net.alvanex.lockapp.analytics.AnalyticsEvents;
import net.alvanex.lockapp.api.ApiClient;
import net.alvanex.lockapp.appinfo.StatusResponse;
import net.alvanex.lockapp.appinfo.User;
import net.alvanex.lockapp.dialogs.InfoDialog;
import net.alvanex.lockapp.dialogs.TwoButtonDialog;
import net.alvanex.lockapp.interfaces.CompletionListener;
import net.alvanex.lockapp.theme.ThemeColors;
import net.alvanex.lockapp.upgrade.SubscriptionStore;
import net.alvanex.lockapp.util.ApiErrorHandler;
import net.alvanex.lockapp.util.NetworkUtils;
import net.alvanex.lockapp.util.ResultStore;
import net.alvanex.lockapp.util.Sha1Hasher;
import net.alvanex.lockapp.util.SystemInfo;
import net.alvanex.lockapp.util.UserDataHelper;
import net.alvanex.lockapp.settings.SettingsActivity;
import net.alvanex.lockapp.widgets.PrimaryTextColorSimpleTextView;
import net.alvanex.lockapp.widgets.WhiteTextColorPrimaryButtonWithBackground;
import net.alvanex.lockapp.widgets.WhiteTextColorSecondaryTextView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RecoveryChoiceActivity extends BackAppCompatActivity {
	/**
	 * Shown while a recovery request is in flight. setupProgressWheel leaves it stopped, and
	 * startProgress and stopProgress guard against being called twice.
	 */
	private ProgressWheel progressWheel;

	/**
	 * Enabled only when canRecover is true, meaning both secret questions and an answer are
	 * stored.
	 */
	private WhiteTextColorPrimaryButtonWithBackground securityQuestionButton;

	@Override
	protected String getScreenName() {
		return "Recovery Options";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_recovery_choice);

		setupToolbar();

		this.securityQuestionButton = (WhiteTextColorPrimaryButtonWithBackground) findViewById(R.id.security_question_button);

		// The label and the enabled state both come from canRecover, so they always agree. Both
		// need securityQuestionButton, which must be found first.
		updateSecurityQuestionText();
		updateSecurityQuestionButton();

		setupHelpText();

		hideBottomImageIfOverlapping();
		setupProgressWheel();
	}

	private void hideBottomImageIfOverlapping() {
		final WhiteTextColorPrimaryButtonWithBackground emailButton = (WhiteTextColorPrimaryButtonWithBackground) findViewById(R.id.email_button);
		final ImageView bottomImageView = (ImageView) findViewById(R.id.bottom_image_view);
		// Posting defers the measurement until the views have been laid out, so their on-screen
		// rectangles reflect real positions.
		emailButton.post(new Runnable() {
			@Override
			public void run() {
				Rect emailButtonRect = new Rect();
				Rect bottomImageRect = new Rect();
				emailButton.getGlobalVisibleRect(emailButtonRect);
				bottomImageView.getGlobalVisibleRect(bottomImageRect);

				// Any overlap at all hides the image. intersect also shrinks emailButtonRect to
				// the overlap, which does no harm because the rectangle is discarded.
				if (emailButtonRect.intersect(bottomImageRect)) {
					bottomImageView.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = getIntent();
		// Flags are checked in priority order. A true unlock_with_answer opens new code setup, and
		// either completion flag just closes this screen. RecoveryEmailSimpleActivity relaunches
		// this screen with recovery_code_finish after sending the confirmation email.
		if (intent.hasExtra("unlock_with_answer")
				&& intent.getBooleanExtra("unlock_with_answer", false)) {
			openNewCodeSetup();
		} else if (intent.getBooleanExtra("recovery_new_code_set", false)) {
			finish();
		} else if (intent.getBooleanExtra("recovery_code_finish", false)) {
			finish();
		}
	}

	public void onSecurityQuestionClick(View v) {
		AnalyticsEvents.logRecoveryOptionChosenSecurityQuestion(
				(BearLockApplication) getApplication());

		// Hands over to SettingsActivity with help set to true, then closes this screen so it does
		// not stay beneath it.
		Intent intent = new Intent(this, SettingsActivity.class);
		intent.putExtra("help", true);
		startActivitySafely(this, intent);
		super.finish();
	}

	private void updateSecurityQuestionButton() {
		securityQuestionButton.setEnabled(canRecover());
	}

	/**
	 * True only when both questions and an answer are stored. A user who has questions but no
	 * answer cannot take this route.
	 */
	private boolean canRecover() {
		return currentUser.hasSecretQuestions() &&
				currentUser.hasSecretAnswer();
	}

	/**
	 * A user can request recovery directly if they are gold and have a non-empty id, or if they
	 * hold any token. Otherwise startRecoveryFlow may have to create the user first.
	 */
	private boolean hasRecoveryUser() {
		return ((currentUser.gold &&
				currentUser.id != null &&
				!currentUser.id.isEmpty()) ||
				currentUser.hasToken());
	}

	private void updateSecurityQuestionText() {
		// For example, with questions and an answer set, the button reads the security_question
		// string, a space, and then the fastest string. Otherwise the label ends with not_defined.
		String text = getString(R.string.security_question) + " " + getSecurityQuestionLabel();

		securityQuestionButton.setText(text);
	}

	private void openNewCodeSetup() {
		Intent intent = new Intent(this, SettingsActivity.class);
		intent.putExtra("recovery_code_setup", true);
		// This extra describes where the setup was started from. RecoveryEmailSimpleActivity sends
		// the same keys with its own text.
		intent.putExtra("new_code_setup_after", "New code setup after question and answer");
		startActivitySafely(this, intent);
		super.finish();
	}

	public void onEmailVerificationClick(View v) {
		AnalyticsEvents.logRecoveryOptionChosenEmail(
				(BearLockApplication) getApplication());

		startRecoveryByEmail();
	}

	private void setupProgressWheel() {
		progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
		// Colours the bar from the theme and makes sure it starts out stopped.
		progressWheel.setBarColor(ThemeColors.getWhiteTextColorPrimary(this));
		progressWheel.stopSpinning();
	}

	private void setupToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		super.setupToolbar(toolbar, R.id.toolbar_back);
		PrimaryTextColorSimpleTextView toolbarTitle = (PrimaryTextColorSimpleTextView) toolbar.findViewById(R.id.toolbar_title);
		toolbarTitle.setText(R.string.recovery_mode);
	}

	private void setupHelpText() {
		// The support address is appended to the localized help text. The span below runs from the
		// address's first occurrence to the end, so only the address is clickable.
		String helpText = getString(R.string.recovery_help) + "support@help.example";
		WhiteTextColorSecondaryTextView textView = (WhiteTextColorSecondaryTextView) findViewById(R.id.recovery_help_text);

		SpannableString supportText = new SpannableString(helpText);

		supportText.setSpan(new LinkSpan(
				ThemeColors.getWhiteTextColorPrimary(this),
				ThemeColors.getWhiteTextColorSecondary(this)) {
			@Override
			public void onClick(View widget) {
				contactSupport();
			}
		}, helpText.indexOf("support@help.example"), helpText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// The highlight uses the same colour as the span's pressed colour, so the tap flash
		// matches the link.
		textView.setHighlightColor(ThemeColors.getWhiteTextColorSecondary(this));
		textView.setText(supportText);
		// The ClickableSpan only receives taps once LinkMovementMethod is set.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Opens an email to support with the subject and the owned subscription SKUs, closes this
	 * screen and stores a true result through ResultStore.
	 */
	private void contactSupport() {
		String subject = getString(R.string.support_email_subject);
		String skus = SubscriptionStore.getOwnedSkus();
		EmailIntents.sendEmail(this, "support@help.example", subject, skus);
		super.finish();
		ResultStore.setResult(this, true);
	}

	/**
	 * A clickable text span drawn in pressedColor while pressed is true and in normalColor
	 * otherwise, always without an underline.
	 */
	public abstract class LinkSpan extends ClickableSpan {
		private int normalColor;
		private int pressedColor;
		private boolean pressed;

		public LinkSpan(int normalColor, int pressedColor) {
			super();
			this.normalColor = normalColor;
			this.pressedColor = pressedColor;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setColor(pressed ? pressedColor : normalColor);
			ds.setUnderlineText(false);
		}
	}

	/**
	 * The guard makes a repeated start harmless. This matters because the create-user request
	 * chains into the recovery request while the wheel is already spinning.
	 */
	private void startProgress() {
		if (!progressWheel.isSpinning()) {
			progressWheel.spin();
		}
	}

	private void stopProgress() {
		if (progressWheel.isSpinning()) {
			progressWheel.stopSpinning();
		}
	}

	private void enableWifi() {
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		wifiManager.setWifiEnabled(true);
	}

	// Logs the call and ignores a null intent.
	public static void startActivitySafely(Activity activity, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
		activity.startActivity(intent);
	}

	/**
	 * Entry point for the email option. Without a network it only shows the no-internet dialog and
	 * sends no request.
	 */
	public void startRecoveryByEmail() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			startRecoveryFlow();
		} else {
			showNoInternetDialog();
		}
	}

	private void startRecoveryFlow() {
		// Starts the wheel, then either requests recovery directly or creates the user first.
		// createUser's success callback chains into requestRecovery.
		startProgress();
		if (hasRecoveryUser()) {
			requestRecovery();
		} else if (UserDataHelper.shouldCreateUser(this)) {
			createUserForRecovery();
		}
	}

	private void requestRecovery() {
		String language = SystemInfo.getLanguage();
		// Sends the current user's id, token and email together with the device language.
		ApiClient.getService().startRecoveryProcess(currentUser.id, currentUser.token,
				currentUser.email, language, new Callback<StatusResponse>() {
					@Override
					public void success(StatusResponse statusResponse, Response response) {
						stopProgress();
						// Only a status of "success" counts, in any letter case. Any other status
						// shows the same error dialog as a network failure and is logged with the
						// server's status.
						if (statusResponse.status.equalsIgnoreCase("success")) {
							startActivitySafely(RecoveryChoiceActivity.this,
									new Intent(RecoveryChoiceActivity.this,
											RecoveryEmailSimpleActivity.class));
							// The slide transition has to follow startActivity and come before
							// finish so that it applies to this switch.
							overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
							finish();
						} else {
							showRecoveryError();
							ApiErrorHandler.logError("On Recovery Choice; try to start recovery; " +
									"success method but failure from server; error is " +
									statusResponse.status);
						}
					}

					@Override
					public void failure(RetrofitError error) {
						ApiErrorHandler.logRetrofitError("On Recovery Choice; try to start recovery; " +
								"failure; error is ", error);
						stopProgress();
						showRecoveryError();
					}
				});
	}

	private void createUserForRecovery() {
		ApiClient.getService().createUser(currentUser.email, currentUser.name, currentUser.token,
				Sha1Hasher.sha1(currentUser.email), new Callback<User>() {
					@Override
					public void success(User user, Response response) {
						// Stores the server id and marks the user gold, which makes
						// hasRecoveryUser true on later attempts. The token is replaced only when
						// the server returns one.
						currentUser.id = user.id;
						currentUser.gold = true;
						if (user.token != null) {
							currentUser.token = user.token;
						}
						saveUser();
						AnalyticsEvents.identifyUser(currentUser);
						// Once the user is saved and identified, the same recovery request as the
						// direct path is sent.
						requestRecovery();
					}

					@Override
					public void failure(RetrofitError error) {
						ApiErrorHandler.logRetrofitError("On Recovery Choice; try to create user before Recovery; " +
								"failure; error is ", error);
						stopProgress();
						showRecoveryError();
					}
				});
	}

	private void showRecoveryError() {
		// Skipped while finishing, because callbacks can arrive after the activity has closed.
		// commitAllowingStateLoss lets the dialog be added even after the state has been saved.
		if (!isFinishing()) {
			Fragment dialogFragment = new InfoDialog();
			Bundle b = new Bundle();
			b.putString("message", getString(R.string.error_recovery_mode));
			dialogFragment.setArguments(b);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(dialogFragment, "error_recovery_mode");
			ft.commitAllowingStateLoss();
		}
	}

	private String getSecurityQuestionLabel() {
		if (canRecover()) {
			return getString(R.string.fastest);
		} else {
			return getString(R.string.not_defined);
		}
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
				enableWifi();
			}
		});
		noInternetDialog.show(getSupportFragmentManager(), getString(R.string.no_internet_tag));
	}
}
