package net.alvanex.lockapp.fragments;

import net.alvanex.lockapp.settings2.FingerprintCallback;

/**
 * Reports no hardware and no enrolled fingerprints, and its listening calls do nothing. It also
 * serves settings2's factory as its unsupported authenticator.
 */
public class NoOpFingerprintAuthenticator implements FingerprintAuthenticator, net.alvanex.lockapp.settings2.FingerprintAuthenticator {
    @Override
    public void stopListening() {
        // no-op
    }

    @Override
    public boolean isHardwareDetected() {
        return false;
    }

    @Override
    public void setCallback(FingerprintAuthCallback callback) {
        // no-op
    }

    @Override
    public void setCallback(FingerprintCallback callback) {
        // no-op
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public boolean hasEnrolledFingerprints() {
        return false;
    }

    @Override
    public void startListening() {
        // no-op
    }
}
