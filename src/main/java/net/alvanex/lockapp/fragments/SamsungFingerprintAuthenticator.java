/*
 * Implements fingerprint listening on Samsung devices through the Samsung Pass SDK. The
 * constructor initialises Spass and creates the SpassFingerprint only when the first feature check
 * passes; without it, hasEnrolledFingerprints returns false and the SDK is never asked to
 * identify. startListening and stopListening only post messages to a main-looper handler, and
 * handleMessage turns them into identify and cancel requests on the main thread in posting order.
 * The identifying, cancelPending and retryPending flags follow one identify request through the
 * SDK's onFinished and onCompleted events. A timeout or failed match restarts identification 100
 * ms after onCompleted, until stopListening cancels it.
 */
package net.alvanex.lockapp.fragments;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;
import com.samsung.android.sdk.pass.SpassInvalidStateException;

import java.util.ArrayList;

public class SamsungFingerprintAuthenticator implements FingerprintAuthenticator, Handler.Callback {
    private FingerprintAuthCallback callback;

    private Spass spass;
    private SpassFingerprint spassFingerprint;
    /**
     * Result of feature check 0 at construction; it stays false if initialisation throws before it
     * is assigned.
     */
    private boolean supported;
    private boolean intendedIndexSupported;
    private boolean identifying; // true : identify function is working
    private boolean retryPending; // true : will retry identify
    private boolean cancelPending; // true : cancelIdentify called, onCompleted not yet received

    /**
     * When non-null, this list is passed to setIntendedFingerprintIndex before each identify; it
     * is cleared after any identify that will not be retried.
     */
    private ArrayList<Integer> intendedIndexes = null;

    private Handler handler;

    private static final int MESSAGE_START_LISTENING = 1000;
    private static final int MESSAGE_STOP_LISTENING = 1001;

    public SamsungFingerprintAuthenticator(Application application) {
        spass = new Spass();
        // This class is the handler's callback, so posted messages arrive in handleMessage on the
        // main thread.
        handler = new Handler(Looper.getMainLooper(), this);

        try {
            spass.initialize(application);
            supported = spass.isFeatureEnabled(0);
            intendedIndexSupported = spass.isFeatureEnabled(1);

            // Returning before the SpassFingerprint is created leaves spassFingerprint null, which
            // the other methods check for.
            if (!supported) {
                markUnsupported();
                log("Fingerprint Service is not supported in the device.");
                return;
            }

            spassFingerprint = new SpassFingerprint(application);
            log("Fingerprint Service is supported in the device.");
            log("SDK version : " + spass.getVersionName());
        }
        catch (SsdkUnsupportedException e) {
            // Initialisation failures are only logged; any flags already set keep their values and
            // spassFingerprint stays null.
            log("Exception: " + e);
        }
        catch (UnsupportedOperationException e) {
            log("Fingerprint Service is not supported in the device");
        } catch (Exception e) {
            log("Exception: " + e);
        }
    }

    private void markUnsupported() {
    }

    private void log(String message) {
    }

    /**
     * Returns to idle. cancelPending is left unchanged because only onCompleted clears it.
     */
    private void resetState() {
        intendedIndexes = null;
        retryPending = false;
        identifying = false;
    }

    private SpassFingerprint.IdentifyListener identifyListener = new SpassFingerprint.IdentifyListener() {

        @Override
        public void onFinished(int eventStatus) {
            log("identify finished : reason =" + eventStatus);
            int FingerprintIndex = 0;
            try {
                // The index is read only for logging; if the SDK throws, 0 is logged instead.
                FingerprintIndex = spassFingerprint.getIdentifiedFingerprintIndex();
            } catch (IllegalStateException ise) {
                log(ise.getMessage());
            }
            // Per the log messages, status 0 is a success, 4 means the identify time ran out
            // (retried with no callback) and 8 is a user cancel (no callback, no retry). Any other
            // status counts as a failed match, which is reported as onError and retried.
            if (eventStatus == 0) {
                log("onFinished() : Identify authentification Success with FingerprintIndex : "
                        + FingerprintIndex);
                if (callback != null) {
                    callback.onSuccess();
                }
            } else if (eventStatus == 4) {
                log("onFinished() : The time for identify is finished.");
                retryPending = true;
            } else if (eventStatus == 8) {
                log("onFinished() : User cancel this identify.");
            } else {
                log("onFinished() : Authentification Fail for identify");
                retryPending = true;

                if (callback != null) {
                    callback.onError();
                }
            }

            // Intended indexes carry over only into a retry.
            if (!retryPending) {
                clearIntendedIndexes();
            }
        }

        @Override
        public void onReady() {
            log("identify state is ready");
        }

        @Override
        public void onStarted() {
            log("User touched fingerprint sensor");
        }

        @Override
        public void onCompleted() {
            log("the identify is completed");

            // onCompleted marks the end of a request, so a new one may start only from here. A
            // pending retry is posted as an ordinary start message 100 ms later, which
            // stopListening can still drop.
            identifying = false;
            cancelPending = false;
            if (retryPending) {
                retryPending = false;
                handler.sendEmptyMessageDelayed(MESSAGE_START_LISTENING, 100);
            }
        }

    };

