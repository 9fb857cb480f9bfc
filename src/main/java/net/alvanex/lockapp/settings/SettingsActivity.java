/*
 * Hosts the settings screens as fragments in one container and drives a single toolbar button
 * whose action depends on which tagged fragment is showing. Intent extras (help, recovery code
 * setup, lock settings, security question) decide which screens are pushed above the main list.
 * onToolbarButtonClick then sends the button to saving the email, name or question, or to checking
 * the security answer. Each save writes the inherited currentUser locally first and then syncs it
 * to the web service, creating the remote user first when UserDataHelper requires it. The
 * prevent-uninstall toggle passes through email verification (request code 789) and question
 * setup, and pendingPreventUninstall carries that flow across back presses. ResultStore flags mark
 * in-app navigation so onRestart can decide whether to show the lock screen.
 */
package net.alvanex.lockapp.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.bear.applock.R;

import net.alvanex.lockapp.BearLockApplication;
import net.alvanex.lockapp.activities.BackAppCompatActivity;
import net.alvanex.lockapp.activities.PrivacyPolicyActivity;
import net.alvanex.lockapp.analytics.AnalyticsEvents;
import net.alvanex.lockapp.api.ApiClient;
import net.alvanex.lockapp.appinfo.SecurityQuestion;
import net.alvanex.lockapp.appinfo.User;
import net.alvanex.lockapp.dialogs.InfoDialog;
import net.alvanex.lockapp.interfaces.WebServiceMethods;
import net.alvanex.lockapp.prevent_uninstall.PreventUninstallVerificationActivity;
import net.alvanex.lockapp.recovery.RecoveryChoiceActivity;
import net.alvanex.lockapp.recovery.RecoveryEmailSimpleActivity;
import net.alvanex.lockapp.util.ApiErrorHandler;
import net.alvanex.lockapp.util.AppPreferences;
import net.alvanex.lockapp.util.GoogleAccountHelper;
import net.alvanex.lockapp.util.NetworkUtils;
import net.alvanex.lockapp.util.PasswordStore;
import net.alvanex.lockapp.util.ResultStore;
import net.alvanex.lockapp.util.Sha1Hasher;
import net.alvanex.lockapp.util.UiUtils;
import net.alvanex.lockapp.util.UserDataHelper;
import net.alvanex.lockapp.widgets.PrimaryColorToolbar;
import net.alvanex.lockapp.widgets.PrimaryTextColorSimpleTextView;
import net.alvanex.lockapp.widgets.PrimaryTextColorTextView2;
import net.alvanex.lockapp.widgets.SnackbarStyler;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SettingsActivity extends BackAppCompatActivity {

    /**
     * Set when the uninstall-protection flow has opened verification or question setup. The next
     * back press clears it and, if the guard conditions now hold, shows the verified dialog.
     */
    private boolean pendingPreventUninstall = false;

    private PrimaryTextColorSimpleTextView titleView;
    private PrimaryTextColorTextView2 buttonView;
    /**
     * Read from the help extra. It makes the question screen check the answer instead of saving
     * it, relabels the button as unlock, makes back finish with RESULT_CANCELED, and stops
     * onRestart from opening the lock screen.
     */
    private boolean helpRequested;
    /**
     * Read from the recovery_code_setup extra. It is passed to the code setup fragment and makes
     * finishRecoverySetup hand off to a recovery activity instead of going back.
     */
    private boolean recoverySetup;
    /**
     * Compared case-insensitively with two fixed phrases in finishRecoverySetup to choose the
     * analytics events and the next activity. It keeps its earlier value when a later intent lacks
     * the extra.
     */
    private String newCodeSetupAfter;

    private void showIncorrectAnswer() {
        AnalyticsEvents.logRecoveryVerificationErrorSecurityQuestion((BearLockApplication) getApplication());
        showErrorDialog(R.string.error_incorrect_answer, R.string.incorrect_answer_tag);
    }

    private void checkSecurityAnswer(Fragment fragment) {
        UiUtils.hideKeyboard(this);
        String answer = getQuestionAnswer(fragment);
        // The comparison ignores case, so an answer that differs only in letter case unlocks. A
        // null stored answer makes equalsIgnoreCase return false, which leads to the
        // incorrect-answer dialog.
        if (answer.equalsIgnoreCase(getSecurityAnswer())) {
            showUnlockSuccess();
        }else {
            showIncorrectAnswer();
        }
    }

    private void replaceWithLockSettings() {
        LockSettingsFragment fragment = new LockSettingsFragment();
        beginFragmentTransaction().replace(R.id.fragment_container, fragment, getString(R.string.settings_lock_settings_tag))
                .addToBackStack(getString(R.string.settings_lock_settings_tag))
                .commit();
    }

    private void replaceWithSecretProtection() {
        SecretProtectionFragment fragment = new SecretProtectionFragment();
        beginFragmentTransaction().replace(R.id.fragment_container, fragment, getString(R.string.secret_protection))
                .addToBackStack(getString(R.string.secret_protection))
                .commit();
    }

    /**
     * The recovery flag reaches the fragment through its arguments Bundle under
     * recovery_code_setup, so it survives fragment recreation along with those arguments.
     */
    private void replaceWithCodeSetup() {
        LockTypeSetupFragment lockTypeSetupFragment = new LockTypeSetupFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("recovery_code_setup", recoverySetup);
        lockTypeSetupFragment.setArguments(bundle);
        beginFragmentTransaction().replace(R.id.fragment_container, lockTypeSetupFragment, getString(R.string.settings_code_tag))
                .addToBackStack(getString(R.string.settings_code_tag))
                .commit();
    }

    /**
     * The tag used here is the one onToolbarButtonClick matches to send the button to saveEmail,
     * so the two must stay the same string.
     */
    private void replaceWithEmailSetup() {
        EmailSetupFragment fragment = new EmailSetupFragment();
        beginFragmentTransaction().replace(R.id.fragment_container, fragment, getString(R.string.settings_email_tag))
                .addToBackStack(getString(R.string.settings_email_tag))
                .commit();
    }

    private void replaceWithNameSetup() {
        NameSettingsFragment fragment = new NameSettingsFragment();
        beginFragmentTransaction().replace(R.id.fragment_container, fragment, getString(R.string.settings_name_tag))
                .addToBackStack(getString(R.string.settings_name_tag))
                .commit();
    }

    private void replaceWithQuestionSetup() {
        Fragment fragment = new SecurityQuestionFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("help", helpRequested);
        fragment.setArguments(bundle);
        beginFragmentTransaction().replace(R.id.fragment_container, fragment, getString(R.string.settings_question_tag))
                .addToBackStack(getString(R.string.settings_question_tag))
                .commit();
    }

    /**
     * Moves the previous address into pendingEmail before overwriting it, then saves locally; the
     * server only hears about it later, in syncEmail.
     */
    private void updateEmail(String email) {
        currentUser.pendingEmail = currentUser.email;
        currentUser.email = email;
        super.saveUser();
    }

    private void updateName(String name) {
        currentUser.name = name;
        super.saveUser();
    }

    /**
     * Stores a new question object with no server id and selected false. createSecurityQuestion
     * fills in the id and marks it selected once the server replies.
     */
    private void updateSecurityQuestion(String question, String answer) {
        currentUser.secretQuestions = buildSecurityQuestion(question);
        currentUser.secretQuestionAnswer = answer;
        super.saveUser();
    }

    /**
     * Not added to the back stack, so it forms the root. A back stack count of zero in
     * onBackPressed means this list is showing again.
     */
    private void replaceWithSettingsList() {
        MainSettingsFragment fragment = new MainSettingsFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, getString(R.string.settings_tag))
                .commit();
    }

    /**
     * saveQuestion calls this before updateSecurityQuestion, so hasNoQuestion still sees the old
     * state. A first question logs the saved event and a replacement logs the saved-again event.
     */
    private void toggleQuestionSetting() {
        if (hasNoQuestion()) {
            disableRecovery();
        } else {
            enableRecovery();
        }
    }

    private boolean hasNoQuestion() {
        return currentUser.secretQuestions == null;
    }

    private void setPreventUninstall(boolean enabled) {
        AppPreferences.setUninstallApps(this,enabled);
    }

    /**
     * True only when both question and answer exist and recovery is set. onBackPressed uses it to
     * decide whether the uninstall flow finished as verified.
     */
    private boolean needsUninstallGuard() {
        return !isCredentialMissing() && isRecoverySet();
    }

    public void setTitleText(int resId) {
        titleView.setText(resId);
    }

    private SecurityQuestion buildSecurityQuestion(String question) {
        SecurityQuestion questionObj = new SecurityQuestion();
        questionObj.question = question;
        questionObj.selected = false;
        return questionObj;
    }

    /**
     * Shared by onCreate and onNewIntent. It resets the container to the main list with the button
     * hidden, and relaunches email verification with reopened true when preferences record that
     * verification was started.
     */
    private void initialize() {
        applyStatusBarTint();
        initToolbar();
        hideButton();
        replaceWithSettingsList();
        if (AppPreferences.isEmailVerificationStarted(this)) {
            launchUninstallVerification(true);
        }
    }

    /**
     * Offline, nothing is sent and the question keeps no server id. On success, the server id goes
     * on both the question object and secretQuestionId, and syncEmail(false) then pushes the full
     * user, whose update carries that id and the answer.
     */
    private void createSecurityQuestion(String question) {
        if(!NetworkUtils.isNetworkAvailable(this)){
            return;
        }
        ApiClient.getService().createSecurityQuestion(currentUser.token, question, new Callback<SecurityQuestion>() {
            @Override
            public void success(SecurityQuestion createdQuestion, Response response) {
                // If the local question is null when the reply arrives, the id is dropped, but the
                // user is still synced below.
                if (currentUser.secretQuestions != null) {
                    currentUser.secretQuestions.id = createdQuestion.id;
                    currentUser.secretQuestionId = createdQuestion.id;
                    currentUser.secretQuestions.selected = true;
                    saveUser();
                }
                syncEmail(false);
            }

            @Override
            public void failure(RetrofitError error) {
                ApiErrorHandler.logRetrofitError("On Settings; try to create question; failure; error is ", error);
            }
        });
    }

    /**
     * Assigns titleView and buttonView, so it must run before hideButton and any title or button
     * change; initialize keeps that order.
     */
    private void initToolbar() {
        PrimaryColorToolbar toolbar = (PrimaryColorToolbar) findViewById(R.id.toolbar);
        super.setupToolbar(toolbar,R.id.toolbar_back);
        toolbar.invalidate();
        titleView = (PrimaryTextColorSimpleTextView) toolbar.findViewById(R.id.toolbar_title);
        titleView.setSelected(true);
        titleView.applyTextColor(this);
        buttonView = (PrimaryTextColorTextView2) toolbar.findViewById(R.id.toolbar_button);
        buttonView.applyStateColors(this);
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onToolbarButtonClick();
            }
        });
    }

    /**
     * The create-user callbacks store the server id, set gold, keep the local token unless the
     * server returns a non-null one, and save before continuing. This one then creates the
     * question.
     */
    private void createUserThenQuestion(final String question) {
        WebServiceMethods webService = ApiClient.getService();
        webService.createUser(currentUser.email, currentUser.name, currentUser.token, Sha1Hasher.sha1(currentUser.email), new Callback<User>() {

            @Override
            public void success(User createdUser, Response response) {
                currentUser.id = createdUser.id;
                currentUser.gold = true;
                if(createdUser.token!=null){
                    currentUser.token = createdUser.token;
                }
                saveUser();
                AnalyticsEvents.identifyUser(currentUser);
                createSecurityQuestion(question);
            }

            @Override
            public void failure(RetrofitError error) {
                ApiErrorHandler.logRetrofitError("On Intro; try to create user; failure; error is ", error);
            }
        });
    }

    /**
     * True when either the question or the answer is absent; both are needed before uninstall
     * protection can be switched on directly.
     */
    private boolean isCredentialMissing() {
        return !currentUser.hasSecretQuestions() || !currentUser.hasSecretAnswer();
    }

    /**
     * Same create step as createUserThenQuestion, but it continues with updateUserEmail and passes
     * the snackbar choice through.
     */
    private void createUserThenSaveEmail(final boolean showSnackbar) {
        WebServiceMethods webService = ApiClient.getService();
        webService.createUser(currentUser.email, currentUser.name, currentUser.token, Sha1Hasher.sha1(currentUser.email), new Callback<User>() {

            @Override
            public void success(User user, Response response) {
                currentUser.id = user.id;
                currentUser.gold = true;
                if(user.token!=null){
                    currentUser.token = user.token;
                }
                saveUser();
                AnalyticsEvents.identifyUser(currentUser);
                updateUserEmail(showSnackbar);
            }

            @Override
            public void failure(RetrofitError error) {
                ApiErrorHandler.logRetrofitError("On Intro; try to create user; failure; error is ", error);
            }
        });
    }

    private void onUninstallVerified() {
        AnalyticsEvents.logPreventUninstallUserEligible((BearLockApplication) getApplication());
        showErrorDialog(R.string.prevent_uninstall_verified, R.string.prevent_uninstall_verified_tag);
    }

    private void showDisabledButton() {
        buttonView.setVisibility(View.VISIBLE);
        buttonView.setEnabled(false);
    }

    private void showSnackbar(int resId) {
        View baseView = findViewById(R.id.snackbar_container);
        String message = getString(resId);
        SnackbarStyler.makeSnackbar(baseView, message);
    }

    private String getQuestionAnswer(Fragment fragment) {
        return ((SecurityQuestionFragment)fragment).getAnswerText();
    }

    /**
     * Starts verification with request code 789. Before returning, it marks the navigation as
     * in-app so onRestart skips the lock screen, turns ads off, and sets pendingPreventUninstall.
     * reopened is true only when initialize relaunches a started verification.
     */
    private void launchUninstallVerification(boolean reopened) {
        Intent intent = new Intent(SettingsActivity.this,PreventUninstallVerificationActivity.class);
        intent.putExtra("email_verification_reopened",reopened);
        startActivityForResult(intent,789);
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
        setAdsEnabled(false);
        ResultStore.setResult(SettingsActivity.this,true);
        pendingPreventUninstall = true;
    }

    private String getEmailInput(Fragment fragment) {
        return ((EmailSetupFragment)fragment).getEmailText();
    }

    /**
     * Offline, the question stays local only. Otherwise the remote user is created first when
     * required, then the question, whose success handler in turn syncs the whole user.
     */
    private void syncQuestion(String question) {
        if(!NetworkUtils.isNetworkAvailable(this)){
            return;
        }
        if (UserDataHelper.shouldCreateUser(this)) {
            createUserThenQuestion(question);
        } else {
            createSecurityQuestion(question);
        }
    }

    private String getNameInput(Fragment fragment) {
        return ((NameSettingsFragment)fragment).getNameText();
    }

    private void syncEmail(boolean showSnackbar) {
        // Offline, updateUserEmail only marks the user as not notified, for the network receiver.
        if (NetworkUtils.isNetworkAvailable(this) && UserDataHelper.shouldCreateUser(this)) {
            // The user is created only when online, so an offline call always takes the update
            // path below.
            createUserThenSaveEmail(showSnackbar);
        } else {
            updateUserEmail(showSnackbar);
        }
    }

    private String getQuestionText(Fragment fragment) {
        return ((SecurityQuestionFragment)fragment).getQuestionText();
    }

    /**
     * notified is saved as false before any network call and set to true only after a successful
     * update, so a skipped or failed update leaves it false.
     */
    private void updateUserEmail(final boolean showSnackbar) {
        currentUser.notified = false;
        saveUser();
        if(!NetworkUtils.isNetworkAvailable(this)){
            return;
        }
        // One update sends the email, name, question id and answer together, with null in the
        // fifth position.
        ApiClient.getService().updateUser(currentUser.id, currentUser.token, currentUser.email, currentUser.name, null, currentUser.secretQuestionId, currentUser.secretQuestionAnswer, new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                if (currentUser.secretQuestions != null) {
                    currentUser.secretQuestions.custom = true;
                }
                currentUser.notified = true;
                saveUser();
                if(showSnackbar){
                    showSnackbar(R.string.email_saved);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A response means the server answered with an error. It is passed to
                // handleApiError, the user is saved, and the email-taken dialog is shown for any
                // such error. If handling throws, the error is only logged. With no response, as
                // with a network failure, the error is also only logged.
                if (error.getResponse() != null) {
                    try {
                        ApiErrorHandler.handleApiError(SettingsActivity.this, error, currentUser, "On Settings; try to update user; failure; error is ");
                        saveUser();
                        showErrorDialog(R.string.error_email_taken, R.string.error_email_taken_tag);
                    }catch (Exception e){
                        ApiErrorHandler.logRetrofitError("On Settings; try to update user; failure; error is ", error);
                    }
                } else {
                    ApiErrorHandler.logRetrofitError("On Settings; try to update user; failure; error is ", error);
                }
            }
        });
    }

    /**
     * Reached only when protection is off. Without recovery set, email verification starts. With
     * recovery set but the question or answer missing, question setup opens with
     * pendingPreventUninstall set, so the following back press can complete the flow. Otherwise
     * protection is switched on directly.
     */
    private void handleLockToggle() {
        if (isRecoverySet()) {
            if (isCredentialMissing()) {
                pendingPreventUninstall = true;
                showQuestionSetup();
            } else {
                AnalyticsEvents.logPreventUninstallEnabled((BearLockApplication) getApplication());
                setPreventUninstall(true);
            }
        } else {
            AnalyticsEvents.logPreventUninstallNeedsVerification((BearLockApplication) getApplication());
            launchUninstallVerification(false);
        }
    }

    private void enableRecovery() {
        AnalyticsEvents.logSecurityQuestionSavedAgain((BearLockApplication) getApplication());
    }

    private void disableRecovery() {
        AnalyticsEvents.logSecurityQuestionSaved((BearLockApplication) getApplication());
    }

    private void hideButton(){
        buttonView.setVisibility(View.GONE);
    }

    /**
     * Recovery counts as set when the device's Google account name equals the user's email
     * (ignoring case), or when preferences record the email as verified. A null account name falls
     * through to the preference check.
     */
    private boolean isRecoverySet() {
        String email = GoogleAccountHelper.getGoogleAccountName(this);
        return (email != null && email.equalsIgnoreCase(currentUser.email)) || AppPreferences.isEmailVerified(this);
    }

    private boolean isUninstallProtected() {
        return AppPreferences.isUninstallAppsEnabled(this);
    }

    /**
     * Scans every fragment the manager holds and acts on each one whose tag matches one of the
     * three editing screens. Null entries and untagged fragments are skipped.
     */
    private void onToolbarButtonClick() {
        for (int i = 0; i < getSupportFragmentManager().getFragments().size(); i++) {
            Fragment fragment = getSupportFragmentManager().getFragments().get(i);
            if(fragment!=null && fragment.getTag()!=null){
                if (fragment.getTag().equalsIgnoreCase(getString(R.string.settings_email_tag))) {
                    saveEmail(fragment);
                } else if (fragment.getTag().equalsIgnoreCase(getString(R.string.settings_question_tag))) {
                    if(helpRequested) {
                        checkSecurityAnswer(fragment);
                    }else{
                        saveQuestion(fragment);
                    }
                } else if (fragment.getTag().equalsIgnoreCase(getString(R.string.settings_name_tag))) {
                    saveName(fragment);
                }
            }
        }
    }

    /**
     * An empty entry saves nothing but still leaves the screen. EmailSetupFragment enables the
     * button only for text matching the email pattern.
     */
    private void saveEmail(Fragment fragment) {
        UiUtils.hideKeyboard(this);
        final String newEmail = getEmailInput(fragment);
        if (!newEmail.isEmpty()) {
            AnalyticsEvents.logSecurityEmailChanged((BearLockApplication) getApplication());
            updateEmail(newEmail);
            syncEmail(true);
        }
        onBackPressed();
    }

    /**
     * The name-saved snackbar follows the back press whether or not a name was stored, since only
     * the save itself sits inside the empty check.
     */
    private void saveName(Fragment fragment) {
        UiUtils.hideKeyboard(this);
        final String newName = getNameInput(fragment);
        if (!newName.isEmpty()) {
            AnalyticsEvents.logNameChanged((BearLockApplication) getApplication());
            updateName(newName);
            syncEmail(false);
        }
        onBackPressed();
        showSnackbar(R.string.name_saved);
    }

    /**
     * Both fields must be non-empty to save. toggleQuestionSetting must come before
     * updateSecurityQuestion because it inspects the old question.
     */
    private void saveQuestion(Fragment fragment) {
        UiUtils.hideKeyboard(this);
        final String newQuestion = getQuestionText(fragment);
        final String newAnswer = getQuestionAnswer(fragment);
        if (!newQuestion.isEmpty() && !newAnswer.isEmpty()) {
            toggleQuestionSetting();
            updateSecurityQuestion(newQuestion, newAnswer);
            syncQuestion(newQuestion);
        }
        onBackPressed();
        showSnackbar(R.string.question_saved);
    }

    /**
     * The 680 ms delay leaves the success snackbar on screen before the task restarts at
     * RecoveryChoiceActivity with unlock_with_answer set.
     */
    private void showUnlockSuccess() {
        showSnackbar(R.string.successfully_unlocked);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SettingsActivity.this, RecoveryChoiceActivity.class);
                // NEW_TASK together with CLEAR_TASK clears the existing task, so no earlier
                // activity stays beneath the recovery screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("unlock_with_answer", true);
                startActivity(intent);
                SettingsActivity.super.finish();
            }
        }, 680);
    }

    /**
     * commitAllowingStateLoss lets the dialog be added from network callbacks that arrive after
     * the activity saved its state, where a plain commit would throw.
     */
    protected void showErrorDialog(int errorMessageId, int errorTagId) {
        InfoDialog errorDialog = new InfoDialog();
        Bundle bundle = new Bundle();
        bundle.putString("message", getString(errorMessageId));
        errorDialog.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .add(errorDialog, getString(errorTagId))
                .commitAllowingStateLoss();
    }

    /**
     * Marks the next restart as in-app so onRestart skips the lock screen on return, and turns ads
     * off while the policy page is open.
     */
    public void openPrivacyPolicy() {
        ResultStore.setResult(this, true);
        PrivacyPolicyActivity.start(this);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        super.setAdsEnabled(false);
    }

    public void openTermsOfService() {
        ResultStore.setResult(this, true);
        PrivacyPolicyActivity.startTermsOfService(this);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        super.setAdsEnabled(false);
    }

    /**
     * EmailSetupFragment calls this and enableButton on each text change, according to whether its
     * address matches.
     */
    protected void disableButton() {
        buttonView.setEnabled(false);
    }

    protected void enableButton() {
        buttonView.setEnabled(true);
    }

    protected String getSecurityAnswer() {
        return currentUser.secretQuestionAnswer;
    }

    protected boolean hasSecretAnswer() {
        return currentUser.hasSecretAnswer();
    }

    @Override
    public void trackScreen(String data) {
        super.trackScreen(data);
    }

    protected String getUserEmail() {
        return currentUser.email;
    }

    protected boolean hasSecretQuestions() {
        return currentUser.hasSecretQuestions();
    }

    protected String getUserName() {
        return currentUser.name;
    }

    protected SecurityQuestion getSecurityQuestionData() {
        return currentUser.secretQuestions;
    }

    protected boolean isUninstallLocked() {
        return isUninstallProtected();
    }

    /**
     * Flips the stored animation preference and logs an on or off event for the new value.
     */
    protected void toggleAnimations() {
        boolean isAnimEnabled = AppPreferences.isAnimationsEnabled(this);
        boolean newState = !isAnimEnabled;
        AppPreferences.setAnimationsEnabled(this, newState);
        if(newState){
            AnalyticsEvents.logAnimationsOn((BearLockApplication) getApplication());
        }else{
            AnalyticsEvents.logAnimationsOff((BearLockApplication) getApplication());
        }
    }

    public void showNameSetup() {
        replaceWithNameSetup();
        showDisabledButton();
        setTitleText(R.string.change_name);
    }

    public void showLockSettings() {
        replaceWithLockSettings();
    }

    public void showSecretProtection() {
        replaceWithSecretProtection();
        setTitleText(R.string.secret_protection);
    }

    public void showCodeSetup(){
        replaceWithCodeSetup();
        hideButton();
        setTitleText(R.string.change_code_title);
    }

    /**
     * The button starts disabled. The fragment's view is built after this returns, so a valid
     * prefilled address then enables it through the text watcher.
     */
    public void showEmailSetup() {
        replaceWithEmailSetup();
        showDisabledButton();
        setTitleText(R.string.security_email);
    }

    /**
     * In help mode the button reads unlock, and onToolbarButtonClick sends it to
     * checkSecurityAnswer instead of saveQuestion.
     */
    public void showQuestionSetup() {
        replaceWithQuestionSetup();
        showDisabledButton();
        setTitleText(R.string.security_question);
        if(helpRequested){
            buttonView.setText(R.string.unlock);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 789 matches launchUninstallVerification. On success, a missing question or answer leads
        // to question setup first; otherwise the verified dialog appears. pendingPreventUninstall
        // stays set either way until the next back press.
        if(requestCode == 789 && resultCode == RESULT_OK){
            if (isCredentialMissing()) {
                showQuestionSetup();
            } else {
                onUninstallVerified();
            }
        }
    }

    @Override
    public void onBackPressed() {
        UiUtils.hideKeyboard(this);
        // After verification or question setup, back pops as usual, then shows the verified dialog
        // if the guard now holds, and clears the flag so the dialog appears once.
        if (pendingPreventUninstall) {
            super.setAdsEnabled(false);
            ResultStore.setResult(this, true);
            super.onBackPressed();
            // A count of zero means the main list is showing again, so the title returns to the
            // settings title and the button is hidden.
            if(getSupportFragmentManager().getBackStackEntryCount()==0){
                setTitleText(R.string.settings_title);
                hideButton();
            }
            setAdsEnabled(true);
            if (needsUninstallGuard()) {
                onUninstallVerified();
            }
            pendingPreventUninstall = false;
        }else if(helpRequested || recoverySetup){
            setResult(Activity.RESULT_CANCELED);
            super.finish();
        }else {
            super.setAdsEnabled(false);
            ResultStore.setResult(this, true);
            super.onBackPressed();
            if(getSupportFragmentManager().getBackStackEntryCount()==0){
                setTitleText(R.string.settings_title);
                hideButton();
            }
            setAdsEnabled(true);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Clears the in-app flag at creation, so a later restart without any marked in-app
        // navigation opens the lock screen.
        ResultStore.setResult(this, false);
        initialize();
        openRequestedScreen();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that openRequestedScreen reads the new extras.
        setIntent(intent);
        initialize();
        openRequestedScreen();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The help flow never opens the lock screen here. Otherwise a false flag, meaning the app
        // came back without marked in-app navigation, opens it. The flag is then reset for the
        // next restart.
        if (!helpRequested && !ResultStore.getResult(this)) {
            super.setAdsEnabled(false);
            super.openLockScreen();
        }
        ResultStore.setResult(this, false);
    }

    /**
     * Runs after initialize on create and on a new intent, so each intent's screen is pushed once.
     */
    private void openRequestedScreen() {
        // Extras are read in a fixed order, and several may be set, each pushing its own screen
        // onto the back stack. helpRequested and recoverySetup are overwritten on every call and
        // fall back to false when their extra is absent.
        if(getIntent()!=null) {
            helpRequested = getIntent().getBooleanExtra("help",false);
            if(helpRequested){
                showQuestionSetup();
            }
            recoverySetup = getIntent().getBooleanExtra("recovery_code_setup",false);
            if(recoverySetup){
                showCodeSetup();
            }
            if(getIntent().hasExtra("new_code_setup_after")) {
                newCodeSetupAfter = getIntent().getStringExtra("new_code_setup_after");
            }
            if(getIntent().getBooleanExtra("lock_settings",false)){
                showLockSettings();
            }
            if(getIntent().getBooleanExtra("security_question",false)){
                showQuestionSetup();
            }
        }
    }

    /**
     * Works as a toggle: when protection is on, it is switched off at once without verification;
     * otherwise handleLockToggle decides what to do.
     */
    protected void onLockButtonClicked() {
        if (isUninstallProtected()) {
            setPreventUninstall(false);
            AnalyticsEvents.logPreventUninstallDisabled((BearLockApplication) getApplication());
        } else {
            handleLockToggle();
        }
    }

    /**
     * hasPass chooses between code and pattern for both the analytics events and the snackbar
     * text.
     */
    protected void finishRecoverySetup(){
        boolean hasPass = PasswordStore.hasPassword(this);
        if(recoverySetup){
            // Any other phrase, or no phrase, logs no verification event but still shows the
            // snackbar and hands off below.
            if(newCodeSetupAfter!=null) {
                if (newCodeSetupAfter.equalsIgnoreCase("New code setup after email verification")) {
                    AnalyticsEvents.logRecoveryUserVerifiedEmail((BearLockApplication) getApplication());
                    if (hasPass) {
                        AnalyticsEvents.logRecoveryCompletedEmailCode((BearLockApplication) getApplication());
                    } else {
                        AnalyticsEvents.logRecoveryCompletedEmailPattern((BearLockApplication) getApplication());
                    }
                } else if (newCodeSetupAfter.equalsIgnoreCase("New code setup after question and answer")) {
                    AnalyticsEvents.logRecoveryUserVerifiedSecurityQuestion((BearLockApplication) getApplication());
                    if (hasPass) {
                        AnalyticsEvents.logRecoveryCompletedSecurityQuestionCode((BearLockApplication) getApplication());
                    } else {
                        AnalyticsEvents.logRecoveryCompletedSecurityQuestionPattern((BearLockApplication) getApplication());
                    }
                }
            }
            showSnackbar(hasPass ? R.string.recovery_code_success : R.string.recovery_code_pattern_success);

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent;
                    // Only the email-verification phrase returns to RecoveryEmailSimpleActivity;
                    // every other value, null included, goes to RecoveryChoiceActivity. The
                    // literal is on the left so a null value compares false without a separate
                    // check.
                    if ("New code setup after email verification".equalsIgnoreCase(newCodeSetupAfter)) {
                        intent = new Intent(SettingsActivity.this, RecoveryEmailSimpleActivity.class);
                    } else {
                        intent = new Intent(SettingsActivity.this, RecoveryChoiceActivity.class);
                    }
                    intent.putExtra("recovery_new_code_set", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    SettingsActivity.super.finish();
                }
            }, 680);
        }else{
            // Outside recovery, the change is logged, the code screen is popped, and the matching
            // saved snackbar follows.
            if (hasPass) {
                AnalyticsEvents.logSecurityCodeChangedToCode((BearLockApplication) getApplication());
            } else {
                AnalyticsEvents.logSecurityCodeChangedToPattern((BearLockApplication) getApplication());
            }
            onBackPressed();
            showSnackbar(hasPass ? R.string.code_saved : R.string.pattern_saved);
        }
    }
}
