/*
 * Shows a warning dialog with two buttons and reports the user's choice to an optional
 * CompletionListener given through setActionListener. The "turn on" button calls onRetry and the
 * dialog's own cancel button calls onComplete. Only a system cancel, such as a back press or a
 * touch outside, reaches onCancel. Each button dismisses the dialog after its callback runs, and
 * onStart removes the background dim from the shown window.
 */
package net.alvanex.lockapp.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.bear.applock.R;

import net.alvanex.lockapp.interfaces.CompletionListener;
import net.alvanex.lockapp.widgets.PopupButtonTextColorButton;

public class AccessibilityWarningDialog extends DialogFragment {
    /**
     * Kept only in memory and checked for null at every use, so the dialog also works with no
     * listener; a fragment recreated by the system has none until it is set again.
     */
    private CompletionListener actionListener;

    /**
     * Runs for a back press or a touch outside, not for the in-dialog cancel button, which reports
     * onComplete instead.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (actionListener != null) {
            actionListener.onCancel();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = View.inflate(getActivity(), R.layout.dialog_accessibility_warning, null);
        builder.setView(dialogView);

        // The views are cast to the app's button widget, so the layout must declare these ids with
        // that type or the cast throws.
        Button turnOnButton = (PopupButtonTextColorButton)dialogView.findViewById(R.id.dialog_button_turn_on);
        Button cancelButton = (PopupButtonTextColorButton)dialogView.findViewById(R.id.dialog_button_cancel);

        turnOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback runs before dismiss, so the listener acts while the dialog is still
                // showing.
                if (actionListener != null) {
                    actionListener.onRetry();
                }
                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionListener != null) {
                    actionListener.onComplete();
                }
                dismiss();
            }
        });

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Remove dialog dim
        final Window window = getDialog().getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Set this before the dialog is shown; a tap that comes before it is set notifies no one.
     */
    public void setActionListener(CompletionListener actionListener) {
        this.actionListener = actionListener;
    }
}
