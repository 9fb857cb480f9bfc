/*
 * Keeps the app-lock timing state in three private SharedPreferences files. The main file holds
 * the lock option and flags, one file maps package names to exit times, and one maps package names
 * to screen-off lock flags. shouldRequireUnlock reads that state to decide whether opening a
 * locked package needs unlocking. checkLockTimeout updates it on leaving, either stamping exit
 * times or re-arming screen-off locks. The LockAppsIndependently flag, true by default, picks
 * per-package keys over single global keys whenever a package name is given. Option values run 1
 * to 7: after screen off, immediately, then 30 s, 1 m, 5 m, 10 m and 30 m.
 */
package net.alvanex.lockapp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.bear.applock.R;

public class LockOptionStore {
    /**
     * Returns every app to the locked state without touching the chosen option: screen-off flags
     * are re-armed, exit times drop to 0 and both remembered package names are cleared.
     */
    public static void resetAll(Context context) {
        resetScreenOffLock(context);
        clearExitTimes(context);
        setLastUnlockedApp(context, null);
        setLastOpenedLockedApp(context, null);
    }

    /**
     * Option 2 forgets the last unlocked package, so its next check demands unlock. Option 1
     * re-arms every screen-off flag. Options 3 to 7 stamp the current elapsed time as the exit
     * time of the last opened locked package, if one is recorded, and then forget that package.
     */
    public static void checkLockTimeout(Context context) {
        int lockOption = getLockOption(context);
        if (isLockOptionImmediately(lockOption)) {
            setLastUnlockedApp(context, null);
        }
        if (isLockOptionAfterScreenOff(lockOption)) {
            resetScreenOffLock(context);
        } else if (isLockOptionTimed(lockOption)) {
            // The name must be read before the clear at the end, because the stamp belongs to the
            // package that was open and clearing first would leave nothing to stamp.
            String lastLockedApp = getLastOpenedLockedApp(context);
            if (lastLockedApp != null) {
                setLastExitTime(context, SystemClock.elapsedRealtime(), lastLockedApp);
            }
            setLastOpenedLockedApp(context, null);
        }
    }

    /**
     * Only queues the new option; nothing takes effect until applyRequestedLockOption copies it
     * into LockOption. Both writes use commit, so they are on disk before this returns.
     */
    public static void requestLockOptionChange(Context context, int lockOptionNew) {
        setLockOptionChangeRequested(context, true);
        setLockOptionRequested(context, lockOptionNew);
    }

    /**
     * Wipes both the per-package exit map and the global stamp, so getExitTimestamp returns 0 in
     * either mode.
     */
    private static void clearExitTimes(Context context) {
        clearExitTimestamps(context);
        setLastExitTimestamp(context, 0);
    }

    private static void clearExitTimestamps(Context context) {
        getExitTimesPrefs(context).edit().clear().commit();
    }

    /**
     * With the per-package map empty, isScreenOffLockForApp falls back to its default of true, and
     * the global flag is set to true. Under option 1 every package then needs unlocking until
     * setScreenOffLockForApp stores false for it.
     */
    public static void resetScreenOffLock(Context context) {
        clearScreenOffPrefs(context);
        setScreenOffLockApps(context, true);
    }

    private static void clearScreenOffPrefs(Context context) {
        getScreenOffPrefs(context).edit().clear().apply();
    }

    public static void setInvisiblePattern(Context context, boolean invisiblePattern) {
        getLockPrefs(context).edit().putBoolean("InvisiblePattern", invisiblePattern).commit();
    }

    private static void setLastExitTimestamp(Context context, long lastOpenedApp) {
        SharedPreferences.Editor sharedPreferencesEditor = getLockPrefs(context).edit();
        sharedPreferencesEditor.putLong("LastExitTimestamp", lastOpenedApp);
        sharedPreferencesEditor.apply();
    }

    /**
     * A null package name falls back to the global stamp even in independent mode, matching how
     * getExitTimestamp reads it back.
     */
    public static void setLastExitTime(Context context, long exitTime, String packageName) {
        if (!isLockAppsIndependently(context) || packageName == null) {
            setLastExitTimestamp(context, exitTime);
        } else {
            putExitTime(context, exitTime, packageName);
        }
    }

