/*
 * Builds a fingerprint help dialog with three tappable targets: cancel, send and a
 * supported-devices link. All three share one onClick that switches on the view id. Send opens an
 * email chooser prefilled with a subject and device details, the link opens a view intent for the
 * devices page, and cancel dismisses.
 */
package net.alvanex.lockapp.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.b_2;
import android.support.v7.app.m;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import net.alvanex.lockapp.R;
import net.alvanex.lockapp.util.DeviceInfo;

public class FingerprintHelpDialog extends m implements View.OnClickListener {
    public static final String TAG = "b";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        b_2.a_2 builder = new b_2.a_2(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_fingerprint_help, null, false);
        builder.b(view);

        // Both buttons and the link use this fragment as their listener, so any new clickable view
        // needs a matching case in onClick.
        view.findViewById(R.id.dialog_fingerprint_help_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_fingerprint_help_send).setOnClickListener(this);

        //make supported devices link clickable
        TextView link = (TextView) view.findViewById(R.id.dialog_fingerprint_help_devices_link);
        String url = "http://bit.ly/292xzjo";
        // The link text and the URI opened in onClick are separate literals and must be changed
        // together.
        link.setText(url);
        link.setOnClickListener(this);

        return builder.b();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_fingerprint_help_send:
                sendEmail();
                break;
            case R.id.dialog_fingerprint_help_cancel:
                dismiss();
                break;
            case R.id.dialog_fingerprint_help_devices_link:
                // ACTION_VIEW with an http URI lets the system choose an app to open the page.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://bit.ly/292xzjo"));
                startActivity(intent);
                break;
        }
    }

    private void sendEmail() {
        // ACTION_SENDTO with a mailto URI limits the handlers to apps that send email.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setType("text/plain");
        intent.setData(Uri.parse("mailto:" + "support@vendor.example"));

        String subject = getContext().getString(R.string.fingerprint_dialog_email_subject);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);

        // The body string takes two format arguments in this order: manufacturer joined with the
        // analytics id, then the Android version.
        String deviceInfo = DeviceInfo.getManufacturer() + " " + DeviceInfo.getAnalyticsId();
        String version = DeviceInfo.getAndroidVersion();
        String body = getContext().getString(R.string.fingerprint_dialog_text_body, deviceInfo, version);

        intent.putExtra(Intent.EXTRA_TEXT, body);

        String chooserText = getContext().getString(R.string.fingerprint_dialog_send_email);
        // Wrapping the intent in a chooser makes the user pick an app each time instead of using a
        // default.
        startActivity(Intent.createChooser(intent, chooserText));
    }
}
