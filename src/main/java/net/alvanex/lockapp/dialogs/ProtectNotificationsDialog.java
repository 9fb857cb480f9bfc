/*
 * Warns that a locked app's notifications are not protected, naming the app in both the title and
 * the description. The name comes from the "locked_app_name" argument and is "" if absent. The
 * lock button reports onRetry and the unlock view reports onComplete, and each then dismisses the
 * dialog. A back press or a touch outside reports onCancel to the optional CompletionListener.
 */
package net.alvanex.lockapp.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.bear.applock.R;

import net.alvanex.lockapp.interfaces.CompletionListener;
import net.alvanex.lockapp.widgets.BlackTextColorPrimarySimpleTextView;
import net.alvanex.lockapp.widgets.PrimaryColorButton;

public class ProtectNotificationsDialog extends AppCompatDialogFragment {
    private CompletionListener actionListener;

    /**
     * Falls back to "" when there are no arguments or no name, so the format calls below always
     * get a string.
     */
    private String getLockedAppName() {
        Bundle args = getArguments();
        return (args != null) ? args.getString("locked_app_name", "")
                              : "";
    }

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
        View dialogView = View.inflate(
                getActivity(),
                R.layout.dialog_protect_notifications,
                null
        );
        builder.setView(dialogView);

        TextView dialogTitle = (TextView) dialogView.findViewById(R.id.dialog_title);
        TextView dialogDescription = (TextView) dialogView.findViewById(R.id.dialog_description);

        String lockedAppName = getLockedAppName();
        // Each resource takes the app name as its only format argument; with no name passed, both
        // are formatted with "".
        dialogTitle.setText(getActivity().getString(R.string.not_protected, lockedAppName));
        dialogDescription.setText(getActivity().getString(R.string.notifications_lock_app, lockedAppName));

        PrimaryColorButton lockButton = (PrimaryColorButton)dialogView.findViewById(R.id.lock_button);
        // The unlock action is a text view given a click listener, so the layout must declare this
        // id with that widget type or the cast throws.
        BlackTextColorPrimarySimpleTextView unlockButton = (BlackTextColorPrimarySimpleTextView)dialogView.findViewById(R.id.unlock_button);

        lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionListener != null) {
                    actionListener.onRetry();
                }
                dismiss();
            }
        });
        // Declining protection reports onComplete, the same callback the other dialogs use for
        // their secondary button.
        unlockButton.setOnClickListener(new View.OnClickListener() {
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

    /**
     * Set this before the dialog is shown; with no listener, both buttons only dismiss the dialog.
     */
    public void setActionListener(CompletionListener actionListener) {
        this.actionListener = actionListener;
    }
}
