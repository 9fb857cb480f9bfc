/*
 * Process-wide state and hooks: onCreate makes the analytics tracker, passes the loaded tag
 * container to ContainerHolderStore and registers a screen-off receiver that lets LockOptionStore
 * close the lock session. Because onCreate runs before any activity or service, these are ready
 * when other components read them. The lock and restart checks read live state on each call
 * instead of caching it.
 */
package net.alvanex.lockapp;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tagmanager.TagManager;

import net.alvanex.lockapp.interfaces.KeyboardListener;
import net.alvanex.lockapp.theme.ContainerHolderStore;
import net.alvanex.lockapp.util.LockOptionStore;
import net.alvanex.lockapp.util.PasswordStore;

/**
 * The application: holds the analytics tracker, hands the remote config's container to
 * ContainerHolderStore, and ends the lock session when the screen goes off,
 * so the chosen lock option applies to the apps unlocked during it.
 */
public class BearLockApplication extends Application {
    private Tracker tracker;
    private KeyboardListener keyboardListener;

    @Override
    public void onCreate() {
        super.onCreate();
        tracker = new Tracker();
        ContainerHolderStore.setHolder(TagManager.loadContainer());
        // ACTION_SCREEN_OFF reaches only receivers registered at run time, not ones declared in
        // the manifest, so it is registered here. It is never unregistered, so it lasts as long as
        // the process.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LockOptionStore.checkLockTimeout(context);
            }
        }, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    public Tracker getTracker() {
        return tracker;
    }

    /**
     * Returns the same object as getTracker, the one tracker made in onCreate.
     */
    public Tracker getDefaultTracker() {
        return tracker;
    }

    /**
     * The lock is armed while a PIN or pattern is set.
     */
    public boolean isLocked() {
        return PasswordStore.hasCredentials(this);
    }

    /**
     * The watcher keeps its restart alarm ahead only while the screen is on.
     */
    public boolean shouldScheduleSelfRestart() {
        return ((PowerManager) getSystemService(POWER_SERVICE)).isInteractive();
    }

    public void setKeyboardListener(KeyboardListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }
}
