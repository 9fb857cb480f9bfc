/*
 * Edits the user's name. The saved name from SettingsActivity fills the field, and every text
 * change validates it, enabling or disabling the activity's button and hiding or showing the error
 * text.
 */
package net.alvanex.lockapp.settings;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bear.applock.R;

import net.alvanex.lockapp.widgets.ErrorColorTextView;
import net.alvanex.lockapp.widgets.PrimaryTextColorEditText;

/**
 * Name Settings Screen
 */
public class NameSettingsFragment extends Fragment {

	private PrimaryTextColorEditText nameEditText;
	private ErrorColorTextView errorText;

	/**
	 * Returns the trimmed field text, or an empty string before onCreateView has created the
	 * field.
	 */
	protected String getNameText() {
		return nameEditText != null ? nameEditText.getText().toString().trim() : "";
	}

	private void loadSavedName() {
		String savedName = ((SettingsActivity) getActivity()).getUserName();
		if (savedName != null) {
			nameEditText.setText(savedName);
		}
	}

	private void onNameValid() {
		((SettingsActivity) getActivity()).enableButton();
	}

	private void onNameInvalid() {
		((SettingsActivity) getActivity()).disableButton();
	}

	private void showErrorMessage() {
		errorText.setVisibility(View.VISIBLE);
	}

	private void hideErrorMessage() {
		errorText.setVisibility(View.GONE);
	}

	/**
	 * A name is valid with at least two characters after trimming. For example, " A " trims to "A"
	 * (length 1, invalid), "Al" is valid, and an empty field is invalid.
	 */
	private boolean isNameValid() {
		final String nameStr = getNameText();
		return nameStr.length() > 1;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_settings_name, container,false);

		nameEditText = (PrimaryTextColorEditText) rootView.findViewById(R.id.edit_name);
		errorText = (ErrorColorTextView) rootView.findViewById(R.id.error_text);

		// The watcher is added before loadSavedName, so setText with a saved name runs validation
		// and sets the button. With no saved name the field is not set, and the button keeps its
		// earlier state.
		nameEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (isNameValid()) {
					onNameValid();
					hideErrorMessage();
				} else {
					onNameInvalid();
					showErrorMessage();
				}
			}

			@Override
			public void afterTextChanged(Editable s) { }
		});

		loadSavedName();

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		((SettingsActivity) getActivity()).trackScreen("Settings - Name Setup");
	}
}
