package net.alvanex.lockapp.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bear.applock.R;

import java.util.List;

import net.alvanex.lockapp.BearLockApplication;
import net.alvanex.lockapp.analytics.AnalyticsEvents;
import net.alvanex.lockapp.interfaces.LockStateListener;
import net.alvanex.lockapp.interfaces.PatternCallbacks;
import net.alvanex.lockapp.interfaces.PatternListener;
import net.alvanex.lockapp.pattern.PatternEntryFragment;
import net.alvanex.lockapp.pattern.PatternSetupFragment;
import net.alvanex.lockapp.pattern.PatternView;
import net.alvanex.lockapp.util.PasswordStore;
import net.alvanex.lockapp.widgets.ErrorColorTextView;
import net.alvanex.lockapp.widgets.PrimaryTextColorSimpleTextView;
import net.alvanex.lockapp.widgets.WhiteTextColorSecondaryTextView;

/**
 * Hosts either the pattern or the code child in R.id.content_frame and receives callbacks from
 * both. The pair state and usingPattern chooses the label, the error text and whether the change
 * link is visible.
 */
public class LockTypeSetupFragment extends Fragment implements LockStateListener, PatternListener, PatternCallbacks {

    /**
     * The current mode of the settings screen
     */
    private SetupState state;

    /**
     * Displays the text to change the lock type.
     */
    private PrimaryTextColorSimpleTextView changeText;

    /**
     * Displays the label text.
     */
    private WhiteTextColorSecondaryTextView labelText;

    /**
     * Displays the error when entered incorrectly.
     */
    private ErrorColorTextView errorText;

    /**
     * Is this a recovery code setup or regular setup.
     */
    private boolean recoveryCodeSetup;

    /**
     * If true, pattern is used, otherwise, security code is used.
     */
    private boolean usingPattern = true;

    /**
     * Updates the label text based on the {@link net.alvanex.lockapp.settings.LockTypeSetupFragment.SetupState}
     */
    private void updateLabel() {
        // There is no default case, so a state without a case here leaves the label text
        // unchanged.
        switch (state) {
            case STATE_ENTER_CURRENT_CODE:
                labelText.setText(usingPattern ? R.string.tap_current_pattern : R.string.tap_current_code);
                break;
            case STATE_ENTER_NEW_CODE:
                labelText.setText(usingPattern ? R.string.new_pattern : R.string.new_code);
                break;
            case STATE_CONFIRM_NEW_CODE:
                labelText.setText(usingPattern ? R.string.confirm_pattern : R.string.confirm_code);
                break;
        }
    }

