/*
 * Collects an email address for the settings screen and turns the host activity's toolbar button
 * on or off depending on whether the typed text matches the platform's email pattern. On view
 * creation it inflates the layout and attaches a text watcher. On every change, the watcher either
 * enables the button and hides the error label, or disables the button and shows the label. It
 * then prefills the field from the host's stored email, so a stored address is checked at once
 * through the same watcher. The host reads the final text through getEmailText, and every host
 * call casts the activity to SettingsActivity.
 */
package net.alvanex.lockapp.settings;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bear.applock.R;

import net.alvanex.lockapp.widgets.ErrorColorTextView;
import net.alvanex.lockapp.widgets.PrimaryTextColorEditText;

public class EmailSetupFragment extends Fragment {

    private PrimaryTextColorEditText emailField;
    private ErrorColorTextView errorText;

    private void hideError() {
        errorText.setVisibility(View.GONE);
    }

    /**
     * Reads the live field text, so an empty or cleared field fails the pattern and counts as
     * invalid.
     */
    private boolean isValidEmail() {
        String email = getEmailText();
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private void fillEmail() {
        String email = ((SettingsActivity)getActivity()).getUserEmail();
        // With no stored email the field stays empty, no text change fires, and the button keeps
        // the state the host gave it.
        if(email!=null){
            emailField.setText(email);
        }
    }

    private void showError() {
        errorText.setVisibility(View.VISIBLE);
    }

    private void enableNext() {
        ((SettingsActivity)getActivity()).enableButton();
    }

    private void disableNext() {
        ((SettingsActivity)getActivity()).disableButton();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_email, container, false);
        emailField =  (PrimaryTextColorEditText) view.findViewById(R.id.edit_email);
        errorText = (ErrorColorTextView) view.findViewById(R.id.error_text);
        emailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checks the whole field rather than the changed range in s, so each keystroke
                // re-checks the full address.
                if (isValidEmail()) {
                    enableNext();
                    hideError();
                } else {
                    disableNext();
                    showError();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        fillEmail();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((SettingsActivity) getActivity()).trackScreen("Settings - Email Setup");
    }

    protected String getEmailText(){
        // Returns an empty string before onCreateView assigns the field, so callers get a string
        // even before the view exists.
        return emailField != null ? emailField.getText().toString(): "";
    }
}
