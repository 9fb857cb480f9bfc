/*
 * Shows the fingerprint-not-supported layout as an AlertDialog with an OK button and a
 * supported-devices link. Both views share one onClick keyed on the view id: OK dismisses, and the
 * link opens the page in a viewer app.
 */
package net.alvanex.lockapp.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import net.alvanex.lockapp.R;

public class FingerprintNotSupportedDialog extends AppCompatDialogFragment implements View.OnClickListener {
    public static final String TAG = "c";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_fingerprint_not_supported, null, false);
        // The layout is inflated without a parent, so the dialog and not a container decides its
        // size.
        builder.setView(view);

        view.findViewById(R.id.dialog_fingerprint_not_supported_ok).setOnClickListener(this);

        //make supported devices link clickable
        TextView link = (TextView) view.findViewById(R.id.dialog_fingerprint_not_supported_devices_link);
        String url = "http://bit.ly/292xzjo";
        link.setText(url);
        // The link text and the URI opened in onClick are separate literals, so keep them in sync.
        link.setOnClickListener(this);

        return builder.create();
    }

    @Override
    public void onClick(View v) {
        // Ids that are not listed fall through the switch and are ignored.
        switch (v.getId()) {
            case R.id.dialog_fingerprint_not_supported_ok:
                dismiss();
                break;
            case R.id.dialog_fingerprint_not_supported_devices_link:
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://bit.ly/292xzjo"));
                startActivity(intent);
                break;
        }
    }
}
