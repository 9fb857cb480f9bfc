/*
 * Wraps a Play Billing BillingClient. The constructor connects at once; on a successful setup it
 * posts onBillingConnected to the main thread and queries owned in-app and subscription purchases.
 * Each purchase from a query or a finished purchase flow must pass a signature check against the
 * public key. Valid ones are acknowledged if needed, collected in purchases, and handed to the
 * listener on the main thread. Service work goes through executeWhenConnected, which runs it now
 * or after a fresh successful connection. Queried sku details are cached so a flow can later be
 * launched by product id.
 */
package net.alvanex.lockapp.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Handles all the interactions with Play Store (via Billing library), maintains connection to
 * it through BillingClient and caches temporary states/data if needed
 */
public class BillingManager implements PurchasesUpdatedListener {

    // Logging is disabled.
    private void log(String msg) {
    }

    /**
     * A reference to BillingClient
     **/
    private BillingClient billingClient;

    /**
     * True if billing service is connected now.
     */
    private boolean connected;

    /**
     * Created lazily by runOnMainThread; every listener call is posted through it.
     */
    private Handler handler;

    /**
     * Verified purchases: cleared on each successful query but only appended to after a purchase
     * flow. The same list object goes to the listener and is returned by getPurchases.
     */
    private final List<Purchase> purchases = new ArrayList<>();

    /**
     * Starts at SERVICE_DISCONNECTED and is overwritten by every setup result, OK or not; a
     * disconnection does not reset it.
     */
    private int lastResponseCode = BillingClient.BillingResponseCode.SERVICE_DISCONNECTED;

    /**
     * Grows with every sku query and is never cleared, so details stay available to findSkuDetails
     * for the manager's lifetime.
     */
    private final Set<SkuDetails> skuDetailsSet = new HashSet<>();

    // Public key for verification.
    private final String publicKey;

    private final BillingManagerListener listener;

    public BillingManager(@NonNull Context context, @NonNull String publicKey, BillingManagerListener listener) {
        this.publicKey = publicKey;
        log("Creating Billing client.");
        this.listener = listener;
        // The library requires enablePendingPurchases before build; setListener routes
        // purchase-flow results to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build();

        log("Starting setup.");

        // Start setup. This is needed to set up a connection to Play.
        startConnection(() -> onSetupSuccess());
    }

    private void processPurchases(@Nullable List<Purchase> purchasesList, boolean isFreshPurchase) {
        if (purchasesList != null) {
            for (Purchase purchase: purchasesList) {
                handlePurchase(purchase);
            }
        }

        // Notifies even when the list is null or every purchase failed verification, so the
        // listener always hears back after a query or a successful flow.
        runOnMainThread(() -> notifyPurchases(isFreshPurchase));
    }

    /**
     * Handle the result of the purchases query if it's successful. Otherwise do nothing.
     **/
    private void handleQueryResult(Purchase.PurchasesResult purchasesResult) {
        // A non-OK in-app query result stops here before the list is cleared, so the previous
        // purchases stay and the listener is not called.
        if (billingClient == null || purchasesResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            log("Billing client was null or result code (" + purchasesResult.getResponseCode() + ") was bad - quitting");
            return;
        }

        log("Query inventory was successful.");

        // Clearing first makes the list mirror exactly this query's verified purchases.
        purchases.clear();

        processPurchases(purchasesResult.getPurchasesList(), false);
    }

