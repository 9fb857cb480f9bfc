/*
 * Shows a web page in a WebView inside a back-navigable screen, with a progress wheel that spins
 * while pages load and a toolbar title taken from the launching intent. The two static starters
 * put a screen name, a page address and a title resource into the intent, and onCreate,
 * getScreenName and setupToolbar read them back. Mail links go to an email app instead of loading
 * in the view. A boolean in ResultStore starts at false in onCreate and is set to true by
 * closeScreen. onRestart opens the lock screen, with ads off, unless that flag is true, and then
 * resets it.
 */
package net.alvanex.lockapp.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bear.applock.R;
import com.pnikosis.materialishprogress.ProgressWheel;

import net.alvanex.lockapp.theme.ThemeColors;
import net.alvanex.lockapp.util.ResultStore;
import net.alvanex.lockapp.widgets.PrimaryColorToolbar;
import net.alvanex.lockapp.widgets.PrimaryTextColorSimpleTextView;

public class PrivacyPolicyActivity extends BackAppCompatActivity {

    private WebView webView;
    private ProgressWheel progressWheel;

    /**
     * Keeps the progress wheel in step with page loads and decides which link taps this view
     * handles itself.
     */
    private final WebViewClient webViewClient  = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideProgress();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showProgress();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The two policy pages, compared without regard to case, are loaded in this same view;
            // returning true tells the WebView the app has taken care of the URL.
            if (url != null && (url.equalsIgnoreCase("https://publisher.example/privacy") || url.equalsIgnoreCase("https://publisher.example/terms-of-service"))) {
                view.loadUrl(url);
                return true;
            }

            // A mailto link is parsed for its recipient, handed to an email app through a send
            // intent, and then the current page is reloaded.
            if (url != null && url.startsWith("mailto:")) {
                MailTo mt = MailTo.parse(url);
                Intent i = createEmailIntent(mt.getTo());
                startActivity(i);
                view.reload();
                return true;
            }

            // Any other URL, including a null one, is left to the WebView's default loading.
            return false;
        }
    };

    @Override
    protected String getScreenName() {
        // Null when the intent lacks the extra, which happens only when the activity is started
        // without the two starters below.
        return getIntent().getStringExtra("screen_name");
    }

    /**
     * Turns ads off and records true in ResultStore before running the parent's back handling, so
     * a pending onRestart check will not open the lock screen.
     */
    private void closeScreen(){
        super.setAdsEnabled(false);
        ResultStore.setResult(this, true);
        super.onBackPressed();
    }

    private Intent createEmailIntent(String to){
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
        // The message/rfc822 type limits the candidate apps to ones that handle email.
        emailIntent.setType("message/rfc822");
        return emailIntent;
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's own page history; the screen closes only when there is
        // nothing left to go back to.
        if (webView != null){
            if (webView.canGoBack()){
                webView.goBack();
            } else {
                closeScreen();
            }
        } else {
            closeScreen();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        webView = findViewById(R.id.web_view);
        // JavaScript and DOM storage are switched on before the first loadUrl, so the initial page
        // already has them.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true); //for localstorage
        webView.setWebViewClient(webViewClient);
        webView.loadUrl(getIntent().getStringExtra("url"));

        // The flag starts at false, so a later onRestart opens the lock screen unless closeScreen
        // has run in between.
        ResultStore.setResult(this, false);
        setupProgressWheel();
        setupToolbar();
    }

    private void setupProgressWheel() {
        progressWheel = findViewById(R.id.progress_wheel);
        progressWheel.setBarColor(ThemeColors.getPrimaryColorDark(this));
        // The wheel starts stopped; onPageStarted spins it once a page begins loading.
        progressWheel.stopSpinning();
    }

    private void setupToolbar() {
        PrimaryColorToolbar toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar, R.id.toolbar_back);

        PrimaryTextColorSimpleTextView title = toolbar.findViewById(R.id.toolbar_title);
        // Falls back to the privacy policy title when the intent carries no title extra.
        title.setText(getIntent().getIntExtra("title", R.string.privacy_policy));
    }

    /**
     * Fills the extras that onCreate, getScreenName and setupToolbar read, here for the privacy
     * policy page.
     */
    public static void start(Context context){
        context.startActivity(new Intent(context, PrivacyPolicyActivity.class)
                .putExtra("screen_name", "Privacy Policy Screen")
                .putExtra("url", "https://publisher.example/privacy")
                .putExtra("title", R.string.privacy_policy));
    }

    /**
     * Same screen, pointed at the terms of service page with its own screen name and title.
     */
    public static void startTermsOfService(Context context){
        context.startActivity(new Intent(context, PrivacyPolicyActivity.class)
                .putExtra("screen_name", "Terms of Service Screen")
                .putExtra("url", "https://publisher.example/terms-of-service")
                .putExtra("title", R.string.terms_of_service));
    }

    private void showProgress(){
        // The isSpinning checks make repeated start or finish callbacks harmless no-ops.
        if (!progressWheel.isSpinning()){
            progressWheel.spin();
        }
    }

    private void hideProgress(){
        if (progressWheel.isSpinning()){
            progressWheel.stopSpinning();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // False opens the lock screen with ads turned off; either way the flag is reset so the
        // next restart is judged afresh.
        boolean closeScreen = ResultStore.getResult(this);
        if(!closeScreen) {
            super.setAdsEnabled(false);
            super.openLockScreen();
        }
        ResultStore.setResult(this, false);
    }
}
