/*
 * Collects a name on an intro page hosted by IntroActivity. Any trimmed text longer than one
 * character counts as valid and is passed to an EmailListener through onEmailChanged. The saved
 * value comes from the activity's getPattern() when the view is created, before any watcher is
 * attached, so restoring it triggers no validation. The watcher is added in onResume and again
 * whenever the page becomes visible, and it is removed when the page is hidden. The keyboard Done
 * action runs the same validation. Valid input hides the error and enables the host's controls,
 * while invalid input shows the error and disables them.
 */
package net.alvanex.lockapp.intro;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bear.applock.R;

import net.alvanex.lockapp.analytics.AnalyticsEvents;
import net.alvanex.lockapp.interfaces.EmailListener;
import net.alvanex.lockapp.util.UiUtils;
import net.alvanex.lockapp.widgets.ErrorColorTextView;
import net.alvanex.lockapp.widgets.PrimaryColorScrollView;
import net.alvanex.lockapp.widgets.PrimaryTextColorEditText;

public class NameSetupFragment extends Fragment {

    private PrimaryTextColorEditText nameEdit;
    private ErrorColorTextView errorText;
    private PrimaryColorScrollView scrollView;

    private EmailListener nameListener;

    @Override @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View screen = inflater.inflate(R.layout.fragment_intro_name, container, false);

        scrollView =  screen.findViewById(R.id.scroll_view);
        nameEdit = screen.findViewById(R.id.edit_name);
        errorText = screen.findViewById(R.id.error_text_name);

        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
        nameEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToBottom();
            }
        });

        // Scrolls only when focus comes with a press, so focus gained without a touch leaves the
        // scroll position where it is.
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (nameEdit.isPressed()) {
                        scrollToBottom();
                    }
                }
            }
        });

        // Runs before onResume attaches the watcher, so setting the saved text neither validates
        // nor notifies the listener.
        loadSavedName();

        return screen;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Skips the wiring when the hint arrives before the view exists and nameEdit is still
        // null.
        if (isVisible()) {
            if (isVisibleToUser) {
                // Visible
                nameEdit.addTextChangedListener(nameChangeListener);
                nameEdit.setOnEditorActionListener(nameEditorListener);
            } else {
                // Not visible
                nameEdit.removeTextChangedListener(nameChangeListener);
                nameEdit.setOnEditorActionListener(null);
                UiUtils.hideKeyboardFor(getActivity(), nameEdit);
            }
        }
    }

    /**
     * Puts the cursor after the restored text; for example, a saved "Sam" gives a selection at
     * index 3. When nothing is saved, the controls are disabled and the error view keeps its
     * current state.
     */
    private void loadSavedName() {
        String savedName = ((IntroActivity) getActivity()).getPattern();
        if (savedName != null) {
            nameEdit.setText(savedName);
            nameEdit.setSelection(savedName.length());
            hideError();
            ((IntroActivity) getActivity()).enableControls();
        } else {
            ((IntroActivity) getActivity()).disableControls();
        }
    }

    /**
     * The trimmed length must be at least 2. So "A" and " A " fail, "Al" passes, and inner spaces
     * count, so "A B" passes.
     */
    private boolean isNameValid() {
        return  getNameText().length() > 1;
    }

    private void proceedWithName() {
        notifyNameListener();
        hideError();
        ((IntroActivity) getActivity()).enableControls();
    }

    private void onNameRejected() {
        showError();
        ((IntroActivity) getActivity()).disableControls();
    }

    /**
     * Runs on every keystroke, so the listener hears each valid intermediate value; typing "Ann"
     * reports "An" and then "Ann".
     */
    private void validateName() {
        if (isNameValid()) {
            proceedWithName();
        } else {
            // show error message
            onNameRejected();
        }
    }

    /**
     * Waits 400 ms on a new Handler for the calling thread, then scrolls to the bottom; each call
     * queues its own scroll.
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

    public void setNameListener(EmailListener nameListener) {
        this.nameListener = nameListener;
    }

    /**
     * Does nothing while no listener is set; otherwise it sends the trimmed text.
     */
    private void notifyNameListener() {
        if (nameListener != null) {
            nameListener.onEmailChanged(getNameText());
        }
    }

    private void showError() {
        errorText.setVisibility(View.VISIBLE);
    }

    private void hideError() {
        errorText.setVisibility(View.GONE);
    }

    private String getNameText() {
        return nameEdit.getText().toString().trim();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Adds the watcher on every resume, independent of setUserVisibleHint. Screen tracking and
        // the analytics event also fire on each resume.
        nameEdit.addTextChangedListener(nameChangeListener);
        ((IntroActivity) getActivity()).trackScreen("Intro - Name Setup");
        AnalyticsEvents.sendLabeledEvent(getActivity().getApplication(), "Intro - Name Setup", null);
    }

    /**
     * nameEdit Text Editor action Listener
     */
    private final TextView.OnEditorActionListener nameEditorListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Done only validates and never advances the flow. Returning false lets the default
            // Done handling run.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                validateName();
            }
            return false;
        }
    };
    /**
     * nameEdit TextWatcher
     */
    private final TextWatcher nameChangeListener = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) { }

        @Override
        public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
            // Validate name
            validateName();
        }

        @Override
        public void afterTextChanged(Editable arg0) { }
    };
}
