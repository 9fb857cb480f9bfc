/*
 * Stores the app's settings, counters, snooze window and daily unlock tally as static reads and
 * writes on one private SharedPreferences file, which getPreferences opens on every call. Each
 * getter supplies its own default for a missing key. Each setter commits with apply(), so writes
 * are asynchronous but later reads in the same process see them. Keys are string literals repeated
 * in the getter and setter of each pair, so renaming one side silently splits the value. Counters
 * are raised by read-then-write increments, and the daily unlock count is kept as a Gson JSON
 * string that starts over when the stored date is not today.
 */
package net.alvanex.lockapp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.Date;

import net.alvanex.lockapp.appinfo.DateCount;
import net.alvanex.lockapp.appinfo.TimeRange;

public class AppPreferences {

    /**
     * Shared Gson instance, used only for the DateCount JSON stored under
     * "Counter_Unlock_Current_Day".
     */
    private static Gson gson = new Gson();



    public static int getAppUnlockCounter(Context context){
        return getPreferences(context).getInt("AppUnlockCounter", 0);
    }

    public static int getOpenCounter(Context context){
        // Defaults to -1 rather than 0, so the first incrementOpenCounter call on a fresh install
        // stores 0.
        return getPreferences(context).getInt("Counter_Open", -1);
    }

    public static int getSecurityCounter(Context context){
        return getPreferences(context).getInt("Counter_Security", 0);
    }

    public static int getRating(Context context){
        return getPreferences(context).getInt("Rating", 0);
    }

    public static int getSaveCounter(Context context){
        return getPreferences(context).getInt("SaveCounter", 0);
    }

    /**
     * The caller chooses the fallback, so different callers can pass different defaults until
     * setCleanerSortBy has written a value.
     */
    public static int getCleanerSortBy(Context context, int defaultvalue){
        return getPreferences(context).getInt("CleanerSortBy", defaultvalue);
    }


    public static boolean isAnimationsEnabled(Context context){
        return getPreferences(context).getBoolean("Animations", false);
    }

    public static boolean isUsageAccessRequested(Context context){
        return getPreferences(context).getBoolean("UsageAccessRequested", false);
    }

    public static boolean isNotificationsWarningDismissed(Context context){
        return getPreferences(context).getBoolean("NotificationsWarningDismissed", false);
    }

    public static boolean isNotificationAccessRequested(Context context){
        return getPreferences(context).getBoolean("NotificationAccessRequested", false);
    }

    public static boolean isRateUsSuccessDismissed(Context context){
        return getPreferences(context).getBoolean("RateUsSuccessDismissed", false);
    }

    public static boolean isFingerprintUnlockEnabled(Context context){
        return getPreferences(context).getBoolean("FingerprintUnlockEnabled", false);
    }

    public static boolean isFreeTrialUnlocked(Context context){
        return getPreferences(context).getBoolean("FreeTrialUnlocked", false);
    }

    public static boolean isFirstTime(Context context){
        // Defaults to true: a missing key means the app has not yet recorded that the first run is
        // over.
        return getPreferences(context).getBoolean("FirstTime", true);
    }

    public static boolean isUninstallAppsEnabled(Context context){
        return getPreferences(context).getBoolean("UninstallApps", false);
    }

    public static boolean isSecretProtectionEnabled(Context context){
        return getPreferences(context).getBoolean("SecretProtection", false);
    }

    public static boolean isEmailVerified(Context context){
        return getPreferences(context).getBoolean("Email_Verified", false);
    }

    public static boolean isEmailVerificationFirstTime(Context context){
        // Also defaults to true; clearEmailVerificationFirstTime is the only writer and always
        // stores false.
        return getPreferences(context).getBoolean("EmailVerificationFirstTime", true);
    }

    public static boolean isEmailVerificationStarted(Context context){
        return getPreferences(context).getBoolean("EmailVerificationStarted", false);
    }

    public static boolean isAppRated(Context context){
        return getPreferences(context).getBoolean("AppRated", false);
    }

    public static boolean isInlineFeedbackFinished(Context context){
        return getPreferences(context).getBoolean("InlineFeedbackFinished", false);
    }

    public static boolean isInlineFeedbackGoogleYes(Context context){
        return getPreferences(context).getBoolean("InlineFeedbackGoogleYes", false);
    }

    /**
     * Private, so the open and security counters change only through their increment methods.
     */
    private static void setOpenCounter(Context context, int openCounter) {
        getPreferences(context).edit().putInt("Counter_Open", openCounter).apply();
    }

    private static void setSecurityCounter(Context context, int securityCounter) {
        getPreferences(context).edit().putInt("Counter_Security", securityCounter).apply();
    }

    public static void setAnimationsEnabled(Context context, boolean isEnabled) {
        getPreferences(context).edit().putBoolean("Animations", isEnabled).apply();
    }

    public static void setUsageAccessRequested(Context context, boolean value) {
        getPreferences(context).edit().putBoolean("UsageAccessRequested", value).apply();
    }

    public static void setNotificationsWarningDismissed(Context context, boolean value) {
        getPreferences(context).edit().putBoolean("NotificationsWarningDismissed", value).apply();
    }
    public static void setNotificationAccessRequested(Context context, boolean value) {
        getPreferences(context).edit().putBoolean("NotificationAccessRequested", value).apply();
    }

    public static void setRateUsSuccessDismissed(Context context, boolean value) {
        getPreferences(context).edit().putBoolean("RateUsSuccessDismissed", value).apply();
    }
    public static void setFingerprintUnlockEnabled(Context context, boolean isEnabled) {
        getPreferences(context).edit().putBoolean("FingerprintUnlockEnabled", isEnabled).apply();
    }

