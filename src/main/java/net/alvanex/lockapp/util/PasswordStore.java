/*
 * Keeps the password, pattern, a temporary password and a confirmed flag in one private
 * SharedPreferences file. A new password goes through storeTempPassword, which keeps it
 * unconfirmed, and resetAll later moves it into Password and marks it confirmed. Each method
 * treats a null Context as a no-op, returning null or false where a value is expected.
 */
package net.alvanex.lockapp.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PasswordStore {
    /**
     * The temporary password must be read before clearTempPassword removes it. If none is stored,
     * Password ends up null, so hasPassword returns false.
     */
    public static void resetAll(Context context) {
        if (context == null) {
            return;
        }
        clearPassword(context);
        setPassword(context, getTempPassword(context));
        clearTempPassword(context);
        setConfirmed(context, true);
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("com.bear.applock.Lock", 0);
    }

    public static String getPassword(Context context) {
        if (context == null) {
            return null;
        }
        return getPrefs(context).getString("Password", null);
    }

    public static String getPattern(Context context) {
        if (context == null) {
            return null;
        }
        return getPrefs(context).getString("Pattern", null);
    }

    public static String getTempPassword(Context context) {
        if (context == null) {
            return null;
        }
        return getPrefs(context).getString("TempPassword", null);
    }

    /**
     * True when either a password or a pattern is stored.
     */
    public static boolean hasCredentials(Context context) {
        boolean hasCredentials = false;
        if (context == null) {
            return false;
        }
        if (!(getPassword(context) == null && getPattern(context) == null)) {
            hasCredentials = true;
        }
        return hasCredentials;
    }

    public static boolean hasPassword(Context context) {
        return context != null && getPassword(context) != null;
    }

    /**
     * Depends only on the constant AppConstants.LOCK_TYPE, compared case-insensitively with
     * "pattern", not on anything stored.
     */
    public static boolean isPatternMode() {
        return AppConstants.LOCK_TYPE.equalsIgnoreCase("pattern");
    }

    /**
     * Removes the password, temporary password and confirmed flag but leaves the pattern, so
     * hasCredentials stays true if a pattern was set.
     */
    public static void clearCredentials(Context context) {
        if (context == null) {
            return;
        }
        clearPassword(context);
        clearTempPassword(context);
        clearConfirmed(context);
    }

    private static void clearPassword(Context context) {
        if (context == null) {
            return;
        }
        getPrefs(context).edit().remove("Password").apply();
    }

    private static void clearConfirmed(Context context) {
        if (context == null) {
            return;
        }
        getPrefs(context).edit().remove("Confirmed").apply();
    }

    private static void clearTempPassword(Context context) {
        if (context == null) {
            return;
        }
        getPrefs(context).edit().remove("TempPassword").apply();
    }

    private static void setPassword(Context context, String password) {
        if (context == null) {
            return;
        }
        getPrefs(context).edit().putString("Password", password).apply();
    }

    private static void setConfirmed(Context context, boolean confirmed) {
        if (context == null) {
            return;
        }
        getPrefs(context).edit().putBoolean("Confirmed", confirmed).apply();
    }

    public static void setPattern(Context context, String pattern) {
        if (context == null) {
            return;
        }
        getPrefs(context).edit().putString("Pattern", pattern).apply();
    }

    private static void setTempPassword(Context context, String tempPassword) {
        if (context == null) {
            return;
        }
        getPrefs(context).edit().putString("TempPassword", tempPassword).apply();
    }

    /**
     * Leaves Password untouched; the new value only replaces it when resetAll runs, and Confirmed
     * stays false until then.
     */
    public static void storeTempPassword(Context context, String tempPassword) {
        if (context == null) {
            return;
        }
        setTempPassword(context, tempPassword);
        setConfirmed(context, false);
    }
}
