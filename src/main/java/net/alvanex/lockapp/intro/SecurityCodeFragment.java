/*
 * Runs a four-digit keypad for the PIN form of credential setup during the intro. Digits from
 * TextView keys are appended to the entered buffer and shown by filling the matching dot; image
 * keys are identified by content description as delete or done. On done with exactly four digits,
 * the code goes to the TextListener, and IntroActivity enables its controls and shows its code
 * snackbar. Deleting a digit, or pressing done with fewer than four, disables the controls. The
 * saved code from IntroActivity is drawn as full dots on view creation and on becoming visible,
 * and the buffer is cleared on hiding only if no code is saved.
 */
package net.alvanex.lockapp.intro;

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

import net.alvanex.lockapp.interfaces.TextListener;
import net.alvanex.lockapp.widgets.LockDotsImageView;
import net.alvanex.lockapp.widgets.PrimaryTintColorLockImageView;

public class SecurityCodeFragment extends Fragment implements View.OnClickListener {

    /**
     * Kept in layout child order, so the dot at index i stands for the i-th digit.
     */
    private final List<LockDotsImageView> dotViews = new ArrayList<>();

    /**
     * appendDigit stops adding at four characters, and restoreCode replaces the whole buffer.
     */
    private StringBuilder entered = new StringBuilder();

    private TextListener codeListener;

    @Override @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View screen = inflater.inflate(R.layout.fragment_intro_security_code, container, false);

        // The dots must be collected before restoreCode, because fillAllDots walks dotViews.
        findDots(screen);
        bindKeys(screen);

        restoreCode();

        return screen;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisible()) {
            if (isVisibleToUser) {
                // Restore the saved code, if any
                restoreCode();
            } else {
                // Clear all dots
                // if this fragment is not visible
                if (((IntroActivity) getActivity()).getCode() == null) {
                    // Runs only when the activity holds no code, so a finished code survives
                    // paging away.
                    resetCode();
                }
            }
        }
    }

    /**
     * Only direct TableRow children of the table are searched; every child of each row is made
     * clickable and routed to onClick, and other children are ignored.
     */
    private void bindKeys(View baseView) {
        TableLayout tableLayout = baseView.findViewById(R.id.table_layout);
        View buttonRow;
        for (int i = 0; i < tableLayout.getChildCount(); i++) {
            buttonRow = tableLayout.getChildAt(i);
            if (buttonRow instanceof TableRow) {
                for (int j = 0; j < ((TableRow) buttonRow).getChildCount(); j++) {
                    ((TableRow) buttonRow).getChildAt(j).setClickable(true);
                    ((TableRow) buttonRow).getChildAt(j).setOnClickListener(this);
                }
            }
        }
    }

    private void findDots(View basePage) {
        // Cleared first because the list is a field that outlives the view, so a recreated view
        // would otherwise add the dots twice.
        dotViews.clear();
        LinearLayout dotsLayout = basePage.findViewById(R.id.layout_dots);
        for (int i = 0; i < dotsLayout.getChildCount(); i++) {
            View view = dotsLayout.getChildAt(i);
            if (view instanceof LockDotsImageView) {
                dotViews.add((LockDotsImageView) view);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // A text key adds its whole label. An image key is compared, ignoring case, with the
        // localized delete and done strings, and any other view is ignored.
        if (view instanceof TextView) {
            String keyTag = ((TextView) view).getText().toString();
            appendDigit(keyTag);
        } else if (view instanceof PrimaryTintColorLockImageView) {
            String keyTag = view.getContentDescription().toString();
            if (keyTag.equalsIgnoreCase(getString(R.string.delete))) {
                deleteDigit();
            } else if (keyTag.equalsIgnoreCase(getString(R.string.done))) {
                submitIfComplete();
            }
        }
    }

    private void appendDigit(String number) {
        // For example, entered "12" plus a tap on "7" gives "127" and fills the dot at index 2; a
        // fifth digit is dropped.
        if (entered.length() < 4) {
            entered.append(number);
            fillDot(entered.length() - 1);
        }
    }

    private void deleteDigit() {
        if (entered.length() > 0) {
            // "127" gives offset 2, so "12" remains and dot 2 is emptied. The controls are
            // disabled because the code is now short.
            int offset = entered.length() - 1;
            entered.deleteCharAt(offset);
            clearDot(offset);
            this.showCodeError();
        }
    }

    public void setCodeListener(TextListener listener) {
        codeListener = listener;
    }

    private void submitIfComplete() {
        if (isCodeComplete()) {
            this.completeCode();
        } else {
            this.showCodeError();
        }
    }

    private boolean isCodeComplete() {
        return entered.length() == 4;
    }

    /**
     * The listener is notified before the controls are enabled and the snackbar is shown; with no
     * listener set, the flow still advances.
     */
    private void completeCode() {
        if (codeListener != null) {
            codeListener.onTextEntered(entered.toString());
        }

        ((IntroActivity) getActivity()).enableControls();
        advanceFlow();
    }

    private void showCodeError() {
        ((IntroActivity) getActivity()).disableControls();
    }

    private void restoreCode() {
        // A null code leaves the buffer and dots as they are. A non-null code replaces the buffer
        // and fills every dot, whatever the code's length.
        String savedCode = ((IntroActivity) getActivity()).getCode();
        if (savedCode != null) {
            entered = new StringBuilder();
            entered.append(savedCode);
            fillAllDots();
            ((IntroActivity) getActivity()).enableControls();
        }
    }

    private void resetCode() {
        ((IntroActivity) getActivity()).disableControls();
        entered = new StringBuilder();
        clearAllDots();
    }

    private void advanceFlow() {
        ((IntroActivity) getActivity()).showCodeSnackbarForMode();
    }

    private void clearAllDots() {
        for (LockDotsImageView dot : dotViews) {
            dot.setEmptyDot();
        }
    }

    private void clearDot(int position) {
        // Positions past the dot count are ignored. Callers pass only non-negative offsets, since
        // both compute length minus one when the length is at least 1.
        if (position < dotViews.size()) {
            dotViews.get(position).setEmptyDot();
        }
    }

    private void fillAllDots() {
        for (LockDotsImageView dot : dotViews) {
            dot.setFullDot();
        }
    }

    private void fillDot(int position) {
        if (position < dotViews.size()) {
            dotViews.get(position).setFullDot();
        }
    }
}
