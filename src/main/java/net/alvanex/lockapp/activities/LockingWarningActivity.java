/*
 * Shows one warning dialog chosen by the intent's "locking_action" extra: 1 gives the usage-access
 * warning and 2 the overlay warning. Any other value, including a missing extra read as 0,
 * finishes at once. Each dialog reports through a LockListener: onLocked opens the matching system
 * settings page through UsageAccessHelper and closes, onUnlocked only closes, and onReset does
 * nothing. Slide animations mark entry and exit.
 */
package net.alvanex.lockapp.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.io.Serializable;

import net.alvanex.lockapp.R;
import net.alvanex.lockapp.dialog.OverlayWarningDialog;
import net.alvanex.lockapp.dialog.UsageAccessWarningDialog;
import net.alvanex.lockapp.interfaces.LockListener;
import net.alvanex.lockapp.util.UsageAccessHelper;

public class LockingWarningActivity extends AppCompatActivity implements Serializable {

    private UsageAccessHelper lockingController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usage_access_warning);

        // Created in onCreate so it exists before onPostCreate shows a dialog whose callbacks use
        // it; the second argument is null.
        lockingController = new UsageAccessHelper(this, null);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Intent intent = getIntent();
        // For example, locking_action = 2 shows OverlayWarningDialog, while an intent without the
        // extra reads 0 and finishes.
        int lockingAction = intent.getIntExtra("locking_action", 0);
        if (lockingAction == 0) {
            finish();
        } else if (lockingAction == 1) {
            showUsageAccessWarning();
        } else if (lockingAction == 2) {
            showOverlayWarning();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied on every resume, not only on the first one.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    private void showUsageAccessWarning() {
        UsageAccessWarningDialog dialog = new UsageAccessWarningDialog();
        dialog.setListener(new LockListener() {
            @Override
            public void onLocked() {
                lockingController.openUsageAccessSettings();
                finish();
            }

            @Override
            public void onUnlocked() {
                finish();
            }

            // Back or an outside touch leaves the activity open with no dialog action.
            @Override
            public void onReset() {
            }
        });
        dialog.show(getSupportFragmentManager(), getString(R.string.usage_access_warning_tag));
    }

    private void showOverlayWarning() {
        OverlayWarningDialog dialog = new OverlayWarningDialog();
        dialog.setLockListener(new LockListener() {
            @Override
            public void onLocked() {
                // This listener's onLocked opens accessibility settings, where the usage-access
                // one opens usage-access settings.
                lockingController.openAccessibilitySettings();
                finish();
            }

            @Override
            public void onUnlocked() {
                finish();
            }

            @Override
            public void onReset() {
            }
        });
        // Both dialogs use the usage-access tag, so a fragment lookup by that tag matches
        // whichever of the two is showing.
        dialog.show(getSupportFragmentManager(), getString(R.string.usage_access_warning_tag));
    }

    @Override
    public void finish() {
        super.finish();
        // Slides right on exit, mirroring the left slide applied in onResume.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }
}
