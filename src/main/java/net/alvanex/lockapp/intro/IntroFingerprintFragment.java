/*
 * Shows the intro's fingerprint page, which has two states. On every resume it asks the
 * authenticator passed to newInstance whether fingerprints are enrolled. If none are, it shows a
 * button that opens system security settings. If some are, it shows an enable switch preset from
 * the saved preference. The switch itself only logs analytics; IntroActivity reads
 * isFingerprintChecked when the user moves past this page and saves the value. The fragment casts
 * its host to IntroActivity, so it must be attached there.
 */
package net.alvanex.lockapp.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bear.applock.R;

import net.alvanex.lockapp.BearLockApplication;
import net.alvanex.lockapp.analytics.AnalyticsEvents;
import net.alvanex.lockapp.fragments.FingerprintAuthenticator;
import net.alvanex.lockapp.fragments.FingerprintFactory;
import net.alvanex.lockapp.theme.ThemeColors;
import net.alvanex.lockapp.util.AppPreferences;
import net.alvanex.lockapp.widgets.FingerprintSwitch;

public class IntroFingerprintFragment extends Fragment {

    private Button configureButton;
    private TextView introText;
    private FingerprintSwitch fingerprintSwitch;
    private LinearLayout enableLayout;

    private FingerprintAuthenticator lockStatus;

    private void showEnabledState() {
        // fingerprints configured
        trackEnableScreen();
        introText.setText(getString(R.string.fingerprint_intro_fingers));
        configureButton.setVisibility(View.GONE);
        enableLayout.setVisibility(View.VISIBLE);
        // The switch starts from the stored preference, so returning to this page shows what was
        // saved earlier.
        fingerprintSwitch.setChecked(AppPreferences.isFingerprintUnlockEnabled(getActivity()));
    }

    private void showConfigureState() {
        // no fingerprints configured
        trackConfigureScreen();
        introText.setText(getString(R.string.fingerprint_intro_no_fingers));
        configureButton.setVisibility(View.VISIBLE);
        configureButton.setText(getString(R.string.fingerprint_button_configure));
        enableLayout.setVisibility(View.GONE);

        configureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logIntroFingerprintConfigureScreen((BearLockApplication) getActivity().getApplication(), "configure button");
                // No result is handled here. After the settings screen closes, onResume calls
                // refreshState, which switches to the enable state if the user enrolled a
                // fingerprint.
                startActivityForResult(FingerprintFactory.createSecuritySettingsIntent(), 0);
            }
        });
    }

    private void refreshState() {
        // The authenticator is not kept in the arguments Bundle, so an instance created without
        // setLockStatus keeps it null. In that case the layout stays exactly as inflated.
        if (lockStatus != null) {
            if (!lockStatus.hasEnrolledFingerprints()) {
                showConfigureState();
            }
            else {
                showEnabledState();
            }
        }
    }

    public static IntroFingerprintFragment newInstance(FingerprintAuthenticator lockStatus) {
        Bundle args = new Bundle();

        IntroFingerprintFragment fragment = new IntroFingerprintFragment();
        // The arguments Bundle is empty; the authenticator is passed only by setting the field
        // directly.
        fragment.setArguments(args);
        fragment.setLockStatus(lockStatus);

        return fragment;
    }

    private void trackConfigureScreen() {
        ((IntroActivity) getActivity()).trackScreen("Intro - Fingerprint Configure");

        AnalyticsEvents.sendLabeledEvent(getActivity().getApplication(), "Intro - Fingerprint", "Fingerprint Configure");
    }

    private void trackEnableScreen() {
        ((IntroActivity) getActivity()).trackScreen("Intro - Fingerprint Enable");

        AnalyticsEvents.sendLabeledEvent(getActivity().getApplication(), "Intro - Fingerprint", "Fingerprint Enable");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intro_fingerprint, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshing on every resume lets the page react to enrollment changes made in system
        // settings.
        refreshState();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        configureButton = (Button) view.findViewById(R.id.button_configure);
        introText = (TextView) view.findViewById(R.id.text_intro);
        fingerprintSwitch = (FingerprintSwitch) view.findViewById(R.id.fingerprint_switch);
        enableLayout = view.findViewById(R.id.layout_enable);
        ImageView fingerprintView = view.findViewById(R.id.image);

        Integer foregroundColor = ThemeColors.getWhiteTextColorPrimary(getActivity());
        // A null theme color leaves the fingerprint image untinted.
        if (foregroundColor != null) {
            int foregroundColorInt = foregroundColor.intValue();
            fingerprintView.setColorFilter(foregroundColorInt);
        }

        // theme configure button
        configureButton.setBackgroundColor(ThemeColors.getFingerprintButtonColor(getActivity()));

        // set up switch
        fingerprintSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AnalyticsEvents.logIntroFingerprintEnabledScreen((BearLockApplication) getActivity().getApplication(), isChecked ? "enabled" : "disabled");
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // isVisible() is false until the view is attached, so a hint that arrives earlier does
        // nothing. Once the page is shown, it re-enables the activity's next button and pager.
        if(isVisible() && isVisibleToUser) {
            ((IntroActivity)getActivity()).enableControls();
        }

    }

    public boolean isFingerprintChecked() {
        // Valid only after onViewCreated has assigned the switch.
        return fingerprintSwitch.isChecked();
    }

    public void setLockStatus(FingerprintAuthenticator status) {
        this.lockStatus = status;
    }
}
