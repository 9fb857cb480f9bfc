/*
 * Lets the user share a fixed promotional message and link in one of three ways: through the
 * Facebook share dialog, through a Twitter composer that falls back to a web tweet intent, or
 * through any app that takes plain-text ACTION_SEND, picked from a chooser dialog. The Twitter,
 * WhatsApp and generic paths build explicit intents and start them through the static wrapper at
 * the bottom. A flag kept through ResultStore decides on return whether restoreLockState opens the
 * lock screen: the share paths clear it, and back press sets it. shareInFlight keeps onStart from
 * running that check while a Facebook dialog is open, and the dialog's callbacks run it when it
 * ends.
 */
package net.alvanex.lockapp.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.bear.applock.R;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.safedk.android.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import net.alvanex.lockapp.BearLockApplication;
import net.alvanex.lockapp.activities.BackAppCompatActivity;
import net.alvanex.lockapp.adapters.ShareTargetAdapter;
import net.alvanex.lockapp.analytics.AnalyticsEvents;
import net.alvanex.lockapp.interfaces.KeyboardListener;
import net.alvanex.lockapp.util.ResultStore;
import net.alvanex.lockapp.widgets.PrimaryColorToolbar;
import net.alvanex.lockapp.widgets.PrimaryTextColorSimpleTextView;

public class ShareActivity extends BackAppCompatActivity implements KeyboardListener{

/**
 * Created in initFacebookShare during onCreate; onActivityResult forwards every result here so the
 * share dialog's callback can fire.
 */
private CallbackManager callbackManager;
private ShareDialog shareDialog;
/**
 * True only between showing the Facebook dialog and one of its callbacks; while true, onStart does
 * not call restoreLockState.
 */
private boolean shareInFlight = false;

    /**
     * Clears the stored flag first so the later restoreLockState opens the lock screen. The dialog
     * is shown only when the SDK reports it can show link content. Otherwise a toast appears and
     * shareInFlight stays false, so the next onStart runs the lock check as usual.
     */
    private void shareOnFacebook() {
        ResultStore.setResult(this, false);
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse("https://link.example/share"))
                    .setQuote(getString(R.string.share_facebook_whatsapp_text))
                    .setContentTitle(getString(R.string.share_email_subject))
                    .build();

