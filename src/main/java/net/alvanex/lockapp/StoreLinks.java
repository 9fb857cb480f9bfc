/*
 * Builds this app's store page link from the package name that the running context reports.
 */
package net.alvanex.lockapp;

import android.content.Context;

public class StoreLinks {
    /**
     * The store page of this app.
     */
    public static String getStoreUrl(Context context) {
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }
}
