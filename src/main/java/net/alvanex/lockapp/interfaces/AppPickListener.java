/*
 * Callback handed the AppInfo of an application once one is picked.
 */
package net.alvanex.lockapp.interfaces;

import net.alvanex.lockapp.appinfo.AppInfo;

public interface AppPickListener {
    public void onAppPicked(AppInfo appInfo);
}