    private static void putExitTime(Context context, long exitTime, String packageName) {
        if (packageName != null) {
            SharedPreferences.Editor sharedPreferencesEditor = getExitTimesPrefs(context).edit();
            sharedPreferencesEditor.putLong(packageName, exitTime);
            sharedPreferencesEditor.apply();
        }
    }

    /**
     * checkLockTimeout uses this name to know whose exit time to stamp; passing null makes
     * getLastOpenedLockedApp return null.
     */
    public static void setLastOpenedLockedApp(Context context, String packageName) {
        SharedPreferences.Editor sharedPreferencesEditor = getLockPrefs(context).edit();
        sharedPreferencesEditor.putString("LastOpenedLockedApp", packageName);
        sharedPreferencesEditor.apply();
    }

    /**
     * Under option 2 this name is what lets shouldRequireUnlock skip the unlock for the same
     * package; null means no package is exempt.
     */
    public static void setLastUnlockedApp(Context context, String packageName) {
        SharedPreferences.Editor sharedPreferencesEditor = getLockPrefs(context).edit();
        sharedPreferencesEditor.putString("LastUnlockedApp", packageName);
        sharedPreferencesEditor.apply();
    }

    public static void setLockAppsIndependently(Context context, boolean lockAppsIndependently) {
        getLockPrefs(context).edit().putBoolean("LockAppsIndependently", lockAppsIndependently).commit();
    }

    public static void setLockDialog(Context context, boolean lockDialog) {
        getLockPrefs(context).edit().putBoolean("LockDialog", lockDialog).commit();
    }

    public static void setLockOption(Context context, int lockOption) {
        SharedPreferences.Editor sharedPreferencesEditor = getLockPrefs(context).edit();
        sharedPreferencesEditor.putInt("LockOption", lockOption);
        sharedPreferencesEditor.apply();
    }

    /**
     * Unlike setLockOption alone, this also wipes screen-off flags, exit times and remembered
     * packages, so state recorded under the previous option is not read under the new one, such as
     * an old exit time compared with a shorter timeout.
     */
    public static void changeLockOption(Context context, int lockOption) {
        setLockOption(context, lockOption);
        resetScreenOffLock(context);
        clearExitTimes(context);
        setLastUnlockedApp(context, null);
        setLastOpenedLockedApp(context, null);
    }

    private static void setLockOptionChangeRequested(Context context, boolean lockOptionChangeRequested) {
        getLockPrefs(context).edit().putBoolean("LockOptionChangeRequested", lockOptionChangeRequested).commit();
    }

    private static void setLockOptionRequested(Context context, int lockOptionRequested) {
        getLockPrefs(context).edit().putInt("LockOptionRequested", lockOptionRequested).commit();
    }

    public static void setRandomKeyboard(Context context, boolean randomKeyboard) {
        getLockPrefs(context).edit().putBoolean("RandomKeyboard", randomKeyboard).commit();
    }

    private static void setScreenOffLockApps(Context context, boolean lockApps) {
        SharedPreferences.Editor sharedPreferencesEditor = getLockPrefs(context).edit();
        sharedPreferencesEditor.putBoolean("ScreenOffLockApps", lockApps);
        sharedPreferencesEditor.apply();
    }

    /**
     * Routes like setLastExitTime: a per-package key in independent mode with a non-null name,
     * otherwise the single global flag.
     */
    public static void setScreenOffLockForApp(Context context, boolean lockAppAfterScreenOff, String packageName) {
        if (!isLockAppsIndependently(context) || packageName == null) {
            setScreenOffLockApps(context, lockAppAfterScreenOff);
        } else {
            putScreenOffForApp(context, lockAppAfterScreenOff, packageName);
        }
    }

    private static void putScreenOffForApp(Context context, boolean screenOffLock, String packageName) {
        SharedPreferences.Editor sharedPreferencesEditor = getScreenOffPrefs(context).edit();
        sharedPreferencesEditor.putBoolean(packageName, screenOffLock);
        sharedPreferencesEditor.apply();
    }

