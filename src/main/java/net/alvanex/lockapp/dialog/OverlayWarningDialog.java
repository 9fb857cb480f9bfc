/*
 * Shows the accessibility warning layout with turn-on and cancel buttons, and reports the choice
 * through LockListener. Turn-on is reported as onLocked, cancel as onUnlocked, and back or outside
 * dismissal as onReset. Each button calls the listener before closing, and onStart removes the
 * background dim.
 */
package net.alvanex.lockapp.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.View;
import android.view.WindowManager;

import net.alvanex.lockapp.R;
import net.alvanex.lockapp.interfaces.LockListener;
import net.alvanex.lockapp.widgets.PopupButtonTextColorButton;

public class OverlayWarningDialog extends DialogFragment {
    private LockListener listener;

    public void setLockListener(LockListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = View.inflate(getActivity(), R.layout.dialog_accessibility_warning, null);
        builder.setView(view);

        PopupButtonTextColorButton turnOnButton = (PopupButtonTextColorButton) view.findViewById(R.id.dialog_button_turn_on);
        PopupButtonTextColorButton cancelButton = (PopupButtonTextColorButton) view.findViewById(R.id.dialog_button_cancel);

        turnOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every callback is guarded because the listener is set only through
                // setLockListener and may be absent.
                if (listener != null) {
                    listener.onLocked();
                }
                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The cancel button maps to onUnlocked, separate from onReset, so callers can
                    // tell an explicit refusal from a dismissal.
                    listener.onUnlocked();
                }
                dismiss();
            }
        });

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog and its window are available from onStart, which is why the dim flag is
        // cleared here and not in onCreateDialog.
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onReset();
        }
    }
}
