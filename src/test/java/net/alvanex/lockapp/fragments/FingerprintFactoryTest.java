/*
 * Checks that FingerprintFactory picks a backend from the device manufacturer. It also checks that
 * FingerprintManagerAuthenticator follows the shadowed FingerprintManager on every call: no
 * hardware until the shadow reports it, and enrolled fingerprints as a separate flag.
 */
package net.alvanex.lockapp.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.hardware.fingerprint.FingerprintManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowFingerprintManager;

/** The fingerprint backend chosen for the device, and what it reports on a device without a sensor. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintFactoryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void deviceWithoutFingerprintHardwareReportsNoSensorAndNoFinger() {
        FingerprintAuthenticator authenticator = FingerprintFactory.create(app);
        assertTrue(authenticator instanceof FingerprintManagerAuthenticator);
        assertFalse(authenticator.isHardwareDetected());
        assertFalse(authenticator.hasEnrolledFingerprints());

        // The same authenticator picks up later shadow changes, so it queries the system service
        // on each call.
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        assertTrue(authenticator.isHardwareDetected());
        assertFalse(authenticator.hasEnrolledFingerprints());
        sensor.setHasEnrolledFingerprints(true);
        assertTrue(authenticator.hasEnrolledFingerprints());

        // Once the manufacturer reads "samsung", the factory returns the Samsung backend.
        ShadowBuild.setManufacturer("samsung");
        FingerprintAuthenticator samsung = FingerprintFactory.create(app);
        assertTrue(samsung instanceof SamsungFingerprintAuthenticator);
        // The Samsung backend reports neither a sensor nor a finger, even though the shadowed
        // FingerprintManager now reports both.
        assertFalse(samsung.isHardwareDetected());
        assertFalse(samsung.hasEnrolledFingerprints());
    }
}
