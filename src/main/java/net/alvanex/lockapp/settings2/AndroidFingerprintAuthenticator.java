/*
 * Implements fingerprint authentication with the platform FingerprintManager, tying each scan to
 * an AES/CBC/PKCS7 cipher whose key lives in the Android keystore. The constructor prepares the
 * cipher once. startListening starts a scan only if that preparation succeeded and fingerprints
 * are enrolled, and stopListening cancels the scan. The platform reports results to the callback
 * overrides here, which relay them to the FingerprintCallback after a short delay on a main-looper
 * Handler. The cancelled flag, set by stopListening and cleared by startListening, keeps errors
 * and failed scans that arrive after a cancel from reaching the callback.
 */
package net.alvanex.lockapp.settings2;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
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
public class AndroidFingerprintAuthenticator extends FingerprintManager.AuthenticationCallback implements FingerprintAuthenticator
{
    private Application application;
    private final FingerprintManager fingerprintManager;
    /**
     * Stays null when fingerprints are unavailable or any crypto step fails; startListening then
     * does nothing.
     */
    private FingerprintManager.CryptoObject cryptoObject = null;

    private CancellationSignal cancellationSignal;
    private boolean cancelled;
    private Handler handler;
    private FingerprintCallback callback;

    public AndroidFingerprintAuthenticator(Application application)
    {
        this.application = application;
        fingerprintManager = getFingerprintManager(application);
        // Bound to the main looper, so every delayed result is delivered to the callback on the
        // main thread.
        handler = new Handler(Looper.getMainLooper());
        prepareCrypto();
    }

