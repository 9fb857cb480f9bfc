/*
 * Shows a confirmation dialog whose message, optional description, button labels and button layout
 * come from the fragment's argument Bundle. Small getters read these values and fall back to
 * defaults when no Bundle is set. The positive button reports onLocked, the negative button
 * onUnlocked, and cancelling the dialog reports onReset, each to the LockListener given through
 * setListener. Each button click reports to the listener first and then dismisses.
 */
package net.alvanex.lockapp.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.alvanex.lockapp.R;
import net.alvanex.lockapp.interfaces.LockListener;
import net.alvanex.lockapp.widgets.BlackTextColorPrimarySimpleTextView;
import net.alvanex.lockapp.widgets.PopupButtonTextColorButton;

public class TwoButtonDialog extends DialogFragment
{
    /**
     * Held only in this field and not in the arguments, so a fragment recreated by the system has
     * no listener until setListener is called again; every use checks for null.
     */
    private LockListener listener;

    public void setListener(LockListener listener)
    {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View v = View.inflate(getActivity(), R.layout.dialog_two_buttons, null);
        builder.setView(v);

        BlackTextColorPrimarySimpleTextView dialogText = (BlackTextColorPrimarySimpleTextView) v.findViewById(R.id.dialog_text);
        dialogText.setText(getMessage());

        TextView dialogDescription = (TextView) v.findViewById(R.id.dialog_description);
        String description = getDescription();

        // A null or empty description leaves the view at whatever visibility the layout gives it;
        // only a non-empty string makes it visible.
        if (!TextUtils.isEmpty(description))
        {
            dialogDescription.setVisibility(View.VISIBLE);
            dialogDescription.setText(description);
        }

        if (isButtonVertical())
        {
            // The container view with buttons
            LinearLayout buttonContainer = (LinearLayout) v.findViewById(R.id.container_buttons);
            makeVertical(buttonContainer);
        }

        PopupButtonTextColorButton yesButton = (PopupButtonTextColorButton) v.findViewById(R.id.dialog_button_yes);
        PopupButtonTextColorButton noButton = (PopupButtonTextColorButton) v.findViewById(R.id.dialog_button_no);

        // A null label keeps the text from the layout, but an empty string set in the arguments
        // still replaces it.
        if (getPositiveButton() != null)
            yesButton.setText(getPositiveButton());

        if (getNegativeButton() != null)
            noButton.setText(getNegativeButton());

        yesButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                    listener.onLocked();

                dismiss();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener()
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
    public void onCancel(DialogInterface dialog)
    {
        // Cancel comes from back or an outside touch, not from the buttons, which dismiss instead;
        // the listener hears onReset before the base class handles the cancel.
        if (listener != null)
            listener.onReset();

        super.onCancel(dialog);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Cleared so that no reference to the listener outlives the fragment.
        listener = null;
    }

    private void makeVertical(LinearLayout layout)
    {
        layout.setOrientation(LinearLayout.VERTICAL);
    }

    private String getMessage()
    {
        Bundle args = getArguments();
        // A missing Bundle or key yields an empty message rather than null.
        return args != null ? args.getString("message", "") : "";
    }

    private String getDescription()
    {
        Bundle args = getArguments();
        return args != null ? args.getString("description", "") : "";
    }

    private String getPositiveButton()
    {
        Bundle args = getArguments();
        // Returns null here, unlike message and description, so onCreateDialog can tell an absent
        // label from a set one.
        return args != null ? args.getString("positive_button", null) : null;
    }

    private String getNegativeButton()
    {
        Bundle args = getArguments();
        return args != null ? args.getString("negative_button", null) : null;
    }

    private boolean isButtonVertical()
    {
        Bundle args = getArguments();
        return args != null && args.getBoolean("button_vertical", false);
    }
}
