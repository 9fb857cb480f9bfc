/*
 * Wraps the Spass fingerprint SDK behind FingerprintAuthenticator and drives it through messages
 * on a main-looper Handler, so starts and cancels run in order on the main thread. startListening
 * posts a start message; stopListening drops pending messages and then posts a cancel.
 * handleMessage turns these messages into startIdentify and cancelIdentify. A timeout or failed
 * match sets stopRequested, and onCompleted then restarts identification 100 ms later, so scanning
 * continues until success, cancel or stopListening.
 */
package net.alvanex.lockapp.settings2;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;
import com.samsung.android.sdk.pass.SpassInvalidStateException;

import java.util.ArrayList;

public class SamsungFingerprintAuthenticator implements Handler.Callback, FingerprintAuthenticator
{
    private Spass spass;
    private SpassFingerprint spassFingerprint;

    private Handler handler;

    private static final int MSG_START_IDENTIFY = 1000;
    private static final int MSG_CANCEL_IDENTIFY = 1001;

    /**
     * When set and supported, this is applied before each identify. It is cleared after a finish
     * that does not restart, after a failed start, and in resetState.
     */
    private ArrayList<Integer> intendedFingerprintIndex = null;

    /**
     * Set by onFinished for a timeout or failure, then read and cleared by onCompleted to decide
     * on a restart. cancelIdentify and resetState clear it so that no restart follows a cancel.
     */
    private boolean stopRequested = false;
    /**
     * Blocks a second startIdentify while one is running; cleared by onCompleted, by
     * cancelIdentify and when starting throws.
     */
    private boolean identifying = false;
    private boolean supported = false;
    private boolean intendedIndexSupported = false;

    private Application application;
    private FingerprintCallback callback;

    public SamsungFingerprintAuthenticator(Application application)
    {
        this.application = application;
        spass = new Spass();
        handler = new Handler(Looper.getMainLooper(), this);

        // A failure here is only logged and leaves spassFingerprint null, so isAvailable returns
        // false and no identify reaches the SDK.
        try
        {
            spass.initialize(application);
            // The first feature check decides isHardwareDetected and whether spassFingerprint is
            // created; the second gates applyIntendedIndex.
            supported = spass.isFeatureEnabled(0);
            intendedIndexSupported = spass.isFeatureEnabled(1);

            if (!supported)
            {
                onUnsupported();
                log("Fingerprint Service is not supported in the device.");
                return;
            }

            spassFingerprint = new SpassFingerprint(application);

            log("Fingerprint Service is supported in the device.");
            log("SDK version : " + spass.getVersionName());
        }
        catch (SsdkUnsupportedException e)
        {
            log("Exception: " + e);
        }
        catch (UnsupportedOperationException e)
        {
            log("Fingerprint Service is not supported in the device");
        }
        catch (Exception e)
        {
            log("Exception: " + e);
        }
    }

    @Override
    public boolean isHardwareDetected()
    {
        return supported;
    }

    @Override
    public boolean isAvailable()
    {
        // A null SDK object or an UnsupportedOperationException both yield false.
        if (spassFingerprint != null)
        {
            try
            {
                boolean hasRegisteredFinger = spassFingerprint.hasRegisteredFinger();
                return hasRegisteredFinger;
            }
            catch (UnsupportedOperationException e)
            {
                log("Fingerprint Service is not supported in the device");
                return false;
            }
        }
        return false;
    }

    @Override
    public void startListening()
    {
        handler.sendEmptyMessage(MSG_START_IDENTIFY);
    }

    @Override
    public void stopListening()
    {
        // Clearing pending messages first also drops a delayed restart posted by onCompleted, so
        // no new identify follows the cancel.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessage(MSG_CANCEL_IDENTIFY);
    }

    @Override
    public void setCallback(FingerprintCallback callback)
    {
        this.callback = callback;
    }

