/*
 * Shows the security-code instructions, adding the value IntroActivity returns from getPattern()
 * each time the page becomes visible. Each showing rebuilds the text from the string resource, so
 * repeated visits do not stack replacements. Screen tracking and the analytics event fire on every
 * visible showing.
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
import net.alvanex.lockapp.widgets.BlackTextColorPrimarySimpleTextView;

public class SecurityCodeInstructionsFragment extends Fragment {

    private BlackTextColorPrimarySimpleTextView instructionsText;

    @Override @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View screen = inflater.inflate(R.layout.fragment_intro_security, container, false);

        instructionsText = screen.findViewById(R.id.text_intro);
        return screen;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Skips the update when the view is not yet shown and instructionsText is still null.
        if (isVisible()) {
            if (isVisibleToUser) {
                showInstructions(((IntroActivity) getActivity()).getPattern());
                ((IntroActivity) getActivity()).trackScreen("Intro - Security Code Instructions");
                AnalyticsEvents.sendLabeledEvent(getActivity().getApplication(), "Intro - Security Code Instructions", null);
            }
        }
    }

    protected void showInstructions(String emailAddress) {
        if (emailAddress == null) {
            return;
        }
        // String.replace changes every period, not just the last one; for example, "Set a code."
        // with value V becomes "Set a code, V.". A null value leaves the current text as it is.
        String replaceString = ", " + emailAddress + ".";
        String formattedIntroText = getString(R.string.intro_security_text_1).replace(".", replaceString);
        instructionsText.setText(formattedIntroText);
    }
}