    /**
     * Option 1 defers to the screen-off flag. Option 2 skips unlock only when packageName equals
     * the last unlocked package, so packageName must be non-null there. Options 3 to 7 compare
     * elapsed time with the timeout, e.g. option 3 with exit at 100000 ms and now 120000 ms gives
     * 20000 < 30000, so no unlock. Any other value demands unlock.
     */
    public static boolean shouldRequireUnlock(Context context, int lockOption, String packageName) {
        long lastExitTimestamp = getExitTimestamp(context, packageName);
        String lastUnlockedApp = getLastUnlockedApp(context);
        if (isLockOptionAfterScreenOff(lockOption)) {
            return shouldLockForApp(context, packageName);
        }
        if (isLockOptionImmediately(lockOption)) {
            if (packageName.equals(lastUnlockedApp)) {
                return false;
            }
            // Clearing here means that returning to the earlier package after visiting another one
            // also requires unlocking.
            setLastUnlockedApp(context, null);
            return true;
        } else if (isLockOptionTimed(lockOption)) {
            return isTimedLockExpired(lockOption, lastExitTimestamp);
        } else {
            return true;
        }
    }

    /**
     * Returns 1, the after-screen-off value, when no change is pending, without reading the stored
     * option. Otherwise it stores the requested option, drops the pending flag and the requested
     * value, and returns the option. It uses setLockOption, so exit times and screen-off flags
     * stay as they were.
     */
    public static int applyRequestedLockOption(Context context) {
        if (!isLockOptionChangeRequested(context)) {
            return 1;
        }
        int lockOptionRequested = getLockOptionRequested(context);
        setLockOption(context, lockOptionRequested);
        setLockOptionChangeRequested(context, false);
        clearLockOptionRequested(context);
        return lockOptionRequested;
    }

    private static void clearLockOptionRequested(Context context) {
        getLockPrefs(context).edit().remove("LockOptionRequested").commit();
    }

    private static long getLastExitTimestamp(Context context) {
        return getLockPrefs(context).getLong("LastExitTimestamp", 0);
    }

    /**
     * Returns 0 when nothing has been stamped, which isTimedLockExpired treats as an exit at boot.
     */
    public static long getExitTimestamp(Context context, String packageName) {
        if (!isLockAppsIndependently(context) || packageName == null) {
            return getLastExitTimestamp(context);
        }
        return getExitTimeForApp(context, packageName);
    }

    private static long getExitTimeForApp(Context context, String packageName) {
        return getExitTimesPrefs(context).getLong(packageName, 0);
    }

    public static String getLastOpenedLockedApp(Context context) {
        return getLockPrefs(context).getString("LastOpenedLockedApp", null);
    }

    public static String getLastUnlockedApp(Context context) {
        return getLockPrefs(context).getString("LastUnlockedApp", null);
    }

    /**
     * Defaults to true, so per-package tracking is on until set otherwise.
     */
    public static boolean isLockAppsIndependently(Context context) {
        return getLockPrefs(context).getBoolean("LockAppsIndependently", true);
    }

    public static boolean isLockDialog(Context context) {
        return getLockPrefs(context).getBoolean("LockDialog", false);
    }

    /**
     * Defaults to 1, after screen off, when no option has been saved.
     */
    public static int getLockOption(Context context) {
        return getLockPrefs(context).getInt("LockOption", 1);
    }

    public static boolean isLockOptionChangeRequested(Context context) {
        return getLockPrefs(context).getBoolean("LockOptionChangeRequested", false);
    }

    /**
     * Defaults to 1 if the flag is set but no value was stored.
     */
    private static int getLockOptionRequested(Context context) {
        return getLockPrefs(context).getInt("LockOptionRequested", 1);
    }

