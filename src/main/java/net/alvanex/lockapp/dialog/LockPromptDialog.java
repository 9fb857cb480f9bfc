/*
 * Asks whether to lock an app named in the arguments, and shows that name in both the title and
 * the description. The lock button reports onLocked, the other button reports onUnlocked, and
 * cancelling with back or an outside tap reports onReset, so the listener learns which of three
 * outcomes ended the dialog.
 */
package net.alvanex.lockapp.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.m;
import android.view.View;
import android.widget.TextView;

import net.alvanex.lockapp.R;
import net.alvanex.lockapp.interfaces.LockListener;
import net.alvanex.lockapp.widgets.BlackTextColorPrimarySimpleTextView;
import net.alvanex.lockapp.widgets.PrimaryColorButton;

public class LockPromptDialog extends m {
    private LockListener listener;

    public void setListener(LockListener listener){
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = View.inflate(getActivity(), R.layout.dialog_protect_notifications, null);
        builder.setView(view);

        TextView title = (TextView) view.findViewById(R.id.dialog_title);
        TextView description = (TextView) view.findViewById(R.id.dialog_description);

        // Missing arguments or a missing key give an empty name, so both strings still format,
        // only without an app name.
        String lockedAppName = getLockedAppName();

        // Both string resources take the app name as a format argument.
        title.setText(getActivity().getString(R.string.not_protected, lockedAppName));
        description.setText(getActivity().getString(R.string.notifications_lock_app, lockedAppName));

        PrimaryColorButton lockButton = (PrimaryColorButton) view.findViewById(R.id.lock_button);
        BlackTextColorPrimarySimpleTextView unlockButton = (BlackTextColorPrimarySimpleTextView) view.findViewById(R.id.unlock_button);

        lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null){
                    listener.onLocked();
                }
                // The callback runs before dismiss, so the listener acts while the dialog is still
                // showing.
                dismiss();
            }
        });

        unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null){
                    listener.onUnlocked();
                }
                dismiss();
            }
        });

        return builder.create();
    }

    private String getLockedAppName() {
        String lockedAppName = "";

        Bundle args = getArguments();
        if (args != null) {
            // The empty default keeps the result non-null even when the key is absent.
            lockedAppName = args.getString("locked_app_name", "");
        }

        return lockedAppName;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // onCancel is reached only through cancellation and not through the buttons, which call
        // dismiss, so onReset does not follow onLocked or onUnlocked.
        super.onCancel(dialog);
        if (listener != null){
            listener.onReset();
        }
    }
}
