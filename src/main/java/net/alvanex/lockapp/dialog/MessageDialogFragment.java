/*
 * Shows a one-button message whose text and optional title come from the arguments bundle under
 * the keys message and title. OK reports onLocked and dismisses, while cancelling reports onReset
 * instead.
 */
package net.alvanex.lockapp.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;

import net.alvanex.lockapp.R;
import net.alvanex.lockapp.interfaces.LockListener;
import net.alvanex.lockapp.widgets.BlackTextColorPrimarySimpleTextView;
import net.alvanex.lockapp.widgets.PopupButtonTextColorButton;

public class MessageDialogFragment extends DialogFragment {
    private LockListener listener;

    public void setListener(LockListener listener){
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = View.inflate(getActivity(), R.layout.dialog_one_button, null);
        builder.setView(view);

        BlackTextColorPrimarySimpleTextView message = (BlackTextColorPrimarySimpleTextView) view.findViewById(R.id.dialog_text);
        BlackTextColorPrimarySimpleTextView title = (BlackTextColorPrimarySimpleTextView) view.findViewById(R.id.dialog_title);

        // A missing message shows as empty text; the view is not hidden.
        message.setText(getMessage());

        String titleText = getTitle();
        // TextUtils.isEmpty covers both null and empty, so an absent or empty title hides the view
        // with GONE and the layout closes the gap.
        if (!TextUtils.isEmpty(titleText)){
            title.setText(titleText);
        } else {
            title.setVisibility(View.GONE);
        }

        PopupButtonTextColorButton okButton = (PopupButtonTextColorButton) view.findViewById(R.id.dialog_button);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null){
                    listener.onLocked();
                }
                // This runs after onLocked, and dismissing from the button does not trigger
                // onCancel, so onReset is not sent as well.
                dismiss();
            }
        });

        return builder.create();
    }
    private String getMessage() {
        String message = "";
        Bundle args = getArguments();
        if (args != null) {
            // The empty default keeps setText from receiving null.
            message = args.getString("message", "");
        }
        return message;
    }

    private String getTitle() {
        String title = "";
        Bundle args = getArguments();
        if (args != null) {
            title = args.getString("title", "");
        }
        return title;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back or an outside tap lands here because the dialog keeps its default cancelable
        // setting.
        super.onCancel(dialog);
        if (listener != null){
            listener.onReset();
        }
    }
}
