/*
 * Shows and edits the lock settings: invisible pattern or random keyboard (depending on whether a
 * password is stored), the lock option, unlock-all and fingerprint unlock. onCreateView copies
 * each stored value from LockOptionStore, AppPreferences and PasswordStore into its switch and
 * then attaches listeners. Each switch or row tap runs a toggle method that writes the store, and
 * row taps then call a refresh method that copies the stored value back into the switch. The lock
 * option is chosen in LockOptionsDialog, which calls back onOptionSelected. The host activity must
 * be a SettingsActivity, because titles, help dialogs, code setup and screen tracking all cast
 * getActivity() to it.
 */
package net.alvanex.lockapp.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.bear.applock.R;
import com.safedk.android.utils.Logger;

import net.alvanex.lockapp.BearLockApplication;
import net.alvanex.lockapp.analytics.AnalyticsEvents;
import net.alvanex.lockapp.dialogs.FingerprintHelpDialog;
import net.alvanex.lockapp.dialog.FingerprintNotSupportedDialog;
import net.alvanex.lockapp.dialogs.InfoDialog;
import net.alvanex.lockapp.dialogs.LockOptionsDialog;
import net.alvanex.lockapp.fragments.FingerprintAuthenticator;
import net.alvanex.lockapp.fragments.FingerprintFactory;
import net.alvanex.lockapp.upgrade.SubscriptionStore;
import net.alvanex.lockapp.util.AppPreferences;
import net.alvanex.lockapp.util.LockOptionStore;
import net.alvanex.lockapp.util.PasswordStore;
import net.alvanex.lockapp.widgets.SettingsSwitch;

/**
 * Lock Settings Screen
 */
