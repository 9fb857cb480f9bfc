/*
 * Shows a four-digit PIN pad and checks the typed code against the one in PasswordStore. Each
 * keypad click goes through onClick to appendDigit or deleteLastDigit, which edit enteredCode and
 * fill or empty the dot at the same index. Once four digits are in, checkCode runs after a short
 * delay. A match calls the listener's onCleared; a miss counts a failure, shakes and vibrates the
 * dots, clears the code and reports the failure count once the shake ends. onCreateView must
 * assign layoutDots before collecting the dot views, and onStop clears any partly typed code.
 */
package net.alvanex.lockapp.lock;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bear.applock.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.alvanex.lockapp.interfaces.CountListener;
import net.alvanex.lockapp.util.LockOptionStore;
import net.alvanex.lockapp.util.PasswordStore;
import net.alvanex.lockapp.widgets.LockDotsImageView;
import net.alvanex.lockapp.widgets.PrimaryTintColorLockImageView;

public class LockCodeFragment extends Fragment implements View.OnClickListener {

    /**
     * Dot views in layout order; dot i mirrors character i of enteredCode.
     */
    private final List<LockDotsImageView> dotViews = new ArrayList<>();
    private CountListener listener;
    private LinearLayout layoutDots;
    /**
     * Digits typed so far, at most four.
     */
    private StringBuilder enteredCode = new StringBuilder();
    /**
     * Counts wrong four-digit attempts; resetCode does not clear it, so it keeps counting across
     * retries.
     */
    private int failedAttempts = 0;

    private void deleteLastDigit() {
        if (enteredCode.length() > 0) {
            // The last character sits at length minus one, which is also the dot to empty: with
            // "123" the index is 2.
            int index = enteredCode.length() - 1;
            enteredCode.deleteCharAt(index);
            resetDot(index);
        }
    }

    private void checkCode() {
        String savedCode = PasswordStore.getPassword(getActivity());
        String enteredCodeStr = enteredCode.toString();
        // A missing stored password is handled like a wrong code, so in that case no entry can
        // match.
        if (savedCode == null || !enteredCodeStr.equals(savedCode)) {
            onWrongCode();
            // Clearing right away empties the dots while the shake is still playing.
            resetCode();
        } else {
            notifyCodeCorrect();
        }
    }

    private boolean isCodeComplete() {
        return enteredCode.length() == 4;
    }

    private void appendDigit(String digit) {
        // Digits past the fourth are ignored.
        if (enteredCode.length() < 4) {
            enteredCode.append(digit);
            fillDot(enteredCode.length() - 1);
        }
        if (isCodeComplete()) {
            // The 100 ms delay lets the fourth dot show as filled before checkCode runs and
            // possibly clears it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkCode();
                }
            }, 100);

        }
    }

    private boolean shouldShuffleKeypad() {
        return LockOptionStore.isRandomKeyboard(getActivity());
    }

    private void shuffleKeypad(View rootView) {
        // Button ids in fixed order; each one receives one digit from the shuffled list.
        int[] ids = {R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six,
                R.id.seven, R.id.eight, R.id.nine};

        List<Integer> numbers = new ArrayList<>();

        for (int i = 0; i <= 9; i++) {
            numbers.add(i);
        }

        // After shuffling, ids[i] gets numbers[i]. If the list starts 7, 2, the zero button shows
        // 7 and the one button shows 2. onClick appends the label text, so the digit shown is the
        // digit typed.
        Collections.shuffle(numbers);

        for (int i = 0; i < numbers.size(); i++) {
            int id = ids[i];
            String number = String.valueOf(numbers.get(i));

            TextView tv = (TextView) rootView.findViewById(id);
            tv.setText(number);
        }
    }

    private void notifyCodeCorrect() {
        if (listener != null) {
            listener.onCleared();
        }
    }

    private void setupKeypadListeners(View rootView) {
        TableLayout tableLayout = (TableLayout) rootView.findViewById(R.id.table_layout);
        // Every cell of every TableRow becomes clickable with this fragment as listener, the
        // delete key included; onClick then sorts the clicks by view type.
        for (int i = 0; i < tableLayout.getChildCount(); i++) {
            View view = tableLayout.getChildAt(i);
            if (view instanceof TableRow) {
                for (int j = 0; j < ((TableRow) view).getChildCount(); j++) {
                    ((TableRow) view).getChildAt(j).setClickable(true);
                    ((TableRow) view).getChildAt(j).setOnClickListener(this);
                }
            }
        }
    }

    public void setListener(CountListener listener) {
        this.listener = listener;
    }

    private long startShakeAnimation() {
        // The animation's own duration is returned so the vibration and the follow-up callback
        // match its length.
        Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
        layoutDots.startAnimation(shake);

        return shake.getDuration();
    }

    private void vibrate(long ms) {
        Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(ms);
    }

    /**
     * Runs once the shake has had time to end. From the third failure on, it also stops the dot
     * animation.
     */
    private void onShakeFinished() {
        if (listener != null) {
            listener.onCountChanged(failedAttempts);
        }
        if (failedAttempts >= 3) {
            cancelShake();
        }
    }

    private void onWrongCode() {
        // A finishing host counts no failure and gives no feedback.
        FragmentActivity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {

            failedAttempts++;
            long ms = startShakeAnimation();
            vibrate(ms);

            // The failure count is reported after the shake duration, not at once.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onShakeFinished();
                }
            }, ms);
        }
    }

    private void resetCode() {
        // A fresh builder replaces the old one, then every dot is emptied.
        enteredCode = new StringBuilder();
        resetDots();
    }

    private void cancelShake() {
        if (layoutDots.getAnimation() != null) {
            layoutDots.getAnimation().cancel();
            layoutDots.clearAnimation();
        }
    }

    private void resetDots() {
        for (LockDotsImageView dot : dotViews) {
            dot.setEmptyDot();
        }
    }

    private void resetDot(int index) {
        // Guards against a layout with fewer dots than digits.
        if (index < dotViews.size()) {
            LockDotsImageView dot = dotViews.get(index);
            dot.setEmptyDot();
        }
    }

    private void fillDot(int index) {
        if (index < dotViews.size()) {
            LockDotsImageView dot = dotViews.get(index);
            dot.setFullDot();
        }
    }

    private void collectDotViews() {
        dotViews.clear();
        // Only LockDotsImageView children are kept, so other views in the row do not shift the dot
        // indexes.
        for (int i = 0; i < layoutDots.getChildCount(); i++) {
            View view = layoutDots.getChildAt(i);
            if (view instanceof LockDotsImageView) {
                dotViews.add((LockDotsImageView) view);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v instanceof TextView) {
            appendDigit(((TextView) v).getText().toString());
        } else if (v instanceof PrimaryTintColorLockImageView && v.getContentDescription().toString().equalsIgnoreCase(getString(R.string.delete))) {
            deleteLastDigit();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_lock_code, container, false);

        // When the random keyboard option is on, the labels are reshuffled each time the view is
        // created.
        if (shouldShuffleKeypad()) {
            shuffleKeypad(rootView);
        }

        layoutDots = (LinearLayout) rootView.findViewById(R.id.layout_dots);

        collectDotViews();
        setupKeypadListeners(rootView);

        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Leaving the screen discards a partly typed code and empties the dots.
        resetCode();
    }

}
