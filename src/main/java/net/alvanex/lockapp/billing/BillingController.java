/*
 * Bridges BillingManager and a screen's BillingListener, posting every listener call to the main
 * thread. On connection it requests details for all subscription and upgrade ids, and these reach
 * the listener one product at a time through p. Loaded purchases are sorted newest first, their
 * skus are saved in SubscriptionStore, and the list is passed to s. In debug mode the skus are
 * also compared with the stored yearly, monthly and upgrade flags, leading to V or D. Purchases
 * launch only while the activity is set and the manager holds a setup code of 0 or above; release
 * closes the manager and drops the activity.
 */
package net.alvanex.lockapp.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.alvanex.lockapp.upgrade.SubscriptionStore;

public class BillingController implements BillingManager.BillingManagerListener {

    // Debug logging is disabled.
    private void logDebug(String msg) {
    }

    /**
     * Created lazily by runOnMainThread; listener calls are posted through it so they run on the
     * main looper.
     */
    private Handler handler;

    private final BillingListener listener;

    private final BillingManager manager;

    /**
     * Cleared by release; once null, purchase launches, loaded-purchase handling and debug
     * validation all stop.
     */
    @Nullable
    private Activity activity;

    /**
     * Set through setDebugMode; when true, processOwnedPurchases also runs validateOwnedProducts.
     */
    private boolean debugMode;

    public BillingController(@NonNull Activity activity, @NonNull BillingListener listener) {
        this.activity = activity;
        this.listener = listener;

        // Base64 key handed to BillingManager, which checks each purchase signature against it.
        String publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEArXUQqiYWPqFfBqjZuY4fM9NShYgK7nxvXisG8j1fJZVbw3JnEEexbnUW20ZxniWRXsddBx0rRawNm2IFnWA7EEtAkVt+EmeBRepcoC0N3UNZkz7wWVMn2WHF/jOBKB9c5NkNdeywDBcwikbtBz7FMk/3YG1ke9VKm/yNaMgjAjm32oF/k8kSdLzp6HV4SIgvTJoNZz1Fjujmr/Lr7XRKdjEfuGUlhFkPNUxdaiHsrsGMIrWx3Iayvdk7voobEHDTPuHr+48bKZqvWcw1z660593EacSOSLJRHdiSxOee6IEjMbCUMpgEXt4v3f3M7wNYgsMoayqlXqsy2bakrSKHZwIDAQAB";

        // The manager receives the application context, so it does not hold the activity, and it
        // starts connecting as soon as it is built.
        manager = new BillingManager(activity.getApplicationContext(), publicKey, this);
    }

    private void processOwnedPurchases(@Nullable List<Purchase> purchases, boolean isFreshPurchase) {
        List<String> ownedSkus = new ArrayList<>();
        if(purchases != null) {
            // Sorts in place, newest purchase time first (times 100 and 200 become 200, 100); the
            // list is the manager's own, so its order changes too.
            Collections.sort(purchases, (o1, o2) -> Long.compare(o2.getPurchaseTime(), o1.getPurchaseTime()));

            for (Purchase purchase : purchases) {
                // A purchase can carry several skus; all of them are collected, and duplicates
                // across purchases stay in the list.
                ownedSkus.addAll(purchase.getSkus());
            }
        }

        // Written even when purchases is null, in which case an empty list replaces what was
        // saved.
        SubscriptionStore.setOwnedSkus(ownedSkus);

        if (listener != null) {
            logDebug("onOwnedPurchasesLoaded");
            runOnMainThread(() -> notifyPurchasesLoaded(purchases, isFreshPurchase));
        }

        if (debugMode) {
            validateOwnedProducts(ownedSkus);
        }
    }

