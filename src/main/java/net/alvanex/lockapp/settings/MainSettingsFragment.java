/*
 * Main settings menu: most rows hand navigation, help dialogs or pages to the host
 * SettingsActivity. The host must be a SettingsActivity, because every such call casts
 * getActivity() to it. Two switches mirror state that this fragment does not store itself:
 * prevent-uninstall reads SettingsActivity.isUninstallLocked(), and animations reads
 * AppPreferences. Each change goes through the activity, and the switch is then read back from
 * that source rather than kept from the tap.
 */
package net.alvanex.lockapp.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bear.applock.R;

import net.alvanex.lockapp.util.AppPreferences;
import net.alvanex.lockapp.widgets.SettingsSwitch;

/**
 * Main Settings Screen
 */
public class MainSettingsFragment extends Fragment implements View.OnClickListener {

	private SettingsSwitch preventUninstallSwitch;
	private SettingsSwitch animationsSwitch;

	/**
	 * The activity does the toggling; the switch is then read again from AppPreferences, so it
	 * shows whatever value the activity stored.
	 */
	private void toggleAnimations(View rootView) {
		((SettingsActivity) getActivity()).toggleAnimations();

		refreshAnimationsSwitch(rootView);
	}

	/**
	 * As in the lock settings screen, each switch has a click listener and a checked-change
	 * listener that acts only when isTouchOnly() returns true. setChecked in the refresh methods
	 * fires the checked-change listener when the value changes.
	 */
	private void bindClickListeners(final View rootView) {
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
		rootView.findViewById(R.id.layout_terms_of_service).setOnClickListener(this);

		// Prevent-uninstall is handled entirely by the activity. This listener does not refresh
		// the switch, while the row tap in onClick does, and onResume reads it again.
		preventUninstallSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((SettingsActivity) getActivity()).onLockButtonClicked();
			}
		});
		preventUninstallSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (preventUninstallSwitch.isTouchOnly()) {
					((SettingsActivity) getActivity()).onLockButtonClicked();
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
				if (animationsSwitch.isTouchOnly()) {
					toggleAnimations(buttonView);
				}
			}
		});
	}

	private void refreshAnimationsSwitch(View rootView) {
		animationsSwitch.setChecked(AppPreferences.isAnimationsEnabled(getActivity()));
	}

	/**
	 * The state comes from the activity, not from preferences.
	 */
	private void refreshPreventUninstallSwitch() {
		preventUninstallSwitch.setChecked(((SettingsActivity) getActivity()).isUninstallLocked());
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		((SettingsActivity) getActivity()).setTitleText(R.string.settings_title);
	}

	/**
	 * Help buttons show dialogs. The uninstall row calls the activity and then reads the lock
	 * state again, and the animations row toggles and refreshes. The other rows ask the activity
	 * to open their screen or page.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_help_uninstall:
				((SettingsActivity) getActivity()).showErrorDialog(R.string.settings_uninstall_popup,
						R.string.settings_uninstall_tag);
				break;
			case R.id.button_help_question:
				((SettingsActivity) getActivity()).showErrorDialog(R.string.settings_question_popup,
						R.string.settings_question_tag);
				break;
			case R.id.button_help_email:
				((SettingsActivity) getActivity()).showErrorDialog(R.string.settings_email_popup,
						R.string.settings_email_tag);
				break;
			case R.id.layout_uninstall:
				((SettingsActivity) getActivity()).onLockButtonClicked();
				refreshPreventUninstallSwitch();
				break;
			case R.id.layout_name:
				((SettingsActivity) getActivity()).showNameSetup();
				break;
			case R.id.layout_lock_settings:
				((SettingsActivity) getActivity()).showLockSettings();
				break;
			case R.id.layout_security_question:
				((SettingsActivity) getActivity()).showQuestionSetup();
				break;
			case R.id.layout_security_email:
				((SettingsActivity) getActivity()).showEmailSetup();
				break;
			case R.id.layout_secret_protection:
				((SettingsActivity) getActivity()).showSecretProtection();
				break;
			case R.id.layout_privacy_policy:
				((SettingsActivity) getActivity()).openPrivacyPolicy();
				break;
			case R.id.layout_animations:
				toggleAnimations(v);
				break;
			case R.id.layout_terms_of_service:
				((SettingsActivity) getActivity()).openTermsOfService();
				break;
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

		preventUninstallSwitch = (SettingsSwitch) rootView.findViewById(R.id.prevent_uninstall_on_off_button);
		animationsSwitch = (SettingsSwitch) rootView.findViewById(R.id.animations_on_off_button);

		// Initial states are set before the listeners are bound, so these setChecked calls reach
		// no listener.
		refreshAnimationsSwitch(rootView);
		refreshPreventUninstallSwitch();
		bindClickListeners(rootView);

		return rootView;
	}

	/**
	 * Read again on every resume, so the switch matches isUninstallLocked() each time this screen
	 * returns to the foreground.
	 */
	@Override
	public void onResume() {
		super.onResume();
		refreshPreventUninstallSwitch();
		((SettingsActivity) getActivity()).trackScreen("Settings");
	}
}