    /**
     * Maps the stored option to a localized string resource; an unknown value gives an empty
     * string.
     */
    public static String getLockOptionLabel(Context context) {
        String lockOption = "";
        switch (getLockOption(context)) {
            case 1:
                return context.getString(R.string.lock_option_after_screen_off);
            case 2:
                return context.getString(R.string.lock_option_immediately);
            case 3:
                return context.getString(R.string.lock_option_30s);
            case 4:
                return context.getString(R.string.lock_option_1m);
            case 5:
                return context.getString(R.string.lock_option_5m);
            case 6:
                return context.getString(R.string.lock_option_10m);
            case 7:
                return context.getString(R.string.lock_option_30m);
            default:
                return lockOption;
        }
    }

    /**
     * Same mapping as getLockOptionLabel but with fixed English text instead of resources.
     */
    public static String getLockOptionName(Context context) {
        String lockOption = "";
        switch (getLockOption(context)) {
            case 1:
                return "After screen off";
            case 2:
                return "Immediately";
            case 3:
                return "30 seconds";
            case 4:
                return "1 minute";
            case 5:
                return "5 minutes";
            case 6:
                return "10 minutes";
            case 7:
                return "30 minutes";
            default:
                return lockOption;
        }
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE. All three files are found by these fixed names, so renaming
     * one loses the saved state.
     */
    private static SharedPreferences getLockPrefs(Context context) {
        return context.getSharedPreferences("com.bear.applock.LockOption", 0);
    }

    private static SharedPreferences getExitTimesPrefs(Context context) {
        return context.getSharedPreferences("com.bear.applock.LockOptionsExitTimes", 0);
    }

    private static SharedPreferences getScreenOffPrefs(Context context) {
        return context.getSharedPreferences("com.bear.applock.LockOptionScreenOff", 0);
    }

    public static boolean isInvisiblePattern(Context context) {
        return getLockPrefs(context).getBoolean("InvisiblePattern", false);
    }

    public static boolean isLockOptionImmediately(int lockOption) {
        return lockOption == 2;
    }

    public static boolean isLockOptionAfterScreenOff(int lockOption) {
        return lockOption == 1;
    }

    /**
     * True for the five fixed-timeout options, 3 through 7.
     */
    public static boolean isLockOptionTimed(int lockOption) {
        return lockOption == 3 || lockOption == 4 || lockOption == 5 || lockOption == 6 || lockOption == 7;
    }

    public static boolean isRandomKeyboard(Context context) {
        return getLockPrefs(context).getBoolean("RandomKeyboard", false);
    }

    private static boolean isScreenOffLockApps(Context context) {
        return getLockPrefs(context).getBoolean("ScreenOffLockApps", true);
    }

    /**
     * Reads the per-package flag only in independent mode with a name; a package with no entry
     * counts as locked because that read defaults to true.
     */
    public static boolean shouldLockForApp(Context context, String packageName) {
        if (isLockAppsIndependently(context) && packageName != null) {
            return isScreenOffLockForApp(context, packageName);
        }
        return isScreenOffLockApps(context);
    }

    private static boolean isScreenOffLockForApp(Context context, String packageName) {
        return getScreenOffPrefs(context).getBoolean(packageName, true);
    }

    /**
     * SystemClock.elapsedRealtime counts milliseconds since boot, including sleep, so wall-clock
     * changes do not affect it. The thresholds are 30 s, 1 m, 5 m, 10 m and 30 m. Reaching a
     * threshold exactly counts as expired, e.g. option 4 with exit 500000 and now 560000 gives
     * 60000, not below 60000, so true. Options outside 3 to 7 return false.
     */
    public static boolean isTimedLockExpired(int lockOption, long lastExitTime) {
        if (lockOption == 3) {
            return SystemClock.elapsedRealtime() - lastExitTime < 30000 ? false : true;
        }
        if (lockOption == 4) {
            return SystemClock.elapsedRealtime() - lastExitTime < 60000 ? false : true;
        }
        if (lockOption == 5) {
            return SystemClock.elapsedRealtime() - lastExitTime < 300000 ? false : true;
        }
        if (lockOption == 6) {
            return SystemClock.elapsedRealtime() - lastExitTime < 600000 ? false : true;
        }
        if (lockOption == 7) {
            return SystemClock.elapsedRealtime() - lastExitTime < 1800000 ? false : true;
        }
        return false;
    }
}
