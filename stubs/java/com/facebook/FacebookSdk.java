// Stand-in for the Facebook SDK's entry point: there is no Facebook app or account here, so there is
// nothing to set up.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static void sdkInitialize(Context applicationContext) {
    }
}
