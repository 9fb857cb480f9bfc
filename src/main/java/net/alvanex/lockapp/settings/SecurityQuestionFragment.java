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

import net.alvanex.lockapp.appinfo.SecurityQuestion;
import net.alvanex.lockapp.widgets.PrimaryTextColorEditText;
import net.alvanex.lockapp.widgets.WhiteTextColorThirdLevelTextView;

/**
 * Edits the question and answer. The activity's button is enabled only while both are valid.
 */
public class SecurityQuestionFragment extends Fragment {

    /**
     * Flag indicating if help form is being displayed
     */
    private boolean helpMode = false;

    /**
     * Displays data entered by user
     */
    private PrimaryTextColorEditText securityQuestionEdit, answerEdit;

    /**
     * Displays errors about the entered question and answer when invalid.
     */
    private WhiteTextColorThirdLevelTextView questionErrorText, answerErrorText;

    /**
     * The text watcher for handling data validation and button state changes.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The watcher is shared, so any change in either field rechecks both fields.
            if (isQuestionValid() && isAnswerValid()) {
                ((SettingsActivity) getActivity()).enableButton();
            } else {
                ((SettingsActivity) getActivity()).disableButton();
            }
            if (isQuestionValid()) {
                hideQuestionError();
            } else {
                showQuestionError();
            }
            if (isAnswerValid()) {
                hideAnswerError();
            } else {
                showAnswerError();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Hides the question error
     */
    private void hideQuestionError() {
        questionErrorText.setVisibility(View.GONE);
    }

    /**
     * Hides the answer error
     */
    private void hideAnswerError() {
        answerErrorText.setVisibility(View.GONE);
    }

    /**
     * Displays the question error
     */
    private void showQuestionError() {
        questionErrorText.setVisibility(View.VISIBLE);
    }

    /**
     * Displays the answer error
     */
    private void showAnswerError() {
        // In help mode the answer error is never shown, just as the answer is not restored.
        if (!helpMode) {
            answerErrorText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the answer entered by the user
     */
    protected String getAnswerText() {
        // The text is trimmed. Before onCreateView both getters return "", which fails validation.
        return (answerEdit != null) ? answerEdit.getText().toString().trim() : "";
    }

    protected String getQuestionText() {
        return (securityQuestionEdit != null) ? securityQuestionEdit.getText().toString().trim() : "";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_settings_question, container, false);

        // Read before restoring, since it decides whether the answer is restored.
        readHelpFlag();

        securityQuestionEdit = (PrimaryTextColorEditText) rootView.findViewById(R.id.security_question_edit);
        answerEdit = (PrimaryTextColorEditText) rootView.findViewById(R.id.security_answer_edit);
        questionErrorText = (WhiteTextColorThirdLevelTextView) rootView.findViewById(R.id.error_text_question);
        answerErrorText = (WhiteTextColorThirdLevelTextView) rootView.findViewById(R.id.error_text_answer);

        // Listeners are attached before restoring, so each setText runs validation and sets the
        // button state.
        securityQuestionEdit.addTextChangedListener(textWatcher);
        answerEdit.addTextChangedListener(textWatcher);

        restoreSavedQuestion();
        if (!helpMode) {
            restoreSavedAnswer();
        }

        return rootView;
    }

    /**
     * Checks if the answer is valid or not
     */
    private boolean isAnswerValid() {
        String answer = getAnswerText();
        // Trimmed length must be 3 to 255 inclusive. For example, "  ab " trims to 2 and fails.
        return answer.length() >= 3 && answer.length() <= 255;
    }

    private void readHelpFlag() {
        Bundle args = getArguments();
        // Missing arguments or a missing key mean normal mode.
        helpMode = (args != null && args.getBoolean("help", false));
    }

    @Override
    public void onResume() {
        super.onResume();
        ((SettingsActivity) getActivity()).trackScreen("Settings - Security Question Setup");
    }

    /**
     * Checks if the entered question is valid or not
     */
    private boolean isQuestionValid() {
        String question = getQuestionText();
        return question.length() >= 3 && question.length() <= 255;
    }

    /**
     * Restores the current set answer
     */
    private void restoreSavedAnswer() {
        // The answer is restored only when hasSecretAnswer is true and a non-null answer exists.
        if (((SettingsActivity) getActivity()).hasSecretAnswer()) {
            String answer = ((SettingsActivity) getActivity()).getSecurityAnswer();
            if (answer != null) {
                answerEdit.setText(answer);
                answerEdit.requestFocus();
                // Places the cursor after the restored text.
                answerEdit.setSelection(answerEdit.getText().length());
            }
        }
    }

    /**
     * Restores the currently saved security question
     */
    private void restoreSavedQuestion() {
        // The question is restored only when hasSecretQuestions is true. Focus then moves to the
        // answer field.
        if (((SettingsActivity) getActivity()).hasSecretQuestions()) {
            SecurityQuestion data = ((SettingsActivity) getActivity()).getSecurityQuestionData();
            if (data != null) {
                String question = data.question;
                if (question != null) {
                    securityQuestionEdit.setText(question);
                    answerEdit.requestFocus();
                }
            }
        }
    }
}
