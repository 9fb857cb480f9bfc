/*
 * Tests the upgrade screen, UpgradeActivity. It must list the special offer and feature cards with
 * fixed prices, and a tap on a plan must reach Play's billing library and end unpaid because no
 * store is found. A purchase broadcast signed with a foreign key must change nothing, finishing
 * the special-offer flow must switch both plans to trial products, and an owned plan must replace
 * the offers with a status card. The fixed 360x800 dp screen gives the RecyclerView a size, so
 * getChildAt finds laid-out cards.
 */
package net.alvanex.lockapp.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bear.applock.R;

import net.alvanex.lockapp.JobSteps;
import net.alvanex.lockapp.navigation.NavigationActivity;
import net.alvanex.lockapp.rate_us.UpgradeRateUsActivity;
import net.alvanex.lockapp.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.Duration;
import java.util.Base64;

/** The upgrade screen from the drawer, a purchase attempt on the real billing library, and the special offer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class UpgradeJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Clears the first-time preference before NavigationActivity is built, so its setup sees it
     * off. It is public and static so PlusGatesTest can reuse it.
     */
    public static NavigationActivity mainScreen(Application app) {
        AppPreferences.setFirstTime(app, false);
        return Robolectric.buildActivity(NavigationActivity.class).setup().get();
    }

    /**
     * Returns the controller rather than the activity, so a test can later pause, stop and restart
     * the same screen.
     */
    private ActivityController<UpgradeActivity> upgradeFromDrawer() {
        Intent intent = JobSteps.fromDrawer(mainScreen(app), R.string.drawer_item_upgrade);
        assertEquals(UpgradeActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(UpgradeActivity.class, intent).setup();
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /**
     * Counts this exact message under the BillingClient tag. Callers compare the count before and
     * after a tap, because screen setup may already have logged it.
     */
    private static int unavailableLogs() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BillingClient")) {
            if (item.msg.equals("Billing service unavailable on device.")) n++;
        }
        return n;
    }

    private static Fragment shown(UpgradeActivity upgrade) {
        return upgrade.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void upgradeScreenFromTheDrawerOffersPlusAndAPurchaseEndsUnpaid() {
        // Makes Log.isLoggable true for this tag at every level before the screen opens, so any
        // such check in the billing library lets its messages through to ShadowLog.
        ShadowLog.setLoggable("BillingClient", Log.VERBOSE);
        UpgradeActivity upgrade = upgradeFromDrawer().get();

        RecyclerView cards = upgrade.findViewById(R.id.recycler_view);
        // The count drops to 7 once the offer is gone, and stays 8 for an owned plan because a
        // status card takes the offer's place.
        assertEquals("special offer + 7 feature cards", 8, cards.getAdapter().getItemCount());
        View month = upgrade.findViewById(R.id.card_month_subscription);
        View year = upgrade.findViewById(R.id.card_year_subscription);
        assertEquals("€1 / month", text(month, R.id.card_price));
        assertEquals(app.getString(R.string.upgrade_monthly), text(month, R.id.card_free_trial));
        assertEquals("€6 / year", text(year, R.id.card_price));
        assertEquals(View.GONE, upgrade.findViewById(R.id.layout_card_product).getVisibility());

        int attempts = unavailableLogs();
        year.performClick();
        // Gives the work posted by the tap 100 ms of fake time to run before the log is counted
        // again.
        idle(100);
        assertEquals("the tap asks the billing library, which finds no store", attempts + 1, unavailableLogs());
        assertFalse(SubscriptionStore.canRestorePurchases(app));
        assertTrue(shown(upgrade) instanceof UpgradeFragment);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aStoreAnswerWhoseSignatureDoesNotVerifyChangesNothing() throws Exception {
        UpgradeActivity upgrade = upgradeFromDrawer().get();
        // Tapping the yearly plan first means the broadcast arrives after a purchase was asked
        // for, as a store answer would.
        upgrade.findViewById(R.id.card_year_subscription).performClick();

        // The store's purchase broadcast, as the billing library receives it, signed with a key not the app's.
        String json = "{\"orderId\":\"GPA.1\",\"productId\":\"bl_plus_yearly_6euros\",\"purchaseToken\":\"t\",\"purchaseState\":0}";
        // A fresh RSA key is made on each run, so it is never the app's key. SHA1withRSA and
        // Base64 keep the signature in the format Play sends, which leaves the key as the only
        // thing wrong.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(generator.generateKeyPair().getPrivate());
        signer.update(json.getBytes(StandardCharsets.UTF_8));
        // RESPONSE_CODE 0 is Play Billing's OK, so only the signature check can reject this
        // purchase.
        app.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED")
                .putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", json)
                .putExtra("INAPP_DATA_SIGNATURE", Base64.getEncoder().encodeToString(signer.sign())));
        idle(100);

        assertFalse(SubscriptionStore.canRestorePurchases(app));
        assertEquals("", SubscriptionStore.getOwnedSkus());
        assertTrue("no success page", shown(upgrade) instanceof UpgradeFragment);
    }

    @Test
    public void finishingTheSpecialOfferUnlocksTheTrialProducts() {
        ActivityController<UpgradeActivity> controller = upgradeFromDrawer();
        UpgradeActivity upgrade = controller.get();
        RecyclerView cards = upgrade.findViewById(R.id.recycler_view);
        // Child 0 is the special-offer card. Its click starts UpgradeRateUsActivity, and that
        // recorded intent is reused below so the flow gets the same extras.
        cards.getChildAt(0).performClick();
        Intent offer = shadowOf(app).getNextStartedActivity();
        assertEquals(UpgradeRateUsActivity.class.getName(), offer.getComponent().getClassName());
        // Sends the upgrade screen to the background while the flow runs, so the checks after
        // restart show what it does on coming back.
        controller.pause().stop();

        UpgradeRateUsActivity flow = Robolectric.buildActivity(UpgradeRateUsActivity.class, offer).setup().get();
        step(flow).findViewById(R.id.button).performClick();            // unlock the free trial
        step(flow).findViewById(R.id.button2).performClick();           // special offer: "not now" opens the rate popup
        // The "not now" click adds the popup through a fragment transaction, which must commit
        // before findFragmentByTag can find it.
        idle(10);
        flow.getSupportFragmentManager().findFragmentByTag("rate_popup").getView()
                .findViewById(R.id.button2).performClick();             // popup: dismiss
        step(flow).findViewById(R.id.button).performClick();            // unlock success: done
        assertTrue(flow.isFinishing());
        assertTrue(AppPreferences.isFreeTrialUnlocked(app));
        assertFalse(AppPreferences.isAppRated(app));

        // Bringing the screen back runs onRestart, onStart and onResume; the assertions below
        // expect the cards to reflect the unlocked trial after that.
        controller.restart().start().resume();
        assertEquals("the special offer card is gone", 7, cards.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.upgrade_free_trial),
                text(upgrade.findViewById(R.id.card_year_subscription), R.id.card_free_trial));
        assertEquals("the trial hint shows", 1, ((ViewGroup) upgrade.findViewById(R.id.hint_layout)).getChildCount());
        assertEquals("bl_plus_monthly_1euro_7d_trial", SubscriptionStore.getMonthlySku(upgrade));
        assertEquals("bl_plus_yearly_6euros_7d_trial", SubscriptionStore.getYearlySku(upgrade));
    }

    @Test
    public void withPlusTheScreenShowsTheOwnedPlanInsteadOfTheOffers() {
        // Each row is {monthly, yearly, status text}. In the third row neither plan is set, so
        // setPurchasedProduct marks the one-off product bought instead.
        int[][] plans = {{1, 0, R.string.card_success_description}, {0, 1, R.string.upgrade_success_yearly_description},
                {0, 0, R.string.upgrade_success_description}};
        for (int[] plan : plans) {
            SubscriptionStore.setMonthlySubscribed(app, plan[0] == 1);
            SubscriptionStore.setYearlySubscribed(app, plan[1] == 1);
            SubscriptionStore.setPurchasedProduct(app, plan[0] + plan[1] == 0);
            UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
            RecyclerView cards = upgrade.findViewById(R.id.recycler_view);
            assertEquals("status card + 7 feature cards, no special offer", 8, cards.getAdapter().getItemCount());
            assertEquals(app.getString(plan[2]), text(cards.getChildAt(0), R.id.card_description));
            int offers = upgrade.findViewById(R.id.layout_cards_subscription).getVisibility();
            // The plan offers are hidden only in the product row, where both plan flags are 0; a
            // monthly or yearly owner still sees them.
            assertEquals(plan[0] + plan[1] == 0 ? View.GONE : View.VISIBLE, offers);
            assertEquals(View.GONE, upgrade.findViewById(R.id.layout_card_product).getVisibility());
            cards.getChildAt(0).performClick();
            // Every owned kind, the product included, sends its status card to the Play account
            // page. Each pass pops exactly this one start.
            assertEquals("https://play.google.com/store/account", shadowOf(app).getNextStartedActivity().getDataString());
        }
    }

    /**
     * Waits 10 ms of fake time so the last click's fragment transaction commits, then returns the
     * view of the fragment now in content_frame. It throws if no fragment is there.
     */
    private static View step(UpgradeRateUsActivity flow) {
        idle(10);
        return flow.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }
}
