/*
 * Offers learn-more and cancel buttons from the remove-ads layout and reports through LockListener
 * as a three-way result. Learn more is reported as onLocked, cancel as onUnlocked, and back or
 * outside dismissal as onReset.
 */
package net.alvanex.lockapp.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.View;

import net.alvanex.lockapp.R;
import net.alvanex.lockapp.interfaces.LockListener;
import net.alvanex.lockapp.widgets.PopupButtonTextColorButton;

public class RemoveAdsDialog extends DialogFragment {
    private LockListener listener;

    public void setListener(LockListener listener){
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = View.inflate(getActivity(), R.layout.dialog_remove_ads, null);
        builder.setView(view);

        PopupButtonTextColorButton learnMoreButton = (PopupButtonTextColorButton) view.findViewById(R.id.dialog_button_learn_more);
        PopupButtonTextColorButton cancelButton = (PopupButtonTextColorButton) view.findViewById(R.id.dialog_button_cancel);

        learnMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null){
                    // The callback runs before dismiss, so the listener can act while the fragment
                    // is still attached.
                    listener.onLocked();
                }
                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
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

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onReset();
        }
    }
}
