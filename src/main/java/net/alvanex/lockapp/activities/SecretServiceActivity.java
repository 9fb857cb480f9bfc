/*
 * A screenless activity whose onCreate only calls startService for LockYourAppsService and then
 * finishes, so it leaves before drawing anything.
 */
package net.alvanex.lockapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import net.alvanex.lockapp.services.LockYourAppsService;

/**
 * Started by LockYourAppsService as it is destroyed: starts the service again and closes at once,
 * showing nothing.
 */
public class SecretServiceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, LockYourAppsService.class));
        // Finishing inside onCreate sends the activity straight to onDestroy without it ever being
        // shown.
        finish();
    }
}
