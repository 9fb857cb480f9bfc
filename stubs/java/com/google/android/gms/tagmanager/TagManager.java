// Stand-in for Google Tag Manager (not served here). The real service fetches the container that the
// app's maker publishes; this one reads the published values from the key=value file (java.util.Properties
// format) that the system property "tagmanager.container" names. Without that setting, or when the file
// can't be read, there is no container and the app keeps its defaults.
package com.google.android.gms.tagmanager;

import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public final class TagManager {
    private TagManager() {
    }

    /** The holder of the published container, or null when nothing is published. */
    public static ContainerHolder loadContainer() {
        // Reads the file at once on the calling thread, whereas Tag Manager loads asynchronously
        // and delivers the holder through a pending result.
        String file = System.getProperty("tagmanager.container");
        if (file == null) {
            return null;
        }
        Properties values = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            values.load(in);
        } catch (IOException e) {
            Log.w("TagManager", "no container: " + e);
            return null;
        }
        Container container = values::getProperty;
        return () -> container;
    }
}
