/*
 * Shows a fixed-layout warning with turn-on and cancel buttons. Turn-on reports onLocked and
 * cancel reports onUnlocked to the LockListener set through setListener, and each click then
 * dismisses the dialog. Cancelling by other means reports onReset, after the base class has
 * handled the cancel, and the window is shown without dimming what lies behind it.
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

public class UsageAccessWarningDialog extends DialogFragment
{
    private LockListener listener;

    public void setListener(LockListener listener)
    {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View v = View.inflate(getActivity(), R.layout.dialog_usage_access_warning, null);
        builder.setView(v);

        PopupButtonTextColorButton turnOnButton = (PopupButtonTextColorButton) v.findViewById(R.id.dialog_button_turn_on);
        PopupButtonTextColorButton cancelButton = (PopupButtonTextColorButton) v.findViewById(R.id.dialog_button_cancel);

        turnOnButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                    listener.onLocked();

                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                    listener.onUnlocked();

                dismiss();
            }
        });

        return builder.create();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Runs after super.onStart, once getDialog() has been created; clearing FLAG_DIM_BEHIND
        // leaves the content behind the dialog at full brightness.
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        super.onCancel(dialog);
        if (listener != null)
            listener.onReset();
    }
}