public class LockSettingsFragment extends Fragment implements View.OnClickListener,
		LockOptionsDialog.LockOptionListener {

	private SettingsSwitch invisiblePatternSwitch;
	private TextView activeLockOptionText;
	private LinearLayout invisiblePatternLayout;
	private LinearLayout randomKeyboardLayout;
	private SettingsSwitch randomKeyboardSwitch;
	private LinearLayout unlockAllLayout;
	private SettingsSwitch unlockAllSwitch;
	private SettingsSwitch fingerprintSwitch;
	private LinearLayout fingerprintLayout;
	private LinearLayout manageFingerprintsLayout;
	/**
	 * Created in onCreateView only after the listeners are bound; toggleFingerprint and
	 * updateFingerprintViews ask it about hardware and enrolled fingerprints.
	 */
	private FingerprintAuthenticator fingerprintHelper;

	/**
	 * Builds an InfoDialog without showing it, so the caller must call show(); the text goes into
	 * the arguments bundle under the "message" key.
	 */
	private DialogFragment createMessageDialog(String message) {
		DialogFragment newFragment = new InfoDialog();
		Bundle args = new Bundle();
		args.putString("message", message);
		newFragment.setArguments(args);

		return newFragment;
	}

	private boolean isInvisiblePatternEnabled() {
		return LockOptionStore.isInvisiblePattern(getActivity());
	}

	private boolean isRandomKeyboardEnabled() {
		return LockOptionStore.isRandomKeyboard(getActivity());
	}

	/**
	 * Inverted read: the unlock-all switch is on when apps are not locked independently, so a
	 * stored true gives false here.
	 */
	private boolean isUnlockAllOff() {
		return !LockOptionStore.isLockAppsIndependently(getActivity());
	}

	/**
	 * Three outcomes. Without fingerprint hardware it shows FingerprintNotSupportedDialog, logs
	 * "not_supported" and leaves the stored preference as it is. With hardware but no enrolled
	 * fingerprints it shows an info message and forces the preference and the switch off. With
	 * both, it flips the stored preference and logs "enabled" or "disabled".
	 */
	private void toggleFingerprint() {
		if (fingerprintHelper.isHardwareDetected()) {
			if (fingerprintHelper.hasEnrolledFingerprints()) {
				boolean newValue = !AppPreferences.isFingerprintUnlockEnabled(getActivity());
				AppPreferences.setFingerprintUnlockEnabled(getActivity(), newValue);

				AnalyticsEvents.logFingerprintSetting((BearLockApplication)getActivity().getApplication(),
						newValue ? "enabled" : "disabled");
			} else {
				// Inform the user that fingerprint hardware has been detected but they
				// haven't added any fingerprints.
				DialogFragment dialogFragment = createMessageDialog(getString(R.string.fingerprint_add_finger));
				dialogFragment.show(getActivity().getSupportFragmentManager(), "");

				// Writing false keeps the preference off even if it was stored as true, and
				// unchecking the switch undoes the tap that led here.
				AppPreferences.setFingerprintUnlockEnabled(getActivity(), false);
				fingerprintSwitch.setChecked(false);
			}
		} else {
			DialogFragment fingerprintUnsupportedDialog = new FingerprintNotSupportedDialog();
			fingerprintUnsupportedDialog.show(getActivity().getSupportFragmentManager(),
					FingerprintNotSupportedDialog.TAG);

			// Notify to Analytics that we detected unsupported hardware
			AnalyticsEvents.logFingerprintSetting((BearLockApplication)getActivity().getApplication(),
					"not_supported");
		}
	}

	/**
	 * Gated option: the stored flag is flipped only when SubscriptionStore.canRestorePurchases
	 * returns true, and analytics are logged only when it turns on. Otherwise the flag is written
	 * false and the upgrade screen opens, so the next refresh shows the switch off.
	 */
	private void toggleInvisiblePattern() {
		if (SubscriptionStore.canRestorePurchases(getActivity())) {
			boolean newValue = !isInvisiblePatternEnabled();
			LockOptionStore.setInvisiblePattern(getActivity(), newValue);

			if (newValue) {
				AnalyticsEvents.logInvisiblePatternEnabled((BearLockApplication) getActivity().getApplication());
			}
		} else {
			LockOptionStore.setInvisiblePattern(getActivity(), false); // be sure the value is false
			SubscriptionStore.openUpgradeScreen(getActivity());
		}
	}

	/**
	 * Same gate as toggleInvisiblePattern, applied to the random keyboard flag that is shown in
	 * password mode.
	 */
	private void toggleRandomKeyboard() {
		if (SubscriptionStore.canRestorePurchases(getActivity())) {
			boolean newValue = !isRandomKeyboardEnabled();
			LockOptionStore.setRandomKeyboard(getActivity(), newValue);

			if (newValue) {
				AnalyticsEvents.logRandomKeyboardEnabled((BearLockApplication) getActivity().getApplication());
			}
		} else {
			LockOptionStore.setRandomKeyboard(getActivity(), false); // be sure the value is false
			SubscriptionStore.openUpgradeScreen(getActivity());
		}
	}

	/**
	 * Flips the stored independent-lock flag by writing its current inverse. A stored true makes
	 * isUnlockAllOff() false, and false is written back; a stored false leads to true being
	 * written.
	 */
	private void toggleUnlockAll() {
		boolean newValue = isUnlockAllOff();
		LockOptionStore.setLockAppsIndependently(getActivity(), newValue);

		AnalyticsEvents.logUnlockAllAppsChanged((BearLockApplication)getActivity().getApplication(),
				unlockAllSwitch.isChecked());
	}

	/**
	 * Rows route through onClick, while each switch gets two listeners. The click listener toggles
	 * directly, and the checked-change listener toggles only when the switch's isTouchOnly()
	 * returns true. setChecked in the refresh methods also fires the checked-change listener when
	 * the value changes, so that check decides whether such a change writes the store again.
	 */
	private void bindClickListeners(View rootView) {
		rootView.findViewById(R.id.layout_invisible_pattern).setOnClickListener(this);
		rootView.findViewById(R.id.layout_random_keyboard).setOnClickListener(this);
		rootView.findViewById(R.id.layout_lock_options).setOnClickListener(this);
		rootView.findViewById(R.id.button_help_lock_options).setOnClickListener(this);
		rootView.findViewById(R.id.layout_unlock_all).setOnClickListener(this);
		rootView.findViewById(R.id.button_help_unlock_all).setOnClickListener(this);
		rootView.findViewById(R.id.layout_security_code).setOnClickListener(this);
		rootView.findViewById(R.id.button_help_code).setOnClickListener(this);
		rootView.findViewById(R.id.layout_fingerprint_on_off).setOnClickListener(this);
		rootView.findViewById(R.id.layout_manage_fingerprints).setOnClickListener(this);
		rootView.findViewById(R.id.button_help_enable_fingerprint).setOnClickListener(this);

		invisiblePatternSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleInvisiblePattern();
			}
		});
		invisiblePatternSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (invisiblePatternSwitch.isTouchOnly()) {
					toggleInvisiblePattern();
				}
			}
		});

		randomKeyboardSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleRandomKeyboard();
			}
		});
		randomKeyboardSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (randomKeyboardSwitch.isTouchOnly()) {
					toggleRandomKeyboard();
				}
			}
		});

		unlockAllSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleUnlockAll();
			}
		});
		unlockAllSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (unlockAllSwitch.isTouchOnly()) {
					toggleUnlockAll();
				}
			}
		});

		fingerprintSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleFingerprint();
			}
		});
		fingerprintSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (fingerprintSwitch.isTouchOnly()) {
					toggleFingerprint();
				}
			}
		});
	}

	/**
	 * Copies the stored preference into the switch; called at creation and after a row tap, so the
	 * switch matches whatever toggleFingerprint decided.
	 */
	private void refreshFingerprintSwitch() {
		fingerprintSwitch.setChecked(AppPreferences.isFingerprintUnlockEnabled(getActivity()));
	}

	private void refreshInvisiblePatternSwitch() {
		invisiblePatternSwitch.setChecked(isInvisiblePatternEnabled());
	}

	/**
	 * The label comes from LockOptionStore, so it changes only after changeLockOption has written
	 * the new option.
	 */
	private void refreshActiveLockOption() {
		String activeLockOptionStr;
		activeLockOptionStr = LockOptionStore.getLockOptionLabel(getContext());

		activeLockOptionText.setText(activeLockOptionStr);
	}

	private void refreshRandomKeyboardSwitch() {
		randomKeyboardSwitch.setChecked(isRandomKeyboardEnabled());
	}

	private void refreshUnlockAllSwitch() {
		unlockAllSwitch.setChecked(isUnlockAllOff());
	}

	/**
	 * Callback from the LockOptionsDialog created in showLockOptionsDialog. It stores the chosen
	 * code, then refreshes the label and the unlock-all row, because that row's visibility depends
	 * on the stored option.
	 */
	@Override
	public void onOptionSelected(int optionCode) {
		AnalyticsEvents.logLockOptionChanged((BearLockApplication)getActivity().getApplication(),
				LockOptionStore.getLockOptionName(getActivity()));

		LockOptionStore.changeLockOption(getContext(), optionCode);
		refreshActiveLockOption();
		updateUnlockAllVisibility();
	}

	/**
	 * Gives the dialog the stored option and this fragment as its listener, so the choice comes
	 * back through onOptionSelected.
	 */
	private void showLockOptionsDialog() {
		int currentOption = LockOptionStore.getLockOption(getContext());
		LockOptionsDialog.newInstance(currentOption, this)
				.show(getActivity().getSupportFragmentManager(), getString(R.string.lock_options_tag));
	}

	/**
	 * The fingerprint row stays visible in both cases. Hardware decides only whether its switch
	 * reacts to taps and whether the manage-fingerprints row is shown; a tap on the row itself
	 * still reaches toggleFingerprint, which then shows the not-supported dialog.
	 */
	private void updateFingerprintViews() {
		fingerprintSwitch.setClickable(fingerprintHelper.isHardwareDetected());
		if (!fingerprintHelper.isHardwareDetected()) {
			fingerprintLayout.setVisibility(View.VISIBLE);
			manageFingerprintsLayout.setVisibility(View.GONE);
		} else {
			fingerprintLayout.setVisibility(View.VISIBLE);
			manageFingerprintsLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Unlock-all is hidden for the option that LockOptionStore treats as immediate and shown for
	 * every other option; it is rerun whenever the option changes.
	 */
	private void updateUnlockAllVisibility() {
		int lockOptionMode = LockOptionStore.getLockOption(getContext());
		if (LockOptionStore.isLockOptionImmediately(lockOptionMode)) {
			unlockAllLayout.setVisibility(View.GONE);
		} else {
			unlockAllLayout.setVisibility(View.VISIBLE);
		}
	}

	// Logs the call and skips it when there is no intent to start
	public static void safeStartActivityForResult(Fragment fragment, Intent intent, int requestCode) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivityForResult(Landroid/content/Intent;I)V");
		if (intent == null) {
			return;
		}
		fragment.startActivityForResult(intent, requestCode);
	}

	/**
	 * The cast requires a SettingsActivity host; the title is set once the activity exists.
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		((SettingsActivity) getActivity()).setTitleText(R.string.lock_settings);
	}

	/**
	 * Help buttons open explanation dialogs through the activity. Toggle rows write the store and
	 * then refresh their switch, because tapping the row does not change the switch's own checked
	 * state. The manage row starts the intent from FingerprintFactory.createSecuritySettingsIntent
	 * with request code 0.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.button_help_lock_options:
				((SettingsActivity) getActivity()).showErrorDialog(R.string.settings_lock_options_popup,
						R.string.settings_lock_options_tag);
				break;
			case R.id.layout_lock_options:
				showLockOptionsDialog();
				break;
			case R.id.button_help_unlock_all:
				((SettingsActivity) getActivity()).showErrorDialog(R.string.settings_unlock_all_popup,
						R.string.settings_unlock_all_tag);
				break;
			case R.id.button_help_code:
				((SettingsActivity) getActivity()).showErrorDialog(R.string.settings_code_popup,
						R.string.settings_code_tag);
				break;
			case R.id.layout_security_code:
				((SettingsActivity) getActivity()).showCodeSetup();
				break;
			case R.id.layout_unlock_all:
				toggleUnlockAll();
				refreshUnlockAllSwitch();
				break;
			case R.id.layout_fingerprint_on_off:
				toggleFingerprint();
				refreshFingerprintSwitch();
				break;
			case R.id.layout_manage_fingerprints:
				safeStartActivityForResult(this, FingerprintFactory.createSecuritySettingsIntent(), 0);
				break;
			case R.id.button_help_enable_fingerprint:
				new FingerprintHelpDialog().show(getActivity().getSupportFragmentManager(),
						FingerprintHelpDialog.TAG);
				break;
			case R.id.layout_invisible_pattern:
				toggleInvisiblePattern();
				refreshInvisiblePatternSwitch();
				break;
			case R.id.layout_random_keyboard:
				toggleRandomKeyboard();
				refreshRandomKeyboardSwitch();
				break;
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_settings_lock_settings, container,false);

		invisiblePatternLayout = (LinearLayout) rootView.findViewById(R.id.layout_invisible_pattern);
		invisiblePatternSwitch = (SettingsSwitch) rootView.findViewById(R.id.invisible_pattern_on_off_button);

		randomKeyboardLayout = (LinearLayout) rootView.findViewById(R.id.layout_random_keyboard);
		randomKeyboardSwitch = (SettingsSwitch) rootView.findViewById(R.id.random_keyboard_on_off_button);

		activeLockOptionText = (TextView) rootView.findViewById(R.id.active_lock_option);
		unlockAllSwitch = (SettingsSwitch) rootView.findViewById(R.id.unlock_all_on_off_button);
		unlockAllLayout = (LinearLayout) rootView.findViewById(R.id.layout_unlock_all);

		fingerprintSwitch = (SettingsSwitch) rootView.findViewById(R.id.fingerprint_on_off_button);
		fingerprintLayout = (LinearLayout) rootView.findViewById(R.id.layout_fingerprint_on_off);
		manageFingerprintsLayout = (LinearLayout) rootView.findViewById(R.id.layout_manage_fingerprints);

		// In password mode (a password is stored) the invisible-pattern row is hidden; in pattern
		// mode the random-keyboard row is hidden. Only the switch of the visible row is loaded.
		boolean hasPassword = PasswordStore.hasPassword(getActivity());
		if (hasPassword) { // password mode
			invisiblePatternLayout.setVisibility(View.GONE);
			refreshRandomKeyboardSwitch();
		} else { // pattern mode
			randomKeyboardLayout.setVisibility(View.GONE);
			refreshInvisiblePatternSwitch();
		}
		// These refreshes run before bindClickListeners, so setting the initial checked states
		// cannot fire any toggle listener.
		refreshActiveLockOption();
		refreshUnlockAllSwitch();
		refreshFingerprintSwitch();

		updateUnlockAllVisibility();

		bindClickListeners(rootView);

		// Must be assigned before updateFingerprintViews, which reads it. No tap can reach
		// toggleFingerprint before the returned view is on screen.
		fingerprintHelper = FingerprintFactory.create(getActivity().getApplication());
		updateFingerprintViews();

		return rootView;
	}

	/**
	 * Only the two subscription-gated switches are reloaded, so after coming back from the upgrade
	 * screen their toggles may open, they show the stored values.
	 */
	@Override
	public void onResume() {
		super.onResume();

		((SettingsActivity) getActivity()).trackScreen("Settings - Lock Settings");

		// reload statuses
		refreshInvisiblePatternSwitch();
		refreshRandomKeyboardSwitch();
	}
}
