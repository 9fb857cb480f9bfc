/*
 * Drives the fingerprint step of the lock screen. The fragment registers itself as its
 * FingerprintAuthenticator's callback. It starts listening in onResume, stops in onPause, and
 * passes results to a LockFlowCallbacks listener. Each failed read increments failCount, reports
 * the total through onStepChanged and plays an error cue: the error color on the icon plus a
 * not-recognized message, then the icon dims again after 1.8 s. A button switches to the PIN or
 * pattern alternative.
 */
package net.alvanex.lockapp.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.bear.applock.R;

import java.util.Calendar;

import net.alvanex.lockapp.BearLockApplication;
import net.alvanex.lockapp.analytics.AnalyticsEvents;
import net.alvanex.lockapp.theme.ThemeColors;
import net.alvanex.lockapp.util.PasswordStore;

public class FingerprintFragment
        extends Fragment
        implements View.OnClickListener, FingerprintAuthCallback {
    private ImageView icon;
    private TextView alternativeButton;

    /**
     * Total failed reads since the fragment was created; it is never reset here and is passed to
     * onStepChanged.
     */
    private int failCount = 0;
    private Handler tapHandler = new Handler();
    private Handler resetHandler = new Handler();
    /**
     * Time of the latest failure, or of view creation before any failure; handleTap uses it for
     * its 2100 ms window.
     */
    private long lastTapTime;

    private LockFlowCallbacks listener;
    private FingerprintAuthenticator fingerprintManager;

    private AppCompatTextView notRecognizedText;


    /**
     * Offers PIN when PasswordStore holds a password and pattern otherwise.
     */
    private void updateAlternativeLabel() {
        if (PasswordStore.hasPassword(getActivity())) {
            alternativeButton.setText(getString(R.string.fingerprint_tap_to_use_alternative, getString(R.string.pin)));
        } else {
            alternativeButton.setText(getString(R.string.fingerprint_tap_to_use_alternative, getString(R.string.pattern)));
        }
    }

    /**
     * The first failure, or one arriving more than 2100 ms after the previous one, shows the error
     * at once. A quicker repeat first dims the icon and shows the error 300 ms later, so it
     * visibly flashes again. For example, failures at 0 ms (count 1) and 1500 ms (count 2) take
     * the delayed path for the second.
     */
    private void handleTap() {
        long now = Calendar.getInstance().getTimeInMillis();

        if (failCount == 1) {
            showFailureState();
        } else if (now - lastTapTime > 2100) {
            showFailureState();
        } else {
            // Drops any pending delayed error, so rapid failures leave only one scheduled.
            tapHandler.removeCallbacksAndMessages(null);

            setIconDimmed(true);
            tapHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showFailureState();
                }
            }, 300);
        }
        // Stamped on every failure, so the window is measured from the latest one.
        lastTapTime = now;
    }

    /**
     * The text and icon are recolored only when the theme yields an error color. The full alpha
     * and the scheduled dim happen either way.
     */
    private void showFailureState() {
        Integer errorColor = ThemeColors.getErrorTextColor(getActivity());
        if (errorColor != null) {
            notRecognizedText.setTextColor(errorColor);
            notRecognizedText.setVisibility(View.VISIBLE);
            icon.setColorFilter(errorColor);
        }

        icon.setAlpha(1f);

        // Cancelling first restarts the 1800 ms timer, so the error stays up for 1.8 s after the
        // last failure.
        resetHandler.removeCallbacksAndMessages(null);
        resetHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setIconDimmed(true);
            }
        }, 1800);
    }


    /**
     * Hides the message and tints the icon with the theme's primary white text color when one
     * exists. Alpha is 0.7 when dimmed and 1 otherwise.
     */
    private void setIconDimmed(boolean dim) {
        Integer textColor = ThemeColors.getWhiteTextColorPrimary(getActivity());
        notRecognizedText.setVisibility(View.INVISIBLE);
        if (textColor != null) {
            icon.setColorFilter(textColor);
        }
        if (dim) {
            icon.setAlpha(0.7f);
        } else {
            icon.setAlpha(1f);
        }
    }

    public FingerprintFragment() {
    }

    /**
     * The arguments Bundle is empty; nothing in this class reads it back.
     */
    public static FingerprintFragment newInstance() {
        Bundle args = new Bundle();

        FingerprintFragment fragment = new FingerprintFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A lockout from the authenticator reaches the flow as onReset.
     */
    @Override
    public void onLockout() {
        if (listener != null) {
            listener.onReset();
        }
    }

    /**
     * The icon is undimmed before the listener is told the step finished.
     */
    @Override
    public void onSuccess() {
        setIconDimmed(false);
        if (listener != null) {
            listener.onFinish();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the alternative button is handled; it logs an analytics event and asks the flow for
        // onRetry.
        switch (v.getId()) {
            case R.id.button_alternative:
                AnalyticsEvents.logFingerprintAlternative((BearLockApplication) getActivity().getApplication());
                if (listener != null) {
                    listener.onRetry();
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lock_fingerprint, container, false);
    }

    /**
     * failCount rises before handleTap, so its first-failure check sees 1 on the first error. The
     * listener then gets the running total.
     */
    @Override
    public void onError() {
        failCount++;

        handleTap();

        if (listener != null) {
            listener.onStepChanged(failCount);
        }
    }


    /**
     * Listening is tied to the resumed state; each onPause here pairs with startListening in
     * onResume.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (fingerprintManager != null) {
            fingerprintManager.stopListening();
        }
    }

    /**
     * The label is rebuilt on every resume so it reflects what PasswordStore holds at that moment.
     */
    @Override
    public void onResume() {
        super.onResume();

        updateAlternativeLabel();

        if (fingerprintManager != null) {
            fingerprintManager.startListening();
        }
    }

    /**
     * Views must be bound here before any authenticator callback arrives, since the error and dim
     * helpers dereference icon and notRecognizedText.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        alternativeButton = (TextView) view.findViewById(R.id.button_alternative);
        icon = (ImageView) view.findViewById(R.id.image_view);

        notRecognizedText = (AppCompatTextView) view.findViewById(R.id.tv_not_recognized_finger_print);

        alternativeButton.setOnClickListener(this);

        setIconDimmed(true);
        lastTapTime = Calendar.getInstance().getTimeInMillis();
    }

    /**
     * May stay null; every call site checks it before use.
     */
    public void setListener(LockFlowCallbacks listener) {
        this.listener = listener;
    }

    /**
     * A null manager only clears the field, and onResume and onPause then skip listening.
     */
    public void setFingerprintManager(FingerprintAuthenticator fingerprintManager) {
        this.fingerprintManager = fingerprintManager;
        if (fingerprintManager != null) {
            fingerprintManager.setCallback(this);
        }
    }
}