            shareDialog.show(content);
            // Set only after the dialog was shown; it keeps onStart from running the lock check
            // until a dialog callback clears it.
            shareInFlight = true;
        } else {
            Toast.makeText(this, getString(R.string.error_facebook), Toast.LENGTH_SHORT).show();
        }
        super.setAdsEnabled(false);
    }

    /**
     * Sends the plain share text to one explicit activity; ActivityNotFoundException from
     * startActivity propagates so shareToTwitter can fall back to the web.
     */
    private void shareToTarget(String packageName, String name) throws ActivityNotFoundException {
        safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(this, buildTextIntent(packageName, name));
    }

    /**
     * Tries the given component first and opens the tweet web intent only if that component cannot
     * be started; a toast appears only when neither works. Java requires every platform to support
     * UTF-8, so the UnsupportedEncodingException branch is not expected to run.
     */
    private void shareToTwitter(String packageName, String name) {
        ResultStore.setResult(this, false);
        try {
            shareToTarget(packageName, name);
        } catch(ActivityNotFoundException e) {
            try {
                openTwitterWeb();
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            } catch(ActivityNotFoundException anfe) {
                Toast.makeText(this, getString(R.string.error_no_activity), Toast.LENGTH_SHORT).show();
            }
        }
        super.setAdsEnabled(false);
    }

    private void openTwitterWeb() throws UnsupportedEncodingException, ActivityNotFoundException {
        // URLEncoder uses form encoding, so a text like "Try it" becomes "Try+it", and the colon
        // and slashes of the appended URL become %3A and %2F.
        String tweetUrl = "https://twitter.com/intent/tweet?text=" + URLEncoder.encode(getShareText(), "utf-8");
        safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(this, new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl)));
    }

    /**
     * Starts the chosen activity with the same quote string as the Facebook dialog, followed by
     * the share URL.
     */
    private void shareToWhatsApp(ResolveInfo resolveInfo) {
        ActivityInfo info = resolveInfo.activityInfo;
        safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(this, buildWhatsAppIntent(info.packageName, info.name));
    }

    /**
     * Lists every activity that accepts plain-text ACTION_SEND in a dialog; picking a row passes
     * that row's ResolveInfo to onTargetChosen. If no app matches, the dialog has no rows.
     */
    private void showShareChooser() {

        ShareTargetAdapter adapter = createShareAdapter();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.share_title));
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The cast relies on the adapter having been built from the ResolveInfo list in
                // createShareAdapter.
                ResolveInfo info = (ResolveInfo) adapter.getItem(which);
                onTargetChosen(info);
            }
        });
        builder.create().show();
    }
    
    /**
     * Flag 0 applies no MATCH_DEFAULT_ONLY filter, so activities without the default category are
     * listed too.
     */
    private List<ResolveInfo> queryShareTargets() {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        return getPackageManager().queryIntentActivities(sendIntent, 0);
    }
    
    private ShareTargetAdapter createShareAdapter() {
        List<ResolveInfo> activityList = queryShareTargets();
        return new ShareTargetAdapter(this, activityList.toArray());
    }

    /**
     * Base for every chooser-side intent. setClassName makes it explicit so it reaches exactly the
     * chosen activity, and the text/plain type matches the query used to find it.
     */
    private Intent buildSendIntent(String packageName, String name) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setClassName(packageName, name);
        sendIntent.setType("text/plain");

        return sendIntent;
    }

    /**
     * Used by both the Twitter app path and the web path; the URL is appended after a single
     * space.
     */
    private String getShareText() {
        return this.getResources().getString(R.string.share_twitter_text) + " https://link.example/share";
    }

    /**
     * Used for every target not matched by package name, and the only builder that adds
     * EXTRA_SUBJECT next to the text.
     */
    private Intent buildEmailIntent(String packageName, String name) {
        String shareSubject = this.getResources().getString(R.string.share_email_subject);
        String shareMessage = this.getResources().getString(R.string.share_email_text) + " https://link.example/share";

        Intent sendIntent = buildSendIntent(packageName, name);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);

        return sendIntent;
    }

    private Intent buildTextIntent(String packageName, String name) {
        String shareMessage = this.getShareText();

        Intent sendIntent = buildSendIntent(packageName, name);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);

        return sendIntent;
    }

    /**
     * Same quote string as the Facebook dialog, with the URL appended after a space.
     */
    private Intent buildWhatsAppIntent(String packageName, String name) {
        String shareMessage = this.getResources().getString(R.string.share_facebook_whatsapp_text) + " https://link.example/share";

        Intent sendIntent = buildSendIntent(packageName, name);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);

        return sendIntent;
    }

    /**
     * Must run before any share action, because shareOnFacebook and onActivityResult dereference
     * shareDialog and callbackManager. Each of the three outcomes runs restoreLockState and clears
     * shareInFlight, so a finished, cancelled or failed share gets the lock check that onStart
     * skipped.
     */
    private void initFacebookShare() {
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<com.facebook.share.Sharer.Result>() {

            @Override
            public void onSuccess(com.facebook.share.Sharer.Result result) {
                restoreLockState();
                shareInFlight = false;
            }

            @Override
            public void onCancel() {
                restoreLockState();
                shareInFlight = false;
            }

            @Override
            public void onError(FacebookException error) {
                // The error may be null, so the message falls back to the text null before it is
                // recorded with Crashlytics.
                FirebaseCrashlytics.getInstance().recordException(new Throwable("Share: Facebook error = " + (error != null ? error.getMessage() : "null")));
                Toast.makeText(ShareActivity.this, getString(R.string.error_facebook), Toast.LENGTH_SHORT).show();
                restoreLockState();
                shareInFlight = false;
            }
        });
    }

    /**
     * Logs the target app's visible label, then compares the package name case-insensitively to
     * pick a dedicated path; any other package gets the email-style intent with subject and text.
     */
    private void onTargetChosen(ResolveInfo ri) {
        super.requestUnlock();

        ActivityInfo ai = ri.activityInfo;
        String packageName = ai.packageName;
        CharSequence labelSequence = ai.applicationInfo.loadLabel(getPackageManager());
        String label = labelSequence.toString();

        AnalyticsEvents.logShareButton((BearLockApplication) getApplication(), label);

        if (packageName.equalsIgnoreCase("com.facebook.katana")) {
            // Facebook
            shareOnFacebook();
        } else if (packageName.equalsIgnoreCase("com.twitter.android")) {
            // Twitter
            shareToTwitter(packageName, ri.activityInfo.name);
        } else if (packageName.equalsIgnoreCase("com.whatsapp")) {
            // WhatsApp
            shareToWhatsApp(ri);
        } else {
            shareWithGenericTarget(ri);
        }
    }

    /**
     * When the stored flag is false, opens the lock screen. The flag is then reset to false either
     * way, so a true value set by onBackPressed skips only one check.
     */
    private void restoreLockState() {
        if (!ResultStore.getResult(this)) {
            super.setAdsEnabled(false);
            super.openLockScreen();
        }
        ResultStore.setResult(this, false);
    }

    private void setupToolbar() {
        PrimaryColorToolbar toolbar = (PrimaryColorToolbar) findViewById(R.id.toolbar);
        super.setupToolbar(toolbar, R.id.toolbar_back);
        PrimaryTextColorSimpleTextView titleTextView = (PrimaryTextColorSimpleTextView)toolbar.findViewById(R.id.toolbar_title);
        titleTextView.setText(R.string.share_title);
    }

    /**
     * If no activity matches, startActivity throws before the flag and ad lines run.
     */
    private void shareWithGenericTarget(ResolveInfo ri) {
        ActivityInfo info = ri.activityInfo;
        safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(this, buildEmailIntent(info.packageName, info.name));
        ResultStore.setResult(this, false);
        super.setAdsEnabled(false);
    }

    @Override
    public void onKeyboardShown() {
        // Clearing the flag means the next restoreLockState call opens the lock screen.
        ResultStore.setResult(this, false);
    }

    @Override
    public void onKeyboardHidden() {
    }

    @Override
    protected String getScreenName() {
        return "Share";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the Facebook SDK see its own request codes and run the callback registered in
        // initFacebookShare.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Stores true before leaving; restoreLockState skips the lock screen for a true flag and
        // then resets it.
        ResultStore.setResult(this, true);
        super.setAdsEnabled(false);
        super.onBackPressed();
    }

    /**
     * The layout must be set before setupToolbar looks up views, and initFacebookShare must run
     * before any click handler. The activity also registers itself as the application's keyboard
     * listener.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        AnalyticsEvents.logShareScreen((BearLockApplication) getApplication());
        initFacebookShare();
        ((BearLockApplication)getApplication()).setKeyboardListener(this);
        setupToolbar();
    }

    /**
     * Skips the chooser and logs the fixed label Facebook instead of a resolved app label.
     */
    public void onFacebookClick(View view) {
        super.requestUnlock();
        AnalyticsEvents.logShareButton((BearLockApplication) getApplication(), "Facebook");
        shareOnFacebook();
    }

    /**
     * Only opens the chooser; unlocking and logging happen in onTargetChosen once a row is picked.
     */
    public void onMoreOptionsClick(View v) {
        showShareChooser();
        super.setAdsEnabled(false);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Also runs on first start, where the check uses whatever flag is stored; it is skipped while
     * a Facebook share is pending.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!shareInFlight) {
            restoreLockState();
        }
    }

    /**
     * Names the composer class directly; if that component is missing, shareToTwitter falls back
     * to the web intent.
     */
    public void onTwitterClick(View view) {
        super.requestUnlock();
        AnalyticsEvents.logShareButton((BearLockApplication) getApplication(), "Twitter");
        shareToTwitter("com.twitter.android", "com.twitter.android.composer.ComposerActivity");
    }

    /**
     * Every activity start in this class except the Facebook dialog goes through here. A null
     * intent is ignored after the debug log, while a missing activity still throws from
     * startActivity.
     */
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent){Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");if(intent == null){return;}activity.startActivity(intent);}
}
