/*
 * Shows a general two-button dialog set up entirely through arguments: a message, an optional
 * description, optional button labels and a flag for stacking the buttons vertically. The yes
 * button reports onRetry and the no button reports onComplete, and each then dismisses. A back
 * press or a touch outside reports onCancel before the superclass runs. onDestroy drops the
 * listener, so callbacks stop once the fragment is destroyed.
 */
package net.alvanex.lockapp.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.bear.applock.R;

import net.alvanex.lockapp.interfaces.CompletionListener;
import net.alvanex.lockapp.widgets.BlackTextColorPrimarySimpleTextView;
import net.alvanex.lockapp.widgets.PopupButtonTextColorButton;

public class TwoButtonDialog extends DialogFragment {
    private CompletionListener actionListener;

    /**
     * Returns "" without arguments or key, and "" keeps the description view in its inflated
     * visibility.
     */
    private String getDescription() {
        Bundle args = getArguments();
        return (args != null) ? args.getString("description", "")
                              : "";
    }

    private String getMessage() {
        Bundle args = getArguments();
        return (args != null) ? args.getString("message", "") : "";
    }

    /**
     * Returns null when absent rather than "", so the caller can tell that no label was given and
     * keep the layout's default text.
     */
    private String getNegativeButtonText() {
        Bundle args = getArguments();
        return (args != null) ? args.getString("negative_button", null)
                              : null;
    }

    private String getPositiveButtonText() {
        Bundle args = getArguments();
        return (args != null) ? args.getString("positive_button", null)
                              : null;
    }

    /**
     * False without arguments, so the buttons keep the layout's own orientation.
     */
    private boolean isButtonVertical() {
        Bundle args = getArguments();
        return (args != null) && args.getBoolean("button_vertical", false);
    }

    /**
     * Changes only the orientation of the button container; the buttons' own sizes stay as the
     * layout sets them.
     */
    private void setVerticalLayout(LinearLayout container) {
        container.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * The listener is notified before super.onCancel, the reverse of the order in the other
     * dialogs.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (actionListener != null) {
            actionListener.onCancel();
        }
        super.onCancel(dialog);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = View.inflate(getActivity(),
                                       R.layout.dialog_two_buttons,
                                       null);
        builder.setView(dialogView);

        BlackTextColorPrimarySimpleTextView dialogText =
                (BlackTextColorPrimarySimpleTextView)dialogView.findViewById(R.id.dialog_text);

        dialogText.setText(getMessage());

        TextView dialogDescription = (TextView) dialogView.findViewById(R.id.dialog_description);

        String description = getDescription();
        // The view is made visible only for a non-empty description; otherwise it keeps the
        // visibility the layout gave it.
        if (!TextUtils.isEmpty(description)) {
            dialogDescription.setVisibility(View.VISIBLE);
            dialogDescription.setText(description);
        }

        if (isButtonVertical()) {
            LinearLayout container = (LinearLayout)dialogView.findViewById(R.id.container_buttons);
            setVerticalLayout(container);
        }

        Button yesButton = (PopupButtonTextColorButton)
                               dialogView.findViewById(
                                       R.id.dialog_button_yes
                               );
        Button noButton = (PopupButtonTextColorButton)
                              dialogView.findViewById(
                                      R.id.dialog_button_no
                              );

        // Each getter reads the arguments again, so the check and the setText see the same value;
        // a null label keeps the layout's text.
        if (getPositiveButtonText() != null) {
            yesButton.setText(getPositiveButtonText());
        }
        if (getNegativeButtonText() != null) {
            noButton.setText(getNegativeButtonText());
        }

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionListener != null) {
                    actionListener.onRetry();
                }
                dismiss();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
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
     * After this the listener is null, so a click or cancel that arrives later notifies no one; a
     * recreated fragment needs setActionListener again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.actionListener = null;
    }

    /**
     * Set this before the dialog is shown; the listener is not kept in the arguments.
     */
    public void setActionListener(CompletionListener actionListener) {
        this.actionListener = actionListener;
    }
}