    private SpassFingerprint.IdentifyListener identifyListener = new SpassFingerprint.IdentifyListener()
    {
        @Override
        public void onFinished(int eventStatus)
        {
            log("identify finished : reason =" + eventStatus);
            // Stays 0 when the index cannot be read; it is used only in the log line.
            int fingerprintIndex = 0;

            try
            {
                fingerprintIndex = spassFingerprint.getIdentifiedFingerprintIndex();
            }
            catch (IllegalStateException ise)
            {
                log(ise.getMessage());
            }

            // Only status 0 reports onSuccess; 8 and 4 report nothing, and any other status
            // reports onFailure. Status 4 and the failure branch set stopRequested, so
            // identification restarts; after 0 or 8 it does not, and the intended index is cleared
            // instead.
            if (eventStatus == 0)
            {
                log("onFinished() : Identify authentification Success with FingerprintIndex : " + fingerprintIndex);
                if (callback != null)
                    callback.onSuccess();
            }
            else if (eventStatus == 8)
            {
                log("onFinished() : User cancel this identify.");
            }
            else if (eventStatus == 4)
            {
                log("onFinished() : The time for identify is finished.");
                stopRequested = true;
            }
            else
            {
                log("onFinished() : Authentification Fail for identify");
                stopRequested = true;
                if (callback != null)
                    callback.onFailure();
            }
            if (!stopRequested)
            {
                clearIntendedIndex();
            }
        }

        @Override
        public void onReady()
        {
            log("identify state is ready");
        }

        @Override
        public void onStarted()
        {
            log("User touched fingerprint sensor");
        }

        @Override
        public void onCompleted()
        {
            log("the identify is completed");
            identifying = false;
            if (stopRequested)
            {
                stopRequested = false;
                // Posted instead of called directly, so removeCallbacksAndMessages in
                // stopListening can still drop it during those 100 ms.
                handler.sendEmptyMessageDelayed(MSG_START_IDENTIFY, 100);
            }
        }
    };

    private void startIdentify()
    {
        if (!identifying)
        {
            try
            {
                // Set before the SDK call so a repeated start message is refused; both catch
                // blocks reset it.
                identifying = true;

                if (spassFingerprint != null)
                {
                    applyIntendedIndex();
                    spassFingerprint.startIdentify(identifyListener);
                }

                if (intendedFingerprintIndex != null)
                {
                    log("Please identify finger to verify you with " + intendedFingerprintIndex.toString() + " finger");
                }
                else
                {
                    log("Please identify finger to verify you");
                }
            }
            catch (SpassInvalidStateException ise)
            {
                identifying = false;
                clearIntendedIndex();
                // Only an invalid state of type 1 reaches the callback, as onLockedOut; other
                // types end with just the flags reset.
                if (ise.getType() == 1)
                {
                    callback.onLockedOut();
                }
            }
            catch (IllegalStateException e)
            {
                identifying = false;
                clearIntendedIndex();
                log("Exception: " + e);
            }
        }
        else
        {
            log("The previous request is remained. Please finished or cancel first");
        }
    }

    private void applyIntendedIndex()
    {
        if (intendedIndexSupported)
        {
            if (spassFingerprint != null && intendedFingerprintIndex != null)
            {
                spassFingerprint.setIntendedFingerprintIndex(intendedFingerprintIndex);
            }
        }
    }

    private void clearIntendedIndex()
    {
        intendedFingerprintIndex = null;
    }

    private void cancelIdentify()
    {
        if (identifying)
        {
            try
            {
                if (spassFingerprint != null)
                {
                    spassFingerprint.cancelIdentify();
                }
                log("cancelIdentify is called");
            }
            catch (IllegalStateException ise)
            {
                log(ise.getMessage());
            }
            identifying = false;

            stopRequested = false;
        }
        else
        {
            // A cancel with nothing running still clears the flags and the intended index.
            log("Please request Identify first");
            resetState();
        }
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case MSG_START_IDENTIFY:
                startIdentify();
                break;
            case MSG_CANCEL_IDENTIFY:
                cancelIdentify();
                break;
        }
        // Every message is reported as handled, including unknown codes.
        return true;
    }

    private void resetState()
    {
        intendedFingerprintIndex = null;
        stopRequested = false;
        identifying = false;
    }

    /**
     * log and onUnsupported have empty bodies, so status messages and the unsupported case lead to
     * no output or action.
     */
    private void log(String text)
    {
    }

    private void onUnsupported()
    {

    }
}
