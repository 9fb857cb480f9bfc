package net.alvanex.lockapp.services;

import android.app.IntentService;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import net.alvanex.lockapp.billing.BillingHelper;
import net.alvanex.lockapp.billing.BillingInventory;
import net.alvanex.lockapp.billing.BillingResult;
import net.alvanex.lockapp.intruder_snap.IntruderLog;
import net.alvanex.lockapp.upgrade.SubscriptionStore;
import net.alvanex.lockapp.util.LockOptionStore;
import net.alvanex.lockapp.util.SettingsStore;
import net.alvanex.lockapp.util.SnoozeManager;

/**
 * Handles the Google In-app Billing setup and queries the inventory for the
 * purchases of the user.
 */
public class IabSetupService extends IntentService {
    /**
     * Recreated by initHelper on every handled intent. The setup callback checks it for null
     * before querying.
     */
    private BillingHelper iabHelper;

    public IabSetupService() {
        super("IabSetupService");
    }

    /**
     * Used to name the worker thread, important only for debugging.
     */
    public IabSetupService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        initHelper();
    }

    /**
     * Starts the Google Play Billing helper
     */
    private void initHelper() {
        // Create the helper, passing the public key to verify signatures with.
        iabHelper = new BillingHelper(this, SubscriptionStore.getPublicKey());
        // The inventory query is started only from this callback, and only after setup succeeded
        // and the helper reports a connected service.
        iabHelper.startSetup(setupListener);
    }

    /**
     * Queries the inventory for all known SKUs.
     */
    private void queryInventory() {
        List<String> skus = new ArrayList<>();
        skus.addAll(SubscriptionStore.getAllSkus());
        try {
            // The same SKU list is passed for both SKU arguments. On a BillingException the trace
            // is printed and no flag is written here.
            iabHelper.queryInventoryAsync(true, skus, skus, inventoryListener);
        } catch (BillingHelper.BillingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when In-app Billing setup is finished.
     */
    private BillingHelper.OnIabSetupFinishedListener setupListener = new BillingHelper.OnIabSetupFinishedListener() {
        @Override
        public void onIabSetupFinished(BillingResult result) {

            // Quit on a bad result or if the helper is not ready
            if (!result.isSuccess() || iabHelper == null || !iabHelper.setupDone || iabHelper.service == null) {
                return;
            }

            queryInventory();
        }
    };

    /**
     * Listens to In-app Billing queries. Sets the subscribed flag if the user is
     * subscribed.
     */
    private BillingHelper.QueryInventoryFinishedListener inventoryListener = new BillingHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, BillingInventory inv) {

            // is the user subscribed?
            for (String sku : SubscriptionStore.getAllSkus()) {
                // Only the first SKU, in getAllSkus order, that has a purchase decides the stored
                // subscription SKU, and an inactive purchase clears it. If the query failed or no
                // SKU has a purchase, the stored SKU is left unchanged.
                if (result.isSuccess() && inv != null && inv.hasPurchase(sku)) {
                    if (inv.getPurchase(sku).isActive()) {
                        SubscriptionStore.setSubscriptionSku(IabSetupService.this, sku);
                    } else {
                        SubscriptionStore.setSubscriptionSku(IabSetupService.this, null);
                    }
                    break;
                }
            }

            // is there a purchase of the plus upgrade?
            boolean purchasedProduct = result.isSuccess() && inv != null && inv
                    .hasPurchase("bl_plus_upgrade");
            // Unlike the subscription SKU, a failed query or a null inventory stores false here.
            SubscriptionStore.setPurchasedProduct(IabSetupService.this, purchasedProduct);

            // is there a monthly or yearly subscription?
            boolean monthlySubscribed = result.isSuccess() && inv != null && SubscriptionStore.hasMonthlyPurchase(inv);
            SubscriptionStore.setMonthlySubscribed(IabSetupService.this, monthlySubscribed);
            boolean yearlySubscribed = result.isSuccess() && inv != null && SubscriptionStore.hasYearlyPurchase(inv);
            SubscriptionStore.setYearlySubscribed(IabSetupService.this, yearlySubscribed);

            // Must run after the flags above are stored, because the entitlement check is given
            // only the context and not the inventory.
            applyUpgradeState();
        }
    };

    /**
     * Only switches premium options off. With any entitlement nothing is changed, so options are
     * never turned back on here.
     */
    private void applyUpgradeState() {
        // without any entitlement, disable all premium features
        if (!SubscriptionStore.canRestorePurchases(this)) {
            SettingsStore.setSecretProtection(this, false);
            LockOptionStore.setInvisiblePattern(this, false);
            LockOptionStore.setRandomKeyboard(this, false);
            IntruderLog.setLogEnabled(this, false);
            SnoozeManager.getInstance(getApplication()).stopSnooze();
        }
    }
}
