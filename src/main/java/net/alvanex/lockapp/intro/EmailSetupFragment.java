/*
 * Collects an email address on an intro page hosted by IntroActivity, checks it against Android's
 * Patterns.EMAIL_ADDRESS and passes valid text to a StringListener. The text watcher and the
 * editor-action listener are attached only while setUserVisibleHint reports the page as visible,
 * and they are removed when it is hidden, so typing validates live only on the visible page. Each
 * validation shows or hides the inline error view and enables or disables the host activity's
 * controls. The done button and the keyboard Done action both hide the keyboard, notify the
 * listener, enable the controls and ask the activity to show its email snackbar.
 */
package net.alvanex.lockapp.intro;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bear.applock.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.alvanex.lockapp.analytics.AnalyticsEvents;
import net.alvanex.lockapp.interfaces.StringListener;
import net.alvanex.lockapp.util.UiUtils;
import net.alvanex.lockapp.widgets.ErrorColorTextView;
import net.alvanex.lockapp.widgets.PrimaryColorScrollView;
import net.alvanex.lockapp.widgets.PrimaryTextColorEditText;
import net.alvanex.lockapp.widgets.PrimaryTintColorImageView;

public class EmailSetupFragment extends Fragment {

    private PrimaryTextColorEditText emailEdit;
    private ErrorColorTextView errorText;
    private PrimaryColorScrollView scrollView;

    private StringListener emailListener;

    /**
     * Makes the account prefill run at most once per fragment instance, even though the page can
     * become visible many times.
     */
    private boolean accountsChecked = false;

    @Override @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View screen = inflater.inflate(R.layout.fragment_intro_email, container, false);

        scrollView =  screen.findViewById(R.id.scroll_view);
        emailEdit = screen.findViewById(R.id.edit_email);
        errorText = screen.findViewById(R.id.error_text_email);

