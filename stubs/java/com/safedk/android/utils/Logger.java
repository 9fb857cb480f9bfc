// Stand-in for the SafeDK instrumentation logger that wraps some startActivity calls: logs nothing.
package com.safedk.android.utils;

public class Logger {
    public static void d(String message) {
    }
}
