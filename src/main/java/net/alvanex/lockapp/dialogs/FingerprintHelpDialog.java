/*
 * Builds a help dialog with three tappable views, and one onClick handler tells them apart by view
 * id. Cancel dismisses the dialog. The devices link opens a web page with ACTION_VIEW. Send
 * composes a support e-mail and offers it through a chooser. The e-mail body is filled from a
 * string resource with the device maker, device id and OS version. Both activity launches go
 * through one static helper, which writes a debug log line and skips a null intent.
 */
package net.alvanex.lockapp.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;

import com.bear.applock.R;
import com.safedk.android.utils.Logger;

import net.alvanex.lockapp.util.SystemInfo;

/**
 * Help dialog for fingerprint unlock: links to the supported devices list and lets the user e-mail support
 **/

public class FingerprintHelpDialog extends AppCompatDialogFragment implements View.OnClickListener {
    public static final String TAG = FingerprintHelpDialog.class.getSimpleName();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_fingerprint_help, null, false);
        builder.setView(dialogView);

        View cancelView = dialogView.findViewById(R.id.dialog_fingerprint_help_cancel);
        View sendView = dialogView.findViewById(R.id.dialog_fingerprint_help_send);
        TextView devicesLink = (TextView) dialogView.findViewById(R.id.dialog_fingerprint_help_devices_link);

        // The link text is set here in code, so it replaces whatever text the layout gives this
        // view.
        devicesLink.setText("http://link.example/devices");
        cancelView.setOnClickListener(this);
        sendView.setOnClickListener(this);
        devicesLink.setOnClickListener(this);

        return builder.create();
    }

    @Override
    public void onClick(View v) {
        // Only the three ids that got this listener are handled; a click from any other view falls
        // to the default case and does nothing.
        switch (v.getId()) {
            case R.id.dialog_fingerprint_help_cancel:
                dismiss();
                break;
            case R.id.dialog_fingerprint_help_send:
                sendFeedbackEmail();
                break;
            case R.id.dialog_fingerprint_help_devices_link:
                // ACTION_VIEW with a web URI lets the system choose a browser; it opens the same
                // address the text view shows.
                safedk_Fragment_startActivity_d519b2d71bdac81b1d20f350086c68e6(this, new Intent(Intent.ACTION_VIEW, Uri.parse("http://link.example/devices")));
                break;
            default:
                break;
        }
    }

    private void sendFeedbackEmail() {
        // SENDTO with a mailto: data URI limits matching apps to ones that handle e-mail
        // addresses.
        Intent emailIntent = new Intent("android.intent.action.SENDTO");
        emailIntent.setType("text/plain");
        emailIntent.setData(Uri.parse("mailto:support@company.example"));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                getContext().getString(R.string.fingerprint_dialog_email_subject));
        // Joins the maker and the id with one space; for example "Maker" and "X1" become "Maker
        // X1".
        String deviceId = SystemInfo.getManufacturer() + " " + SystemInfo.getDeviceId();
        String osVersion = SystemInfo.getOsVersion();
        // The body resource takes two format arguments in this order: the device text, then the OS
        // version.
        emailIntent.putExtra(Intent.EXTRA_TEXT, getContext().getString(
                R.string.fingerprint_dialog_text_body,
                deviceId,
                osVersion));
        // Wrapping the intent in a chooser makes the user pick a mail app on every send.
        safedk_Fragment_startActivity_d519b2d71bdac81b1d20f350086c68e6(this, Intent.createChooser(emailIntent, getContext().getString(R.string.fingerprint_dialog_send_email)));
    }

    /**
     * Writes a fixed debug message, then returns quietly when the intent is null. Otherwise it
     * calls fragment.startActivity, which throws ActivityNotFoundException if no installed
     * activity matches the intent.
     */
    public static void safedk_Fragment_startActivity_d519b2d71bdac81b1d20f350086c68e6(Fragment fragment, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;)V");
        if (intent == null)
            return;
        fragment.startActivity(intent);
    }
}