        // Posted instead of called directly, so the scroll runs after the first layout pass, when
        // the scroll view knows its content height.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
        // Clicking the field, or giving it focus, scrolls the page to its bottom through the
        // delayed scroll in scrollToBottom.
        emailEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToBottom();
            }
        });

        emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    scrollToBottom();
                }
            }
        });

        PrimaryTintColorImageView doneButton = screen.findViewById(R.id.done_button);
        // Unlike the keyboard Done path, this button also sends the analytics event. On invalid
        // input it does nothing, so showing the error is left to the text watcher.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validate email
                if (isEmailValid()) {
                    UiUtils.hideKeyboardFor(getActivity(), emailEdit);
                    onEmailValid();
                    ((IntroActivity) getActivity()).enableControls();
                    AnalyticsEvents.sendLabeledEvent(getActivity().getApplication(), "Intro - Email Setup", null);
                    advanceFlow();
                }
            }
        });

        // The page starts with the error hidden; the error appears only after the watcher has
        // validated an edit.
        hideError();

        return screen;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisible() is false until the fragment is added and its view is shown, so a hint that
        // arrives before onCreateView skips this wiring, while emailEdit is still null.
        if (isVisible()) {
            if (isVisibleToUser) {
                emailEdit.addTextChangedListener(emailChangeListener);
                emailEdit.setOnEditorActionListener(emailEditorListener);
                // Runs after the watcher is attached, so setting the saved text triggers
                // validateEmail once; loadSavedEmail then hides the error and enables the controls
                // itself.
                loadSavedEmail();
                ((IntroActivity) getActivity()).trackScreen("Intro - Email Setup");
                // Check for available accounts
                if (!accountsChecked) {
                    // On the first showing this runs after loadSavedEmail, so on these API levels
                    // a matching account name replaces any saved address in the field.
                    accountsChecked = true;
                    // The prefill runs only below API 23; on later levels the field keeps whatever
                    // loadSavedEmail put there.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { // For API level < 23
                        preSelectFirstEmailAddress();
                    }
                }
            } else {
                // Not visible
                emailEdit.removeTextChangedListener(emailChangeListener);
                // With the watcher removed and the action listener cleared, edits made while the
                // page is hidden neither validate nor advance the flow.
                emailEdit.setOnEditorActionListener(null);
                UiUtils.hideKeyboardFor(getActivity(), emailEdit);
            }
        }
    }

    /**
     * Puts the address held by IntroActivity back into the field. When there is none, the error
     * stays hidden but the host's controls are disabled.
     */
    private void loadSavedEmail() {
        String savedEmail = ((IntroActivity) getActivity()).getEmail();
        if (savedEmail != null) {
            emailEdit.setText(savedEmail);
            hideError();
            ((IntroActivity) getActivity()).enableControls();
        } else {
            ((IntroActivity) getActivity()).disableControls();
            hideError();
        }
    }

    /**
     * Trims before matching, so text with surrounding spaces is checked on its core. An empty
     * field fails the pattern.
     */
    private boolean isEmailValid() {
        final String emailText = getEmailText();
        return Patterns.EMAIL_ADDRESS.matcher(emailText).matches();
    }

    private void onEmailValid() {
        notifyEmailListener();
        hideError();
    }

    private void onEmailRejected() {
        showError();
        ((IntroActivity) getActivity()).disableControls();
    }

    /**
     * Called on every text change, so the listener is notified with each intermediate value that
     * already matches the pattern. For example, while a user types a longer domain, a shorter
     * prefix that happens to match is reported first.
     */
    private void validateEmail() {
        if (isEmailValid()) {
            onEmailValid();
        } else {
            // show error message
            onEmailRejected();
        }
    }

    /**
     * Each call posts a new scroll 400 ms later on a Handler bound to the calling thread's looper.
     * Repeated clicks queue several scrolls, and each one scrolls to the same bottom.
     */
    private void scrollToBottom() {
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        }, 400);
    }

    /**
     * Can be set at any time. While no listener is set, validation still updates the UI but
     * reports nothing.
     */
    public void setEmailListener(StringListener emailListener) {
        this.emailListener = emailListener;
    }

    private void notifyEmailListener() {
        if (emailListener != null) {
            emailListener.onStringSelected(getEmailText());
        }
    }

    /**
     * Passes every device account name through the email pattern and puts the last match into the
     * field. For example, with accounts A, B and C where only A and C match, C is used. With no
     * match, size - 1 is -1 and the field is left untouched.
     */
    private void preSelectFirstEmailAddress() {
        Account[] accounts = AccountManager.get(getContext()).getAccounts();
        List<String> possibleEmails = new ArrayList<>();
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;

        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                possibleEmails.add(account.name);
            }
        }

        int positionOfEmail = possibleEmails.size() - 1;
        if (positionOfEmail >= 0) {
            String firstEmailString = possibleEmails.get(positionOfEmail);
            if (!TextUtils.isEmpty(firstEmailString)) {
                emailEdit.setText(possibleEmails.get(positionOfEmail));
            }
        }
    }

    private void showError() {
        errorText.setVisibility(View.VISIBLE);
    }

    private void hideError() {
        errorText.setVisibility(View.GONE);
    }

    private String getEmailText() {
        return emailEdit.getText().toString().trim();
    }

    /**
     * For request code 1111 with RESULT_OK, fills the field with the returned account name. The
     * resulting setText validates only while the watcher is attached.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1111:
                if (resultCode == Activity.RESULT_OK) {
                    // Retrieve email
                    String email = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    emailEdit.setText(email);
                }
                break;
            default:
                break;
        }
    }

    private void advanceFlow() {
        ((IntroActivity) getActivity()).showEmailSnackbar();
    }

    /**
     * emailEdit Text Editor action Listener
     */
    private final TextView.OnEditorActionListener emailEditorListener = new TextView.OnEditorActionListener() {
        // Does the same as the done button for the keyboard Done action, except that it sends no
        // analytics event. Returning false leaves the action unconsumed, so the default Done
        // handling still runs.
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Validate email
                if (isEmailValid()) {
                    UiUtils.hideKeyboardFor(getActivity(), emailEdit);
                    onEmailValid();
                    ((IntroActivity) getActivity()).enableControls();
                    advanceFlow();
                }
            }
            return false;
        }
    };
    /**
     * emailEdit TextWatcher
     */
    private final TextWatcher emailChangeListener = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) { }

        // Also fires on programmatic setText calls, such as those made by loadSavedEmail, the
        // prefill and onActivityResult.
        @Override
        public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
            // Validate email
            validateEmail();
        }

        @Override
        public void afterTextChanged(Editable arg0) { }
    };
}
