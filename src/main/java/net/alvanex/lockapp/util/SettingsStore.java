/*
 * Persists the app's settings, counters and one-time flags as typed key/value pairs in a single
 * private SharedPreferences file, through static getters and setters that hold no state of their
 * own. Every accessor goes through getSettingsPrefs, and every write uses apply, so later reads
 * see the new value at once while the disk write happens in the background. Counters are
 * incremented by reading and then writing, and two values, the daily unlock count and the snooze
 * window, are stored in structured form.
 */
package net.alvanex.lockapp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.Date;

import net.alvanex.lockapp.model.DateCount;
import net.alvanex.lockapp.model.TimeRange;

public class SettingsStore {

    /**
     * Used by the daily unlock counter to turn DateCount into JSON and back; one instance serves
     * all calls.
     */
    private static Gson gson = new Gson();

    /**
     * Defaults to true, so a fresh install reports a first launch until setFirstTime(false) is
     * stored.
     */
    public static boolean isFirstTime(Context context) {
        SharedPreferences pref = getSettingsPrefs(context);
        return pref.getBoolean("FirstTime", true);
    }

    public static void setFirstTime(Context context, boolean value) {
        SharedPreferences pref = getSettingsPrefs(context);
        pref.edit().putBoolean("FirstTime", value).apply();
    }

    /**
     * Read-modify-write through two separate preference calls, so two threads incrementing at once
     * can lose a count.
     */
    public static void incrementOpenCount(Context context) {
        int count = getOpenCount(context);
        setOpenCount(context, count + 1);
    }

    public static void incrementSecurityCounter(Context context) {
        int count = getSecurityCounter(context);
        setSecurityCounter(context, count + 1);
    }

    /**
     * Defaults to -1 rather than 0, so after one incrementOpenCount the stored value is 0, and
     * after two it is 1.
     */
    public static int getOpenCount(Context context) {
        SharedPreferences pref = getSettingsPrefs(context);
        return pref.getInt("Counter_Open", -1);
    }

    private static void setOpenCount(Context context, int count) {
        SharedPreferences pref = getSettingsPrefs(context);
        pref.edit().putInt("Counter_Open", count).apply();
    }

    /**
     * getDailyUnlockCounter already resets a stale day, and this check repeats that guard in case
     * the clock crosses midnight between the two Date instants, so the first unlock of a new day
     * stores 1.
     */
    public static void incrementDailyUnlockCounter(Context context) {
        DateCount dateCount = getDailyUnlockCounter(context);
        Date currentDate = new Date();

        if (!dateCount.isSameDay(currentDate)) {
            dateCount = new DateCount(currentDate, 0);
        }

        dateCount.count++;
        setDailyUnlockCounter(context, dateCount);
    }