    /**
     * Shared callback for both detail queries; on OK each returned detail goes to the listener,
     * and other codes are only logged.
     */
    private void onSkuDetailsResult(@NonNull BillingResult result, @Nullable List<SkuDetails> skuDetailsList) {
        int responseCode = result.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            if (skuDetailsList != null && listener != null) {
                runOnMainThread(() -> notifySkuDetails(skuDetailsList));
            }

        } else {
            logDebug("Query sku details finished with error: " + responseCode);
        }
    }

    private void notifyPurchasesLoaded(List<Purchase> purchases, boolean isFreshPurchase) {
        // A null list becomes a new empty list, so s always receives a non-null list as its
        // annotation requires.
        listener.s(purchases != null ? purchases : new ArrayList<>(), isFreshPurchase);
    }

    private void notifySkuDetails(List<SkuDetails> skuDetailsList) {
        for (SkuDetails skuDetails : skuDetailsList){
            listener.p(skuDetails);
        }
    }

    private void notifyPurchaseError(int errorCode) {
        // Only USER_CANCELED maps to true; every other non-OK code passed by the manager maps to
        // false.
        listener.i(errorCode == BillingClient.BillingResponseCode.USER_CANCELED);
    }

    private void refreshIfReady() {
        // Refreshes only after a successful setup; before that, or after a failed one, connect
        // does nothing and the manager's constructor connection supplies the first query.
        if (manager != null && manager.getResponseCode2() == BillingClient.BillingResponseCode.OK) {
            manager.refreshPurchases();
        }
    }

    /**
     * Posts the runnable to the UI thread, creating the handler on first use.
     **/
    private void runOnMainThread(Runnable runnable) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(runnable);
    }

    /**
     * Each sku is tested against the yearly ids, then monthly, then upgrade, so one sku sets at
     * most one flag and unknown skus are ignored. Example: owned skus contain only
     * bl_plus_monthly_1euro, and only the yearly flag is stored; monthly counts as restored and
     * yearly as lost, and since restored is checked first only V is sent.
     */
    private void validateOwnedProducts(List<String> ownedSkus) {
        if (activity == null) {
            return;
        }

        logDebug("validateOwnedProducts");

        Context appContext = activity.getApplicationContext();

        // Read before any flag is written, so the comparison is against the previous state.
        boolean hadYearlySubscription = SubscriptionStore.isYearlySubscribed(appContext);
        boolean hadMonthlySubscription = SubscriptionStore.isMonthlySubscribed(appContext);
        boolean hadInAppProduct = SubscriptionStore.hasPurchasedProduct(appContext);

        List<String> yearlyIds = ProductIds.getYearlySubscriptionSkus();
        List<String> monthlyIds = ProductIds.getMonthlySubscriptionSkus();
        List<String> inAppIds = ProductIds.getUpgradeSkus();

        boolean hasYearlySubscription = false;
        boolean hasMonthlySubscription = false;
        boolean hasInAppProduct = false;

        for (String sku : ownedSkus) {
            if (yearlyIds.contains(sku)) {
                hasYearlySubscription = true;
            } else if (monthlyIds.contains(sku)) {
                hasMonthlySubscription = true;
            } else if (inAppIds.contains(sku)) {
                hasInAppProduct = true;
            }
        }

        boolean restoredPurchases = false;
        boolean lostPurchases = false;

        // For each of the three kinds a flag is written only when ownership changed, so an
        // unchanged state sends no event.
        if (hasYearlySubscription) {
            if (!hadYearlySubscription) {
                logDebug("validateOwnedProducts: purchase restored - SUBS YEARLY");
                SubscriptionStore.setYearlySubscribed(appContext, true);
                restoredPurchases = true;
            }
        } else {
            if (hadYearlySubscription) {
                logDebug("validateOwnedProducts: purchase lost - SUBS YEARLY");
                SubscriptionStore.setYearlySubscribed(appContext, false);

                lostPurchases = true;
            }
        }

        if (hasMonthlySubscription) {
            if (!hadMonthlySubscription) {
                logDebug("validateOwnedProducts: purchase restored - SUBS MONTHLY");
                SubscriptionStore.setMonthlySubscribed(appContext, true);
                restoredPurchases = true;
            }
        } else {
            if (hadMonthlySubscription) {
                logDebug("validateOwnedProducts: purchase lost - SUBS MONTHLY");
                SubscriptionStore.setMonthlySubscribed(appContext, false);
                lostPurchases = true;
            }
        }

        if (hasInAppProduct) {
            if (!hadInAppProduct) {
                logDebug("validateOwnedProducts: purchase restored - IAP");
                SubscriptionStore.setPurchasedProduct(appContext, true);
                restoredPurchases = true;
            }
        } else {
            if (hadInAppProduct) {
                logDebug("validateOwnedProducts: purchase lost - IAP");
                SubscriptionStore.setPurchasedProduct(appContext, false);

                lostPurchases = true;
            }
        }

        // At most one notification per pass: restored wins over lost when both happened.
        if (restoredPurchases) {
            if (listener != null) {
                logDebug("validateOwnedProducts: notify purchase restored");
                runOnMainThread(() -> listener.V());
            }
        } else if (lostPurchases) {
            if (listener != null) {
                logDebug("validateOwnedProducts: notify purchase lost");
                runOnMainThread(() -> listener.D());
            }
        }
    }

    @Override
    public void onBillingConnected() {
        if (listener != null) {
            // F is posted whether or not the activity is still active; the two detail queries are
            // skipped once it is finishing or released.
            runOnMainThread(() -> listener.F());
        }

        if (manager != null && activity != null && !activity.isFinishing()) {
            // Subscriptions and the upgrade need separate queries because each query carries a
            // single sku type; both results go to onSkuDetailsResult.
            manager.querySkus(BillingClient.SkuType.SUBS, ProductIds.getAllSubscriptionSkus(), this::onSkuDetailsResult);
            manager.querySkus(BillingClient.SkuType.INAPP, ProductIds.getUpgradeSkus(), this::onSkuDetailsResult);
        }
    }

    @Override
    public void onPurchasesLoaded(@Nullable List<Purchase> purchases, boolean isFreshPurchase) {
        // Purchases arriving after release, or while the activity finishes, are dropped without
        // touching SubscriptionStore.
        if (manager != null && activity != null && !activity.isFinishing()) {
            processOwnedPurchases(purchases, isFreshPurchase);
        }
    }

    @Override
    public void onPurchaseError(int errorCode) {
        // errorCode is any non-OK response from a purchase flow, user cancellation included.
        if (listener != null) {
            runOnMainThread(() -> notifyPurchaseError(errorCode));
        }
    }

    /**
     * Asks the manager to close its connection and clears activity, so the purchase methods and
     * purchase-list handling become no-ops afterwards.
     */
    public void release() {
        if (manager != null) {
            manager.destroy();
        }

        if (activity != null) {
            activity = null;
        }
    }

    /**
     * Called on each resume, so SubscriptionStore and the listener's s reflect current purchases
     * after every return to the screen.
     */
    public void connect() {
        refreshIfReady();
    }

    public void purchaseInApp(@NonNull String productId) {
        // The -1 check passes once a setup has finished with a code of 0 or above; the manager's
        // initial SERVICE_DISCONNECTED value, -1, blocks it.
        if (manager != null && activity != null
                && manager.getResponseCode2() > -1) {
            manager.launchPurchase(activity, productId, BillingClient.SkuType.INAPP);
        }
    }

    public void purchaseSubscription(@NonNull String productId) {
        if (manager != null && activity != null
                && manager.getResponseCode2() > -1) {
            // Looks for an owned subscription so the new flow replaces it rather than adding a
            // second one. With several matches the last one in list order wins, which after the
            // newest-first sort is the oldest; with none the value stays null and a plain
            // subscription is bought.
            List<Purchase> purchases = manager.getPurchases();
            Purchase ownedSubscriptionPruchase = null;
            for (Purchase purchase : purchases) {
                for (String sku : ProductIds.getAllSubscriptionSkus()) {
                    if (purchase.getSkus().contains(sku)) {
                        ownedSubscriptionPruchase = purchase;
                        break;
                    }
                }
            }

            manager.launchBillingFlow(activity, productId, ownedSubscriptionPruchase,
                    BillingClient.SkuType.SUBS);
        }
    }

    public void setDebugMode(boolean enabled) {
        this.debugMode = enabled;
    }

    /**
     * Receives billing events. The method names are shared with the native
     * implementations in {@link BillingBearlockActivity}.
     */
    public interface BillingListener {
        // A product recorded as owned is no longer owned.
        void D();
        // The billing connection is ready.
        void F();
        // A product not recorded as owned has been restored.
        void V();
        // A purchase flow ended with an error; true when the user cancelled it.
        void i(boolean isCanceled);
        // Details of an available product were loaded.
        void p(@NonNull SkuDetails skuDetails);
        // The owned purchases were loaded.
        void s(@NonNull List<Purchase> purchases, boolean isFreshPurchase);
    }
}
