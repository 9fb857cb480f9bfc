package com.torverel.ivorysdk.core;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Java side of the store bridge. The core module calls its private methods natively, and every
 * outcome goes back through the native callbacks declared below. Purchase, RestorePurchases,
 * AcknowledgePurchase and ConsumePurchase dereference billingClient, so they need Initialize to
 * have run and Disable not to have run since.
 */
public class GooglePlayStoreModuleBridgeHelper {
    private BillingClient billingClient;
    /**
     * Sku of the billing flow launched by Purchase, or null when none is running. Cancel and
     * failure results carry no purchase, so this is the only id they can report.
     */
    private String currentPurchaseProductId = null;

    /**
     * Callback for getting notified whenever a purchase is made.
     * Invoked by Google Billing API.
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> onPurchasesUpdated(billingResult, purchases);

    /**
     * Initializes the Google Billing SDK and fetches the details of the given products.
     * Invoked by the core module natively.
     *
     * @param initProductIds the IDs of the products to fetch from the store.
     * @return true if the initialization was started, otherwise false;
     */
    private boolean Initialize(final String[] initProductIds) {
        // This method could possibly be called when app is already in the background,
        // so it's important to make sure that the activity hasn't finished.
        Activity activity = PlatformHelper.Instance.GetActivity();
        // False tells the core that no connection was attempted, so no initialize callback will
        // follow.
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        // Pending purchases come back with a state other than PURCHASED and are reported as
        // deferred.
        billingClient = BillingClient.newBuilder(activity)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        // The same listener object is passed to startConnection again on every retry, so
        // hasInitialized persists across reconnects.
        final BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
            // Guards against running the setup flow more than once.
            private boolean hasInitialized = false;

            /**
             * Reconnects if the client still exists but isn't ready.
             */
            private void retryConnection() {
                // The client may have been cleared by Disable during the 5 second wait, or may
                // have reconnected already.
                if (billingClient != null && !billingClient.isReady())
                    billingClient.startConnection(this);
            }

            // Retries every 5 seconds for as long as the service keeps disconnecting.
            @Override public void onBillingServiceDisconnected() {
                // Attempt retry connection after 5 seconds.
                new Handler(Looper.getMainLooper()).postDelayed(this::retryConnection, 5000);
            }

            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // A reconnect after a successful setup calls this again. Without the guard,
                // products would be fetched again and another resume listener added.
                if (hasInitialized)
                    return;

                // A non-OK setup is reported once as a failure, and nothing is retried from here.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Using ArrayList for keeping the list of product ids mutable. It'll come into play when we'll remove the ids from
                    // this list for identifying which products haven't been fetched yet.
                    List<String> skuList = new ArrayList<>(Arrays.asList(initProductIds));
                    // In-app and subscription queries run one after the other on the same list.
                    // For ids [a, b, c], if in-app returns a and subscriptions return b, then c is
                    // reported as failed.
                    queryInApp(skuList);

                } else
                    // Unable to connect to Google Play servers.
                    OnStoreModuleBridgeInitializeFailedNative(billingResult.getDebugMessage());
            }

            private void queryInApp(final List<String> skuList) {
                final SkuDetailsParams.Builder inappParams = SkuDetailsParams.newBuilder();
                inappParams.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                billingClient.querySkuDetailsAsync(inappParams.build(), (inappBillingResult, inappSkuDetailsList) -> {
                    onInappSkuDetails(skuList, inappBillingResult, inappSkuDetailsList);
                });
            }

            private void onInappSkuDetails(final List<String> skuList, final BillingResult inappBillingResult, final List<SkuDetails> inappSkuDetailsList) {
                // A null list is treated as nothing found, and the result code is not checked.
                // Every id then goes on to the subscription query.
                if (inappSkuDetailsList != null) {
                    for (final SkuDetails skuDetails : inappSkuDetailsList) {
                        final String productId = skuDetails.getSku();
                        // Only the first copy is removed, so an id passed twice stays in the list.
                        skuList.remove(productId);
                        final String productJson = skuDetails.getOriginalJson();
                        OnProductFetchedNative(productId, skuDetails, productJson);
                    }
                }

                // Runs even when the in-app query failed, so initialization always reaches the
                // final report.
                querySubscriptions(skuList);
            }

            private void querySubscriptions(final List<String> skuList) {
                final SkuDetailsParams.Builder subscriptionParams = SkuDetailsParams.newBuilder();
                subscriptionParams.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
                billingClient.querySkuDetailsAsync(subscriptionParams.build(), (subsBillingResult, subsSkuDetailsList) -> {
                    onSubsSkuDetails(skuList, subsBillingResult, subsSkuDetailsList);
                });
            }

            private void onSubsSkuDetails(final List<String> skuList, final BillingResult subsBillingResult, final List<SkuDetails> subsSkuDetailsList) {
                if (subsSkuDetailsList != null) {
                    for (final SkuDetails skuDetails : subsSkuDetailsList) {
                        final String productId = skuDetails.getSku();
                        skuList.remove(productId);
                        final String productJson = skuDetails.getOriginalJson();
                        OnProductFetchedNative(productId, skuDetails, productJson);
                    }
                }

                // All fetched products have been reported.
                // The ids left in `skuList` are the products that couldn't be fetched.
                for (final String missingId : skuList) {
                    // Failures are reported only after every fetched product has been reported.
                    OnProductFetchFailedNative(missingId);
                }

                // Update the boolean flag.
                hasInitialized = true;

                // Check for unacknowledged purchases whenever the activity resumes.
                PlatformHelper.Instance.AddIvoryActivityLifecycleListener(new PlatformHelper.IvoryActivityLifecycleListener() {
                    @Override
                    public void OnActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
                    }

                    @Override
                    public void OnActivityDestroyed(@NonNull Activity activity) {
                    }

                    @Override
                    public void OnActivityPaused(@NonNull Activity activity) {
                    }

                    @Override
                    public void OnActivityResumed(@NonNull Activity activity) {
                        // Receive INAPP purchase updates.
                        Purchase.PurchasesResult inapps = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                        List<Purchase> purchaseList = inapps.getPurchasesList();
                        // Catches purchases that ended while the app was away. Only PURCHASED and
                        // unacknowledged ones are reported, so the same purchase is reported on
                        // every resume until it is acknowledged, possibly after onPurchasesUpdated
                        // already reported it. The native side must tolerate repeats.
                        if (inapps.getResponseCode() == BillingClient.BillingResponseCode.OK && purchaseList != null) {
                            for (final Purchase purchase : purchaseList) {
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    if (!purchase.isAcknowledged())
                                        OnPurchaseSuccessfulNative(purchase.getSkus().get(0), purchase);
                                }
                            }
                        }

                        // Receive SUBS purchase updates.
                        Purchase.PurchasesResult subscriptions = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                        // Subscriptions follow the same rules as in-app purchases.
                        purchaseList = subscriptions.getPurchasesList();
                        if (subscriptions.getResponseCode() == BillingClient.BillingResponseCode.OK && purchaseList != null) {
                            for (final Purchase purchase : purchaseList) {
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    if (!purchase.isAcknowledged())
                                        OnPurchaseSuccessfulNative(purchase.getSkus().get(0), purchase);
                                }
                            }
                        }
                    }

                    @Override
                    public void OnActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
                    }

                    @Override
                    public void OnActivityStarted(@NonNull Activity activity) {
                    }

                    @Override
                    public void OnActivityStopped(@NonNull Activity activity) {
                    }
                });

                // Notify the core module that initialization has completed.
                OnStoreModuleBridgeInitializedNative();
            }
        };
        // Setup results arrive later through the listener, so true means started, not connected.
        billingClient.startConnection(billingClientStateListener);
        return true;
    }

    /**
     * Disables all the previous Billing
     * components so that they could be free to be reallocated.
     */
    private void Disable() {
        // Calling this twice does nothing the second time. A later Initialize builds a new client.
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /**
     * Attempt to buy the given product.
     * Invoked by the core module natively for purchasing a particular product.
     *
     * @param skuDetails is the details of the product to purchase.
     * @param productId  holds the product ID we wish to purchase.
     */
    private void Purchase(@NonNull final SkuDetails skuDetails, @NonNull final String productId) {
        // This method could possibly be called when app is already in the background,
        // so it's important to make sure that the activity hasn't finished.
        Activity activity = PlatformHelper.Instance.GetActivity();
        // Returns without any native callback, so the core gets no started or failed report.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();

        // OK only means the flow was shown. The result arrives later in onPurchasesUpdated.
        BillingResult launchBillingFlow = billingClient.launchBillingFlow(activity, billingFlowParams);
        if (launchBillingFlow.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // Update the current product currently being purchased.
            currentPurchaseProductId = skuDetails.getSku();
            OnPurchaseStartedNative(skuDetails.getSku());
        }
    }

    /**
     * Reports previous purchases: acknowledged ones as restored, purchased but
     * unacknowledged ones as successful and all others as deferred.
     */
    private void RestorePurchases() {
        // Order matters: acknowledged purchases count as restored whatever their state.
        // Unacknowledged PURCHASED ones count as successful, and the rest, such as pending ones,
        // as deferred. A non-OK query reports nothing.
        Purchase.PurchasesResult inapps = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        List<Purchase> purchaseList = inapps.getPurchasesList();
        if (inapps.getResponseCode() == BillingClient.BillingResponseCode.OK && purchaseList != null) {
            for (final Purchase purchase : purchaseList) {
                if (purchase.isAcknowledged())
                    OnPurchaseRestoredNative(purchase.getSkus().get(0), purchase);
                else if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                    OnPurchaseSuccessfulNative(purchase.getSkus().get(0), purchase);
                else
                    OnPurchaseDeferredNative(purchase.getSkus().get(0));
            }
        }

        // Subscriptions follow the same rules as in-app purchases.
        Purchase.PurchasesResult subscriptions = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        purchaseList = subscriptions.getPurchasesList();
        if (subscriptions.getResponseCode() == BillingClient.BillingResponseCode.OK && purchaseList != null) {
            for (final Purchase purchase : purchaseList) {
                if (purchase.isAcknowledged())
                    OnPurchaseRestoredNative(purchase.getSkus().get(0), purchase);
                else if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                    OnPurchaseSuccessfulNative(purchase.getSkus().get(0), purchase);
                else
                    OnPurchaseDeferredNative(purchase.getSkus().get(0));
            }
        }
    }

    /**
     * Helper method for getting debug responses from Google Play Billing API.
     *
     * @param responseCode is an integer code provided by the Billing API.
     * @return a string message providing data about the meaning of the given integer code.
     */
    private String GetBillingResponseMessage(final int responseCode) {
        // Text for logging only. Codes not listed fall through to the generic message.
        switch (responseCode) {
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                return "The request has reached the maximum timeout before Google Play responds.";
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                return "Requested feature is not supported by Play Store on the current device.";
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                return "Play Store service is not connected now - potentially transient state.";
            case BillingClient.BillingResponseCode.OK:
                return "Success.";
            case BillingClient.BillingResponseCode.USER_CANCELED:
                return "User pressed back or canceled a dialog.";
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                return "Network connection is down.";
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                return "Billing API version is not supported for the type requested.";
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                return "Requested product is not available for purchase.";
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                return "Invalid arguments provided to the API.";
            case BillingClient.BillingResponseCode.ERROR:
                return "Fatal error during the API action.";
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                return "Failure to purchase since item is already owned.";
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                return "Failure to consume since item is not owned.";
        }
        return "Invalid BillingResponseCode.";
    }

    /**
     * Callback function for acknowledging the given purchase.
     *
     * @param purchase        the product acknowledged.
     * @param billingResultiv the outcome of the acknowledgment.
     */
    private void onAcknowledgeResponse(final Purchase purchase, final BillingResult billingResultiv) {
        // Shares its callbacks with onConsumeResponse, so the core sees one completion path for
        // both.
        if (billingResultiv.getResponseCode() == BillingClient.BillingResponseCode.OK)
            OnPurchaseCompletedNative(purchase.getSkus().get(0));
        else
            OnPurchaseCompleteFailedNative(purchase.getSkus().get(0), billingResultiv.getDebugMessage());
    }

    /**
     * Callback function for consumption of the given purchase.
     *
     * @param purchase        the product consumed.
     * @param billingResultiv the outcome of the consumption.
     */
    private void onConsumeResponse(final Purchase purchase, final BillingResult billingResultiv, final String purchaseToken) {
        // Same outcome reporting as an acknowledgement.
        if (billingResultiv.getResponseCode() == BillingClient.BillingResponseCode.OK)
            OnPurchaseCompletedNative(purchase.getSkus().get(0));
        else
            OnPurchaseCompleteFailedNative(purchase.getSkus().get(0), billingResultiv.getDebugMessage());
    }

    /**
     * Callback listener for when a new purchase is made, either valid or invalid.
     *
     * @param billingResult is the object containing the information about the purchase made.
     * @param purchases     contains the purchases that were updated.
     */
    private void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // An OK result with a null list does not match here and falls through to the failure
        // branch with "Error Code: 0".
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            // There might be multiple purchases at once, so we iterate through all of them.
            for (final Purchase purchase : purchases) {
                // Anything not PURCHASED, such as a pending purchase, is reported as deferred.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    OnPurchaseSuccessfulNative(purchase.getSkus().get(0), purchase);
                } else {
                    // If the purchase is not in the purchased state, we consider the purchase process to be delayed.
                    OnPurchaseDeferredNative(purchase.getSkus().get(0));
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Carries no purchase, so the id remembered by Purchase is used. It is null if no flow
            // was launched by Purchase.
            OnPurchaseCancelledNative(currentPurchaseProductId);
        } else {
            // For example, code 6 with debug text "x" gives "Error Code: 6. Debug Message: x", and
            // code 6 with empty debug text gives "Error Code: 6".
            String failureMessage = "Error Code: " + billingResult.getResponseCode();
            if (!billingResult.getDebugMessage().isEmpty())
                failureMessage += ". Debug Message: " + billingResult.getDebugMessage();
            OnPurchaseFailedNative(currentPurchaseProductId, failureMessage);
        }
        // Purchase is no longer under progress.
        currentPurchaseProductId = null;
    }

    /**
     * The following native functions are implemented in the core module.
     */

    // Called when the billing components failed to initialize.
    private native void OnStoreModuleBridgeInitializeFailedNative(@NonNull final String errorMessage);

    // Called when all the necessary billing components are successfully initialized.
    private native void OnStoreModuleBridgeInitializedNative();

    // Called when we have finished fetching a product ID from the store.
    private native void OnProductFetchedNative(@NonNull final String productId, @NonNull final SkuDetails skuDetails, @NonNull final String productJson);

    // Called when a product has failed to be fetch from the store.
    private native void OnProductFetchFailedNative(@NonNull final String productId);

    // Called when we have started purchasing.
    private native void OnPurchaseStartedNative(@NonNull final String productId);

    // Called when we succeed in buying a product.
    private native void OnPurchaseSuccessfulNative(@NonNull final String productId, @NonNull final Purchase purchase);

    // Called when we fail in purchasing.
    private native void OnPurchaseFailedNative(@NonNull final String productId, @NonNull final String errorMessage);

    // Called when the purchase for this product was deferred.
    private native void OnPurchaseDeferredNative(@NonNull final String productId);

    // Called when the purchase for this product has been cancelled.
    private native void OnPurchaseCancelledNative(@NonNull final String productId);

    // Called when the purchasing has completed for this product.
    private native void OnPurchaseCompletedNative(@NonNull final String productId);

    // Called when a previous, acknowledged purchase of this product is found.
    private native void OnPurchaseRestoredNative(@NonNull final String productId, @NonNull final Purchase purchase);

    // Called when we fail in completing the purchasing.
    private native void OnPurchaseCompleteFailedNative(@NonNull final String productId, @NonNull final String errorMessage);

    /**
     * This method tries to acknowledge the given purchase if it isn't acknowledged yet.
     *
     * @param purchase the purchase to be acknowledged.
     */
    private void AcknowledgePurchase(@NonNull final Purchase purchase) {
        // An already acknowledged purchase is reported completed at once, with no call to the
        // store.
        if (purchase.isAcknowledged()) {
            OnPurchaseCompletedNative(purchase.getSkus().get(0));
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            final AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams
                    .newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            final AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = billingResult -> {
                onAcknowledgeResponse(purchase, billingResult);
            };
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
        } else {
            // Pending purchases cannot be acknowledged yet, so they are reported as failed here.
            OnPurchaseCompleteFailedNative(purchase.getSkus().get(0), "ProductState is not PURCHASED.");
        }
    }

    /**
     * Consumes a consumable.
     *
     * @param purchase is the object to be consumed.
     */
    private void ConsumePurchase(@NonNull final Purchase purchase) {
        // An already acknowledged purchase is reported completed and is not consumed.
        if (purchase.isAcknowledged()) {
            OnPurchaseCompletedNative(purchase.getSkus().get(0));
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            final ConsumeParams consumeParams = ConsumeParams
                    .newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            final ConsumeResponseListener consumeResponseListener = (billingResult, purchaseToken) -> {
                onConsumeResponse(purchase, billingResult, purchaseToken);
            };
            billingClient.consumeAsync(consumeParams, consumeResponseListener);
        } else {
            // Pending purchases cannot be consumed yet, so they are reported as failed here.
            OnPurchaseCompleteFailedNative(purchase.getSkus().get(0), "ProductState is not PURCHASED.");
        }
    }
}