    public static void setFreeTrialUnlocked(Context context, boolean value) {
        getPreferences(context).edit().putBoolean("FreeTrialUnlocked", value).apply();
    }

    public static void setFirstTime(Context context, boolean isEnabled) {
        getPreferences(context).edit().putBoolean("FirstTime", isEnabled).apply();
    }

    public static void setUninstallApps(Context context, boolean value) {
        getPreferences(context).edit().putBoolean("UninstallApps", value).apply();
    }

    public static void setSecretProtection(Context context, boolean value) {
        getPreferences(context).edit().putBoolean("SecretProtection", value).apply();
    }

    public static void setEmailVerified(Context context, boolean value) {
        getPreferences(context).edit().putBoolean("Email_Verified", value).apply();
    }

    public static void clearEmailVerificationFirstTime(Context context){
        getPreferences(context).edit().putBoolean("EmailVerificationFirstTime", false).apply();
    }

    public static void setEmailVerificationStarted(Context context, boolean value){
        getPreferences(context).edit().putBoolean("EmailVerificationStarted", value).apply();
    }

    public static void setAppRated(Context context, boolean value) {
        getPreferences(context).edit().putBoolean("AppRated", value).apply();
    }

    public static void setCleanerSortBy(Context context, int value){
        getPreferences(context).edit().putInt("CleanerSortBy", value).apply();
    }

    public static void setInlineFeedbackFinished(Context context, boolean value){
        getPreferences(context).edit().putBoolean("InlineFeedbackFinished", value).apply();
    }

    public static void setInlineFeedbackGoogleYes(Context context, boolean value){
        getPreferences(context).edit().putBoolean("InlineFeedbackGoogleYes", value).apply();
    }


    /**
     * Reads the current value (0 if absent) and writes value + 1; the read and the asynchronous
     * write are separate steps, not one atomic update.
     */
    public static void incrementAppUnlockCounter(Context context){
        int count = getAppUnlockCounter(context);
        count++;
        getPreferences(context).edit().putInt("AppUnlockCounter", count).apply();
    }

    public static void incrementOpenCounter(Context context) {
        // With the -1 default, successive calls on a fresh install store 0, then 1, then 2.
        setOpenCounter(context, getOpenCounter(context) + 1);
    }

    public static void incrementSecurityCounter(Context context) {
        setSecurityCounter(context, getSecurityCounter(context) + 1);
    }

    public static void incrementSaveCounter(Context context) {
        int count = getSaveCounter(context);
        count++;
        getPreferences(context).edit().putInt("SaveCounter", count).apply();
    }

    public static void setRating(Context context, int value) {
        getPreferences(context).edit().putInt("Rating", value).apply();
    }

    /**
     * The snooze duration comes back in the TimeRange start field and the end time in end. With
     * nothing saved, both are 0, the same pair SnoozeManager writes to mean no snooze.
     */
    public static TimeRange getSnoozeState(Context context) {
        long duration = getPreferences(context).getLong("SnoozeDuration", 0);
        long end = getPreferences(context).getLong("SnoozeEnd", 0);
        return new TimeRange(duration, end);
    }

    public static void setSnoozeState(Context context, TimeRange snooze) {
        // A null range is stored as zeros; the two keys are written by separate apply() calls
        // rather than one edit.
        getPreferences(context).edit().putLong("SnoozeDuration", snooze != null ? snooze.start : 0).apply();
        getPreferences(context).edit().putLong("SnoozeEnd", snooze != null ? snooze.end : 0).apply();
    }


    public static void setUnlockCounterCurrentDay(Context context, DateCount value){
        // Serialized with Gson so the date and the count stay together under one string key.
        getPreferences(context).edit().putString("Counter_Unlock_Current_Day", gson.toJson(value)).apply();
    }

    /**
     * Returns the stored DateCount only if it is for today. A missing or blank string, or JSON
     * that Gson cannot parse (the exception is printed and swallowed), gives a new DateCount for
     * now with count 0. A record from an earlier day is also replaced by a fresh zero count, but
     * the replacement is not written back here, so the old record stays in storage until a setter
     * runs.
     */
    public static DateCount getUnlockCounterCurrentDay(Context context){
        Date today = new Date();

        SharedPreferences prefs = getPreferences(context);
        DateCount dateCount = null;
        String json = prefs.getString("Counter_Unlock_Current_Day", null);
        if (!TextUtils.isEmpty(json)) {
            try {
                dateCount = gson.fromJson(json, DateCount.class);
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        if (dateCount == null){
            return new DateCount(today,0);
        }

        // Example: the stored record is for yesterday with count 7; today this returns a new
        // record with count 0 and leaves the stored 7 untouched.
        if (!dateCount.isSameDay(today)){
            dateCount = new DateCount(today,0);
        }

        return dateCount;
    }

    public static void incrementUnlockCounterToday(Context context){
        DateCount dateCount = getUnlockCounterCurrentDay(context);

        Date today = new Date();
        // getUnlockCounterCurrentDay already returns today's record, but it took its own Date.
        // This second check against a fresh Date covers midnight passing between the two calls.
        if (!dateCount.isSameDay(today)){
            dateCount = new DateCount(today, 0);
        }

        // Counts on the returned record and then persists the whole record, so a new day's first
        // unlock is saved as count 1.
        dateCount.count++;

        setUnlockCounterCurrentDay(context, dateCount);
    }



    private static SharedPreferences getPreferences(Context context) {
        // Every accessor reopens the same named file in MODE_PRIVATE, so all keys in this class
        // share one namespace.
        return context.getSharedPreferences("com.bear.applock.Settings", Context.MODE_PRIVATE);
    }
}
