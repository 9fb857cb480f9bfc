/*
 * Base screen that owns a BillingController for its whole lifetime. The controller is created in
 * onCreate with this activity as both host and listener, refreshes purchases on every onResume
 * through connect, and is released in onDestroy. Every listener callback is an empty default for
 * subclasses to override. purchaseInApp and purchaseSubscription forward product ids to the
 * controller.
 */
package net.alvanex.lockapp.billing;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

import net.alvanex.lockapp.activities.BackAppCompatActivity;

public abstract class BillingBackBearLockActivity extends BackAppCompatActivity
        implements BillingController.BillingListener {

    private BillingController billingController;

    /**
     * Passed to the controller in onCreate; true makes it compare the stored ownership flags with
     * each loaded purchase list.
     */
    protected boolean isDebugMode() {
        return false;
    }

    @Override
    public void D() {
    }

    @Override
    public void F() {
    }

    @Override
    public void V() {
    }

    @Override
    public void i(boolean isCanceled) {
    }

    @Override
    public void p(@NonNull SkuDetails product) {
    }

    @Override
    public void s(@NonNull List<Purchase> purchases, boolean isNewPurchase) {
    }

    public void purchaseInApp(@NonNull String productId) {
        billingController.purchaseInApp(productId);
    }

    public void purchaseSubscription(@NonNull String productId) {
        billingController.purchaseSubscription(productId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        billingController = new BillingController(this, this);
        billingController.setDebugMode(isDebugMode());
    }

    @Override
    protected void onDestroy() {
        billingController.release();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        billingController.connect();
    }
}
