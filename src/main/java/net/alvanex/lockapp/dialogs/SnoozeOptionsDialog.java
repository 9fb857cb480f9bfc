/*
 * Lets the user pick a snooze length from radio buttons and reports a changed choice to a
 * SnoozeListener. A static map ties each radio button id to a duration in milliseconds. The button
 * matching the current duration, passed in through newInstance, starts checked. A shared change
 * listener copies the duration of whichever button the user checks into selectedDuration. The yes
 * button reports only a positive, changed duration; the no button only dismisses.
 */
package net.alvanex.lockapp.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.bear.applock.R;

import java.util.HashMap;
import java.util.Map;

import net.alvanex.lockapp.widgets.PopupButtonTextColorButton;

public class SnoozeOptionsDialog extends AppCompatDialogFragment {
    /**
     * Read from the arguments in onCreate, in milliseconds; it stays 0 without arguments, and then
     * no button starts checked.
     */
    private long currentDuration;
    /**
     * 0 means the user has checked nothing during this dialog, and the yes handler treats it as no
     * change.
     */
    private long selectedDuration = 0;
    private SnoozeListener callback;
    /**
     * Static and shared by all instances; each value is minutes × 60 × 1000, for example 15 ×
     * 60000 = 900000 and 24 × 3600000 = 86400000.
     */
    private static final Map<Integer, Long> snoozeOptionDurations = new HashMap<>();
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
            if (check) {
                // A checked button whose id is not in the map leaves selectedDuration unchanged.
                if (snoozeOptionDurations.containsKey(compoundButton.getId())) {
                    selectedDuration = snoozeOptionDurations.get(compoundButton.getId());
                }
            }
        }
    };

    static {
        snoozeOptionDurations.put(R.id.snooze_option_15m, 900000L);
        snoozeOptionDurations.put(R.id.snooze_option_30m, 1800000L);
        snoozeOptionDurations.put(R.id.snooze_option_1h, 3600000L);
        snoozeOptionDurations.put(R.id.snooze_option_4h, 14400000L);
        snoozeOptionDurations.put(R.id.snooze_option_24h, 86400000L);
    }

    /**
     * Scans only the direct children of the group. The listener is attached after setChecked, so
     * the preselected button does not set selectedDuration; a duration that matches no entry
     * leaves every button unchecked.
     */
    private void checkMatchingDuration(ViewGroup group, long snoozeDuration) {
        int numNodes = group.getChildCount();
        for (int i = 0; i < numNodes; i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                RadioButton radioButton = (RadioButton) child;

                // Despite its name, resId holds a duration; it is checked for null before being
                // unboxed for the comparison with the long.
                Long resId = snoozeOptionDurations.get(radioButton.getId());
                if (resId != null && resId == snoozeDuration) {
                    radioButton.setChecked(true);
                }
                radioButton.setOnCheckedChangeListener(checkedChangeListener);
            }
        }
    }

    /**
     * The callback is set on the instance and not in the arguments, so a fragment the system
     * recreates has none.
     */
    public static SnoozeOptionsDialog newInstance(long snoozeDuration, SnoozeListener callback) {
        Bundle args = new Bundle();
        args.putLong("current_snooze_duration", snoozeDuration);
        SnoozeOptionsDialog fragment = new SnoozeOptionsDialog();
        fragment.setArguments(args);
        fragment.setCallback(callback);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            currentDuration = getArguments().getLong("current_snooze_duration");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogContent = LayoutInflater.from(getActivity()).inflate(
                R.layout.dialog_snooze_options, null, false);
        builder.setView(dialogContent);

        Button yesButton = (PopupButtonTextColorButton)dialogContent.findViewById(R.id.dialog_button_yes);
        Button noButton = (PopupButtonTextColorButton)dialogContent.findViewById(R.id.dialog_button_no);

        ViewGroup optionsContainer = (ViewGroup)dialogContent.findViewById(R.id.container_options);
        checkMatchingDuration(optionsContainer, currentDuration);

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with current duration 1800000 (30 minutes), tapping 1 hour sets
                // selectedDuration to 3600000. That is positive and differs, so onSnoozeSelected
                // receives 3600000. Unlike LockOptionsDialog, no stored flag is touched here.
                if (callback != null && selectedDuration > 0 && selectedDuration != currentDuration) {
                    callback.onSnoozeSelected(selectedDuration);
                }
                dismiss();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return builder.create();
    }

    public void setCallback(SnoozeOptionsDialog.SnoozeListener callback) {
        this.callback = callback;
    }

    /**
     * Receives a duration in milliseconds, only when it differs from the current one.
     */
    public interface SnoozeListener {
        void onSnoozeSelected(long duration);
    }
}
