// Stand-in for the Samsung Pass SDK (not served here): there is no Samsung fingerprint service.
package com.samsung.android.sdk.pass;

import android.content.Context;

import java.util.ArrayList;

public class SpassFingerprint {
    public interface IdentifyListener {
        void onFinished(int eventStatus);

        void onReady();

        void onStarted();

        void onCompleted();
    }

    public SpassFingerprint(Context context) {
        // Always throws here, so no object is ever made, whereas the Samsung Pass SDK's
        // constructor returns one.
        throw new UnsupportedOperationException("Samsung Pass is not supported on this device");
    }

    public boolean hasRegisteredFinger() {
        throw new UnsupportedOperationException();
    }

    public void startIdentify(IdentifyListener listener) {
        throw new UnsupportedOperationException();
    }

    public void cancelIdentify() {
        throw new UnsupportedOperationException();
    }

    public int getIdentifiedFingerprintIndex() {
        throw new UnsupportedOperationException();
    }

    public void setIntendedFingerprintIndex(ArrayList<Integer> indexes) {
        throw new UnsupportedOperationException();
    }
}
