/*
 * Shows a cancelable notice that an app is locked, with wording chosen from the lock option stored
 * in LockOptionStore, plus a checkbox and one confirm button. Pressing the button and cancelling
 * both run confirm. confirm logs the checkbox state to analytics, saves a checked box through
 * LockOptionStore.setLockDialog and then reports onLocked. onStart removes the background dim once
 * the dialog window exists.
 */
package net.alvanex.lockapp.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.WindowManager;

import net.alvanex.lockapp.BearLockApplication;
import net.alvanex.lockapp.R;
import net.alvanex.lockapp.analytics.AnalyticsEvents;
import net.alvanex.lockapp.interfaces.LockListener;
import net.alvanex.lockapp.util.LockOptionStore;
import net.alvanex.lockapp.widgets.BlackTextColorPrimaryCheckBox;
import net.alvanex.lockapp.widgets.BlackTextColorPrimarySimpleTextView;
import net.alvanex.lockapp.widgets.PopupButtonTextColorButton;

public class LockedAppOptionsDialogFragment extends DialogFragment {
    private LockListener listener;
    private BlackTextColorPrimaryCheckBox checkBox;

    public void setLockListener(LockListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Being cancelable lets back or an outside tap reach onCancel, which still confirms.
        builder.setCancelable(true);

        View view = View.inflate(getActivity(), R.layout.dialog_lock_notification, null);
        builder.setView(view);

        BlackTextColorPrimarySimpleTextView text = (BlackTextColorPrimarySimpleTextView) view.findViewById(R.id.text);

        String lockedAppName = getLockedAppName();
        text.setText(buildLockMessage(lockedAppName));

        // Kept as a field because confirm and the analytics call read it later; both expect
        // onCreateDialog to have run.
        checkBox = (BlackTextColorPrimaryCheckBox) view.findViewById(R.id.checkbox);

        PopupButtonTextColorButton dialogButton = (PopupButtonTextColorButton) view.findViewById(R.id.dialog_button);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirm();
                dismiss();
            }
        });

        return builder.create();
    }

    private String getLockedAppName() {
        // With no arguments or no key, the name stays null and is passed unchanged to getString.
        String lockedAppName = null;
        Bundle args = getArguments();
        if (args != null) {
            lockedAppName = args.getString("locked_app_name");
        }
        return lockedAppName;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        confirm();
    }

    private void confirm() {
        // Logging comes first and runs even when no listener is set, while the checkbox setting is
        // saved only when a listener is present.
        logLockOptionHint();
        if (listener != null) {
            applyCheckboxSetting();
            listener.onLocked();
        }
        dismiss();
    }

    private void applyCheckboxSetting() {
        // Only a checked box is written; an unchecked box leaves any earlier true value in place.
        if (checkBox.isChecked()) {
            LockOptionStore.setLockDialog(getActivity(), true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clearing FLAG_DIM_BEHIND has to wait until onStart, when the dialog and its window
        // exist; after that the screen behind stays undimmed.
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    private String buildLockMessage(String lockedAppName) {
        int lockOption = LockOptionStore.getLockOption(getActivity());

        String message = "";
        // The checks run in this order: timed, after screen off, immediate. The first match picks
        // the string, and an option matching none leaves the message empty.
        if (LockOptionStore.isTimed(lockOption)) {
            // The timed text takes the app name and the label of the current option.
            message = getString(R.string.lock_notification_timing, lockedAppName, LockOptionStore.getLockOptionLabel(getActivity()));
        } else if (LockOptionStore.isAfterScreenOff(lockOption)) {
            message = getString(R.string.lock_notification_screen_off, lockedAppName);
        } else if (LockOptionStore.isImmediate(lockOption)) {
            message = getString(R.string.lock_notification_immediately, lockedAppName);
        }

        return message;
    }

    private void logLockOptionHint() {
        AnalyticsEvents.logLockOptionHint((BearLockApplication) getActivity().getApplication(), checkBox.isChecked());
    }
}
