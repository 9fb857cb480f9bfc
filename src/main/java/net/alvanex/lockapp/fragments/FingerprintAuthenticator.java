/*
 * Common contract for fingerprint backends: hardware and enrollment checks, a result callback, and
 * starting and stopping listening.
 */
package net.alvanex.lockapp.fragments;

public interface FingerprintAuthenticator {

    public void stopListening();

    public boolean isHardwareDetected();

    void setCallback(FingerprintAuthCallback callback);

    public boolean hasEnrolledFingerprints();

    public void startListening();
}