    /**
     * Starts querying purchases from Play. If the result is successful, we pass them further
     * through #handleQueryResult method.
     **/
    private void queryPurchases2() {
        // Query for purchases.
        // We have to call Billing API two times: one for subscriptions other for normal (in-app) purchases.

        executeWhenConnected(this::queryAllPurchases);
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
     * Start a connection with Play. The runnable is executed once setup succeeds.
     **/
    private void startConnection(@Nullable Runnable executeOnSuccess) {
        // After destroy the client is null, so nothing happens and the runnable is dropped.
        if (billingClient != null) {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult setupResult) {
                    int responseCode = setupResult.getResponseCode();
                    log("Setup finished. Response code: " + responseCode);
                    // The waiting runnable runs, and connected becomes true, only on OK; any other
                    // result drops the runnable.
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        connected = true;
                        if (executeOnSuccess != null) {
                            executeOnSuccess.run();
                        }
                    }
                    // Assigned after the runnable has run, so code inside it still sees the
                    // previous code.
                    lastResponseCode = responseCode;
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Only connected is cleared; the next executeWhenConnected call reconnects.
                    connected = false;
                }
            });
        }
    }

    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     */
    private boolean isPurchaseValid(String signedData, String signature) {
        try {
            // A false from the verifier or an IOException rejects the purchase.
            return SignatureVerifier.verify(publicKey, signedData, signature);
        } catch (IOException e) {
            log("Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

    /**
     * Each call made while disconnected starts its own connection, so several queued operations
     * each wait on a separate setup callback.
     */
    private void executeWhenConnected(Runnable toExecute) {
        if (connected) {
            toExecute.run();
        } else {
            startConnection(toExecute);
        }
    }

    @Nullable
    private SkuDetails findSkuDetails(@NonNull String productId) {
        // Linear search over the cached details; returns null until a query has delivered details
        // for productId.
        if (skuDetailsSet != null && !skuDetailsSet.isEmpty()) {
            for (SkuDetails details: skuDetailsSet) {
                if (details.getSku().equals(productId)) {
                    return details;
                }
            }
        }

        return null;
    }

    private void handlePurchase(Purchase purchase) {
        // Rejected purchases are neither acknowledged nor added, so they never reach the
        // listener's list.
        if (!isPurchaseValid(purchase.getOriginalJson(), purchase.getSignature())) {
            log("Got a purchase: " + purchase + "; but signature is bad. Skipping...");
            return;
        }

        // Acknowledgement is asynchronous and its result is only logged; the purchase is added
        // regardless of whether it later succeeds.
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, result -> {
                Log.d("BillingManager", "Purchase acknowledged " + purchase);
            });
        }

        log("Got a verified purchase: " + purchase);

        purchases.add(purchase);
    }

    private void startBillingFlow(@NonNull String productId, @Nullable Purchase oldPurchase, @NonNull String type, @NonNull Activity activity) {
        SkuDetails skuDetails = findSkuDetails(productId);
        // Without cached details for productId nothing is launched and no error is reported, so
        // the detail queries must have finished first.
        if (skuDetails != null) {
            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails);

            // An old token is attached only for subs flows with a non-empty token, which makes the
            // purchase replace that subscription.
            if (oldPurchase != null
                    && !TextUtils.isEmpty(oldPurchase.getPurchaseToken())
                    && "subs".equals(type)) {
                builder.setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                        .setOldSkuPurchaseToken(oldPurchase.getPurchaseToken())
                        .build());
            }

            BillingFlowParams params = builder.build();
            billingClient.launchBillingFlow(activity, params);
        }
    }

    private void onSetupSuccess() {
        // The listener hears of the connection before purchases are queried; the query then runs
        // directly because connected is already true.
        runOnMainThread(() -> listener.onBillingConnected());
        log("Setup successful. Querying inventory.");
        queryPurchases2();
    }

    private void notifyPurchases(boolean isFreshPurchase) {
        listener.onPurchasesLoaded(purchases, isFreshPurchase);
    }

    private void notifyError(int error) {
        listener.onPurchaseError(error);
    }

    /**
     * Runs synchronously on the calling thread. Subscription purchases are appended to the in-app
     * result's list, so handleQueryResult sees one combined list: 1 in-app and 2 subscription
     * purchases, with both codes OK, give 3 entries to verify. Subscriptions are left out when the
     * feature check or their own query fails.
     */
    private void queryAllPurchases() {
        if (billingClient == null) {
            return;
        }
        long startTime = System.currentTimeMillis();

        Purchase.PurchasesResult res = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        long elapsedTime = System.currentTimeMillis() - startTime;
        log("Querying purchases elapsed time: " + elapsedTime + "ms");
        // If there are subscriptions supported, we add subscription rows as well
        if (res.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            log("queryPurchases() got an error response code: " + res.getResponseCode());
        }
        if (areSubscriptionsSupported2()) {
            Purchase.PurchasesResult subscriptionResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
            elapsedTime = System.currentTimeMillis() - startTime;
            log("Querying purchases and subscriptions elapsed time: " + elapsedTime + "ms");
            log("Querying subscriptions result code: " + subscriptionResult.getResponseCode()
                    + " res: " + (subscriptionResult.getPurchasesList() != null ? subscriptionResult.getPurchasesList().size() : 0));

            if (subscriptionResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if (res.getPurchasesList() != null) {
                    res.getPurchasesList().addAll(subscriptionResult.getPurchasesList());
                }
            } else {
                log("Got an error response trying to query subscription purchases");
            }
        } else {
            log("Skipped subscription purchases query since they are not supported");
        }

        handleQueryResult(res);
    }

    /**
     * Caches the details before forwarding the result, so findSkuDetails can already use them when
     * the caller's listener runs.
     */
    private void onSkuDetailsResult(SkuDetailsResponseListener listener, BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        if (skuDetailsList != null) {
            skuDetailsSet.addAll(skuDetailsList);
        }
        listener.onSkuDetailsResponse(billingResult, skuDetailsList);
    }

    private void querySkuDetails(List<String> skuList, String type, SkuDetailsResponseListener listener) {
        if (billingClient == null) {
            return;
        }
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType(type);
        billingClient.querySkuDetailsAsync(params.build(),
                (billingResult, skuDetailsList) -> onSkuDetailsResult(listener, billingResult, skuDetailsList));
    }

    /**
     * Queries purchases again if the last setup finished successfully.
     */
    public void refreshPurchases() {
        // Skips the query when no setup has succeeded or the latest one failed.
        if (getResponseCode2() == BillingClient.BillingResponseCode.OK) {
            queryPurchases2();
        }
    }

    /**
     * Returns without querying after destroy; otherwise the detail query runs once the service is
     * connected.
     */
    public void querySkus(@BillingClient.SkuType String type, List<String> skus, SkuDetailsResponseListener listener) {
        if (billingClient == null) {
            return;
        }
        executeWhenConnected(() -> querySkuDetails(skus, type, listener));
    }

    /**
     * Checks if subscriptions are supported for current client
     */
    public boolean areSubscriptionsSupported2() {
        int responseCode = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
                .getResponseCode();
        // Any response other than OK counts as not supported.
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            log("areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == BillingClient.BillingResponseCode.OK;
    }

    public void destroy() {
        log("Destroying the manager.");

        // Closes and clears the client only when it is ready; after that every method that checks
        // for a null client returns early.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    public int getResponseCode2(){
        return lastResponseCode;
    }

    /**
     * Returns the live list, which this class clears and refills, so callers see later changes.
     */
    public List<Purchase> getPurchases() {
        return purchases;
    }

    public void launchBillingFlow(@NonNull Activity activity, @NonNull String productId,
                                  @Nullable Purchase oldPurchase, String type) {
        executeWhenConnected(() -> startBillingFlow(productId, oldPurchase,type, activity));
    }

    public void launchPurchase(@NonNull Activity activity, @NonNull String productId, String type) {
        // A plain purchase carries no old purchase, so no subscription replacement is requested.
        launchBillingFlow(activity, productId, null, type);
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        // OK processes the purchases with isFreshPurchase true; every other code, USER_CANCELED
        // included, is logged and then reported to the listener through notifyError.
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                // verifies, acknowledges and stores the purchases
                processPurchases(purchases, true);
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                // user canceled the purchase
                log("onPurchasesUpdated() - user cancelled the purchase flow - skipping");
                break;
            default:
                log("onPurchasesUpdated() got unknown resultCode: " + responseCode);
        }

        if (responseCode != BillingClient.BillingResponseCode.OK) {
            runOnMainThread(() -> notifyError(responseCode));
        }
    }

    /**
     * Callbacks that this class always posts to the main thread.
     */
    public interface BillingManagerListener {
        void onPurchaseError(int error);
        void onBillingConnected();
        void onPurchasesLoaded(List<Purchase> purchases, boolean isFreshPurchase);
    }
}
