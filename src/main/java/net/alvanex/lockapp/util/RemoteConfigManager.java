/*
 * Holds one Firebase Remote Config instance, built on the first getInstance call and returned by
 * later calls. The constructor passes it a settings object from a default builder and the defaults
 * resource R.xml.remote_config_defaults.
 */
package net.alvanex.lockapp.util;

import com.bear.applock.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

/**
 * Thin wrapper around Firebase Remote Config.
 */
public class RemoteConfigManager
{
    private static RemoteConfigManager instance;
    private FirebaseRemoteConfig remoteConfig;

    private RemoteConfigManager()
    {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
        remoteConfig.q(configSettings);
        remoteConfig.r(R.xml.remote_config_defaults);
        remoteConfig.c();
    }

    public static RemoteConfigManager getInstance()
    {
        if (instance == null)
        {
            instance = new RemoteConfigManager();
        }
        return instance;
    }
}
