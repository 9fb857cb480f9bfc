/*
 * Callback for lock state events: unlocked, locked, shown, dismissed and reset.
 */
package net.alvanex.lockapp.interfaces;

public interface LockStateListener {
    public void onUnlocked();
    public void onLocked();
    public void onShown();
    public void onDismissed();
    public void onReset();
}
