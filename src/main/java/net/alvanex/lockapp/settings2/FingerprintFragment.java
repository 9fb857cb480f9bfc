/*
 * Shows the fingerprint lock screen: an icon, a hidden not-recognized text and a button for the
 * alternative unlock method. The fragment becomes the authenticator's callback, listens while
 * resumed, and turns results into icon feedback and FingerprintLockListener calls. Each failure
 * increments failureCount. handleFailure times the error display against the previous attempt
 * using two Handlers: one for a brief dim between rapid failures, and one that dims the icon again
 * 1.8 seconds after an error is shown.
 */
package net.alvanex.lockapp.settings2;

import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

import net.alvanex.lockapp.BearLockApplication;
import net.alvanex.lockapp.R;
import net.alvanex.lockapp.analytics.AnalyticsEvents;
import net.alvanex.lockapp.theme.ThemeColors;
import net.alvanex.lockapp.util.PasswordStore;

public class FingerprintFragment extends Fragment implements View.OnClickListener, FingerprintCallback
{
    private TextView alternativeButton;

    /**
     * onSuccess calls this without a null check, so it must be set before a match can arrive.
     */
    private FingerprintLockListener listener;
    private FingerprintAuthenticator authenticator;

    private ImageView iconView;
    private AppCompatTextView notRecognizedText;
    private long lastAttemptTime;
    private int failureCount = 0;

    private Handler shortDelayHandler = new Handler();
    private Handler longDelayHandler = new Handler();

    public static FingerprintFragment newInstance()
    {
        Bundle args = new Bundle();
        FingerprintFragment frag = new FingerprintFragment();
        frag.setArguments(args);
        return frag;
    }

    public void setListener(FingerprintLockListener listener)
    {
        this.listener = listener;
    }

    /**
     * Also makes this fragment the authenticator's callback, replacing any callback set earlier,
     * such as one given to the factory.
     */
    public void setAuthenticator(FingerprintAuthenticator authenticator)
    {
        this.authenticator = authenticator;

        if (this.authenticator != null)
            this.authenticator.setCallback(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_lock_fingerprint, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        alternativeButton = (TextView) view.findViewById(R.id.button_alternative);
        iconView = (ImageView) view.findViewById(R.id.image_view);
        notRecognizedText = (AppCompatTextView) view.findViewById(R.id.tv_not_recognized_finger_print);

        alternativeButton.setOnClickListener(this);
        setIconDimmed(true);
        // Starting the clock here means a second failure within 2.1 s of the view appearing counts
        // as a rapid one.
        lastAttemptTime = Calendar.getInstance().getTimeInMillis();
    }

    private void updateAlternativeText()
    {
        // Names the configured alternative: PIN when a password is stored, pattern otherwise. The
        // text is refreshed on every resume.
        if (PasswordStore.hasPassword(getActivity()))
        {
            alternativeButton.setText(getString(R.string.fingerprint_tap_to_use_alternative, getString(R.string.pin)));
        }
        else
        {
            alternativeButton.setText(getString(R.string.fingerprint_tap_to_use_alternative, getString(R.string.pattern)));
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        updateAlternativeText();

        if (authenticator != null)
            authenticator.startListening();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (authenticator != null)
            authenticator.stopListening();
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.button_alternative)
        {
            AnalyticsEvents.logFingerprintAlternative((BearLockApplication) getActivity().getApplication());

            if (listener != null)
                listener.onAlternativeSelected();
        }
    }

    private void setIconDimmed(boolean dimmed)
    {
        Integer color = ThemeColors.getWhiteTextColorPrimary(getActivity());
        // Every dim, including the one that ends an error display, also hides the not-recognized
        // text.
        notRecognizedText.setVisibility(View.INVISIBLE);

        if (color != null)
            iconView.setColorFilter(color);

        if (dimmed)
            iconView.setAlpha(0.7f);
        else
            iconView.setAlpha(1f);
    }

    private void handleFailure()
    {
        long currentTime = Calendar.getInstance().getTimeInMillis();

        // Show the error right away on the first failure
        if (failureCount == 1)
            resetIcon();

        else if (currentTime - lastAttemptTime > 2100)
        {
            // Last attempt came more than 2.1 seconds ago, so this is a new attempt.
            resetIcon();
        }
        else
        {
            // Attempts in quick succession: dim the icon briefly before showing the error again.
            shortDelayHandler.removeCallbacksAndMessages(null);
            setIconDimmed(true);
            shortDelayHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    resetIcon();
                }
            }, 300);
        }

        lastAttemptTime = currentTime;
    }

    private void resetIcon()
    {
        Integer color = ThemeColors.getErrorTextColor(getActivity());
        // Without an error color from the theme, the text and tint are left unchanged and only the
        // alpha goes to full.
        if (color != null)
        {
            notRecognizedText.setTextColor(color);
            notRecognizedText.setVisibility(View.VISIBLE);
            iconView.setColorFilter(color);
        }

        iconView.setAlpha(1.0f);
        // Re-arming the timer on every error keeps the error showing for a full 1800 ms after the
        // most recent one.
        longDelayHandler.removeCallbacksAndMessages(null);
        longDelayHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                setIconDimmed(true);
            }
        }, 1800);
    }

    @Override
    public void onSuccess()
    {
        setIconDimmed(false);
        listener.onUnlocked();
    }

    @Override
    public void onFailure()
    {
        failureCount++;
        handleFailure();

        if (listener != null)
            listener.onFailureCountChanged(failureCount);
    }

    @Override
    public void onLockedOut()
    {
        if (listener != null)
            listener.onLockedOut();
    }
}