    private void clearIntendedIndexes() {
        intendedIndexes = null;
    }

    @Override
    public void stopListening() {
        // Removing all queued messages first drops a pending start or delayed retry, so no stale
        // restart can follow the stop.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessage(MESSAGE_STOP_LISTENING);
    }

    @Override
    public boolean isHardwareDetected() {
        return supported;
    }

    @Override
    public void setCallback(FingerprintAuthCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean hasEnrolledFingerprints() {
        // Without a SpassFingerprint, from an unsupported device or a failed setup, this reports
        // no registered finger.
        if (spassFingerprint != null) {
            try {
                return spassFingerprint.hasRegisteredFinger();
            } catch (UnsupportedOperationException e) {
                log("Fingerprint Service is not supported in the device");
            }
        }
        return false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_START_LISTENING:
                startIdentifyRequest();
                break;
            case MESSAGE_STOP_LISTENING:
                cancelIdentifyRequest();
                break;
        }
        // Returns true for every message, marking it as handled.
        return true;
    }

    @Override
    public void startListening() {
        handler.sendEmptyMessage(MESSAGE_START_LISTENING);
    }

    private void applyIntendedIndex() {
        // Indexes are applied only when the device supports them and a list has been set.
        if (intendedIndexSupported && spassFingerprint != null && intendedIndexes != null) {
            spassFingerprint.setIntendedFingerprintIndex(intendedIndexes);
        }
    }

    /**
     * A start request is ignored while an identify request is running, and deferred to onCompleted
     * while one is being cancelled. Each failure branch clears identifying so a later start can
     * try again.
     */
    private void startIdentifyRequest() {
        if (!identifying) {
            try {
                identifying = true;
                if (spassFingerprint != null) {
                    applyIntendedIndex();
                    spassFingerprint.startIdentify(identifyListener);
                }
                if (intendedIndexes != null) {
                    log("Please identify finger to verify you with "
                            + intendedIndexes.toString() + " finger");
                } else {
                    log("Please identify finger to verify you");
                }
            } catch (SpassInvalidStateException ise) {
                identifying = false;
                clearIntendedIndexes();
                // type 1: identification is currently blocked
                if (ise.getType() == 1) {
                    if (callback != null) {
                        callback.onLockout();
                    }
                }
            } catch (IllegalStateException ise) {
                identifying = false;
                clearIntendedIndexes();
                log("Exception: " + ise);
            }
        } else if (cancelPending) {
            // Example: stopListening followed quickly by startListening. The cancel sets
            // cancelPending and clears retryPending, this start then sets retryPending, and
            // onCompleted posts a new start 100 ms later.
            retryPending = true;
        } else {
            log("The previous request is remained. Please finished or cancel first");
        }
    }

    private void cancelIdentifyRequest() {
        // Only a running request can be cancelled; otherwise the state is reset to idle.
        if (identifying) {
            try {
                if (spassFingerprint != null) {
                    spassFingerprint.cancelIdentify();
                    cancelPending = true;
                }
                log("cancelIdentify is called");
            } catch (IllegalStateException ise) {
                log(ise.getMessage());
            }
            // The request still counts as running only while a cancel is waiting for onCompleted;
            // if no cancel was issued, the next start can begin at once.
            identifying = cancelPending;
            // Clearing retryPending stops onCompleted from restarting identification after this
            // cancel.
            retryPending = false;
        } else {
            log("Please request Identify first");
            resetState();
        }
    }
}
