// Stand-in for the e-mail intent helper library: composes a mail for the user's mail app.
package email.helper.intent.compose;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class EmailIntents {
    public static void sendEmail(Activity activity, String to, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        activity.startActivity(intent);
    }
}
