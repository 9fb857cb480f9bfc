/*
 * Picks a FingerprintAuthenticator for the device. SamsungFingerprintAuthenticator is used when
 * Build.MANUFACTURER matches the vendor literal (ignoring case) at any API level. Otherwise
 * AndroidFingerprintAuthenticator is used on API 23 and above, and NoOpFingerprintAuthenticator
 * below that. The first two receive the given callback, which may be null.
 */
package net.alvanex.lockapp.settings2;

import android.app.Application;
import android.content.Intent;
import android.os.Build;

import net.alvanex.lockapp.fragments.NoOpFingerprintAuthenticator;

public class FingerprintAuthenticatorFactory
{
    public static FingerprintAuthenticator createAuthenticator(Application application)
    {
        // Leaves the callback null until setCallback is called.
        return createAuthenticator(application, null);
    }

    public static FingerprintAuthenticator createAuthenticator(Application application, FingerprintCallback callback)
    {
        if ("samsung".equalsIgnoreCase(getManufacturer()))
        {
            SamsungFingerprintAuthenticator samsungFingerprintAuthenticator = new SamsungFingerprintAuthenticator(application);
            samsungFingerprintAuthenticator.setCallback(callback);
            return samsungFingerprintAuthenticator;
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            AndroidFingerprintAuthenticator androidFingerprintAuthenticator = new AndroidFingerprintAuthenticator(application);
            androidFingerprintAuthenticator.setCallback(callback);
            return androidFingerprintAuthenticator;
        }
        // The no-op authenticator gets no callback, unlike the other two.
        return new NoOpFingerprintAuthenticator();
    }

    private static String getManufacturer()
    {
        return Build.MANUFACTURER;
    }

    public static Intent getSecuritySettingsIntent()
    {
        // Intent for the system security settings screen; the caller has to start it.
        return new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS);
    }
}
