/*
 * Lets the user pick a snooze duration from five radio options mapped to milliseconds. The current
 * duration arrives in the arguments from newInstance, is read in onCreate, and pre-checks the
 * matching radio button. After that, user checks update selectedSnoozeDuration through one shared
 * listener. Yes reports to SnoozeOptionsListener only a nonzero duration that differs from the
 * current one; no just dismisses.
 */
package net.alvanex.lockapp.dialog;

import android.os.Bundle;
import android.app.Dialog;
import android.support.v7.app.b_2;
import android.support.v7.app.m;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import java.util.HashMap;
import java.util.Map;

import net.alvanex.lockapp.R;
import net.alvanex.lockapp.widgets.PopupButtonTextColorButton;

public class SnoozeOptionsDialogFragment extends m {
    private static final Map<Integer, Long> SNOOZE_OPTIONS = new HashMap<>();

    // snooze durations in milliseconds
    static {
        // Example: 15 minutes is 15 × 60 × 1000 = 900000 ms, and 24 hours is 24 × 3600000 =
        // 86400000 ms.
        SNOOZE_OPTIONS.put(R.id.snooze_option_15m, 900000L);
        SNOOZE_OPTIONS.put(R.id.snooze_option_30m, 1800000L);
        SNOOZE_OPTIONS.put(R.id.snooze_option_1h, 3600000L);
        SNOOZE_OPTIONS.put(R.id.snooze_option_4h, 14400000L);
        SNOOZE_OPTIONS.put(R.id.snooze_option_24h, 86400000L);
    }

    /**
     * 0 marks that the user has checked nothing; every mapped duration is positive, so the yes
     * handler can read 0 as no choice.
     */
    private long selectedSnoozeDuration = 0;
    private long currentSnoozeDuration;
    private SnoozeOptionsListener listener;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            // The uncheck of the previously checked radio button arrives with checked false and is
            // ignored.
            if (checked && SNOOZE_OPTIONS.containsKey(compoundButton.getId())) {
                selectedSnoozeDuration = SNOOZE_OPTIONS.get(compoundButton.getId());
            }
        }
    };

    public static SnoozeOptionsDialogFragment newInstance(long currentSnoozeDuration, SnoozeOptionsListener listener) {
        Bundle args = new Bundle();
        // Stored as a long under current_snooze_duration, and onCreate reads it back with the same
        // key.
        args.putLong("current_snooze_duration", currentSnoozeDuration);

        SnoozeOptionsDialogFragment fragment = new SnoozeOptionsDialogFragment();
        fragment.setArguments(args);
        fragment.setListener(listener);
        return fragment;
    }

    public void setListener(SnoozeOptionsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, currentSnoozeDuration stays 0, so no radio button is pre-checked.
            currentSnoozeDuration = getArguments().getLong("current_snooze_duration");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        b_2.a_2 builder = new b_2.a_2(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_snooze_options, null, false);
        builder.b(view);

        PopupButtonTextColorButton yesButton = (PopupButtonTextColorButton) view.findViewById(R.id.dialog_button_yes);
        PopupButtonTextColorButton noButton = (PopupButtonTextColorButton) view.findViewById(R.id.dialog_button_no);

        ViewGroup optionsContainer = (ViewGroup) view.findViewById(R.id.container_options);
        // The pre-check happens before the listeners are attached, so it does not copy the current
        // value into selectedSnoozeDuration.
        selectOption(optionsContainer, currentSnoozeDuration);

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: the current value is 1800000 (30m). Pressing yes untouched leaves the
                // selection at 0 and sends nothing. Checking 1h sets 3600000, which differs from
                // the current value, so it is reported.
                if (listener != null && selectedSnoozeDuration > 0 && selectedSnoozeDuration != currentSnoozeDuration) {
                    listener.onSnoozeOptionSelected(selectedSnoozeDuration);
                }
                dismiss();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return builder.b();
    }

    private void selectOption(ViewGroup container, long snoozeDuration) {
        int childCount = container.getChildCount();

        // Only direct children of the container are visited.
        for (int i = 0; i < childCount; i++) {
            View child = container.getChildAt(i);
            if (child instanceof RadioButton) {
                RadioButton radioButton = (RadioButton) child;
                Long optionLong = SNOOZE_OPTIONS.get(radioButton.getId());
                // optionLong is unboxed for ==, so the null check has to come first; otherwise a
                // missing mapping would throw NullPointerException.
                if (optionLong != null && optionLong == snoozeDuration) {
                    radioButton.setChecked(true);
                }

                // Every radio child gets the shared listener; ids without a duration are filtered
                // inside it.
                radioButton.setOnCheckedChangeListener(checkedChangeListener);
            }
        }
    }

    public interface SnoozeOptionsListener {
        void onSnoozeOptionSelected(long snoozeDuration);
    }
}
