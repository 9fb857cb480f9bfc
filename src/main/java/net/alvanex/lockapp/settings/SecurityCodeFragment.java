package net.alvanex.lockapp.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bear.applock.R;

import java.util.ArrayList;
import java.util.List;

import net.alvanex.lockapp.interfaces.LockStateListener;
import net.alvanex.lockapp.util.PasswordStore;
import net.alvanex.lockapp.widgets.LockDotsImageView;
import net.alvanex.lockapp.widgets.PrimaryTintColorLockImageView;

/**
 * Four-digit keypad entry. The state moves from verify to new to confirm, and results go out
 * through LockStateListener.
 */
public class SecurityCodeFragment extends Fragment implements View.OnClickListener {

    /**
     * The setup state for the security code.
     */
    private LockTypeSetupFragment.SetupState state;

    /**
     * List of all currently set views for displaying the filled or empty dots.
     */
    private final List<LockDotsImageView> dotViews = new ArrayList<>();

    /**
     * The current string containing the digits that were typed.
     */
    private StringBuilder enteredCode = new StringBuilder();

    /**
     * The listener to callback to.
     */
    private LockStateListener listener;

    /**
     * Adds the dot views in this table to the dots array.
     * @param v The host view.
     */
    private void collectDots(View v) {
        dotViews.clear();
        // Only LockDotsImageView children are collected. Their layout order is the dot index.
        LinearLayout dotsLayout = (LinearLayout) v.findViewById(R.id.layout_dots);
        for (int i = 0; i < dotsLayout.getChildCount(); i++) {
            View child = dotsLayout.getChildAt(i);
            if (child instanceof LockDotsImageView) {
                dotViews.add((LockDotsImageView) child);
            }
        }
    }

    /**
     * Iterates through the keyboard views and sets the keyboard listener
     * @param v The host view.
     */
    private void bindKeypad(View v) {
        TableLayout tableLayout = (TableLayout) v.findViewById(R.id.table_layout);
        for (int i = 0; i < tableLayout.getChildCount(); i++) {
            View child = tableLayout.getChildAt(i);
            if (child instanceof TableRow) {
                // Every cell of every row gets this listener. onClick dispatches by view type.
                for (int j = 0; j < ((TableRow)child).getChildCount(); j++) {
                    ((TableRow) child).getChildAt(j).setClickable(true);
                    ((TableRow) child).getChildAt(j).setOnClickListener(this);
                }
            }
        }
    }

    private boolean noCodeSaved() {
        return PasswordStore.getPassword(getActivity()) == null;
    }

    private void setState(LockTypeSetupFragment.SetupState newState) {
        this.state = newState;
    }

    /**
     * Resets the current input entries.
     */
    private void resetInput() {
        enteredCode = new StringBuilder();
        clearDots();
    }

    /**
     * Moves to entering a new code and notifies the listener.
     */
    private void enterNewCodeState() {
        setState(LockTypeSetupFragment.SetupState.STATE_ENTER_NEW_CODE);
        if (listener != null) {
            listener.onShown();
        }
    }

    private void notifyWrongCode() {
        if (listener != null) {
            listener.onDismissed();
        }
    }

    /**
     * Clears the dots for all the dot views.
     */
    private void clearDots() {
        for (LockDotsImageView dotView : dotViews) {
            dotView.setEmptyDot();
        }
    }

    /**
     * Clears the dot at the provided index.
     * @param index The index of dot to clear.
     */
    private void clearDot(int index) {
        // An index with no matching dot is ignored.
        if (index < dotViews.size()) {
            dotViews.get(index).setEmptyDot();
        }
    }

    /**
     * Fills the view at the provided index.
     * @param index The index of the dot view to fill.
     */
    private void fillDot(int index) {
        if (index < dotViews.size()) {
            dotViews.get(index).setFullDot();
        }
    }

    /**
     * Returns the code entered by the user.
     * @return  The code entered by the user.
     */
    private String getEnteredCode() {
        return enteredCode.toString();
    }

    public void setLockStateListener(LockStateListener listener) {
        this.listener = listener;
    }

    /*
      OnClickListener Methods
     */
    @Override
    public void onClick(View view) {
        // Text cells append their text as a digit. Image cells are matched by content description
        // against the delete and done strings, ignoring case.
        if (view instanceof TextView) {
            appendDigit(((TextView) view).getText().toString());
        } else if (view instanceof PrimaryTintColorLockImageView) {
            String desc = view.getContentDescription().toString();
            if (desc.equalsIgnoreCase(getString(R.string.delete))) {
                deleteLastDigit();
            } else if (desc.equalsIgnoreCase(getString(R.string.done))) {
                submitCode();
            }
        }
    }

    /**
     * Checks if the entered digits have reached the code length
     */
    private boolean isCodeComplete() {
        // Complete means exactly 4 characters.
        return enteredCode.length() == 4;
    }

