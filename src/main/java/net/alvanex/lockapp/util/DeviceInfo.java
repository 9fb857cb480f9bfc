/*
 * Static, stateless helpers that read device, locale, display and app-version details from Build,
 * Locale, display metrics and the package manager. Each returns them as strings, so they can be
 * called in any order.
 */
package net.alvanex.lockapp.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

import net.alvanex.lockapp.R;

public class DeviceInfo {
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getAnalyticsId() {
        return com.f.a.a.a_2.a();
    }

    public static String getScreenResolution(Context context) {
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Width comes first, for example "1080x1920" for a 1080-pixel-wide portrait screen.
        return displayMetrics.widthPixels + "x" + displayMetrics.heightPixels;
    }

    public static String getDensityBucket(Context context) {
        String densityBucket = null;
        // Only six exact dpi values are mapped; any other, such as 420, falls through and the
        // method returns null.
        switch (context.getResources().getDisplayMetrics().densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                densityBucket = "ldpi";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                densityBucket = "mdpi";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                densityBucket = "hdpi";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                densityBucket = "xhdpi";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                densityBucket = "xxhdpi";
                break;
            case 640:
                densityBucket = "xxxhdpi";
                break;
        }

        return densityBucket;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Joins the app name, version name and version code with spaces, for example "<app name> 2.1
     * 15".
     */
    public static String getAppVersionLabel(Context context) {
        String appVersionName = null;
        Integer appVersionCode = null;
        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersionName = packageInfo.versionName;
            appVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // On failure both values stay null, and StringBuilder appends each of them as the text
            // "null".
            e.printStackTrace();
        }
        final String appName = context.getString(R.string.app_name);
        return new StringBuilder(appName).append(" ").append(appVersionName)
                .append(" ").append(appVersionCode).toString();
    }

    public static String getPlatform() {
        return "android";
    }
}
