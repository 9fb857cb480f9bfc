// Stand-in for the device-id helper library: describes the device by its model name.
package device.info.lib.core;

import android.os.Build;

public class DeviceDescriptor {
    public static String getDeviceId() {
        return Build.MODEL;
    }
}
