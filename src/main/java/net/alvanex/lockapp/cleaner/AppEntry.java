/*
 * One row of the cleaner list: an installed app with its package file size, its last-use time in
 * epoch milliseconds (0 when unknown) and its checkbox state.
 */
package net.alvanex.lockapp.cleaner;

import net.alvanex.lockapp.appinfo.AppInfo;

public class AppEntry implements ListItem {

    public AppInfo app;
    public boolean selected;
    public long size;
    public long lastUsed;


    public AppEntry(AppInfo app, long size, long lastUsed, boolean selected) {
        this.app = app;
        this.size = size;
        this.lastUsed = lastUsed;
        this.selected = selected;
    }
}
