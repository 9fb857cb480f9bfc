package net.alvanex.lockapp.settings2;

/**
 * Receives fingerprint results: a match, a failed attempt, or lockout.
 */
public interface FingerprintCallback {
    void onSuccess();
    void onFailure();
    void onLockedOut();
}
