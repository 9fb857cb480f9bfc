/*
 * Lets the user choose a lock timing from seven radio options mapped to the codes 1 to 7. The
 * current code arrives in the arguments from newInstance, is read in onCreate, and pre-checks the
 * matching radio button in onCreateDialog. After that, user checks update selectedLockOption
 * through one shared listener. The yes button reports only a real change to LockOptionsListener
 * and clears the stored lock-dialog choice first; the no button just dismisses.
 */
package net.alvanex.lockapp.dialog;

import android.app.Dialog;
import android.os.Bundle;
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
import net.alvanex.lockapp.util.LockOptionStore;
import net.alvanex.lockapp.widgets.PopupButtonTextColorButton;

public class LockOptionsDialogFragment extends m {
    /**
     * Maps each radio button id to the integer code sent to the listener; ids without an entry are
     * ignored by both selectOption and the checked listener.
     */
    private static Map<Integer, Integer> LOCK_OPTION_IDS = new HashMap<>();

    static {
        LOCK_OPTION_IDS.put(R.id.lock_option_screen_off, 1);
        LOCK_OPTION_IDS.put(R.id.lock_option_immediately, 2);
        LOCK_OPTION_IDS.put(R.id.lock_option_30s, 3);
        LOCK_OPTION_IDS.put(R.id.lock_option_1m, 4);
        LOCK_OPTION_IDS.put(R.id.lock_option_5m, 5);
        LOCK_OPTION_IDS.put(R.id.lock_option_10m, 6);
        LOCK_OPTION_IDS.put(R.id.lock_option_30m, 7);
    }

    /**
     * 0 means the user has checked nothing in this dialog; the codes start at 1, so the yes
     * handler treats 0 as nothing to report.
     */
    private int selectedLockOption = 0;
    private int currentLockOption;
    private LockOptionsListener listener;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            // Only the check event counts: the previously checked radio button also fires, with
            // checked false, and is skipped.
            if (checked && LOCK_OPTION_IDS.containsKey(compoundButton.getId())) {
                selectedLockOption = LOCK_OPTION_IDS.get(compoundButton.getId());
            }
        }
    };

    /**
     * The listener is kept in a field and not in the arguments bundle; only the current option is
     * stored in the arguments.
     */
    public static LockOptionsDialogFragment newInstance(int currentLockOption, LockOptionsListener listener) {
        Bundle args = new Bundle();
        args.putInt("current_lock_option", currentLockOption);

        LockOptionsDialogFragment fragment = new LockOptionsDialogFragment();
        fragment.setArguments(args);
        fragment.setListener(listener);
        return fragment;
    }

    public void setListener(LockOptionsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // If there are no arguments, currentLockOption stays 0, which matches no radio button,
            // so nothing starts checked.
            currentLockOption = getArguments().getInt("current_lock_option");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        b_2.a_2 builder = new b_2.a_2(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_lock_options, null, false);
        builder.b(view);

        PopupButtonTextColorButton yesButton = (PopupButtonTextColorButton) view.findViewById(R.id.dialog_button_yes);
        PopupButtonTextColorButton noButton = (PopupButtonTextColorButton) view.findViewById(R.id.dialog_button_no);

        ViewGroup optionsContainer = (ViewGroup) view.findViewById(R.id.container_options);
        // Pre-checking runs before the listeners are attached, so the initial option never sets
        // selectedLockOption.
        selectOption(optionsContainer, currentLockOption);

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: the current option is 3 (30s). Pressing yes without touching anything
                // leaves selectedLockOption at 0, so no callback is made. Checking 5m sets it to
                // 5, which differs from 3, so 5 is reported.
                if (listener != null && selectedLockOption > 0 && selectedLockOption != currentLockOption) {
                    //yes implies that they want to change the lock option
                    //which means we reset checkbox lock dialog choice
                    LockOptionStore.setLockDialog(getActivity(), false);

                    // The value sent here is always one of the mapped codes 1 to 7.
                    listener.onLockOptionSelected(selectedLockOption);
                }
                // The dialog closes whether or not a change was reported.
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

    private void selectOption(ViewGroup container, int lockOption) {
        int childCount = container.getChildCount();

        // Only direct children are scanned, so a radio button nested inside another layout in the
        // container is neither pre-checked nor listened to.
        for (int i = 0; i < childCount; i++) {
            View child = container.getChildAt(i);
            if (child instanceof RadioButton) {
                RadioButton radioButton = (RadioButton) child;
                Integer optionInt = LOCK_OPTION_IDS.get(radioButton.getId());
                // The null check comes first because unboxing a missing mapping would throw
                // NullPointerException.
                if (optionInt != null && optionInt == lockOption) {
                    radioButton.setChecked(true);
                }

                // Every radio child gets the listener, mapped or not; unmapped ids are filtered
                // inside it.
                radioButton.setOnCheckedChangeListener(checkedChangeListener);
            }
        }
    }

    public interface LockOptionsListener {
        void onLockOptionSelected(int lockOption);
    }

}
