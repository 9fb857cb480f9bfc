/*
 * Builds the settings screen: inflates its layout, sets the uninstall-protection and animations
 * switches from stored state, and routes row and help-button taps to the host activity. Every
 * handler casts getActivity() to SettingsActivity, so the fragment works only inside that
 * activity. Each switch reacts to both clicks and checked-change events, and both paths run the
 * same action. After an animations toggle, the switch is re-read from SettingsStore, and the
 * uninstall switch is re-read on every resume.
 */
package net.alvanex.lockapp.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import net.alvanex.lockapp.R;
import net.alvanex.lockapp.util.SettingsStore;
import net.alvanex.lockapp.widgets.SettingsSwitch;

public class SettingsMainFragment extends Fragment implements View.OnClickListener {

	private SettingsSwitch preventUninstallSwitch;
    private SettingsSwitch animationsSwitch;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

		// Both switch fields must be set before the update and bind calls below, which use them.
		preventUninstallSwitch = (SettingsSwitch) rootView.findViewById(R.id.prevent_uninstall_on_off_button);
        animationsSwitch = (SettingsSwitch) rootView.findViewById(R.id.animations_on_off_button);

        updateAnimationsSwitch(rootView);
        updatePreventUninstallSwitch();
		bindListeners(rootView);
		
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The title is set here rather than in onCreateView, once the host activity's creation has
		// run.
		super.onActivityCreated(savedInstanceState);
		((SettingsActivity) getActivity()).showTitle(R.string.settings_title);
	}

	private void updatePreventUninstallSwitch() {
		// The checked state comes from the host activity on each call; the fragment keeps no copy
		// of it.
		preventUninstallSwitch.setChecked(((SettingsActivity)getActivity()).checkUninstallProtected());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-syncs the switch each time the screen returns to the foreground, not only when the
		// view is created.
		updatePreventUninstallSwitch();
		((SettingsActivity)getActivity()).trackScreen("Settings");
	}

	private void bindListeners(final View rootView) {
		rootView.findViewById(R.id.layout_lock_settings).setOnClickListener(this);
		rootView.findViewById(R.id.layout_security_email).setOnClickListener(this);
		rootView.findViewById(R.id.button_help_email).setOnClickListener(this);
		rootView.findViewById(R.id.layout_security_question).setOnClickListener(this);
		rootView.findViewById(R.id.button_help_question).setOnClickListener(this);
		rootView.findViewById(R.id.layout_uninstall).setOnClickListener(this);
		rootView.findViewById(R.id.button_help_uninstall).setOnClickListener(this);
		rootView.findViewById(R.id.layout_secret_protection).setOnClickListener(this);
        rootView.findViewById(R.id.layout_name).setOnClickListener(this);
        rootView.findViewById(R.id.layout_animations).setOnClickListener(this);
        rootView.findViewById(R.id.layout_privacy_policy).setOnClickListener(this);

		// A click and a checked change can both reach onUninstallToggle; the checked-change path
		// acts only when isTouchNotClick() returns true.
		preventUninstallSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((SettingsActivity)getActivity()).onUninstallToggle();
			}
		});
		preventUninstallSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (preventUninstallSwitch.isTouchNotClick()) {
					((SettingsActivity)getActivity()).onUninstallToggle();
				}
			}
		});

        animationsSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAnimations(rootView);
            }
        });
        animationsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (animationsSwitch.isTouchNotClick()) {
                    toggleAnimations(buttonView);
                }
            }
        });
	}

	@Override
	public void onClick(View v) {
		// Ids not listed here fall through and do nothing.
		switch (v.getId()) {
		case R.id.layout_lock_settings:
			((SettingsActivity)getActivity()).showLockSettings();
			break;
		case R.id.layout_security_email:
			((SettingsActivity)getActivity()).showEmailSetup();
			break;
		// Each help button opens a dialog with the matching popup text and tag strings.
		case R.id.button_help_email:
			((SettingsActivity)getActivity()).showErrorDialog(R.string.settings_email_popup, R.string.settings_email_tag);
			break;
		case R.id.layout_security_question:
			((SettingsActivity)getActivity()).showSecurityQuestion();
			break;
		case R.id.button_help_question:
			((SettingsActivity)getActivity()).showErrorDialog(R.string.settings_question_popup, R.string.settings_question_tag);
			break;
		// Tapping the row runs the same toggle as the switch itself.
		case R.id.layout_uninstall:
			((SettingsActivity)getActivity()).onUninstallToggle();
			break;
		case R.id.button_help_uninstall:
			((SettingsActivity)getActivity()).showErrorDialog(R.string.settings_uninstall_popup, R.string.settings_uninstall_tag);
			break;
		case R.id.layout_secret_protection:
			((SettingsActivity) getActivity()).showSecretProtection();
			break;
        case R.id.layout_name:
            ((SettingsActivity) getActivity()).showNameSetup();
            break;
        // Tapping the row toggles animations, just as tapping the switch does.
        case R.id.layout_animations:
            toggleAnimations(v);
            break;
        case R.id.layout_privacy_policy:
            ((SettingsActivity) getActivity()).openPrivacyPolicy();
            break;
		}
	}

    /**
     * Asks the activity to flip the stored setting, then re-reads it, so the switch shows the
     * stored value rather than its own local state.
     */
    private void toggleAnimations(View v) {
        ((SettingsActivity) getActivity()).toggleSetting();
        updateAnimationsSwitch(v);
    }

    private void updateAnimationsSwitch(View v) {
        // getActivity() is passed as the context for the stored-setting lookup.
        animationsSwitch.setChecked(SettingsStore.isAnimationsEnabled(getActivity()));
    }
}
