/*
 * Shows a non-dimming alert dialog with a turn-on button and a cancel button, and reports the
 * user's choice to an optional CompletionListener. The turn-on button reports onRetry and the
 * cancel button reports onComplete. Cancelling by back or by touching outside reports onCancel.
 * setListener must be called before any of these for the choice to reach anyone.
 */
package net.alvanex.lockapp.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.bear.applock.R;

import net.alvanex.lockapp.interfaces.CompletionListener;
import net.alvanex.lockapp.widgets.PopupButtonTextColorButton;

public class UsageAccessWarningDialog extends DialogFragment {

    /**
     * Optional; while it is null, every action only closes the dialog.
     */
    private CompletionListener listener;

    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancel();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final View view = View.inflate(getActivity(), R.layout.dialog_usage_access_warning, null);
        builder.setView(view);

        // Both casts need these views in the inflated layout to be PopupButtonTextColorButton, or
        // a ClassCastException is thrown.
        final Button retryButton = (PopupButtonTextColorButton) view.findViewById(R.id.dialog_button_turn_on);
        final Button closeButton = (PopupButtonTextColorButton) view.findViewById(R.id.dialog_button_cancel);

        retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                if (listener != null) {
                    listener.onRetry();
                }
                // dismiss() does not run onCancel, so each button press yields exactly one
                // listener call.
                UsageAccessWarningDialog.this.dismiss();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                if (listener != null) {
                    listener.onComplete();
                }
                UsageAccessWarningDialog.this.dismiss();
            }
        });

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clears the window's dim flag so the screen behind stays undimmed; done here because the
        // dialog window exists by onStart.
        getDialog().getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    public void setListener(final CompletionListener listener) {
        this.listener = listener;
    }

}