    /**
     * Never returns null: a missing key, an empty string, JSON that Gson cannot parse, or a count
     * from an earlier day each yield a new DateCount for now with count 0. That reset is not
     * written back until setDailyUnlockCounter is called.
     */
    public static DateCount getDailyUnlockCounter(Context context) {
        Date currentDate = new Date();
        SharedPreferences pref = getSettingsPrefs(context);
        String dateCountJson = pref.getString("Counter_Unlock_Current_Day", null);

        DateCount dateCount = null;

        if (!TextUtils.isEmpty(dateCountJson)) {
            try {
                dateCount = gson.fromJson(dateCountJson, DateCount.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (dateCount == null || !dateCount.isSameDay(currentDate)) {
            dateCount = new DateCount(currentDate, 0);
        }

        return dateCount;
    }

    /**
     * Stores the whole DateCount as JSON, replacing any earlier day's entry.
     */
    public static void setDailyUnlockCounter(Context context, DateCount dateCount) {
        SharedPreferences pref = getSettingsPrefs(context);
        pref.edit().putString("Counter_Unlock_Current_Day", gson.toJson(dateCount)).apply();
    }

    /**
     * Starts at 0, unlike the open count, which starts at -1.
     */
    public static int getSecurityCounter(Context context) {
        SharedPreferences pref = getSettingsPrefs(context);
        return pref.getInt("Counter_Security", 0);
    }

    private static void setSecurityCounter(Context context, int count) {
        SharedPreferences pref = getSettingsPrefs(context);
        pref.edit().putInt("Counter_Security", count).apply();
    }

    /**
     * Fingerprint unlock stays off until it is explicitly enabled.
     */
    public static boolean isFingerprintUnlockEnabled(Context context) {
        SharedPreferences pref = getSettingsPrefs(context);
        return pref.getBoolean("FingerprintUnlockEnabled", false);
    }

    public static void setFingerprintUnlockEnabled(Context context, boolean value) {
        SharedPreferences pref = getSettingsPrefs(context);
        pref.edit().putBoolean("FingerprintUnlockEnabled", value).apply();
    }

    public static boolean isAnimationsEnabled(Context context) {
        SharedPreferences pref = getSettingsPrefs(context);
        return pref.getBoolean("Animations", false);
    }

    public static void setAnimationsEnabled(Context context, boolean value) {
        SharedPreferences pref = getSettingsPrefs(context);
        pref.edit().putBoolean("Animations", value).apply();
    }

    /**
     * Every accessor opens the same private file by name; the platform caches the instance, so
     * repeated lookups are cheap.
     */
    private static SharedPreferences getSettingsPrefs(Context context) {
        return context.getSharedPreferences("com.bear.applock.Settings", Context.MODE_PRIVATE);
    }

    public static void setEmailVerified(Context context, boolean verified) {
        SharedPreferences prefs = getSettingsPrefs(context);
        prefs.edit().putBoolean("Email_Verified", verified).apply();
    }

    public static boolean isEmailVerified(Context context) {
        SharedPreferences prefs = getSettingsPrefs(context);
        return prefs.getBoolean("Email_Verified", false);
    }

    public static void setInlineFeedbackFinished(Context context, boolean value) {
        SharedPreferences prefs = getSettingsPrefs(context);
        prefs.edit().putBoolean("InlineFeedbackFinished", value).apply();
    }

    public static boolean isInlineFeedbackFinished(Context context) {
        SharedPreferences prefs = getSettingsPrefs(context);
        return prefs.getBoolean("InlineFeedbackFinished", false);
    }

    public static boolean isUninstallApps(Context context) {
        SharedPreferences prefs = getSettingsPrefs(context);
        return prefs.getBoolean("UninstallApps", false);
    }

    public static void setUninstallApps(Context context, boolean value) {
        SharedPreferences prefs = getSettingsPrefs(context);
        prefs.edit().putBoolean("UninstallApps", value).apply();
    }

    /**
     * Shorthand for storing false under the key that setAnimationsEnabled writes.
     */
    public static void disableAnimations(Context context) {
        setAnimationsEnabled(context, false);
    }

    public static void setRating(Context context, int rating) {
        SharedPreferences prefs = getSettingsPrefs(context);
        prefs.edit().putInt("Rating", rating).apply();
    }

    /**
     * 0 means no rating is stored; PromptPolicy stops asking for ratings of 1 to 3, or for a
     * rating of 5 when the inline feedback flag is set.
     */
    public static int getRating(Context context) {
        SharedPreferences prefs = getSettingsPrefs(context);
        return prefs.getInt("Rating", 0);
    }

    public static void setCleanerSortBy(Context context, int cleanerSortBy) {
        SharedPreferences prefs = getSettingsPrefs(context);
        prefs.edit().putInt("CleanerSortBy", cleanerSortBy).apply();
    }

    /**
     * The caller supplies the default, so the value of an unset key depends on the call site.
     */
    public static int getCleanerSortBy(Context context, int defaultValue) {
        SharedPreferences prefs = getSettingsPrefs(context);
        return prefs.getInt("CleanerSortBy", defaultValue);
    }

    /**
     * Defaults to true; markEmailVerificationShown flips it to false.
     */
    public static boolean isEmailVerificationFirstTime(Context context) {
        SharedPreferences prefs = getSettingsPrefs(context);
        return prefs.getBoolean("EmailVerificationFirstTime", true);
    }

    public static void markEmailVerificationShown(Context context) {
        SharedPreferences prefs = getSettingsPrefs(context);
        prefs.edit().putBoolean("EmailVerificationFirstTime", false).apply();
    }

    public static boolean isEmailVerificationStarted(Context context) {
        SharedPreferences prefs = getSettingsPrefs(context);
        return prefs.getBoolean("EmailVerificationStarted", false);
    }

    public static void setEmailVerificationStarted(Context context, boolean value) {
        SharedPreferences prefs = getSettingsPrefs(context);
        prefs.edit().putBoolean("EmailVerificationStarted", value).apply();
    }

    /**
     * Stores a plain flag that the caller sets; it does not query the system permission.
     */
    public static void setUsageAccessRequested(Context context, boolean value) {
        SharedPreferences prefs = getSettingsPrefs(context);
        prefs.edit().putBoolean("UsageAccessRequested", value).apply();
    }

    public static boolean isUsageAccessRequested(Context context) {
        SharedPreferences prefs = getSettingsPrefs(context);
        return prefs.getBoolean("UsageAccessRequested", false);
    }

    public static boolean isNotificationAccessRequested(Context context) {
        SharedPreferences prefs = getSettingsPrefs(context);
        return prefs.getBoolean("NotificationAccessRequested", false);
    }

    public static void setNotificationAccessRequested(Context context, boolean value) {
        SharedPreferences prefs = getSettingsPrefs(context);
        prefs.edit().putBoolean("NotificationAccessRequested", value).apply();
    }

    /**
     * The range start is kept under the SnoozeDuration key and the end under SnoozeEnd, and a null
     * range stores 0 for both. The two edits are applied separately, so a read in between can see
     * the new start with the old end.
     */
    public static void setSnoozeState(Context context, TimeRange snoozeState) {
        SharedPreferences prefs = getSettingsPrefs(context);
        prefs.edit().putLong("SnoozeDuration", snoozeState != null ? snoozeState.start : 0).apply();
        prefs.edit().putLong("SnoozeEnd", snoozeState != null ? snoozeState.end : 0).apply();
    }

    /**
     * Never returns null: when nothing was stored, or after setSnoozeState(null), it returns a
     * TimeRange whose start and end are both 0.
     */
    public static TimeRange getSnoozeState(Context context) {
        SharedPreferences prefs = getSettingsPrefs(context);
        long duration = prefs.getLong("SnoozeDuration", 0);
        long end = prefs.getLong("SnoozeEnd", 0);

        return new TimeRange(duration, end);
    }

    public static boolean isSecretProtection(Context context) {
        SharedPreferences prefs = getSettingsPrefs(context);
        return prefs.getBoolean("SecretProtection", false);
    }

    public static void setSecretProtection(Context context, boolean value) {
        SharedPreferences prefs = getSettingsPrefs(context);
        prefs.edit().putBoolean("SecretProtection", value).apply();
    }

    /**
     * Stores whatever string the caller passes; no date format is checked here.
     */
    public static void setAppWallRedDotExpireDate(Context context, String date) {
        SharedPreferences prefs = getSettingsPrefs(context);
        prefs.edit().putString("AppWallRedDotExpireDate", date).apply();
    }

    /**
     * Returns null until a date has been set.
     */
    public static String getAppWallRedDotExpireDate(Context context) {
        SharedPreferences prefs = getSettingsPrefs(context);
        return prefs.getString("AppWallRedDotExpireDate", null);
    }

    /**
     * Read then write, so increments are not atomic; past Integer.MAX_VALUE the int wraps to a
     * negative value, which makes the unlock count checks in PromptPolicy false.
     */
    public static void incrementAppUnlockCounter(Context context) {
        int count = getAppUnlockCounter(context) + 1;
        SharedPreferences prefs = getSettingsPrefs(context);
        prefs.edit().putInt("AppUnlockCounter", count).apply();
    }

    public static int getAppUnlockCounter(Context context) {
        SharedPreferences prefs = getSettingsPrefs(context);
        return prefs.getInt("AppUnlockCounter", 0);
    }

    public static void setAppRated(Context context, boolean rated) {
        SharedPreferences prefs = getSettingsPrefs(context);
        prefs.edit().putBoolean("AppRated", rated).apply();
    }

    /**
     * Once this is true, PromptPolicy.canShowPrompts returns false.
     */
    public static boolean isAppRated(Context context) {
        SharedPreferences prefs = getSettingsPrefs(context);
        return prefs.getBoolean("AppRated", false);
    }

    public static void setInlineFeedbackGoogleYes(Context context, boolean value) {
        SharedPreferences prefs = getSettingsPrefs(context);
        prefs.edit().putBoolean("InlineFeedbackGoogleYes", value).apply();
    }

    public static boolean isInlineFeedbackGoogleYes(Context context) {
        SharedPreferences prefs = getSettingsPrefs(context);
        return prefs.getBoolean("InlineFeedbackGoogleYes", false);
    }

    public static void setRateUsSuccessDismissed(Context context, boolean value) {
        SharedPreferences prefs = getSettingsPrefs(context);
        prefs.edit().putBoolean("RateUsSuccessDismissed", value).apply();
    }

    public static boolean isRateUsSuccessDismissed(Context context) {
        SharedPreferences prefs = getSettingsPrefs(context);
        return prefs.getBoolean("RateUsSuccessDismissed", false);
    }

    /**
     * Feeds PromptPolicy, which allows the rate prompt only when this count is a multiple of
     * three, such as 0, 3 or 6.
     */
    public static void incrementSaveCounter(Context context) {
        int count = getSaveCounter(context) + 1;
        SharedPreferences prefs = getSettingsPrefs(context);
        prefs.edit().putInt("SaveCounter", count).apply();
    }

    public static int getSaveCounter(Context context) {
        SharedPreferences prefs = getSettingsPrefs(context);
        return prefs.getInt("SaveCounter", 0);
    }

    public static void setFreeTrialUnlocked(Context context, boolean value) {
        SharedPreferences prefs = getSettingsPrefs(context);
        prefs.edit().putBoolean("FreeTrialUnlocked", value).apply();
    }

    public static boolean isFreeTrialUnlocked(Context context) {
        SharedPreferences prefs = getSettingsPrefs(context);
        return prefs.getBoolean("FreeTrialUnlocked", false);
    }

    public static void setNotificationsWarningDismissed(Context context, boolean value) {
        SharedPreferences prefs = getSettingsPrefs(context);
        prefs.edit().putBoolean("NotificationsWarningDismissed", value).apply();
    }

    public static boolean isNotificationsWarningDismissed(Context context) {
        SharedPreferences prefs = getSettingsPrefs(context);
        return prefs.getBoolean("NotificationsWarningDismissed", false);
    }
}
