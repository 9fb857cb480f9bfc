/*
 * Reacts to a broadcast that names a package and says whether it is an uninstall. When
 * PasswordStore has credentials, it opens a lock screen in a new task.
 */
package net.alvanex.lockapp.lock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.alvanex.lockapp.util.AppPreferences;
import net.alvanex.lockapp.util.PasswordStore;

public class OnLockedAppOpenedReceiver extends BroadcastReceiver {

    private void startLockedAppActivity(Context context, String lockedAppPackage, boolean isUninstall) {
        if (PasswordStore.hasCredentials(context)) {
            Intent lockIntent;
            // Uninstall requests always get LockScreenActivity; other requests get the secret
            // protection screen when that preference is on.
            if (AppPreferences.isSecretProtectionEnabled(context) && !isUninstall) {
                lockIntent = new Intent(context, SecretProtectionActivity.class);
            } else {
                lockIntent = new Intent(context, LockScreenActivity.class);
            }

            // A receiver's context is not an activity, so starting one needs a new task.
            lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            lockIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            // The extras are forwarded under the keys that both lock activities read.
            lockIntent.putExtra("is_uninstall", isUninstall);
            lockIntent.putExtra("locked_app_package", lockedAppPackage);

            context.startActivity(lockIntent);
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        String pack = intent.getStringExtra("package");
        boolean isUninstall = intent.getBooleanExtra("uninstall", false);
        startLockedAppActivity(context, pack, isUninstall);
    }
}
