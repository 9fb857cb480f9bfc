/*
 * Base for screens with a toolbar back button, layered on BaseTrackingActivity. setupToolbar wires
 * an image in the toolbar to onBackPressed. finish picks the exit animation by matching the
 * running subclass's simple name against a fixed list. It also offers helpers that send an unlock
 * request to LockYourAppsService and open LockScreenActivity when a password is stored.
 */
package net.alvanex.lockapp.activities;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import java.util.Arrays;

import net.alvanex.lockapp.R;
import net.alvanex.lockapp.cleaner.CleanerActivity;
import net.alvanex.lockapp.feedback.FeedbackActivity;
import net.alvanex.lockapp.util.PasswordStore;
import net.alvanex.lockapp.intruder_snap.IntrudersLogActivity;
import net.alvanex.lockapp.lock.LockScreenActivity;
import net.alvanex.lockapp.notifications.ProtectNotificationsActivity;
import net.alvanex.lockapp.services.LockYourAppsService;
import net.alvanex.lockapp.settings.SettingsActivity;
import net.alvanex.lockapp.share.ShareActivity;
import net.alvanex.lockapp.themes.ThemesActivity;
import net.alvanex.lockapp.upgrade.UpgradeActivity;

public class BackAppCompatActivity extends BaseTrackingActivity {

    /**
     * Entries are compared by simple class name, and "AppWallActivity" is a plain string rather
     * than a class reference. Listed screens leave with the hold-and-fade transition, and all
     * others slide out to the right.
     */
    private static final String[] noBackActivityNames = {
            UpgradeActivity.class.getSimpleName(),
            "AppWallActivity",

            ProtectNotificationsActivity.class.getSimpleName(),
            IntrudersLogActivity.class.getSimpleName(),
            CleanerActivity.class.getSimpleName(),
            ThemesActivity.class.getSimpleName(),
            SettingsActivity.class.getSimpleName(),
            ShareActivity.class.getSimpleName(),
            FeedbackActivity.class.getSimpleName(),
            HelpActivity.class.getSimpleName()
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void setupToolbar(final Toolbar toolbar, int backButtonResourceId) {
        setSupportActionBar(toolbar);
        final ImageView backButton = (ImageView) toolbar.findViewById(backButtonResourceId);
        // The lookup gives null when the toolbar has no view with that id; then no listener is set
        // and nothing handles the tap.
        if (backButton != null) backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();

        // Calling overridePendingTransition right after super.finish() replaces the default exit
        // animation.
        if (!isNoBackActivity()) {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        } else {
            overridePendingTransition(R.anim.hold, R.anim.slide_out_fade_out);
        }
    }

    private boolean isNoBackActivity() {
        // getClass() gives the runtime subclass, so a HelpActivity yields "HelpActivity", which is
        // in the list, and it takes the hold-and-fade branch.
        String activityName = getClass().getSimpleName();
        return Arrays.asList(noBackActivityNames).contains(activityName);
    }

    protected void requestUnlock() {
        Intent intent = new Intent(this, LockYourAppsService.class);
        // The intent carries the boolean extra "unlock" set to true and is sent through
        // startLockService.
        intent.putExtra("unlock", true);
        startLockService(intent);
    }

    protected void openLockScreen() {
        // Without stored credentials nothing is launched, so there is no lock screen to pass.
        if (PasswordStore.hasCredentials(this)) {
            Intent lockScreen = new Intent(this, LockScreenActivity.class);
            lockScreen.putExtra("app_started", true);
            // Request code 199 identifies this lock screen's result when it comes back to
            // onActivityResult.
            startActivityForResult(lockScreen, 199);
        }
    }

    @Override
    protected String getScreenName() {
        // Returns null, so a subclass that does not override it is tracked with a null screen
        // name, and onCreate reads its user under the label "null.onCreate".
        return null;
    }
}
