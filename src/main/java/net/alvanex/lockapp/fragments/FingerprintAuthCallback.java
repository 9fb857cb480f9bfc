/*
 * Outcomes an authenticator reports: a match, a lockout, or any other failure.
 */
package net.alvanex.lockapp.fragments;

public interface FingerprintAuthCallback {
    void onSuccess();

    void onLockout();

    void onError();
}
