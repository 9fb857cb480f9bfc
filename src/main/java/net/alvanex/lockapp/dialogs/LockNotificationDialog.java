/*
 * Tells the user how a locked app will lock again, with wording chosen from the stored lock
 * option, and offers a checkbox. Confirming, whether by the button or by cancelling, logs the
 * checkbox state to analytics. When a listener is set, confirming also stores the lock-dialog flag
 * if the box is checked, then calls onRetry. The checkbox field is filled in onCreateDialog and
 * read by confirm, so confirm needs the dialog to have been built first.
 */
package net.alvanex.lockapp.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.bear.applock.R;

import net.alvanex.lockapp.BearLockApplication;
import net.alvanex.lockapp.analytics.AnalyticsEvents;
import net.alvanex.lockapp.interfaces.CompletionListener;
import net.alvanex.lockapp.util.LockOptionStore;
import net.alvanex.lockapp.widgets.BlackTextColorPrimaryCheckBox;
import net.alvanex.lockapp.widgets.BlackTextColorPrimarySimpleTextView;
import net.alvanex.lockapp.widgets.PopupButtonTextColorButton;

public class LockNotificationDialog extends DialogFragment {
    private CompletionListener actionListener;
    /**
     * Assigned in onCreateDialog; the analytics step and the preference step in confirm both read
     * its checked state.
     */
    private BlackTextColorPrimaryCheckBox checkBox;

    /**
     * Tests the option in a fixed order: timed, then after screen off, then immediately. An option
     * that matches none of the three leaves the message as "". The timed string takes two
     * arguments, the app name and the option's label; the other two take only the app name.
     */
    private String buildMessage(String appName) {
        String message = "";
        int lockOption = LockOptionStore.getLockOption(getActivity());
        if (LockOptionStore.isLockOptionTimed(lockOption)) {
            String lockOptionLabel = LockOptionStore.getLockOptionLabel(getActivity());
            message = getString(R.string.lock_notification_timing, appName, lockOptionLabel);
        }
        else if (LockOptionStore.isLockOptionAfterScreenOff(lockOption)) {
            message = getString(R.string.lock_notification_screen_off, appName);
        }
        else if (LockOptionStore.isLockOptionImmediately(lockOption)) {
            message = getString(R.string.lock_notification_immediately, appName);
        }
        return message;
    }

    /**
     * Unlike the other dialogs, this returns null rather than "" when no name was passed, and that
     * null goes straight into the format arguments.
     */
    private String getLockedAppName() {
        Bundle args = getArguments();
        String result = (args != null) ? args.getString("locked_app_name")
                                       : null;
        return result;
    }

    /**
     * The analytics event is logged on every call, but the stored choice and onRetry happen only
     * when a listener is set, so with no listener a checked box is not saved.
     */
    private void confirm() {
        applyAppLockSetting();
        if (actionListener != null) {
            rememberNotificationChoice();
            actionListener.onRetry();
        }
        dismiss();
    }

    /**
     * Reads the checkbox, so it requires onCreateDialog to have run; the event records whether the
     * box was ticked.
     */
    private void applyAppLockSetting() {
        BearLockApplication application =
                (BearLockApplication) getActivity().getApplication();
        AnalyticsEvents.
            logLockOptionHint(application, checkBox.isChecked());
    }

    /**
     * Only a ticked box is written; an unticked box leaves any earlier stored value unchanged.
     */
    private void rememberNotificationChoice() {
        boolean isChecked = checkBox.isChecked();
        if (isChecked) {
            LockOptionStore.setLockDialog(getActivity(), true);
        }
    }

    /**
     * A back press or a touch outside counts as confirmation, so it still logs the event and may
     * store the checkbox choice.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        confirm();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Makes the dialog cancelable, so a back press or a touch outside leads to onCancel and
        // from there to confirm.
        builder.setCancelable(true);
        View dialogView = View.inflate(
              getActivity(),
              R.layout.dialog_lock_notification,
              null
        );
        builder.setView(dialogView);

        String lockedAppName = getLockedAppName();
        BlackTextColorPrimarySimpleTextView dialogText =
                (BlackTextColorPrimarySimpleTextView) dialogView.findViewById(R.id.text);
        dialogText.setText(buildMessage(lockedAppName));

        checkBox = (BlackTextColorPrimaryCheckBox)dialogView.findViewById(R.id.checkbox);

        Button confirmButton =
                (PopupButtonTextColorButton)dialogView.findViewById(R.id.dialog_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
                dismiss();
            }
        });

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Remove dialog dim
        final Window window = getDialog().getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Without a listener, confirm skips both storing the choice and the callback.
     */
    public void setActionListener(CompletionListener actionListener) {
        this.actionListener = actionListener;
    }
}
