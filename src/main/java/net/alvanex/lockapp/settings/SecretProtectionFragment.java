/*
 * Binds one settings switch to the secret protection preference, with access gated by
 * SubscriptionStore.canRestorePurchases. A click on the switch, or a checked change while the
 * switch reports touch only, goes to toggleProtection, which either stores the switch's checked
 * value or opens the upgrade screen. refreshSwitch then redraws the switch from the stored state,
 * and onResume repeats it so changes made while the screen was away are shown.
 */
package net.alvanex.lockapp.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bear.applock.R;

import net.alvanex.lockapp.BearLockApplication;
import net.alvanex.lockapp.analytics.AnalyticsEvents;
import net.alvanex.lockapp.upgrade.SubscriptionStore;
import net.alvanex.lockapp.util.AppPreferences;
import net.alvanex.lockapp.widgets.SettingsSwitch;

public class SecretProtectionFragment extends Fragment  {

    private SettingsSwitch protectionSwitch;

    /**
     * Toggles the protection.  Without access to the feature, the upgrade
     * screen is opened instead.
     */
    private void toggleProtection() {
        // Without access, the tapped value is never written, so the stored preference keeps its
        // old value.
        if (SubscriptionStore.canRestorePurchases(getActivity())) {
            AppPreferences.setSecretProtection(getActivity(), protectionSwitch.isChecked());
            if (protectionSwitch.isChecked()) {
                // Track analytics
                AnalyticsEvents.logSecretProtectionEnabled((BearLockApplication) getActivity().getApplication());
            }

        } else {
            SubscriptionStore.openUpgradeScreen(getActivity());
        }
        // The switch is re-read after any toggle, so a denied tap flips the switch back to
        // unchecked rather than leaving the user's choice visible.
        refreshSwitch();
    }

    private void refreshSwitch() {
        // Checked only when access and the preference are both true; for example, a stored true
        // with no access shows unchecked.
        protectionSwitch.setChecked(SubscriptionStore.canRestorePurchases(getActivity())
                && AppPreferences.isSecretProtectionEnabled(getActivity()));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_secret_protection, container, false);
        protectionSwitch = (SettingsSwitch) view.findViewById(R.id.secret_protection_on_off_button);
        refreshSwitch();

        // Clicks toggle the protection; checked changes do so only when the
        // switch reports touch only.
        protectionSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleProtection();
            }
        });

        protectionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (protectionSwitch.isTouchOnly()) {
                    toggleProtection();
                }
            }
        });

        ((TextView) view.findViewById(R.id.error_message))
                .setText(getString(R.string.secret_error_message, "WhatsApp"));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshSwitch();
    }
}
