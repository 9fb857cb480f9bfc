/*
 * Shows a dialog of four radio options for the intruder attempts setting, from two to five, and
 * saves the choice. onCreate builds the option strings and finds the one that matches the stored
 * count. onCreateDialog then inflates the layout, fills the radio buttons through populateOptions
 * and wires the two buttons. Tapping a radio button only updates selectedAttempts. Nothing is
 * persisted until Yes is tapped, which writes the value to IntruderLogStore, notifies the listener
 * and dismisses the dialog.
 */
package net.alvanex.lockapp.intruder_snap;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.bear.applock.R;

import java.util.ArrayList;
import java.util.List;

import net.alvanex.lockapp.widgets.PopupButtonTextColorButton;

public class IntruderAttemptsDialog extends AppCompatDialogFragment {
    private IntruderAttemptsListener attemptsListener;
    private String[] options;
    /**
     * Index in options of the stored count, or -1 when the stored value is outside two to five; at
     * -1 no button starts checked.
     */
    private int selectedIndex = 0;
    /**
     * Value written when Yes is tapped; it stays 2 if the stored count matched no option.
     */
    private int selectedAttempts = 2;

    /**
     * Pairs the container's i-th child with options[i] and tag i, so the children must be laid out
     * in option order; a child that isn't a RadioButton is skipped but still uses up its index.
     */
    private void populateOptions(ViewGroup container, int selectedItem) {
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = container.getChildAt(i);
            if (!(view instanceof RadioButton)) continue;
            RadioButton button = (RadioButton) view;
            button.setText(options[i]);
            button.setTag(i);
            if (i == selectedItem) {
                button.setChecked(true);
            }
            button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        // Options start at two attempts.
                        selectedAttempts = (int) compoundButton.getTag() + 2;
                    }
                }
            });
        }
    }

    /**
     * The listener is set on the instance directly rather than passed through the arguments
     * bundle.
     */
    public static IntruderAttemptsDialog newInstance(IntruderAttemptsListener attemptsListener) {
        IntruderAttemptsDialog dialog = new IntruderAttemptsDialog();
        dialog.setListener(attemptsListener);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> list = new ArrayList<>();
        for (int i = 2; i <= 5; i++) {
            list.add(getActivity().getString(R.string.intruders_attempts, i));
        }
        options = new String[list.size()];
        options = list.toArray(options);
        // Matches by comparing formatted strings: a stored 4 formats to the same text as list
        // entry 2, so selectedIndex is 2 and selectedAttempts becomes 4.
        selectedIndex = list.indexOf(getActivity()
                .getString(R.string.intruders_attempts, IntruderLogStore.getAttempts(getActivity())));
        if (selectedIndex >= 0) {
            selectedAttempts = selectedIndex + 2;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_intruders_attempts, null, false);
        builder.setView(view);
        // Relies on options and selectedIndex from onCreate, which the fragment lifecycle runs
        // before onCreateDialog.
        populateOptions((ViewGroup) view.findViewById(R.id.container_options), selectedIndex);
        PopupButtonTextColorButton yesButton = (PopupButtonTextColorButton) view.findViewById(R.id.dialog_button_yes);
        PopupButtonTextColorButton noButton = (PopupButtonTextColorButton) view.findViewById(R.id.dialog_button_no);
        // Saves before notifying, so a listener that reads IntruderLogStore.getAttempts already
        // sees the new value.
        yesButton.setOnClickListener(view1 -> {
            IntruderLogStore.setAttempts(getActivity(), selectedAttempts);
            if (attemptsListener != null) {
                attemptsListener.onAttemptsSelected(selectedAttempts);
            }
            dismiss();
        });
        // Cancel dismisses without saving, so any radio change made in this dialog is dropped.
        noButton.setOnClickListener(view1 -> {
            dismiss();
        });
        return builder.create();
    }

    public void setListener(IntruderAttemptsListener attemptsListener) {
        this.attemptsListener = attemptsListener;
    }
}
