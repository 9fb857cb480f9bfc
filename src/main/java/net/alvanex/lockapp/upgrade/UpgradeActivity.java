/*
 * Connects UpgradeFragment's purchase choices to the billing base class and feeds store results
 * back to the screen. Taps arrive through UpgradeListener and are logged. Each is then passed to
 * purchaseSubscription or purchaseInApp with a SKU taken from SubscriptionStore or ProductIds. SKU
 * details come back through p, which writes the matching static price fields and refreshes the
 * fragment. Purchases come back through s, which stores a new subscription SKU and pushes the
 * success page onto the back stack.
 */
package net.alvanex.lockapp.upgrade;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.bear.applock.R;

import java.util.List;

import net.alvanex.lockapp.BearLockApplication;
import net.alvanex.lockapp.analytics.AnalyticsEvents;
import net.alvanex.lockapp.billing.BillingBackBearLockActivity;
import net.alvanex.lockapp.billing.ProductIds;

/**
 * The upgrade screen: hosts UpgradeFragment, buys the card the user taps through the billing base
 * and shows UpgradeSuccessFragment over it after a new verified purchase. Prices shown on the
 * cards come from the store's SKU details.
 */
public class UpgradeActivity extends BillingBackBearLockActivity implements UpgradeListener {
    /**
     * p refreshes this instance directly, so it has to be the fragment that is actually attached.
     */
    private UpgradeFragment upgradeFragment;

    @Override
    protected String getScreenName() {
        return "Upgrade Screen";
    }

    /**
     * The upgrade screen keeps the stored Plus flags in step with the purchases the store reports.
     */
    @Override
    protected boolean isDebugMode() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);
        setupToolbar((Toolbar) findViewById(R.id.toolbar), R.id.toolbar_back);

        // A new fragment replaces any fragment restored from saved state, so the one on screen
        // always has this activity as its listener. commit runs later, so the fragment is not
        // resumed until the transaction executes.
        upgradeFragment = new UpgradeFragment();
        upgradeFragment.setListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, upgradeFragment).commit();
        AnalyticsEvents.logUpgradeScreen((BearLockApplication) getApplication());
    }

    @Override
    public void onMonthlyClicked() {
        // The SKU is chosen at tap time, so a stored subscription or a trial unlock that changed
        // since the screen opened is taken into account.
        buySubscription(SubscriptionStore.getMonthlySku(this));
    }

    @Override
    public void onYearlyClicked() {
        buySubscription(SubscriptionStore.getYearlySku(this));
    }

    @Override
    public void onPlusClicked() {
        // Uses the first upgrade id, so the list from ProductIds must not be empty.
        String sku = ProductIds.getUpgradeSkus().get(0);
        AnalyticsEvents.logUpgradeButton((BearLockApplication) getApplication(), sku);
        purchaseInApp(sku);
    }

    private void buySubscription(String sku) {
        AnalyticsEvents.logUpgradeButton((BearLockApplication) getApplication(), sku);
        purchaseSubscription(sku);
    }

    @Override
    public void p(@NonNull SkuDetails product) {
        String sku = product.getSku();
        // Details are matched against the SKUs this screen would sell right now, so details for
        // the other tier, or for a trial variant not on offer, change nothing. The monthly test
        // runs first.
        if (sku.equals(SubscriptionStore.getMonthlySku(this))) {
            SubscriptionStore.monthlyPriceLabel = product.getPrice();
            SubscriptionStore.monthlyPriceMicros = product.getPriceAmountMicros();
        } else if (sku.equals(SubscriptionStore.getYearlySku(this))) {
            SubscriptionStore.yearlyPriceLabel = product.getPrice();
            SubscriptionStore.yearlyPriceMicros = product.getPriceAmountMicros();
        } else if (ProductIds.getUpgradeSkus().contains(sku)) {
            SubscriptionStore.upgradePrice = product.getPrice();
            SubscriptionStore.fixedPriceMicros = product.getPriceAmountMicros();
        }
        // A fragment that is not resumed refreshes its cards in its own onResume.
        if (upgradeFragment.isResumed()) {
            upgradeFragment.refresh();
        }
    }

    /**
     * After a purchase flow the billing code has verified the purchases, recorded the Plus flags and
     * sorted the list newest first; the newest one is shown on the success page.
     */
    @Override
    public void s(@NonNull List<Purchase> purchases, boolean isNewPurchase) {
        // Nothing is logged or shown for purchases that are not new, for an empty list, or while
        // the activity is closing.
        if (!isNewPurchase || purchases.isEmpty() || isFinishing()) {
            return;
        }
        // Only the first SKU of the newest purchase decides what is stored and shown.
        String sku = purchases.get(0).getSkus().get(0);
        if (ProductIds.getAllSubscriptionSkus().contains(sku)) {
            // A one-time upgrade leaves the stored subscription SKU as it was.
            SubscriptionStore.setSubscriptionSku(this, sku);
        }
        AnalyticsEvents.logUserUpgraded((BearLockApplication) getApplication(), sku);

        Bundle args = new Bundle();
        // Example: an id listed by ProductIds.getYearlySubscriptionSkus() gives true, while a
        // monthly or one-time id gives false.
        args.putBoolean("is_upgrade_yearly", ProductIds.getYearlySubscriptionSkus().contains(sku));
        UpgradeSuccessFragment fragment = new UpgradeSuccessFragment();
        fragment.setArguments(args);
        // Adding to the back stack lets back, or popSuccessFragment, return to the upgrade list
        // underneath.
        beginFragmentTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
    }

    public void popSuccessFragment() {
        getSupportFragmentManager().popBackStack();
    }
}
