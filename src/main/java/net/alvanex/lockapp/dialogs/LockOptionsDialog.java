/*
 * Lets the user pick a lock option from radio buttons and reports a changed choice to a
 * LockOptionListener. A static map ties each radio button id to an option number from 1 to 7. The
 * button matching the current option, passed in through newInstance, starts checked. A shared
 * change listener copies the number of whichever button the user checks into selectedOption. The
 * yes button reports only a positive, changed value and resets the stored lock-dialog flag first;
 * the no button only dismisses.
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

import net.alvanex.lockapp.util.LockOptionStore;
import net.alvanex.lockapp.widgets.PopupButtonTextColorButton;

public class LockOptionsDialog extends AppCompatDialogFragment {
    /**
     * Read from the arguments in onCreate; it stays 0 when no arguments were set.
     */
    private int currentOption;
    /**
     * 0 means the user has checked nothing during this dialog, and the yes handler treats that as
     * no change.
     */
    private int selectedOption = 0;
    private LockOptionListener callback;
    /**
     * Static and filled once by the class initializer, so all instances share it. Screen off maps
     * to 1 and immediately to 2; the 30-second, 1-, 5-, 10- and 30-minute buttons map to 3 through
     * 7.
     */
    private static Map<Integer, Integer> optionValues = new HashMap<>();
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
            if (check) {
                // A checked button whose id is not in the map leaves selectedOption unchanged.
                if (optionValues.containsKey(compoundButton.getId())) {
                    selectedOption = optionValues.get(compoundButton.getId());
                }
            }
        }
    };

    static {
        optionValues.put(R.id.lock_option_screen_off, 1);
        optionValues.put(R.id.lock_option_immediately, 2);
        optionValues.put(R.id.lock_option_30s, 3);
        optionValues.put(R.id.lock_option_1m, 4);
        optionValues.put(R.id.lock_option_5m, 5);
        optionValues.put(R.id.lock_option_10m, 6);
        optionValues.put(R.id.lock_option_30m, 7);
    }

    /**
     * Scans only the direct children of the group, so a radio button nested deeper is neither
     * preselected nor listened to. The listener is attached after setChecked, so the preselection
     * does not fire it. For example, a current option of 4 ticks the 1-minute button, but
     * selectedOption stays 0 until the user taps a button.
     */
    private void checkMatchingOption(ViewGroup group, int lockOption) {
        int numNodes = group.getChildCount();
        for (int i = 0; i < numNodes; i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                RadioButton radioButton = (RadioButton) child;

                Integer resId = optionValues.get(radioButton.getId());
                // resId is checked for null before it is unboxed, since a radio button that is not
                // in the map gives null.
                if (resId != null && resId == lockOption) {
                    radioButton.setChecked(true);
                }
                radioButton.setOnCheckedChangeListener(checkedChangeListener);
            }
        }
    }

    /**
     * The callback is set straight on the instance and not in the arguments, so a fragment the
     * system recreates has no callback.
     */
    public static LockOptionsDialog newInstance(int option, LockOptionListener callback) {
        Bundle args = new Bundle();
        args.putInt("current_lock_option", option);
        LockOptionsDialog fragment = new LockOptionsDialog();
        fragment.setArguments(args);
        fragment.setCallback(callback);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt returns 0 when the key is missing, and 0 matches no button in the map.
            currentOption = getArguments().getInt("current_lock_option");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogContent = LayoutInflater.from(getActivity()).inflate(
                R.layout.dialog_lock_options, null, false);
        builder.setView(dialogContent);

        Button yesButton = (PopupButtonTextColorButton)dialogContent.findViewById(R.id.dialog_button_yes);
        Button noButton = (PopupButtonTextColorButton)dialogContent.findViewById(R.id.dialog_button_no);

        ViewGroup optionsContainer = (ViewGroup)dialogContent.findViewById(R.id.container_options);
        checkMatchingOption(optionsContainer, currentOption);

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with current option 3, tapping the 5-minute button sets selectedOption
                // to 5. That value is positive and differs from 3, so the callback receives 5.
                // Pressing yes without tapping a button sends nothing.
                if (callback != null && selectedOption > 0 && selectedOption != currentOption) {
                    // The flag that LockNotificationDialog sets to true when its box is ticked is
                    // reset to false on every accepted change.
                    LockOptionStore.setLockDialog(getActivity(), false);
                    callback.onOptionSelected(selectedOption);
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

    public void setCallback(LockOptionsDialog.LockOptionListener callback) {
        this.callback = callback;
    }

    /**
     * Receives the chosen option number, from 1 to 7, only when it differs from the current one.
     */
    public interface LockOptionListener {
        void onOptionSelected(int lockOption);
    }
}
