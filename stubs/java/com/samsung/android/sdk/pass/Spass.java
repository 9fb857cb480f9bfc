// Stand-in for the Samsung Pass SDK (not served here): this device has no Samsung Pass, so
// initialize reports it unsupported and nothing else works before a successful initialize.
package com.samsung.android.sdk.pass;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class Spass {
    public void initialize(Context context) throws SsdkUnsupportedException {
        // Always throws here; the SDK throws only where Samsung Pass is unsupported.
        throw new SsdkUnsupportedException("Samsung Pass is not supported on this device");
    }

    public boolean isFeatureEnabled(int feature) {
        throw new IllegalStateException("Samsung Pass is not initialized");
    }

    public String getVersionName() {
        throw new IllegalStateException("Samsung Pass is not initialized");
    }
}
