/*
 * Keeps one process-wide container holder in a static field; ThemeColors reads it for every remote
 * value, and it stays null until set.
 */
package net.alvanex.lockapp.theme;

import com.google.android.gms.tagmanager.ContainerHolder;

/**
 * Holds the shared container holder
 */
public class ContainerHolderStore {

    private static ContainerHolder holder;

    public static ContainerHolder getHolder() {
        return holder;
    }

    public static void setHolder(ContainerHolder holder) {
        ContainerHolderStore.holder = holder;
    }
}
