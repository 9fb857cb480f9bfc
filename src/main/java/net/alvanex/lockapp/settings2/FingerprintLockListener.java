package net.alvanex.lockapp.settings2;

/**
 * Receives lock-screen events from FingerprintFragment: alternative chosen, unlock, failures,
 * lockout.
 */
public interface FingerprintLockListener
{
    void onAlternativeSelected();
    void onUnlocked();
    void onFailureCountChanged(int failureCount);
    void onLockedOut();
}