    /**
     * Only the change link depends on state here. Callers update the label and error themselves,
     * so the state must be set before updateLabel or updateErrorText runs.
     */
    private void setState(SetupState newState) {
        state = newState;

        // Handle the visibility of the change text according to the state.
        switch (state) {
            // Switching lock type is offered only while entering a new code, not while verifying
            // the old one or confirming.
            case STATE_ENTER_CURRENT_CODE:
                changeText.setVisibility(View.GONE);
                break;
            case STATE_ENTER_NEW_CODE:
                changeText.setVisibility(View.VISIBLE);
                break;
            case STATE_CONFIRM_NEW_CODE:
                changeText.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Runs once the current code is accepted. It returns to new-code entry and shows the label in
     * place of any error.
     */
    private void resetToNewCode() {
        setState(SetupState.STATE_ENTER_NEW_CODE);
        updateLabel();
        hideError();
        showLabel();
    }

    /**
     * Hides the label and shows the error.
     */
    private void resetEntry() {
        // The error text is chosen from the current state. In STATE_ENTER_NEW_CODE it keeps
        // whatever text was set before.
        updateErrorText();
        hideLabel();
        showError();
    }

    private void syncLockPreferences() {
        // Only one branch runs, chosen by usingPattern. When nothing is stored for the active
        // type, nothing changes.
        if (usingPattern && PasswordStore.getPattern(getActivity()) != null) {
            PasswordStore.clearCredentials(getActivity());
        } else if (!usingPattern && PasswordStore.getPassword(getActivity()) != null) {
            PasswordStore.setPattern(getActivity(), null);
        }
    }

    /**
     * Moves the current state to next stage based on what's already set in the app
     */
    private void advanceSetup() {

        // isCurrentCodeSet is true when nothing is stored for the active type, so this branch
        // skips verifying an old code.
        if (isCurrentCodeSet()) {
            // Nothing stored for this lock type yet, so go straight to entering a new one
            setState(SetupState.STATE_ENTER_NEW_CODE);
            // For patterns, the entry fragment just committed is replaced by the setup one. The
            // code fragment picks its own starting state in onCreateView.
            if (usingPattern) {
                showPatternSetup();
            }
        } else{
            setState(SetupState.STATE_ENTER_CURRENT_CODE);
        }
        updateLabel();
    }

    /**
     * Hides the error text
     */
    private void hideError() {
        errorText.setVisibility(View.GONE);
    }

    /**
     * Hides the label text
     */
    private void hideLabel() {
        labelText.setVisibility(View.GONE);
    }

    /**
     * Finishes the setup once the new code has been confirmed successfully
     */
    private void completeSetup() {
        // Analytics are sent only in recovery setup, labelled "pattern" or "code" from
        // usingPattern.
        if (recoveryCodeSetup) {
            // Track analytics
            AnalyticsEvents.logRecoveryNewCodeConfirmed((BearLockApplication) getActivity().getApplication(), usingPattern ? "pattern" : "code");
        }
        hideError();
        // Preferences are synced before control goes back to the activity through
        // finishRecoverySetup.
        syncLockPreferences();
        ((SettingsActivity) getActivity()).finishRecoverySetup();
    }

    /**
     * Shows the error after a failed confirmation.
     */
    private void resetSetup() {
        // Failed confirmation: analytics are sent only in recovery setup, then the error replaces
        // the label.
        if (recoveryCodeSetup) {
            // Track analytics
            AnalyticsEvents.logRecoveryNewCodeError((BearLockApplication) getActivity().getApplication(), usingPattern ? "pattern" : "code");

        }
        updateErrorText();
        hideLabel();
        showError();
    }

    /**
     * Updates the resource of the error text
     */
    private void updateErrorText() {
        // STATE_ENTER_NEW_CODE has no case, so an error shown there keeps the previous text.
        switch (state) {
            case STATE_ENTER_CURRENT_CODE:
                errorText.setText(usingPattern ? R.string.error_enter_pattern : R.string.error_enter_code);
                break;
            case STATE_CONFIRM_NEW_CODE:
                errorText.setText(usingPattern ? R.string.error_confirm_pattern : R.string.error_confirm_code);
                break;
        }
    }

    /**
     * Returns whether no code is stored yet for the current lock type.
     */
    private boolean isCurrentCodeSet() {
        // True when the active lock type has nothing stored. It needs an attached activity.
        return (usingPattern && PasswordStore.getPattern(getActivity()) == null) || (!usingPattern && PasswordStore.getPassword(getActivity()) == null);
    }

    /**
     * Displays the error text.
     */
    private void showError() {
        errorText.setVisibility(View.VISIBLE);
    }

    /**
     * Displays the label text.
     */
    private void showLabel() {
        labelText.setVisibility(View.VISIBLE);
    }

    /**
     * Switches to the security code fragment.
     */
    private void switchToCodeEntry() {
        // The listener is set before the commit so the child's callbacks reach this fragment. The
        // recovery flag lets the child start at new-code entry.
        SecurityCodeFragment securityFragment = new SecurityCodeFragment();
        securityFragment.setLockStateListener(this);

        Bundle args = new Bundle();
        args.putBoolean("recovery_code_setup", recoveryCodeSetup);
        securityFragment.setArguments(args);

        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.scale_up_fade_in, R.anim.scale_down_fade_out,
                        R.anim.scale_up_fade_in, R.anim.scale_down_fade_out)
                .replace(R.id.content_frame, securityFragment).commit();
        // commit only schedules the replacement, so usingPattern is already flipped when the new
        // child is created.
        usingPattern = false;
        changeText.setText(R.string.change_to_pattern);


    }

    /**
     * Switches to the pattern entry fragment
     */
    private void showPatternEntry() {
        PatternEntryFragment patternFragment = new PatternEntryFragment();
        patternFragment.setListener(this);

        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.scale_up_fade_in, R.anim.scale_down_fade_out,
                        R.anim.scale_up_fade_in, R.anim.scale_down_fade_out)
                .replace(R.id.content_frame, patternFragment).commit();
        usingPattern = true;
        changeText.setText(R.string.change_to_pin);

    }

    /**
     * A stored password selects code entry. Otherwise pattern entry is shown, including when
     * nothing is stored.
     */
    private void selectChangeFragment() {
        if (PasswordStore.hasPassword(getActivity())) {
            switchToCodeEntry();
        } else {
            showPatternEntry();
        }
    }

