/*
 * Checks the share screen opened from the drawer. It covers the more-options chooser, built from
 * installed apps that accept shared plain text, and the direct post button with its web fallback.
 * It also checks the text each target receives. Targets are faked by registering activities and
 * intent filters with Robolectric's package manager shadow, and sent intents are read back with
 * getNextStartedActivity. After each test the snooze manager is reset through JobSteps, so its
 * state does not carry into the next test.
 */
package net.alvanex.lockapp.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.bear.applock.R;

import net.alvanex.lockapp.JobSteps;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The share screen from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class ShareScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void forgetSnoozeManager() throws ReflectiveOperationException {
        JobSteps.forgetSnoozeManager();
    }

    private ShareActivity open() {
        // fromDrawer yields the intent that the drawer's share row would start, and the activity
        // is built from it.
        return Robolectric.buildActivity(ShareActivity.class, JobSteps.fromDrawer(R.string.drawer_item_share)).setup().get();
    }

    private static void tap(ShareActivity share, int text) {
        // Finds views by their visible text and clicks the first match. If nothing matches, get(0)
        // throws and the test fails.
        ArrayList<View> found = new ArrayList<>();
        share.getWindow().getDecorView().findViewsWithText(found, share.getString(text), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** Installs an app that takes shared text. */
    private static void installShareTarget(String packageName, String label) throws Exception {
        // installApp adds the package. The Compose activity, registered with an ACTION_SEND filter
        // for text/plain, is what makes the share screen's query list the package as a target.
        JobSteps.installApp(packageName, label, 10);
        ComponentName compose = new ComponentName(packageName, packageName + ".Compose");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(compose);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(compose, filter);
    }

    @Test
    public void moreOptionsListsTheTargetsAndHandsTheLinkToTheChosenOne() throws Exception {
        installShareTarget("com.example.mail", "Mail");
        ShareActivity share = open();
        tap(share, R.string.share_more_options);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Inflating the adapter's first row reads its label without relying on the dialog's list
        // having been laid out.
        View row = chooser.getListView().getAdapter().getView(0, null, chooser.getListView());
        assertEquals("Mail", ((TextView) row.findViewById(R.id.text)).getText().toString());

        // Choosing the row sends an explicit ACTION_SEND to that activity, carrying the share
        // subject and a text that ends in a space and the share link.
        shadowOf(chooser).clickOnItem(0);
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(new ComponentName("com.example.mail", "com.example.mail.Compose"), sent.getComponent());
        assertEquals(app.getString(R.string.share_email_subject), sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith(" https://link.example/share"));
    }

    @Test
    public void twitterWithoutTheAppFallsBackToTheWebComposerAndWhatsAppGetsItsOwnText() throws Exception {
        installShareTarget("com.whatsapp", "WhatsApp");
        ShareActivity share = open();
        // checkActivities(true) makes Robolectric throw ActivityNotFoundException for an intent
        // nothing resolves. With no app for the post button and no browser, the screen shows the
        // no-activity toast.
        shadowOf(app).checkActivities(true);
        tap(share, R.string.share_twitter);
        assertEquals(app.getString(R.string.error_no_activity), ShadowToast.getTextOfLatestToast());

        // Registering a browser for https VIEW intents lets the fallback resolve. The result is a
        // VIEW intent to the web composer whose text parameter holds the post text plus the link,
        // URI-encoded with spaces as '+' (so "a b" becomes "a+b").
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browse");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, links);
        tap(share, R.string.share_twitter);
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://twitter.com/intent/tweet?text=" + Uri.encode(app.getString(R.string.share_twitter_text)
                + " https://link.example/share").replace("%20", "+"), web.getDataString());

        tap(share, R.string.share_more_options);
        // The browser has no ACTION_SEND filter, so the chooser's first item is the installed
        // package. That package gets a text of its own rather than the generic one.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getComponent().getPackageName());
        assertEquals(app.getString(R.string.share_facebook_whatsapp_text) + " https://link.example/share",
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
