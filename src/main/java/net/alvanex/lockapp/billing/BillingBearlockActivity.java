/*
 * Abstract billing base screen in which every declared method, including the listener callbacks
 * and onCreate, onResume and onDestroy, is native, so their bodies run outside Java. The static
 * initializer calls EntryPoint.stub once when the class loads, before any of these methods can be
 * invoked.
 */
package net.alvanex.lockapp.billing;

import android.os.Bundle;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

import net.alvanex.lockapp.activities.BackAppCompatActivity;

import np.dcc.protect.EntryPoint;

public abstract class BillingBearlockActivity extends BackAppCompatActivity
        implements BillingController.BillingListener {

    static {
        EntryPoint.stub(21);
    }

    private BillingController billingController;

    protected native boolean l0();

    @Override
    public native void D();

    @Override
    public native void F();

    @Override
    public native void V();

    @Override
    public native void i(boolean isCanceled);

    @Override
    public native void p(SkuDetails product);

    @Override
    public native void s(List purchases, boolean isNewPurchase);

    @Override
    protected native void onCreate(Bundle savedInstanceState);

    @Override
    protected native void onDestroy();

    @Override
    protected native void onResume();
}
