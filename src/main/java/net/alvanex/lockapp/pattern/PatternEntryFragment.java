/*
 * Checks a drawn pattern against the stored one and reports the outcome. A match goes to the
 * listener's onPatternEntered. A miss marks the grid Wrong, schedules it to clear and raises a
 * failure count that the listener sees through onAttemptsChanged. The count survives recreation
 * through the saved state, and subclasses can replace the check or the reactions through the
 * protected methods.
 */
package net.alvanex.lockapp.pattern;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import net.alvanex.lockapp.R;
import net.alvanex.lockapp.interfaces.PatternListener;
import net.alvanex.lockapp.util.PasswordStore;

/**
 * Implements the pattern locking UI that an activity can present to users to
 * enter a pattern
 */
public class PatternEntryFragment extends PatternBaseFragment implements PatternView.PatternListener {
    private PatternListener callback;

    protected int failedAttempts;


    public PatternEntryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        patternView.setOnPatternListener(this);
        // The buttons get their labels but stay hidden, so entry shows only the grid.
        leftButton.setText(R.string.pl_cancel);
        leftButton.setVisibility(View.GONE);
        rightButton.setText(R.string.pl_forgot_pattern);
        rightButton.setVisibility(View.GONE);

        if (savedInstanceState == null) {
            failedAttempts = 0;
        } else {
            // Restored here, in onCreateView, from the value that onSaveInstanceState wrote.
            failedAttempts = savedInstanceState.getInt(KEY_NUM_FAILED_ATTEMPTS);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_NUM_FAILED_ATTEMPTS, failedAttempts);
    }

    // Handlers for PatternView events

    @Override
    public void onPatternStarted() {
        // Do not clear the pattern view upon new pattern. Clear it when at the next event.
        clearPattern();
        // Resets the colour, so a new attempt after a wrong one starts in the normal colour.
        patternView.setDisplayMode(PatternView.DisplayMode.Correct);
    }

    @Override
    public void onPatternCleared() {
        clearPattern();
    }

    /**
     * Cells are judged only once the pattern is finished.
     */
    @Override
    public void onPatternCellAdded(List<PatternView.Cell> pattern) {

    }

    @Override
    public void onPatternDetected(List<PatternView.Cell> pattern) {
        // Check the pattern
        if (isPatternCorrect(pattern)) {
            // Entered pattern is correct
            onPatternAccepted(pattern);
        } else {
            // Entered pattern is wrong
            patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
            clearPatternDelayed();
            onWrongPattern();
        }
    }

    // Methods that can be overridden by child classes for further customization

    protected boolean isPatternCorrect(List<PatternView.Cell> pattern) {
        // Load the original pattern as the source of truth
        String correctPattern = PasswordStore.getPattern(getActivity());

        //Entered pattern
        String inputPattern = PatternUtils.hashPatternString(pattern);
        // Both sides are hashed strings; with no stored pattern or no hash the answer is false.
        return correctPattern != null && inputPattern != null && correctPattern.equals(inputPattern);
    }

    protected void onPatternAccepted(List<PatternView.Cell> pattern) {
        // The list is the PatternView's own, which its next clearPattern empties.
        if (callback != null) callback.onPatternEntered(pattern);
    }

    protected void onWrongPattern() {
        // The vibration lasts as long as the shake animation's duration resource.
        if (isStealthMode()) vibrate(getResources().getInteger(R.integer.shake_dots_anim_duration));
        failedAttempts++;
        // Receives the running total, for example 3 after the third miss.
        if (callback != null) callback.onAttemptsChanged(failedAttempts);
    }

    // Other public methods

    /**
     * Register a callback to be invoked when Pattern unlock events occur.
     *
     * @param callback The callback to register
     */
    public void setListener(PatternListener callback) {
        this.callback = callback;
    }

    private void vibrate(long milliseconds) {
        // Needs the fragment to be attached, since getActivity is used directly.
        Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }

    private static final String KEY_NUM_FAILED_ATTEMPTS = "num_failed_attempts";
}
