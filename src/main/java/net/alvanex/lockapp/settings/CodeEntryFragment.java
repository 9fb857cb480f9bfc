/*
 * Runs a four-digit numeric keypad through three steps: check the current code, take a new code,
 * then confirm it. Every keypad cell shares one click handler. Text cells append a digit, and
 * image cells whose content description is delete or done remove the last digit or submit. Each
 * entered digit fills the dot at the same index. On submit, the handler for the current setupState
 * runs and reports the outcome to the PatternStateListener given through setListener; without a
 * listener the outcomes go unreported. The new code is stored as a temp password, and the
 * confirmation is compared against it.
 */
package net.alvanex.lockapp.settings;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.alvanex.lockapp.R;
import net.alvanex.lockapp.interfaces.PatternStateListener;
import net.alvanex.lockapp.util.PasswordStore;
import net.alvanex.lockapp.widgets.LockDotsImageView;
import net.alvanex.lockapp.widgets.PrimaryTintColorLockImageView;

public class CodeEntryFragment extends Fragment implements View.OnClickListener {

	/**
	 * The handlers move this from current to new to confirm; a confirm mismatch leaves it at
	 * confirm, so the next entry is checked against the same temp code.
	 */
	private SecurityCodeSetupFragment.SetupState setupState;
	private final List<LockDotsImageView> dotViews = new ArrayList<LockDotsImageView>();
	/**
	 * resetInput replaces this builder instead of clearing it, and appendDigit keeps it at four
	 * characters or fewer.
	 */
	private StringBuilder enteredCode = new StringBuilder();

