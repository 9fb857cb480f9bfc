/*
 * Shows the lock screen in front of a protected app and drives it from entry to exit. On each
 * resume it picks the unlock fragment. That is a fingerprint fragment when fingerprint unlock is
 * usable, otherwise a code or pattern fragment depending on whether a password is stored. Those
 * fragments report back through the listener callbacks implemented here. Wrong attempts may take
 * an intruder photo and, on every third miss, cross-fade a forgot-code panel over the input. A
 * successful unlock runs completeUnlock, which applies pending lock-option changes and then shows
 * a snooze or lock-info dialog or calls finishUnlock, which notifies the lock service, records the
 * result and finishes.
 */
package net.alvanex.lockapp.lock;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bear.applock.R;
import com.safedk.android.utils.Logger;

import java.util.List;

import net.alvanex.lockapp.BearLockApplication;
import net.alvanex.lockapp.ads.AdsManager;
import net.alvanex.lockapp.analytics.AnalyticsEvents;
import net.alvanex.lockapp.activities.BaseTrackingActivity;
import net.alvanex.lockapp.appinfo.AppInfo;
import net.alvanex.lockapp.dialogs.InfoDialog;
import net.alvanex.lockapp.dialogs.LockNotificationDialog;
import net.alvanex.lockapp.dialogs.LockOptionsDialog;
import net.alvanex.lockapp.dialogs.SnoozeOptionsDialog;
import net.alvanex.lockapp.fragments.FingerprintAuthenticator;
import net.alvanex.lockapp.fragments.FingerprintFactory;
import net.alvanex.lockapp.fragments.FingerprintFragment;
import net.alvanex.lockapp.fragments.LockFlowCallbacks;
import net.alvanex.lockapp.interfaces.CompletionListener;
import net.alvanex.lockapp.interfaces.CountListener;
import net.alvanex.lockapp.interfaces.PatternListener;
import net.alvanex.lockapp.intruder_snap.AutoFitTextureView;
import net.alvanex.lockapp.intruder_snap.IntruderLogStore;
import net.alvanex.lockapp.intruder_snap.IntruderSnapStore;
import net.alvanex.lockapp.pattern.PatternEntryFragment;
import net.alvanex.lockapp.pattern.PatternView;
import net.alvanex.lockapp.rate_us.RateUsActivity;
import net.alvanex.lockapp.recovery.RecoveryChoiceActivity;
import net.alvanex.lockapp.services.LockYourAppsService;
import net.alvanex.lockapp.upgrade.SubscriptionStore;
import net.alvanex.lockapp.util.AppPreferences;
import net.alvanex.lockapp.util.AppsInfo;
import net.alvanex.lockapp.util.LockOptionStore;
import net.alvanex.lockapp.util.LockPolicy;
import net.alvanex.lockapp.util.PasswordStore;
import net.alvanex.lockapp.util.ResultStore;
import net.alvanex.lockapp.util.SnoozeManager;
import net.alvanex.lockapp.widgets.WhiteTextColorSecondaryTextView;

/**
 * Registered as the listener of the code, pattern and fingerprint fragments and of the lock-option
 * and snooze dialogs, so all their results arrive through the callback methods below.
 */