    /**
     * The steps must run in this order, because the key is generated under KEY_NAME before
     * initCipher looks it up by that alias. Any exception from the helpers, which wrap checked
     * exceptions in RuntimeException, is caught below, printed and shown as a short toast, and
     * cryptoObject stays null.
     */
    private void prepareCrypto()
    {
        KeyStore keyStore;
        Cipher cipher;

        try
        {
            if (isAvailable())
            {
                keyStore = getKeyStore();
                cipher = getCipher(keyStore);
                KeyGenerator keyGenerator = getKeyGenerator();

                createKey(keyStore, keyGenerator);

                // Wrap the cipher in a crypto object only if it could be initialized with the key
                if (initCipher(getKeyStore(), cipher))
                {
                    FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(cipher);
                    this.cryptoObject = cryptoObject;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Toast.makeText(application, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean isHardwareDetected()
    {
        return fingerprintManager.isHardwareDetected();
    }

    @Override
    public boolean isAvailable()
    {
        // Requires both the hardware and at least one enrolled fingerprint; isHardwareDetected
        // checks only the first.
        return fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints();
    }

    @Override
    public void startListening()
    {
        if (!isAvailable() || cryptoObject == null)
            return;

        // A new signal is made for each scan, since a cancelled CancellationSignal stays
        // cancelled. Resetting cancelled re-enables error and failure reports.
        cancellationSignal = new CancellationSignal();
        cancelled = false;
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0 /* flags */, this, null);
        log("startListening");
    }

    @Override
    public void stopListening()
    {
        // Repeated calls do no harm: after the first, the signal is null and only the log line
        // runs.
        if (cancellationSignal != null)
        {
            cancelled = true;
            cancellationSignal.cancel();
            cancellationSignal = null;
            log("stopListening inside");
        }

        log("stopListening");
    }

    @Override
    public void setCallback(FingerprintCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void onAuthenticationError(final int errorCode, CharSequence errString)
    {
        log("onAuthenticationError");
        // Errors that arrive after stopListening are dropped.
        if (cancelled)
            return;

        // After 600 ms the error code picks the callback: 7 goes to onLockedOut and any other code
        // to onFailure. The callback is read when the delay ends, so one cleared in the meantime
        // receives nothing.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (callback == null)
                    return;

                // 7 is FingerprintManager.FINGERPRINT_ERROR_LOCKOUT
                if (errorCode == 7)
                    callback.onLockedOut();
                else
                    callback.onFailure();
            }
        }, 600);
    }

    /**
     * Help messages are ignored and reach no callback.
     */
    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString)
    {

    }

    //Called with incorrect fingerprint
    @Override
    public void onAuthenticationFailed()
    {
        if (cancelled)
            return;

        // Each rejected finger reports onFailure 600 ms later unless stopListening ran first.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (callback != null)
                    callback.onFailure();
            }
        }, 600);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result)
    {
        log("onAuthenticationSucceeded");

        // Success is not checked against cancelled and is relayed after 300 ms, half the delay
        // used for errors and failures.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (callback != null)
                    callback.onSuccess();
            }
        }, 300);
    }

    private static FingerprintManager getFingerprintManager(Context context)
    {
        // Class-based getSystemService needs API 23, which matches the TargetApi on the class.
        return context.getSystemService(FingerprintManager.class);
    }


    /**
     * Gets an instance of {@link KeyStore} from the "AndroidKeyStore" provider.
     *
     * @return {@link KeyStore}
     */
    private static KeyStore getKeyStore()
    {
        KeyStore keyStore;
        try
        {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        }
        catch (KeyStoreException e)
        {
            throw new RuntimeException("Failed to get an instance of KeyStore", e);
        }
        return keyStore;
    }

    /**
     * Gets an instance of {@link KeyGenerator} according to {@link KeyProperties#KEY_ALGORITHM_AES}.
     *
     * @return {@link KeyGenerator}
     */
    private static KeyGenerator getKeyGenerator()
    {
        KeyGenerator keyGenerator;
        try
        {
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        }
        catch (NoSuchAlgorithmException | NoSuchProviderException e)
        {
            throw new RuntimeException("Failed to get an instance of KeyGenerator", e);
        }
        return keyGenerator;
    }

    /**
     * Gets an instance of {@link Cipher} according to {@link KeyProperties#KEY_ALGORITHM_AES}.
     *
     * @return {@link Cipher}
     */
    private static Cipher getCipher(KeyStore keyStore)
    {
        Cipher cipher;
        try
        {
            // The key in createKey is generated with only this block mode and padding, so the two
            // places must change together.
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        }
        catch (NoSuchAlgorithmException |
                NoSuchPaddingException e)
        {
            throw new RuntimeException("Failed to get an instance of Cipher", e);
        }
        return cipher;
    }

    /**
     * Alias shared by createKey and initCipher; both must use the same name for the lookup to find
     * the generated key.
     */
    private static final String KEY_NAME = "bearlock_key";

    /**
     * Creates a symmetric key in the Android Keystore which can only be used after the user has
     * authenticated.
     * <p>
     * The generated key will only be effective within application scope.
     */
    private static void createKey(KeyStore keyStore, KeyGenerator keyGenerator)
    {
        try
        {
            // load(null) initialises the keystore instance; the Android keystore takes no stream
            // or password.
            keyStore.load(null);
            // Set the alias of the entry in Android KeyStore where the key will appear
            // and the constrains (purposes) in the constructor of the Builder

            keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            // The key is stored in the keystore under KEY_NAME. The returned SecretKey is not
            // kept, because initCipher reads it back by alias.
            keyGenerator.generateKey();
        }
        catch (NoSuchAlgorithmException
                | InvalidAlgorithmParameterException
                | CertificateException
                | IOException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Initialize the {@link Cipher} instance with the key created in the
     * {@link #createKey(KeyStore, KeyGenerator)} method.
     *
     * @param keyStore the key store holding the key
     * @param cipher the cipher to initialize
     * @return {@code true} if initialization is successful, {@code false} otherwise, e.g. if the
     * key has been permanently invalidated.
     */
    private static boolean initCipher(KeyStore keyStore, Cipher cipher)
    {
        try
        {
            // Loads the instance passed in, a new one from prepareCrypto, before reading the key
            // back by alias; the entry has no password, so the password argument is null.
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey(KEY_NAME, null);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        }
        catch (KeyPermanentlyInvalidatedException e)
        {
            // A key invalidated by the system, like any other keystore or key error, yields false,
            // and prepareCrypto then leaves cryptoObject null.
            return false;
        }
        catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e)
        {
            return false;
        }
    }

    /**
     * The log body is empty, so log calls produce no output.
     */
    private void log(String text)
    {
    }
}
