/*
 * Wraps the platform FingerprintManager on API 23 and newer. On construction, if hardware is
 * present and fingerprints are enrolled, it creates an AES/CBC/PKCS7 key in the Android keystore
 * that requires user authentication. It also creates an encrypt-mode cipher over that key and
 * wraps it as the CryptoObject that each authenticate call needs. startListening begins an attempt
 * with a fresh CancellationSignal and stopListening cancels it. The framework reports results to
 * this object as its AuthenticationCallback, and they are forwarded to the FingerprintAuthCallback
 * after a short delay on the main thread.
 */
package net.alvanex.lockapp.fragments;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.widget.Toast;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintManagerAuthenticator extends FingerprintManager.AuthenticationCallback implements FingerprintAuthenticator {
    private Application application;
    private Handler handler;
    /**
     * Stays null if no fingerprint was enrolled at construction or if key or cipher setup failed;
     * in that case startListening does nothing.
     */
    private FingerprintManager.CryptoObject cryptoObject = null;
    private final FingerprintManager fingerprintManager;
    /**
     * Signal for the running attempt; it is non-null only between startListening and
     * stopListening.
     */
    private CancellationSignal cancellationSignal;
    private FingerprintAuthCallback callback;
    /**
     * Set by stopListening and cleared by startListening; failure and error results that arrive
     * while it is set are dropped, but success results are not.
     */
    private boolean cancelled;

    public FingerprintManagerAuthenticator(Application application) {
        this.application = application;
        this.fingerprintManager = getFingerprintManager(application);
        // Results are posted to the main looper, so the callback always runs on the main thread.
        handler = new Handler(Looper.getMainLooper());
        setUpCryptoObject();
    }

    private static void generateKey(KeyStore keyStore, KeyGenerator keyGenerator) {
        try {
            keyStore.load(null);
            // The key is created under the alias bearlock_key, which initCipher reads back.
            // Because user authentication is required, the key can only be used through an
            // authenticated operation such as the CryptoObject passed to authenticate.
            keyGenerator.init(
                    new KeyGenParameterSpec.Builder("bearlock_key",
                            KeyProperties.PURPOSE_ENCRYPT |
                                    KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                            .setUserAuthenticationRequired(true)
                            .setEncryptionPaddings(
                                    KeyProperties.ENCRYPTION_PADDING_PKCS7)
                            .build());
            keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException |
                InvalidAlgorithmParameterException
                | CertificateException | IOException exc) {
            // Checked failures are rethrown unchecked; setUpCryptoObject catches them.
            throw new RuntimeException(exc);
        }
    }

    private static Cipher createCipher(KeyStore keyStore) {
        Cipher cipher;
        try {
            // Uses the same block mode and padding the key was generated with, which gives
            // AES/CBC/PKCS7Padding; a mismatch would make cipher init fail.
            cipher = Cipher.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES + "/"
                            + KeyProperties.BLOCK_MODE_CBC + "/"
                            + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException |
                NoSuchPaddingException e) {
            throw new RuntimeException(
                    "Failed to get an instance of Cipher", e);
        }
        return cipher;
    }

    private void log(String message) {
    }

    private static FingerprintManager getFingerprintManager(Context context) {
        // getSystemService returns null when the service is unavailable, which is why every query
        // checks fingerprintManager for null.
        return context.getSystemService(FingerprintManager.class);
    }

    private static KeyGenerator createKeyGenerator() {
        try {
            return KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES,
                    "AndroidKeyStore");

        } catch (NoSuchAlgorithmException |
                NoSuchProviderException e) {
            throw new RuntimeException(
                    "Failed to get an instance of KeyGenerator", e);
        }
    }

    private static KeyStore createKeyStore() {
        try {
            return KeyStore.getInstance("AndroidKeyStore");
        } catch (KeyStoreException e) {
            throw new RuntimeException("Failed to get an instance of KeyStore", e);
        }
    }

    /**
     * Returns false instead of throwing when the key cannot be loaded or the cipher rejects it, so
     * setUpCryptoObject leaves cryptoObject null.
     */
    private static boolean initCipher(KeyStore keyStore, Cipher cipher) {
        try {
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey("bearlock_key",
                    null);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (KeyStoreException | CertificateException
                | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e) {
            return false;
        }
    }

    private void setUpCryptoObject() {
        try {
            // The key is only generated when fingerprints are already enrolled; if the user
            // enrolls later, listening only works with a newly constructed instance.
            if (hasEnrolledFingerprints()) {
                KeyStore keyStore = createKeyStore();
                Cipher cipher = createCipher(keyStore);
                KeyGenerator keyGenerator = createKeyGenerator();
                generateKey(keyStore, keyGenerator);
                // Reads the key back through a freshly created and loaded keystore instance.
                if (initCipher(createKeyStore(), cipher)) {
                    cryptoObject = new FingerprintManager.CryptoObject(cipher);
                }
            }
        } catch (Exception e) {
            // Any exception, including those rethrown by the helpers, is shown as a toast instead
            // of failing construction.
            e.printStackTrace();
            Toast.makeText(application, e.getMessage(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void stopListening() {
        // Acts only while an attempt is running, so repeated calls have no further effect.
        if (cancellationSignal != null) {
            cancelled = true;
            cancellationSignal.cancel();
            cancellationSignal = null;
            log("stopListening inside");
        }
        log("stopListening");
    }

    @Override
    public boolean isHardwareDetected() {
        return fingerprintManager != null && fingerprintManager.isHardwareDetected();
    }

    @Override
    public void setCallback(FingerprintAuthCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean hasEnrolledFingerprints() {
        // Also requires hardware, so it returns false both on devices without a sensor and when
        // the service is missing.
        return fingerprintManager != null && fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints();
    }

    @Override
    public void onAuthenticationError(final int errorCode, final CharSequence errString) {
        log("onAuthenticationError");
        // Cancelling through stopListening makes the framework report an error here; checking
        // cancelled keeps that error from reaching the callback as onError.
        if (!cancelled) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The callback is read when the delayed task runs, so a callback replaced or
                    // cleared during the 600 ms delay receives nothing.
                    if (callback != null) {

                        // Only the lockout code is reported separately; every other error code
                        // maps to onError.
                        if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                            callback.onLockout();
                        } else {
                            callback.onError();
                        }
                    }
                }
            }, 600L);
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
    }

    @Override
    public void onAuthenticationFailed() {
        if (!cancelled) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onError();
                    }
                }
            }, 600L);
        }
    }

    @Override
    public void onAuthenticationSucceeded(
            FingerprintManager.AuthenticationResult result) {
        log("onAuthenticationSucceeded");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        }, 300L);

    }

    @Override
    public void startListening() {
        // Does nothing without enrolled fingerprints or a CryptoObject, so callers get no callback
        // in those cases.
        if (hasEnrolledFingerprints()) {
            if (cryptoObject != null) {
                cancellationSignal = new CancellationSignal();
                cancelled = false;
                fingerprintManager.authenticate(cryptoObject, cancellationSignal,
                        0, this, null);
                log("startListening");
            }
        }
    }
}
