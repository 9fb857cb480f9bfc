/*
 * Picks a fingerprint backend for the running device. A Samsung device, matched by manufacturer
 * name in any letter case, gets the Samsung Pass implementation. Other devices on API 23 or newer
 * get the FingerprintManager one, and older devices get a no-op that reports no hardware. The
 * given callback is attached to the first two backends; create passes no callback at all. A helper
 * also builds an intent for the system security settings screen.
 */
package net.alvanex.lockapp.fragments;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

public class FingerprintFactory {
    public static FingerprintAuthenticator create(Application application) {
        return createWithCallback(application, null);
    }

    public static FingerprintAuthenticator createWithCallback(Application application, FingerprintAuthCallback callback) {
        if ("samsung".equalsIgnoreCase(getManufacturer())) {
            SamsungFingerprintAuthenticator samsungFingerprintAuthenticator = new SamsungFingerprintAuthenticator(application);
            samsungFingerprintAuthenticator.setCallback(callback);
            return samsungFingerprintAuthenticator;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManagerAuthenticator fingerprintManagerAuthenticator = new FingerprintManagerAuthenticator(application);
            fingerprintManagerAuthenticator.setCallback(callback);
            return fingerprintManagerAuthenticator;
        } else {
            return new NoOpFingerprintAuthenticator();
        }
    }

    public static Intent createSecuritySettingsIntent() {
        return new Intent(Settings.ACTION_SECURITY_SETTINGS);
    }

    private static String getManufacturer() {
        return Build.MANUFACTURER;
    }
}
