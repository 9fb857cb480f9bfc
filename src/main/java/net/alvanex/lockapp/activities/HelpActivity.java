/*
 * Help screen that offers a support email and sets the lock list aside while the mail app is open.
 * onCreate stashes the locked apps. A help tap clears them before the email chooser opens, and
 * onRestart and finish restore them. A shared ResultStore flag decides whether onStart opens the
 * lock screen: it is set true on back and false in the other paths.
 */
package net.alvanex.lockapp.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.alvanex.lockapp.R;
import net.alvanex.lockapp.util.AppLockUtils;
import net.alvanex.lockapp.util.ResultStore;
import net.alvanex.lockapp.widgets.PrimaryColorToolbar;
import net.alvanex.lockapp.widgets.PrimaryTextColorSimpleTextView;

public class HelpActivity extends BackAppCompatActivity {

    private boolean helpSessionPaused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);

        // Runs before initToolbar; onHelpClick runs it again on a later tap when the session is
        // not paused.
        enterHelpSession();
        initToolbar();

        TextView helpEmail = (TextView) findViewById(R.id.help_email);
        helpEmail.setText("help@support.example");
    }

    private void initToolbar() {
        PrimaryColorToolbar toolbar = (PrimaryColorToolbar) findViewById(R.id.toolbar);
        super.setupToolbar(toolbar, R.id.toolbar_back);
        PrimaryTextColorSimpleTextView title = (PrimaryTextColorSimpleTextView) toolbar.findViewById(R.id.toolbar_title);
        title.setText(R.string.help_title);
    }

    public void onHelpClick(View view) {
        // The flag is false until the first tap and exitHelpSession resets it, so each tap after a
        // restart stashes the list again before clearing it.
        if (!helpSessionPaused) {
            enterHelpSession();
        }

        pauseHelpSession();
        sendSupportEmail();

        // False here means this screen's next onStart opens the lock screen when credentials
        // exist.
        ResultStore.setResult(this, false);
    }

    private void sendSupportEmail() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Uri.encode("help@support.example")));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.help_email_subject));
        startActivity(Intent.createChooser(intent, getString(R.string.help_email_subject)));
    }

    @Override
    public void finish() {
        exitHelpSession();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Set true before leaving, so the next onStart that reads ResultStore (as this class does)
        // skips the lock screen once.
        ResultStore.setResult(this, true);
        super.setAdsEnabled(false);
        super.onBackPressed();
    }

    private void enterHelpSession() {
        AppLockUtils.stashLockedApps(this);
    }

    private void exitHelpSession() {
        helpSessionPaused = false;
        AppLockUtils.restoreLockedApps(this);
    }

    private void pauseHelpSession() {
        helpSessionPaused = true;
        AppLockUtils.clearLockedApps(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back from the email app restarts the activity, which puts the stashed lock list
        // back and resets the paused flag.
        exitHelpSession();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is read and then reset to false, so a true value skips the lock screen only
        // once.
        if (!ResultStore.getResult(this)) {
            super.openLockScreen();
        }
        ResultStore.setResult(this, false);
    }

    @Override
    protected String getScreenName() {
        return "Help";
    }
}
