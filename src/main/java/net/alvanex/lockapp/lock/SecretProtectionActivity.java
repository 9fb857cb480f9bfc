/*
 * Shows an error screen that names the locked app, in front of the real lock screen. The OK button
 * and back both send the user home, store a false result in ResultStore and finish. A long press
 * on the error area instead opens LockScreenActivity with the same package and uninstall extras,
 * then closes this screen.
 */
package net.alvanex.lockapp.lock;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bear.applock.R;

import net.alvanex.lockapp.activities.BaseTrackingActivity;
import net.alvanex.lockapp.appinfo.AppInfo;
import net.alvanex.lockapp.util.AppsInfo;
import net.alvanex.lockapp.util.ResultStore;

public class SecretProtectionActivity extends BaseTrackingActivity implements View.OnClickListener, View.OnLongClickListener {

    private void returnToHome() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        SecretProtectionActivity.this.startActivity(intent);

        // Result code 0 is RESULT_CANCELED, which matches the false result stored next.
        SecretProtectionActivity.this.setResult(0);
        ResultStore.setResult(SecretProtectionActivity.this, false);
        SecretProtectionActivity.this.finish();
    }

    @Override
    protected String getScreenName() {
        return "Secret Protection Screen";
    }

    @Override
    public void onBackPressed() {
        returnToHome();
    }

    @Override
    public void onClick(View v) {
        returnToHome();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_secret_protection);

        findViewById(R.id.error_layout).setOnLongClickListener(this);

        TextView errorMessageText = (TextView) findViewById(R.id.error_message);
        String pkg = getIntent().getStringExtra("locked_app_package");
        String appLabel;
        // Without a package, the app's own name is used. When a package's info can't be found, the
        // label is empty and the message below falls back to the app name as well.
        if (pkg != null) {
            final AppInfo appInfo = AppsInfo.getAppInfo(this, pkg);

            if (appInfo != null) {
                appLabel = appInfo.label;
            } else {
                appLabel = "";
            }
        } else {
            appLabel = getString(R.string.app_name);
        }

        errorMessageText.setText(getString(R.string.secret_error_message, TextUtils.isEmpty(appLabel)
                ? getString(R.string.app_name) : appLabel));

        findViewById(R.id.ok_button).setOnClickListener(this);
    }

    @Override
    public boolean onLongClick(View v) {
        // Both extras are copied from the current intent so the lock screen gets the same target
        // package and uninstall flag.
        final Intent intent = new Intent(getBaseContext(), LockScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra("is_uninstall", getIntent().getBooleanExtra("is_uninstall", false));
        intent.putExtra("locked_app_package", getIntent().getStringExtra("locked_app_package"));
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_fade_in, R.anim.hold);
        finish();
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent lets a later long press forward the newest package and uninstall
        // flag.
        setIntent(intent);
    }
}
