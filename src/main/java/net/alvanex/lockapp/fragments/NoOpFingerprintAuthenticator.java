package net.alvanex.lockapp.fragments;

/**
 * Reports no hardware and no enrolled fingerprints, and its listening calls do nothing.
 */
public class NoOpFingerprintAuthenticator implements FingerprintAuthenticator {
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
    public boolean hasEnrolledFingerprints() {
        return false;
    }

    @Override
    public void startListening() {
        // no-op
    }
}
