/*
 * Adds nothing to AppListAdapter: rows, binding and taps all come from the parent, which receives
 * every constructor argument unchanged.
 */
package net.alvanex.lockapp.adapters;

import android.app.Activity;

import java.util.ArrayList;

import net.alvanex.lockapp.interfaces.AppPickListener;

/**
 * Rows of the Sensitive tab: String section titles, AppInfo rows and the PremiumBanner row, drawn
 * as AppListAdapter draws them.
 */
public class SensitiveAppsAdapter extends AppListAdapter {

    public SensitiveAppsAdapter(Activity activity, ArrayList<Object> items, AppPickListener listener, boolean canShowAds) {
        super(activity, items, listener, canShowAds);
    }
}
