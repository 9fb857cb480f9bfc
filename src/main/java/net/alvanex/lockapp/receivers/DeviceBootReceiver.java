package net.alvanex.lockapp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.alvanex.lockapp.services.LockYourAppsService;
import net.alvanex.lockapp.util.LockOptionStore;

/**
 * Resets the lock state and starts the lock service.
 */
public class DeviceBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Lock state is reset before the service starts, so after a reboot the service begins from
        // the reset state.
        LockOptionStore.resetAll(context);

        // Start the lock service
        Intent demonService = new Intent(context, LockYourAppsService.class);
        context.startService(demonService);

    }
}
