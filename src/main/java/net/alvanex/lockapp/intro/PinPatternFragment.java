/*
 * Hosts a child fragment for choosing the unlock credential, either a PatternSetupFragment or a
 * SecurityCodeFragment, and lets the user switch between them with a text link. The starting mode
 * comes from PasswordStore: when credentials exist, a stored password means PIN mode and anything
 * else means pattern mode; with no credentials, the store's default mode decides. usingPattern
 * records which child is showing and chooses both the link label and the screen name sent to
 * IntroActivity. Both children report to the activity itself, which is passed to them as their
 * callback or listener.
 */
package net.alvanex.lockapp.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bear.applock.R;

import net.alvanex.lockapp.analytics.AnalyticsEvents;
import net.alvanex.lockapp.pattern.PatternSetupFragment;
import net.alvanex.lockapp.util.PasswordStore;
import net.alvanex.lockapp.widgets.PrimaryTextColorSimpleTextView;

public class PinPatternFragment extends Fragment {

    /**
     * Set together with each child swap in showPatternFragment and showPinFragment, so after
     * onCreateView it matches the child on screen.
     */
    private boolean usingPattern = true;

    private PrimaryTextColorSimpleTextView changeTextView;

    @Override @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View screen = inflater.inflate(R.layout.fragment_intro_pin_pattern, container, false);

        // For example, with credentials stored and hasPassword true, usingPattern becomes false
        // and the PIN child is shown first.
        if (PasswordStore.hasCredentials(getActivity())) {
            // Override default pattern settings with current settings
            usingPattern = !PasswordStore.hasPassword(getActivity());
        } else {
            // Use the default method
            usingPattern = PasswordStore.isPatternMode();
        }

        changeTextView = screen.findViewById(R.id.change_text);
        changeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The link always swaps to the other mode, and each swap builds a fresh child.
                if (usingPattern)
                    showPinFragment();
                else
                    showPatternFragment();
            }
        });

        // Must come after changeTextView is assigned, because both show methods set its label.
        if (usingPattern)
            showPatternFragment();
        else
            showPinFragment();

        return screen;
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreenName();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisible()) {
            if (isVisibleToUser) {
                trackScreenName();
                // Controls are enabled only when a credential is already stored. The analytics
                // label reflects the current mode: "Pattern Setup" or "Code Setup".
                if (PasswordStore.hasCredentials(getActivity())) {
                    // Credentials already set
                    ((IntroActivity) getActivity()).enableControls();
                    AnalyticsEvents.sendLabeledEvent(getActivity().getApplication(), "Intro - Security", usingPattern ? "Pattern Setup" : "Code Setup");
                } else {
                    // No credentials set yet
                    ((IntroActivity) getActivity()).disableControls();
                }
            }
        }
    }

    private void trackScreenName() {
        if (usingPattern)
            ((IntroActivity) getActivity()).trackScreen("Intro - Pattern Setup");
        else
            ((IntroActivity) getActivity()).trackScreen("Intro - Security Code Setup");
    }

    private void showPatternFragment() {
        PatternSetupFragment fragment = new PatternSetupFragment();
        fragment.setCallbacks((IntroActivity) getActivity());
        // replace puts the new child in content_frame and removes the old one, so any input in the
        // previous child is discarded. commit() is asynchronous, so the child appears on a later
        // frame, while the flag and label below change at once.
        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(
                        R.anim.scale_up_fade_in,
                        R.anim.scale_down_fade_out,
                        R.anim.scale_up_fade_in,
                        R.anim.scale_down_fade_out
                )
                .replace(R.id.content_frame, fragment)
                .commit();

        usingPattern = true;
        changeTextView.setText(R.string.change_to_pin);
    }

    private void showPinFragment() {
        SecurityCodeFragment fragment = new SecurityCodeFragment();
        // The activity receives the finished four-digit code through this listener.
        fragment.setCodeListener((IntroActivity) getActivity());
        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(
                        R.anim.scale_up_fade_in,
                        R.anim.scale_down_fade_out,
                        R.anim.scale_up_fade_in,
                        R.anim.scale_down_fade_out
                )
                .replace(R.id.content_frame, fragment)
                .commit();

        usingPattern = false;
        changeTextView.setText(R.string.change_to_pattern);
    }
}