	private PatternStateListener listener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings_security_code, container, false);

		setupState = SecurityCodeSetupFragment.SetupState.STATE_ENTER_CURRENT_CODE;
		// With no stored password there is nothing to verify, so entry starts at the new-code
		// step.
		if(hasNoStoredCode()) {
			setupState = SecurityCodeSetupFragment.SetupState.STATE_ENTER_NEW_CODE;
		}

		// The recovery argument forces the new-code step even when a password is already stored.
		if(getArguments() != null &&
				getArguments().getBoolean("recovery_code_setup", false)) {
			setState(SecurityCodeSetupFragment.SetupState.STATE_ENTER_NEW_CODE);
		}

		collectDots(view);
		bindKeypad(view);

		return view;
	}

	private boolean hasNoStoredCode() {
		return PasswordStore.getPassword(getActivity()) == null;
	}

	public void setListener(PatternStateListener listener) {
		this.listener = listener;
	}

	/**
	 * Only LockDotsImageView children are collected, so other views in the layout don't shift
	 * indices and dot i always mirrors character i.
	 */
	private void collectDots(View parent) {
		dotViews.clear();
		LinearLayout dotsLayout = (LinearLayout) parent.findViewById(R.id.layout_dots);
		for (int i = 0; i < dotsLayout.getChildCount(); i++) {
			View child = dotsLayout.getChildAt(i);
			if (child instanceof LockDotsImageView) {
				dotViews.add((LockDotsImageView) child);
			}
		}
	}

	/**
	 * Every cell of every TableRow is made clickable and sent to onClick; table children that
	 * aren't rows are skipped.
	 */
	private void bindKeypad(View parent) {
		TableLayout tableLayout = (TableLayout) parent.findViewById(R.id.table_layout);
		for (int i = 0; i < tableLayout.getChildCount(); i++) {
			View child = tableLayout.getChildAt(i);

			if (child instanceof TableRow) {
				for (int j = 0; j < ((TableRow) child).getChildCount(); j++) {
					((TableRow) child).getChildAt(j).setClickable(true);
					((TableRow) child).getChildAt(j).setOnClickListener(this);
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		if(view instanceof TextView) {
			appendDigit(((TextView) view).getText().toString());
		} else if(view instanceof PrimaryTintColorLockImageView) {
			String contentDescription = view.getContentDescription().toString();

			// Matched case-insensitively against the localized delete and done strings; image
			// views with any other description do nothing.
			if(contentDescription.equalsIgnoreCase(getString(R.string.delete))) {
				deleteLastDigit();
			} else if(contentDescription.equalsIgnoreCase(getString(R.string.done))) {
				submit();
			}
		}
	}

	private void deleteLastDigit() {
		if(enteredCode.length() > 0) {
			// With "123" entered, the index is 2, so the third character is removed and the third
			// dot is emptied.
			final int index = enteredCode.length()-1;
			enteredCode.deleteCharAt(index);
			deactivateDot(index);
		}
	}

	private void appendDigit(String digit) {
		// A fifth tap after "1234" is ignored and no dot changes.
		if(enteredCode.length() < 4) {
			enteredCode.append(digit);
			activateDot(enteredCode.length()-1);
		}
	}

	private void activateDot(int index) {
		// Guards against a layout that has fewer dots than the four allowed digits.
		if(index < dotViews.size()) {
			dotViews.get(index).setFullDot();
		}
	}

	private void deactivateDot(int index) {
		if(index < dotViews.size()) {
			dotViews.get(index).setEmptyDot();
		}
	}

	private void submit() {
		switch (setupState) {
			case STATE_ENTER_CURRENT_CODE:
				handleCurrentCode();
				break;
			case STATE_ENTER_NEW_CODE:
				handleNewCode();
				break;
			case STATE_CONFIRM_NEW_CODE:
				handleConfirmCode();
				break;
		}
	}

	private void setState(SecurityCodeSetupFragment.SetupState state) {
		setupState = state;
	}

	private boolean storedCodeMatches() {
		String storedCode = PasswordStore.getPassword(getActivity());
		String enteredCode = getEnteredCode();

		// Returns false when no password is stored, whatever was typed.
		return (storedCode != null && storedCode.equals(enteredCode));
	}

	private boolean isFourDigits() {
		return enteredCode.length() == 4;
	}

	private void saveCode(String code) {
		PasswordStore.storeTempPassword(getActivity(), code);
	}

	private boolean matchesConfirmCode() {
		String tempCode = PasswordStore.getTempPassword(getActivity());
		String enteredCode = getEnteredCode();

		return (tempCode.equals(enteredCode));
	}

	private void clearStoredCode() {
		PasswordStore.resetAll(getActivity());
	}

	private String getEnteredCode() {
		return enteredCode.toString();
	}

	private void resetInput() {
		enteredCode = new StringBuilder();
		resetDots();
	}

	private void resetDots() {
		for(LockDotsImageView dotView : dotViews) {
			dotView.setEmptyDot();
		}
	}

	private void handleCurrentCode() {
		if(storedCodeMatches()) {
			onCurrentCodeAccepted();
		} else {
			onCurrentCodeWrong();
		}

		// Input is reset after either outcome, so a retry starts with empty dots.
		resetInput();
	}

	private void onCurrentCodeWrong() {
		if(listener != null) {
			listener.onPatternStart();
		}
	}

	private void onCurrentCodeAccepted() {
		setState(SecurityCodeSetupFragment.SetupState.STATE_ENTER_NEW_CODE);
		if(listener != null) {
			listener.onPatternProgress();
		}
	}

	private void handleNewCode() {
		// A submit with fewer than four digits is ignored and keeps the input, so the user can
		// keep typing. The entered code is saved before resetInput replaces the builder.
		if(isFourDigits()) {
			setState(SecurityCodeSetupFragment.SetupState.STATE_CONFIRM_NEW_CODE);
			saveCode(getEnteredCode());
			resetInput();
			if(listener != null) {
				listener.onPatternComplete();
			}
		}
	}

	private void handleConfirmCode() {
		if(matchesConfirmCode()) {
			onConfirmedCode();
		} else {
			onConfirmMismatchCode();
		}
	}

	/**
	 * resetAll commits the pending code, and input is cleared before the listener is
	 * told.
	 */
	private void onConfirmedCode() {
		clearStoredCode();

		resetInput();

		if(listener != null) {
			listener.onPatternCleared();
		}
	}

	private void onConfirmMismatchCode() {
		resetInput();
		if(listener != null) {
			listener.onPatternError();
		}
	}
}
