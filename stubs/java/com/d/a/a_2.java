// Stand-in for the older code's obfuscated crash logger: records nothing remotely, writes the exception to the log.
package com.d.a;

import android.util.Log;

public class a_2 {
    public static void a(Throwable throwable) {
        Log.w("CrashLog", "non-fatal", throwable);
    }
}