public class LockScreenActivity extends BaseTrackingActivity
        implements PatternListener, CountListener, LockFlowCallbacks, LockOptionsDialog.LockOptionListener, SnoozeOptionsDialog.SnoozeListener {

    private FrameLayout contentFrame;
    private FingerprintAuthenticator lockConfig;

    /**
     * Once set by onReset or onRetry it is never cleared in this class, so chooseLockFragment
     * keeps showing the code or pattern fragment for the rest of this instance's life.
     */
    private boolean fingerprintDisabled = false; // If true remove fingerprint fragment and display pin or
    // pattern
    private TextView infoText;
    /**
     * Created on each resume when intruder logging is allowed, and its camera is released in
     * onPause; takeIntruderPhoto does nothing while it is null.
     */
    private IntruderSnapStore intruderCapture;
    private AutoFitTextureView intruderTextureView;
    /**
     * Taken from the intent extra; it suppresses the lock-info dialog and, on API 29 and later,
     * makes the unlock ask for an uninstall confirmation before finishing.
     */
    private boolean isUninstall = false;
    /**
     * When true the unlock outcome is written to ResultStore, and the lock service is started only
     * if usage access state is 0.
     */
    private boolean appStarted = false;
    private LinearLayout forgotCodeView;
    private boolean isPatternLock;
    /**
     * Package of the protected app from the intent extra "locked_app_package"; when null, the
     * lock-info dialog, the rate prompt and the intruder notification are all skipped.
     */
    private String lockedPackage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setupToolbar();
        loadAd();
        contentFrame = (FrameLayout) findViewById(R.id.content_frame);

        // Defaults are overwritten only when the extra is present; onNewIntent repeats these reads
        // so a reused instance picks up the new request.
        if (getIntent().hasExtra("app_started")) {
            appStarted = getIntent().getBooleanExtra("app_started", false);
        }

        if (getIntent().hasExtra("is_uninstall")) {
            isUninstall = getIntent().getBooleanExtra("is_uninstall", false);
        }

        // The same helper is queried on every resume for enrolled fingerprints and is handed to
        // the fingerprint fragment.
        lockConfig = FingerprintFactory.create(getApplication());
    }

    @Override
    protected String getScreenName() {
        // isPatternLock is set true for both the pattern and the fingerprint fragment, so both
        // report the pattern screen name.
        return isPatternLock ? "Security Screen - Pattern" : "Security Screen - Code";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_lock, menu);
        // Both titles depend on stored state, which is why onResume calls invalidateOptionsMenu to
        // rebuild them.
        updateForgotMenuTitle(menu.findItem(R.id.item_forgot));
        updateSnoozeMenuItem(menu.findItem(R.id.item_snooze_options));
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets later getIntent calls, including
        // readLockedPackageFromIntent below, see the new extras.
        setIntent(intent);

        if (getIntent().hasExtra("app_started")) {
            appStarted = getIntent().getBooleanExtra("app_started", false);
        }

        if (getIntent().hasExtra("is_uninstall")) {
            isUninstall = getIntent().getBooleanExtra("is_uninstall", false);
        }
        readLockedPackageFromIntent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the forgot item returns true directly; the other two show their dialogs and then
        // fall through to the superclass.
        if (id == R.id.item_forgot) {
            AnalyticsEvents.logRecoveryModeFromTopMenu((BearLockApplication) getApplication());
            openRecoveryChoice();
            return true;
        } else if (id == R.id.item_lock_options) {
            LockOptionsDialog dLockOption = LockOptionsDialog.newInstance(LockOptionStore.getLockOption(getApplication()), this);
            dLockOption.show(getSupportFragmentManager(), getString(R.string.lock_options_tag));
        } else if (id == R.id.item_snooze_options) {
            // Opens with a zero duration; the chosen value comes back through onSnoozeSelected.
            SnoozeOptionsDialog snoozeDialog = SnoozeOptionsDialog.newInstance(0L, this);
            snoozeDialog.show(getSupportFragmentManager(), getString(R.string.snooze_options_tag));
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Go home
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivitySafely(this, startMain);
        setResult(RESULT_CANCELED);
        ResultStore.setResult(this, false);
        finish();
    }

    @Override
    public void finish() {
        // Every finish path (unlock, back press or uninstall confirmation) restores the locked-app
        // state first.
        clearLockState();
        super.finish();
    }

    @Override
    public void onCountChanged(int count) {
        // Wrong-code callback, where count is the running number of failures; it is handled the
        // same way as pattern failures.
        AnalyticsEvents.logSecurityFailureCode((BearLockApplication) getApplication(), getLockedAppName());
        handleWrongAttempt(count);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (intruderCapture != null) {
            // The camera is freed whenever the screen leaves the foreground; onResume builds a
            // fresh capture object.
            intruderCapture.releaseCamera();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs after resume has completed, so the fragment transaction happens once the activity
        // state is restored.
        chooseLockFragment();
    }

    @Override
    protected void onResume() {

        // For both directions the hold animation is used when secret protection is off or for an
        // uninstall.
        if (!AppPreferences.isSecretProtectionEnabled(this) || isUninstall) {
            overridePendingTransition(R.anim.hold, R.anim.hold);
        }


        super.onResume();
        AppPreferences.incrementSecurityCounter(this);

        invalidateOptionsMenu();

        // onResume already runs on the UI thread, so runOnUiThread executes this at once and
        // lockedPackage is current before the intruder capture below receives it.
        runOnUiThread(this::refreshLockedPackage);

        if (IntruderLogStore.canLogIntruder(this)) {
            // A ViewStub can be inflated only once, so the inflated view is kept and reused on
            // later resumes.
            if (intruderTextureView == null) {
                intruderTextureView = (AutoFitTextureView) ((ViewStub) findViewById(
                        R.id.stub_intruder_textureview)).inflate();
            }
            intruderCapture = new IntruderSnapStore(this, intruderTextureView, lockedPackage);
        }
    }

    @Override
    public void onOptionSelected(int option) {
        AnalyticsEvents.logLockOptionChangedFromSecurityScreen((BearLockApplication) getApplication(),
                LockOptionStore.getLockOptionName(this));
        // The change is only requested here; syncLockSettings applies it on the next successful
        // unlock.
        LockOptionStore.requestLockOptionChange(getApplicationContext(), option);
        showLockOptionChangeMessage();
    }

    @Override
    public void onSnoozeSelected(long duration) {
        // Only stores a paused duration; handleSnoozeIfSet turns it into a running snooze after
        // the next successful unlock.
        SnoozeManager snoozeManager = SnoozeManager.getInstance(getApplication());snoozeManager.pause(duration);
        showSnoozeEnableHint();
    }

    @Override
    public void onReset() {
        // Fingerprint callback that switches to manual unlock, showing a hint for PIN when a
        // password exists or for pattern otherwise, then swapping the fragment.
        if (infoText == null) {
            infoText = (TextView) ((ViewStub) findViewById(R.id.stub_info)).inflate();
        }
        if (PasswordStore.hasPassword(this)) {
            infoText.setVisibility(View.VISIBLE);
            infoText.setText(getString(R.string.fingerprint_disabled_device_enter_pin));
        } else {
            infoText.setVisibility(View.VISIBLE);
            infoText.setText(getString(R.string.fingerprint_disabled_device_draw_pattern));
        }
        // The fingerprint is disabled now.
        fingerprintDisabled = true;
        updateContentFragment();

    }

    @Override
    public void onRetry() {
        // The fingerprint is disabled now.
        fingerprintDisabled = true;

        updateContentFragment();
    }

    @Override
    public void onFinish() {
        // Fingerprint success shares onCodeUnlockDone with code and pattern success.
        AnalyticsEvents.logSecuritySuccessFingerprint((BearLockApplication) getApplication(), getLockedAppName());
        onCodeUnlockDone();
    }

    /**
     * Help button of the forgot-code panel; while the recovery screen covers this one, the code
     * input is faded back in behind it.
     */
    public void openRecovery() {
        AnalyticsEvents.logRecoveryModeFromHelpButton((BearLockApplication) getApplication());
        startActivitySafely(this, new Intent(this, RecoveryChoiceActivity.class));
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        showCodeInputView();
    }

    public void showCodeInput() {
        showCodeInputView();
    }

    @Override
    public void onPatternEntered(List<PatternView.Cell> pattern) {
        AnalyticsEvents.logSecuritySuccessPattern((BearLockApplication) getApplication(), getLockedAppName());
        onCodeUnlockDone();
    }

    @Override
    public void onAttemptsChanged(int attempts) {
        AnalyticsEvents.logSecurityFailurePattern((BearLockApplication) getApplication(), getLockedAppName());
        handleWrongAttempt(attempts);
    }

    @Override
    public void onStepChanged(int step) {
        // Fingerprint failure callback; step is treated as the failure count by
        // handleAttemptsExceeded.
        handleAttemptsExceeded(step);
    }

    @Override
    public void onCleared() {
        AnalyticsEvents.logSecuritySuccessCode((BearLockApplication) getApplication(), getLockedAppName());
        onCodeUnlockDone();
    }

    /**
     * A null intent is ignored; every activity launch in this class goes through here.
     */
    public static void startActivitySafely(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    private void openRecoveryChoice() {
        startActivitySafely(this, new Intent(this, RecoveryChoiceActivity.class));
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        // Ads are turned off only on this top-menu recovery path, not from openRecovery.
        super.setAdsEnabled(false);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.menu_lock);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
    }

    private void loadAd() {
        // The callback places the banner once it is loaded; it returns null because the callback
        // type expects a return value.
        AdsManager.INSTANCE.initAndLoadBanner(this, view -> {
            placeAdView(view);
            return null;
        });
    }

    private void placeAdView(View adView) {
        FrameLayout adContainer = (FrameLayout) findViewById(R.id.adContainer);

        if (adView == null || adContainer == null) {
            return;
        }

        adContainer.removeAllViews();

        // An ad view may still be attached to another container, and addView throws when the child
        // already has a parent, so it is detached first.
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }

        adContainer.removeAllViews();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.gravity = Gravity.CENTER;
        adContainer.addView(adView, params);
    }

    /**
     * Positive-button handler of the uninstall confirmation; it ends with RESULT_OK and the same
     * exit animation as the path without the dialog.
     */
    private void onUninstallConfirmed(DialogInterface dialog, int which) {
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.hold, R.anim.scale_big);
    }

    private void chooseLockFragment() {
        // Manual unlock is used when fingerprint was disabled earlier in this session, when no
        // fingerprints are enrolled, or when the user turned fingerprint unlock off.
        if (fingerprintDisabled || !lockConfig.hasEnrolledFingerprints()
                || !AppPreferences.isFingerprintUnlockEnabled(this)) {
            // Show manual unlock
            updateContentFragment();
            return;
        }
        // onPostResume runs on every resume, so an existing fingerprint fragment is kept;
        // otherwise it would be replaced each time.
        if (getSupportFragmentManager().findFragmentById(R.id.content_frame)
                instanceof FingerprintFragment) {
            // Don't recreate the fragment
            return;
        }
        showFingerprintFragment();
    }

    private void updateContentFragment() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);

        // A stored password selects the code fragment and its absence the pattern fragment;
        // wasFingerprint only controls whether the swap animates, and nothing is shown once the
        // activity is finishing.
        if (PasswordStore.hasPassword(this)) {
            boolean wasFingerprint = currentFragment instanceof FingerprintFragment;

            if (!isFinishing()) {
                showCodeFragment(wasFingerprint);
            }
        } else {
            boolean wasFingerprint = currentFragment instanceof FingerprintFragment;

            if (!isFinishing()) {
                showPatternFragment(wasFingerprint);
            }
        }
    }

    private void onCodeUnlockDone() {
        completeUnlock();
        // Runs after completeUnlock, whichever branch that took.
        if (shouldShowIntruderSnap())
            IntruderLogStore.showNotification(this);
    }

    private boolean shouldShowIntruderSnap() {
        // All four must hold: purchases can be restored, logging is on, unseen intruder entries
        // exist and a locked package is known.
        return SubscriptionStore.canRestorePurchases(this) &&
                IntruderLogStore.isLogEnabled(this) &&
                IntruderLogStore.hasUnseen(this) &&
                lockedPackage != null;
    }

    private void handleWrongAttempt(int attempts) {
        if (isIntruderThreshold(attempts)) {
            takeIntruderPhoto();
        }
        // The forgot panel appears on every third miss (3, 6, 9 and so on), while the intruder
        // photo needs an exact match with the configured count; with a setting of 2 it fires at 2
        // and not at 4.
        if (attempts > 0 && (attempts % 3 == 0)) {
            showForgotCode();
        }
    }

    private boolean isIntruderThreshold(int attempts) {
        return IntruderLogStore.canLogIntruder(this) &&
                attempts == IntruderLogStore.getAttempts(this);
    }

    /**
     * Falls back to this app's own name when no package is known or no app info is found for it.
     */
    protected String getLockedAppName() {
        String packageName = lockedPackage;

        if (packageName != null) {
            AppInfo info = AppsInfo.getAppInfo(this, packageName);

            if (info != null) {
                return info.label;
            }
        }

        return getString(R.string.app_name);
    }

    /**
     * Every fingerprint failure is logged. From the third on, fingerprint is dropped through
     * onRetry, and only after that does showFingerprintNotRecognised act, because it checks
     * fingerprintDisabled.
     */
    private void handleAttemptsExceeded(int attempts) {
        AnalyticsEvents.logSecurityFailureFingerprint((BearLockApplication) getApplication(), getLockedAppName());
        if (isIntruderThreshold(attempts)) {
            takeIntruderPhoto();
        }
        if (attempts >= 3) {
            onRetry();
            showFingerprintNotRecognised();
        }
    }

    private void checkRateUs() {
        // Skipped when the locked package is this app itself, so unlocking the lock app doesn't
        // count towards the rate prompt.
        if (lockedPackage != null && !lockedPackage.equalsIgnoreCase(getPackageName())) {
            AppPreferences.incrementAppUnlockCounter(this);

            // Check if we should display the "rate five stars" popup
            if (LockPolicy.shouldShowIntervalAd(this)) {
                AnalyticsEvents.logRate5StarsUnlockedApp((BearLockApplication) getApplication());
                startActivitySafely(this, new Intent(this, RateUsActivity.class)
                        .putExtra("calling_activity", LockScreenActivity.class.getSimpleName()));
            }
        }
    }

    private void syncLockSettings() {
        if (LockOptionStore.isLockOptionChangeRequested(getApplicationContext())) {
            // applyRequestedLockOption returns the option to switch to, which is then made
            // current.
            int selectedOption = LockOptionStore.applyRequestedLockOption(getApplicationContext());
            LockOptionStore.changeLockOption(getApplication(), selectedOption);
        }
    }

    /**
     * Settings are synced first, then exactly one of three things follows: the snooze
     * confirmation, the lock-info dialog or finishUnlock. Both dialogs call finishUnlock later
     * from their retry callback.
     */
    private void completeUnlock() {
        syncLockSettings();
        if (handleSnoozeIfSet()) {
            showSnoozeConfirmation(SnoozeManager.getInstance(getApplication()).getSnoozeDuration());
        } else {
            if (shouldShowAppLockInfo()) {
                showLockOptionsDialog(lockedPackage);
            } else {
                finishUnlock();
            }
        }
    }

    private void finishUnlock() {
        checkRateUs();
        startLockYourAppsAndFinish();
    }

    /**
     * Turns a pending pause into a running snooze with the stored duration and then clears the
     * pending value so it takes effect once; returns whether that happened.
     */
    private boolean handleSnoozeIfSet() {
        SnoozeManager snoozeManager = SnoozeManager.getInstance(getApplication());
        if (snoozeManager.isPaused()) {
            AnalyticsEvents.logSnoozeEnabled((BearLockApplication) getApplication(),
                    SnoozeManager.getSnoozeLabel(this, snoozeManager.getPausedAt()));
            snoozeManager.startSnooze(snoozeManager.getPausedAt());
            snoozeManager.resetSnooze();
            return true;
        }
        return false;
    }

    private boolean shouldShowAppLockInfo() {
        // Skipped for uninstall, when no package is known, or when LockOptionStore.isLockDialog is
        // true.
        return !isUninstall && lockedPackage != null && !LockOptionStore.isLockDialog(this);
    }

    private void updateForgotMenuTitle(MenuItem item) {
        item.setTitle(PasswordStore.hasPassword(this) ? R.string.forgot_code : R.string.forgot_pattern);
    }

    private void showSnoozeConfirmation(long duration) {
        InfoDialog dialog = new InfoDialog();

        Bundle args = new Bundle();
        args.putString("title", getString(R.string.snooze_confirmed_title));
        args.putString("message", getString(R.string.snooze_confirmed_text,
                SnoozeManager.getSnoozeLabel(this, duration)));
        dialog.setArguments(args);

        // Only onRetry continues the unlock through finishUnlock; the other two callbacks do
        // nothing, so the activity stays open unless the dialog reports retry.
        dialog.setActionListener(new CompletionListener() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onRetry() {
                finishUnlock();
            }
        });
        dialog.show(getSupportFragmentManager(), getString(R.string.snooze_set_tag));
    }

    private void showSnoozeEnableHint() {
        InfoDialog dialog = new InfoDialog();

        Bundle args = new Bundle();
        args.putString("message", getString(R.string.snooze_enable_hint));
        dialog.setArguments(args);

        dialog.show(getSupportFragmentManager(), getString(R.string.snooze_set_tag));
    }

    private void showCodeInputView() {
        // Before the forgot panel exists there is nothing to fade out, so the input frame is
        // simply made visible.
        if (forgotCodeView == null) {
            contentFrame.setVisibility(View.VISIBLE);
        } else {
            crossFadeViews(contentFrame, forgotCodeView);
        }
    }

    private void showForgotCode() {
        showForgotCodeView();
    }

    private void updateSnoozeMenuItem(MenuItem item) {
        // Enabled only when purchases can be restored, and the title follows that enabled state.
        boolean canConfigureSnooze = SubscriptionStore.canRestorePurchases(this);
        item.setEnabled(canConfigureSnooze).setIcon(R.drawable.ic_premium);
        item.setTitle(item.isEnabled() ? R.string.snooze_menu_enable : R.string.snooze_menu_disable);
    }

    private void refreshLockedPackage() {
        lockedPackage = readLockedPackageFromIntent();
    }

    private void showForgotCodeView() {
        // Inflated lazily on the first third miss and kept hidden until the cross-fade; the button
        // handlers are wired only once, here.
        if (forgotCodeView == null) {
            forgotCodeView = (LinearLayout) ((ViewStub) findViewById(R.id.stub_forgotten_code)).inflate();
            showWrongCodeText();
            forgotCodeView.setVisibility(View.GONE);
            forgotCodeView.findViewById(R.id.try_again_button).setOnClickListener(this::onTryAgainClicked);
            forgotCodeView.findViewById(R.id.help_button).setOnClickListener(this::onHelpClicked);
        }

        // Fades the panel in and the code input out.
        crossFadeViews(forgotCodeView, contentFrame);
    }

    private void onTryAgainClicked(View view) {
        showCodeInput();
    }

    private void onHelpClicked(View view) {
        openRecovery();
    }

    private void showWrongCodeText() {
        WhiteTextColorSecondaryTextView resultView = (WhiteTextColorSecondaryTextView) findViewById(R.id.is_that_you_text);

        String url = getWrongCodeHintText();

        // A null hint yields the message with an empty insert.
        if (url != null) {
            resultView.setText(getString(R.string.after_wrong_code, url));
        } else {
            resultView.setText(getString(R.string.after_wrong_code, ""));
        }
    }

    private void showLockOptionsDialog(final String lockedPackage) {
        String appName = getLockedAppName();
        LockNotificationDialog lockDialog = new LockNotificationDialog();
        Bundle args = new Bundle();
        args.putString("locked_app_name", appName);
        lockDialog.setActionListener(new CompletionListener() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onRetry() {
                finishUnlock();
            }
        });
        lockDialog.setArguments(args);
        // commitAllowingStateLoss lets the dialog be added even after the activity state has been
        // saved, where a normal commit throws.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(lockDialog, "lock_options_tag");
        ft.commitAllowingStateLoss();
    }

    private void showLockOptionChangeMessage() {
        InfoDialog dialog = new InfoDialog();
        Bundle args = new Bundle();
        args.putString("message", getString(R.string.lock_option_change_message));
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), getString(R.string.lock_option_change_popup_tag));
    }

    private void takeIntruderPhoto() {
        // Nothing happens without a capture object or a front camera.
        if (intruderCapture == null || !intruderCapture.isFrontCameraAvailable()) {
            return;
        }

        intruderCapture.startCamera();
    }

    private void showFingerprintNotRecognised() {
        // Acts only after fingerprint has been disabled by onRetry or onReset.
        if (fingerprintDisabled == true) {
            if (infoText == null) {
                infoText = (TextView) ((ViewStub) findViewById(R.id.stub_info)).inflate();
            }

            if (PasswordStore.hasPassword(this)) {
                infoText.setText(getString(R.string.fingerprint_not_recognised, getString(R.string.fingerprint_alternative_pin)));
            } else {
                infoText.setText(getString(R.string.fingerprint_not_recognised, getString(R.string.fingerprint_alternative_pattern)));
            }
            infoText.setVisibility(View.VISIBLE);
        }

    }

    private void showFingerprintFragment() {
        FingerprintFragment fragment = FingerprintFragment.newInstance();

        fragment.setListener(this);
        fragment.setFingerprintManager(lockConfig);

        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.scale_up_fade_in, R.anim.scale_down_fade_out,
                        R.anim.scale_up_fade_in, R.anim.scale_down_fade_out)
                .replace(R.id.content_frame, fragment)
                .commit();

        isPatternLock = true;
    }

    private void setContentTopMargin(int topMargin) {
        FrameLayout content = (FrameLayout) findViewById(R.id.content_frame);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) content.getLayoutParams();
        params.setMargins(params.leftMargin, topMargin, params.rightMargin, params.bottomMargin);
    }

    private void showCodeFragment(boolean wasFingerprint) {
        // The top margin is reset only before the code fragment; the pattern path leaves it
        // unchanged.
        setContentTopMargin(0);
        Fragment fragment = new LockCodeFragment();
        ((LockCodeFragment) fragment).setListener(this);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // Animates only when replacing the fingerprint fragment; otherwise the swap is immediate.
        if (wasFingerprint) {
            ft.setCustomAnimations(R.anim.scale_up_fade_in, R.anim.scale_down_fade_out,
                    R.anim.scale_up_fade_in, R.anim.scale_down_fade_out);
        }

        ft.replace(R.id.content_frame, fragment)
                .commitAllowingStateLoss();
        isPatternLock = false;
    }

    private void showPatternFragment(boolean wasFingerprint) {
        PatternEntryFragment fragment = new PatternEntryFragment();
        fragment.setListener(this);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        if (wasFingerprint) {
            ft.setCustomAnimations(R.anim.scale_up_fade_in, R.anim.scale_down_fade_out,
                    R.anim.scale_up_fade_in, R.anim.scale_down_fade_out);
        }

        ft.replace(R.id.content_frame, fragment)
                .commitAllowingStateLoss();
        isPatternLock = true;
        // Runs the pending replace at once, so the pattern fragment is attached before this method
        // returns.
        getSupportFragmentManager().executePendingTransactions();
    }

    private void startLockYourAppsAndFinish() {
        AppPreferences.incrementUnlockCounterToday(this);
        // The service gets the unlock flag, the uninstall flag and the package unless appStarted
        // is true and usage access state is not 0.
        if (!appStarted || (AppsInfo.getUsageAccessState(this) == 0)) {
            Intent startIntent = new Intent(this, LockYourAppsService.class);
            startIntent.putExtra("unlock", true);
            startIntent.putExtra("is_uninstall", isUninstall);
            startIntent.putExtra("locked_app_package",
                    (getIntent() != null) ? getIntent().getStringExtra("locked_app_package") : null);
            startLockService(startIntent);
        }

        if (appStarted) {
            ResultStore.setResult(this, true);
        }

        // On API 29 and later an uninstall unlock waits for a non-cancelable confirmation whose OK
        // button finishes through onUninstallConfirmed.
        if (isUninstall && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            new AlertDialog.Builder(LockScreenActivity.this)
                    .setMessage(R.string.confirm_uninstall)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, this::onUninstallConfirmed)
                    .show();
        } else {
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(R.anim.hold, R.anim.scale_big);
        }
    }

    protected String getWrongCodeHintText() {
        return currentUser.name;
    }

    /**
     * Also assigns the field, so onNewIntent updates lockedPackage even though it discards the
     * return value.
     */
    protected String readLockedPackageFromIntent() {
        if (getIntent() != null && getIntent().hasExtra("locked_app_package")) {
            lockedPackage = getIntent().getStringExtra("locked_app_package");
        } else {
            lockedPackage = null;
        }
        return lockedPackage;
    }

    private void clearLockState() {
        AppsInfo.restoreLockedApps(this);
    }

    /**
     * lastView is faded in from alpha 0 and currentView faded out and set GONE when its animation
     * ends. The null listener clears any end listener left on lastView by an earlier fade-out,
     * which would otherwise hide it again.
     */
    private void crossFadeViews(final View lastView, final View currentView) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        lastView.setAlpha(0f);
        lastView.setVisibility(View.VISIBLE);

        lastView.animate()
                .alpha(1f)
                .setDuration(shortAnimTime)
                .setListener(null);

        currentView.animate()
                .alpha(0f)
                .setDuration(shortAnimTime)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        currentView.setVisibility(View.GONE);
                    }
                });
    }
}
