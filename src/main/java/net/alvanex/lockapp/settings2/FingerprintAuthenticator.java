package net.alvanex.lockapp.settings2;

/**
 * Abstracts a fingerprint source: availability checks, start and stop listening, and result
 * callback.
 */
public interface FingerprintAuthenticator {

    boolean isHardwareDetected();

    boolean isAvailable();
    void startListening();
    void stopListening();

    void setCallback(FingerprintCallback callback);
}
