/*
 * Stores a single boolean under "Result" in its own private preferences file. getResult returns
 * false until setResult runs, and apply makes the new value readable at once while the disk write
 * happens later.
 */
package net.alvanex.lockapp.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ResultStore {
    public static boolean getResult(Context context) {
        return getPrefs(context).getBoolean("Result", false);
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("com.bear.applock.Results", 0);
    }

    public static void setResult(Context context, boolean result) {
        SharedPreferences.Editor edit = getPrefs(context).edit();
        edit.putBoolean("Result", result);
        edit.apply();
    }
}
