// Stand-in for the Optimizely Android SDK's entry class (obfuscated name d_2): no experiment service
// is reached, so variables keep their defaults; starting reports "started" to the listener at once.
package com.optimizely;

import android.app.Application;

import com.optimizely.integration.a_2;

public class d_2 {
    /** Turns verbose logging on or off: nothing is logged here. */
    public static void c(boolean verbose) {
    }

    /** Sets how often (ms) events would be sent: nothing is sent here. */
    public static void a(long intervalMillis) {
    }

    /** Starts with the given API token and reports the start to the listener. */
    public static void a(String apiToken, Application application, a_2 listener) {
        if (listener != null) {
            listener.a();
        }
    }
}
