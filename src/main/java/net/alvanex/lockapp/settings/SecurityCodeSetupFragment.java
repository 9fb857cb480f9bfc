/*
 * Hosts either a numeric code entry or a pattern fragment in content_frame, and shows the current
 * step with a label and an error text. The starting mode depends on whether a password is stored.
 * changeText toggles between the modes, then refreshState picks the step from whether that mode's
 * credential exists. Child fragments report back through the three listener interfaces, and their
 * callbacks change the step and show the label or the error. The recovery argument forces the
 * new-entry step, is passed to the code fragment and turns on analytics events; finishSetup hands
 * control to SettingsActivity.
 */
package net.alvanex.lockapp.settings;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import net.alvanex.lockapp.BearLockApplication;
import net.alvanex.lockapp.R;
import net.alvanex.lockapp.analytics.AnalyticsEvents;
import net.alvanex.lockapp.interfaces.PatternCallback;
import net.alvanex.lockapp.interfaces.PatternSequenceListener;
import net.alvanex.lockapp.interfaces.PatternStateListener;
import net.alvanex.lockapp.pattern.PatternSetupFragment;
import net.alvanex.lockapp.pattern.PatternView;
import net.alvanex.lockapp.pattern.UnlockPatternFragment;
import net.alvanex.lockapp.util.PasswordStore;
import net.alvanex.lockapp.widgets.ErrorColorTextView;
import net.alvanex.lockapp.widgets.PrimaryTextColorSimpleTextView;
import net.alvanex.lockapp.widgets.WhiteTextColorSecondaryTextView;

public class SecurityCodeSetupFragment extends Fragment implements PatternStateListener, PatternCallback, PatternSequenceListener {

	public enum SetupState {
		STATE_ENTER_CURRENT_CODE,
		STATE_ENTER_NEW_CODE,
		STATE_CONFIRM_NEW_CODE
	}

	/**
	 * Each show method sets this after committing its transaction, so labels, errors and analytics
	 * follow the child that was last shown.
	 */
	private boolean patternMode = true;
	private PrimaryTextColorSimpleTextView changeText;
	private WhiteTextColorSecondaryTextView labelText;
	private ErrorColorTextView errorText;

