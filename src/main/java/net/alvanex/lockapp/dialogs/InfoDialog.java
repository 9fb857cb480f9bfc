/*
 * Shows a one-button message dialog whose message and optional title come from the "message" and
 * "title" arguments. A missing argument bundle or a missing key gives an empty string. An empty
 * title hides the title view. The button reports onRetry to the optional CompletionListener and
 * dismisses the dialog, while a back press or a touch outside reports onCancel.
 */
package net.alvanex.lockapp.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.bear.applock.R;

import net.alvanex.lockapp.interfaces.CompletionListener;
import net.alvanex.lockapp.widgets.BlackTextColorPrimarySimpleTextView;
import net.alvanex.lockapp.widgets.PopupButtonTextColorButton;

public class InfoDialog extends DialogFragment {
    private CompletionListener actionListener;

    /**
     * Bundle.getString with a default returns "" both when no arguments were set and when the key
     * is missing, so setText gets no null from here.
     */
    private String getMessage() {
        Bundle args = getArguments();
        return (args != null) ? args.getString("message", "") : "";
    }

    private String getTitle() {
        Bundle args = getArguments();
        return (args != null) ? args.getString("title", "") : "";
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
        View dialogView = View.inflate(getActivity(), R.layout.dialog_one_button, null);
        builder.setView(dialogView);

        BlackTextColorPrimarySimpleTextView dialogText =
                (BlackTextColorPrimarySimpleTextView)dialogView.findViewById(R.id.dialog_text);
        BlackTextColorPrimarySimpleTextView dialogTitle =
                (BlackTextColorPrimarySimpleTextView)dialogView.findViewById(R.id.dialog_title);

        dialogText.setText(getMessage());

        // TextUtils.isEmpty treats null and "" alike; GONE also removes the title's space from the
        // layout, so the message moves up.
        String title = getTitle();
        if (!TextUtils.isEmpty(title)) {
            dialogTitle.setText(title);
        } else {
            dialogTitle.setVisibility(View.GONE);
        }

        PopupButtonTextColorButton confirmButton =
                (PopupButtonTextColorButton)dialogView.findViewById(R.id.dialog_button);
        // The single button reports onRetry rather than onComplete, so a listener shared with the
        // two-button dialogs sees it as the confirm path.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionListener != null) {
                    actionListener.onRetry();
                }
                dismiss();
            }
        });

        return builder.create();
    }

    /**
     * Set this before the dialog is shown; it is not kept in the arguments.
     */
    public void setActionListener(CompletionListener actionListener) {
        this.actionListener = actionListener;
    }
}