    /**
     * Displays the pattern setup screen.
     */
    private void showPatternSetup() {
        PatternSetupFragment patternFragment = new PatternSetupFragment();
        patternFragment.setCallbacks(this);

        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.scale_up_fade_in, R.anim.scale_down_fade_out,
                        R.anim.scale_up_fade_in, R.anim.scale_down_fade_out)
                .replace(R.id.content_frame, patternFragment).commit();
        usingPattern = true;
        changeText.setText(R.string.change_to_pin);

    }

    /**
     * A failed attempt at the current pattern shows the state's error in place of the label.
     */
    @Override
    public void onAttemptsChanged(int attempts) {
        resetEntry();
    }

    @Override
    public void onPatternEntered(List<PatternView.Cell> pattern) {
        // Correct current pattern: switch to new-pattern entry and replace the entry view with the
        // setup view.
        resetToNewCode();
        showPatternSetup();
    }

    @Override
    public void onPatternStart() {
        // Treated as the new pattern having been drawn once. In recovery it logs analytics, then
        // the flow moves to confirmation.
        if (recoveryCodeSetup) {
            // Track analytics
            AnalyticsEvents.logRecoveryNewCodeConfigured((BearLockApplication) getActivity().getApplication(), "pattern");
        }
        setState(SetupState.STATE_CONFIRM_NEW_CODE);
        updateLabel();
    }

    @Override
    public void onPatternCleared() {
        // A cleared pattern is handled the same way as a failed confirmation.
        resetSetup();
    }

    @Override
    public void onPatternComplete(List<PatternView.Cell> pattern) {
        completeSetup();
    }

    @Override
    public void onPatternError() {}

    @Override
    public void onUnlocked() {
        // From the code fragment: the confirmation matched.
        completeSetup();
    }

    @Override
    public void onLocked() {
        // From the code fragment: the confirmation did not match.
        resetSetup();
    }

    @Override
    public void onShown() {
        // From the code fragment: the current code was accepted.
        resetToNewCode();
    }

    @Override
    public void onDismissed() {
        // From the code fragment: the current code was wrong.
        resetEntry();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_settings_pin_pattern, container, false);

        // Initialize the labels.
        state = SetupState.STATE_ENTER_CURRENT_CODE;
        // Views are bound before selectChangeFragment, which sets changeText.
        labelText = (WhiteTextColorSecondaryTextView) view.findViewById(R.id.label_text);
        errorText = (ErrorColorTextView) view.findViewById(R.id.error_code);
        changeText = (PrimaryTextColorSimpleTextView) view.findViewById(R.id.change_text);

        // Missing arguments mean regular setup.
        if (getArguments() != null) {
            recoveryCodeSetup = getArguments().getBoolean("recovery_code_setup", false);
        }

        // Switches lock type, then advanceSetup rechecks storage for the type just selected,
        // because usingPattern was flipped first.
        changeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (usingPattern) {
                    switchToCodeEntry();
                } else {
                    showPatternEntry();
                }
                advanceSetup();
            }
        });

        // Show the fragment for the stored lock type
        selectChangeFragment();
        // Labels STATE_ENTER_CURRENT_CODE using the usingPattern value set by
        // selectChangeFragment.
        updateLabel();

        // Set current state to enter new code if this is a recovery code setup
        if (recoveryCodeSetup) {
            // Recovery skips verifying the current code.
            setState(SetupState.STATE_ENTER_NEW_CODE);
            updateLabel();
            if (usingPattern) {
                showPatternSetup();
            }
        }

        return view;
    }

    @Override
    public void onResume() {
        // The screen name follows usingPattern at the time of resume.
        super.onResume();
        ((SettingsActivity) getActivity()).trackScreen(usingPattern ? "Settings - Pattern Setup" : "Settings - Code Setup");
    }

    /*
    Callbacks from Security Code Setup
     */
    @Override
    public void onReset() {
        // A new code was entered once in the code fragment and now awaits confirmation.
        if (recoveryCodeSetup) {
            // Track analytics
            AnalyticsEvents.logRecoveryNewCodeConfigured((BearLockApplication) getActivity().getApplication(), "code");
        }

        setState(SetupState.STATE_CONFIRM_NEW_CODE);
        updateLabel();
    }

    // The setup state of the password or pattern.
    public enum SetupState {
        /**
         * The flow order: verify current, enter new, confirm new.
         */
        STATE_ENTER_CURRENT_CODE,
        STATE_ENTER_NEW_CODE,
        STATE_CONFIRM_NEW_CODE
    }
}