	/**
	 * Tracks the child's step only through callbacks; CodeEntryFragment keeps its own separate
	 * state.
	 */
	private SetupState state;
	private boolean recoverySetup;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_settings_pin_pattern, container, false);

		state = SetupState.STATE_ENTER_CURRENT_CODE;

		labelText = (WhiteTextColorSecondaryTextView) view.findViewById(R.id.label_text);
		errorText = (ErrorColorTextView) view.findViewById(R.id.error_code);

		changeText = (PrimaryTextColorSimpleTextView) view.findViewById(R.id.change_text);

		if(getArguments() != null) {
			recoverySetup = getArguments().getBoolean("recovery_code_setup", false);
		}

		// A toggle commits a new child fragment, so partial input is lost, and refreshState then
		// picks the step from the new mode's stored credential.
		changeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(patternMode) {
					showCodeMode();
				} else {
					showPatternMode();
				}

				refreshState();
			}
		});

		// Must run before updateLabel, because the label text depends on patternMode.
		chooseInitialMode();

		updateLabel();

		// Recovery skips refreshState, so the step is not sent back to verifying the current
		// credential; in pattern mode the setup fragment replaces the unlock fragment.
		if(recoverySetup) {
			setState(SetupState.STATE_ENTER_NEW_CODE);
			updateLabel();
			if(patternMode) {
				showPatternSetup();
			}
		} else {
			refreshState();
		}

		return view;
	}

	private void refreshState() {
		// Switching to pattern with no stored pattern goes straight to the setup fragment;
		// switching to code with no password only changes the label, since CodeEntryFragment makes
		// the same check itself.
		if(isCredentialMissing()) {
			setState(SetupState.STATE_ENTER_NEW_CODE);
			if(patternMode) {
				showPatternSetup();
			}
		} else {
			setState(SetupState.STATE_ENTER_CURRENT_CODE);
		}

		updateLabel();
	}

	private boolean isCredentialMissing() {
		return ((patternMode && PasswordStore.getPattern(getActivity()) == null) ||
				(!patternMode && PasswordStore.getPassword(getActivity()) == null));
	}

	private void chooseInitialMode() {
		if (PasswordStore.hasPassword(getActivity())) {
			showCodeMode();
		} else {
			showPatternMode();
		}
	}

	private void showCodeMode() {
		// A new child is made on each call, and the recovery flag is passed on so that it also
		// starts at the new-code step.
		CodeEntryFragment codeFragment = new CodeEntryFragment();
		codeFragment.setListener(this);

		Bundle bundle = new Bundle();
		bundle.putBoolean("recovery_code_setup", recoverySetup);
		codeFragment.setArguments(bundle);
		getChildFragmentManager().beginTransaction().setCustomAnimations(
				R.anim.scale_up_fade_in, R.anim.scale_down_fade_out,
				R.anim.scale_up_fade_in, R.anim.scale_down_fade_out).replace(R.id.content_frame, codeFragment).commit();
		patternMode = false;
		changeText.setText(R.string.change_to_pattern);
	}

	private void showPatternMode() {
		UnlockPatternFragment unlockFragment = new UnlockPatternFragment();
		unlockFragment.setCallback(this);
		getChildFragmentManager().beginTransaction().setCustomAnimations(
				R.anim.scale_up_fade_in, R.anim.scale_down_fade_out,
				R.anim.scale_up_fade_in, R.anim.scale_down_fade_out).
				replace(R.id.content_frame, unlockFragment).commit();
		patternMode = true;
		changeText.setText(R.string.change_to_pin);
	}

	private void showPatternSetup() {
		PatternSetupFragment setupFragment = new PatternSetupFragment();
		setupFragment.setCallback(this);
		getChildFragmentManager().beginTransaction().setCustomAnimations(
				R.anim.scale_up_fade_in, R.anim.scale_down_fade_out,
				R.anim.scale_up_fade_in, R.anim.scale_down_fade_out).
				replace(R.id.content_frame, setupFragment).commit();
		patternMode = true;
		changeText.setText(R.string.change_to_pin);
	}

	@Override
	public void onResume() {
		// The screen name comes from the mode at resume time; the cast requires the host activity
		// to be a SettingsActivity.
		super.onResume();
		((SettingsActivity)getActivity()).trackScreen(patternMode ?
				"Settings - Pattern Setup" : "Settings - Code Setup");
	}

	@Override
	public void onPatternStart() {
		// CodeEntryFragment calls this for a wrong current code, so the error text for the current
		// step is shown.
		showErrorState();
	}

	@Override
	public void onPatternProgress() {
		showNewEntryState();
	}

	@Override
	public void onPatternComplete() {
		// Reached after CodeEntryFragment saves a four-digit new code; the label moves on to the
		// confirm step.
		if(recoverySetup) {
			AnalyticsEvents.logRecoveryNewCodeConfigured(
					(BearLockApplication) getActivity().getApplication(),"code");
		}
		setState(SetupState.STATE_CONFIRM_NEW_CODE);
		updateLabel();
	}

	@Override
	public void onPatternCleared() {
		finishSetup();
	}

	@Override
	public void onPatternError() {
		showConfirmError();
	}

	@Override
	public void onCountChanged(int i) {
		// The count argument is unused; this shows the same error display as a wrong code.
		showErrorState();
	}

	@Override
	public void onPatternEntered(List<PatternView.Cell> list) {
		// Moves to the new-entry step and swaps the setup fragment into content_frame.
		showNewEntryState();
		showPatternSetup();
	}

	@Override
	public void onPatternCancelled() {
		// Does for the pattern side what onPatternComplete does for codes: logs the kind "pattern"
		// during recovery and moves to the confirm step.
		if(recoverySetup) {
			AnalyticsEvents.logRecoveryNewCodeConfigured(
					(BearLockApplication) getActivity().getApplication(),"pattern");
		}
		setState(SetupState.STATE_CONFIRM_NEW_CODE);
		updateLabel();
	}

	@Override
	public void onPatternCompleted(List<PatternView.Cell> list) {
		finishSetup();
	}

	@Override
	public void onPatternReset() {
		showConfirmError();
	}

	private void showErrorState() {
		// The error text is picked from the state before the label is hidden, so only one of the
		// two is visible.
		updateErrorText();
		hideLabel();
		showErrorText();
	}

	private void showNewEntryState() {
		setState(SetupState.STATE_ENTER_NEW_CODE);
		updateLabel();
		hideErrorText();
		showLabel();
	}

	private void finishSetup() {
		// Reached from both a confirmed code and a completed pattern. It logs the mode during
		// recovery, hides the error, runs clearStoredCredential, then calls the activity's
		// finishRecoverySetup.
		if(recoverySetup) {
			AnalyticsEvents.logRecoveryNewCodeConfirmed(
					(BearLockApplication) getActivity().getApplication(), patternMode ? "pattern" : "code");
		}

		hideErrorText();

		clearStoredCredential();

		((SettingsActivity)getActivity()).finishRecoverySetup();
	}

	private void clearStoredCredential() {
		if (patternMode && PasswordStore.getPattern(getActivity()) != null) {
			PasswordStore.clearCredentials(getActivity());
		} else if (!patternMode && PasswordStore.getPassword(getActivity()) != null) {
			PasswordStore.setPattern(getActivity(), null);
		}
	}

	private void showConfirmError() {
		// The same display as showErrorState, plus a recovery analytics error event tagged with
		// the mode.
		if(recoverySetup) {
			AnalyticsEvents.logRecoveryNewCodeError(
					(BearLockApplication) getActivity().getApplication(), patternMode ? "pattern" : "code");
		}
		updateErrorText();
		hideLabel();
		showErrorText();
	}

	private void setState(SetupState state) {
		this.state = state;
	}

	private void updateLabel() {
		switch (state) {
			case STATE_ENTER_CURRENT_CODE:
				labelText.setText(patternMode ? R.string.tap_current_pattern : R.string.tap_current_code);
				break;
			case STATE_ENTER_NEW_CODE:
				labelText.setText(patternMode ? R.string.new_pattern : R.string.new_code);
				break;
			case STATE_CONFIRM_NEW_CODE:
				labelText.setText(patternMode ? R.string.confirm_pattern : R.string.confirm_code);
				break;
		}
	}

	private void updateErrorText() {
		// ENTER_NEW_CODE has no case, so an error shown at that step keeps whatever text was set
		// before.
		switch (state) {
			case STATE_ENTER_CURRENT_CODE:
				errorText.setText(patternMode ? R.string.error_enter_pattern : R.string.error_enter_code);
				break;
			case STATE_CONFIRM_NEW_CODE:
				errorText.setText(patternMode ? R.string.error_confirm_pattern : R.string.error_confirm_code);
				break;
		}
	}

	private void showErrorText() {
		errorText.setVisibility(View.VISIBLE);
	}

	private void hideErrorText() {
		errorText.setVisibility(View.GONE);
	}

	private void showLabel() {
		labelText.setVisibility(View.VISIBLE);
	}

	private void hideLabel() {
		labelText.setVisibility(View.GONE);
	}

	/**
	 * Left empty; this fragment sets no status bar color.
	 */
	@Override
	public void getStatusBarColor() {
	}
}