    /**
     * Append a digit to the code.
     * @param digit The digit as a string.
     */
    private void appendDigit(String digit) {
        // Input past four digits is ignored. The filled dot is the new length minus one, so the
        // third digit fills dot 2.
        if (enteredCode.length() < 4) {
            enteredCode.append(digit);
            fillDot(enteredCode.length() - 1);
        }
    }

    /**
     * Deletes the last digit.
     */
    private void deleteLastDigit() {
        if (enteredCode.length() > 0) {
            enteredCode.deleteCharAt(enteredCode.length() - 1);
            // After removal, the length equals the removed digit's index. For example, 3 digits
            // drop to 2, which clears dot 2.
            clearDot(enteredCode.length());
        }
    }

    /**
     * Submits the code according to the current state.
     */
    private void submitCode() {

        // Only new-code entry checks completeness. In the other states a short entry is compared
        // as it stands.
        switch (state) {
            case STATE_ENTER_CURRENT_CODE:
                verifyCurrentCode();
                break;
            case STATE_ENTER_NEW_CODE:
                handleNewCode();
                break;
            case STATE_CONFIRM_NEW_CODE:
                handleConfirmCode();
                break;
        }
    }

    /**
     * Entry point for handling the current set code.  If incorrect, this will
     * forward to the currently registered {@link LockStateListener} that the
     * code is invalid.  Otherwise, it switches the state to {@link net.alvanex.lockapp.settings.LockTypeSetupFragment.SetupState#STATE_ENTER_NEW_CODE}
     */
    private void verifyCurrentCode() {
        // The input is cleared whether or not the code matched.
        if (matchesCurrentCode()) {
            enterNewCodeState();
        } else {
            notifyWrongCode();
        }
        resetInput();
    }

    /**
     * Entry point for handling the new code.
     */
    private void handleNewCode() {
        // An incomplete code does nothing and keeps the typed digits.
        if (isCodeComplete()) {
            // The state is confirm before onReset fires. The code is held as the temp password
            // until it is confirmed.
            setState(LockTypeSetupFragment.SetupState.STATE_CONFIRM_NEW_CODE);
            saveCode(getEnteredCode());
            resetInput();
            if (listener != null) {
                listener.onReset();
            }
        }
    }

    /**
     * Returns if this code matches the code that is already previously
     * stored.
     * @return  True if this matches {@link PasswordStore#getPassword},
     * otherwise false.
     */
    private boolean matchesCurrentCode() {
        String savedCode = PasswordStore.getPassword(getActivity());
        // With no saved code, nothing matches.
        return savedCode != null && savedCode.equals(getEnteredCode());
    }

    /**
     * Checks the entered code against the temporarily stored new code.
     */
    private void handleConfirmCode() {
        if (matchesStoredCode()) {
            onCodeConfirmed();
        } else {
            onCodeMismatch();
        }
    }

    /**
     * Handles when the entered code matches the temporarily stored one.
     */
    private void onCodeConfirmed() {
        // The stored code is cleared and the input reset before the listener is told.
        clearStoredCode();
        resetInput();
        if (listener != null) {
            listener.onUnlocked();
        }
    }

    /**
     * Returns if this code matches the code that was temporarily
     * stored in the app.
     * @return  True if this matches {@link PasswordStore#getTempPassword},
     * otherwise false.
     */
    private boolean matchesStoredCode() {
        String savedCode = PasswordStore.getTempPassword(getActivity());
        return savedCode.equals(getEnteredCode());
    }

    /**
     * Handles when the code entered does not match the code
     * stored temporarily.  The code entry is reset.
     */
    private void onCodeMismatch() {
        resetInput();
        if (listener != null) {
            listener.onLocked();
        }
    }

    /**
     * Stores the entered code temporarily until it is confirmed.
     */
    private void saveCode(String code) {
        PasswordStore.storeTempPassword(getActivity(), code);
    }

    /**
     * Removes the stored code
     */
    private void clearStoredCode() {
        PasswordStore.resetAll(getActivity());
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_settings_security_code, container, false);
        // Starts by verifying the current code, or at new-code entry when no code is saved.
        state = LockTypeSetupFragment.SetupState.STATE_ENTER_CURRENT_CODE;
        if (noCodeSaved()) {
            state = LockTypeSetupFragment.SetupState.STATE_ENTER_NEW_CODE;
        }

        boolean recoverySetup = false;
        if (getArguments() != null) {
            recoverySetup = getArguments().getBoolean("recovery_code_setup", false);
        }
        // Recovery always starts at new-code entry, whatever is saved.
        if (recoverySetup) {
            setState(LockTypeSetupFragment.SetupState.STATE_ENTER_NEW_CODE);
        }
        collectDots(view);
        bindKeypad(view);
        return view;
    }
}
