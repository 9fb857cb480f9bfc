// Stand-in for Google Tag Manager's container (not served here): a value set published to the app.
package com.google.android.gms.tagmanager;

public interface Container {
    String getString(String key);
}
