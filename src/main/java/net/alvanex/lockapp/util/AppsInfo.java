/*
 * Keeps the app's per-package lists and answers questions about installed packages and
 * permissions. Four lists are kept: locked package names, packages whose notifications are
 * protected, a stash copy of the locked list, and a list of LockedItem changes. Each is serialized
 * through StorageHelper.serializeToBase64 and written as text to its own named file. Each getter
 * reads the file back and returns null when it is empty or does not hold an ArrayList. The add and
 * remove methods rewrite a whole list after reading it. backupLockedApps and restoreLockedApps
 * copy the locked list into the stash and back. The remaining helpers list launchable installed
 * apps with their locked and notification flags, check this app's accessibility service and usage
 * access, and open an app's system settings screen.
 */
package net.alvanex.lockapp.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.alvanex.lockapp.appinfo.AppInfo;
import net.alvanex.lockapp.appinfo.LockedItem;
import net.alvanex.lockapp.services.LockYourAppsService;

public class AppsInfo {

    /**
     * When serialization gives null or an empty string, an empty string is written, so the file is
     * blanked and getLockedApps then returns null instead of an older list.
     */
    private static void saveLockedApps(Context context, ArrayList<String> applist, String fileName) {
        String string = StorageHelper.serializeToBase64(applist);
        if (string != null && !string.equalsIgnoreCase("")) {
            StorageHelper.writeFileText(context, string, fileName);
        } else {
            StorageHelper.writeFileText(context, "", fileName);
        }
    }

    /**
     * Same write rule as saveLockedApps, but always targets the protected-notifications file.
     */
    private static void saveProtectedNotifications(Context context, ArrayList<String> applist) {
        String string = StorageHelper.serializeToBase64(applist);
        if (string != null && !string.equalsIgnoreCase("")) {
            StorageHelper.writeFileText(context, string, "com.bear.applock.ProtectNotifications");
        } else {
            StorageHelper.writeFileText(context, "", "com.bear.applock.ProtectNotifications");
        }
    }

    /**
     * Public, unlike the other writers; the changes list lives in its own file and is read back by
     * getChanges.
     */
    public static void saveChanges(Context context, ArrayList<LockedItem> applist) {
        String string = StorageHelper.serializeToBase64(applist);
        if (string != null && !string.equalsIgnoreCase("")) {
            StorageHelper.writeFileText(context, string, "com.bear.applock.LockedApps.Changes");
        } else {
            StorageHelper.writeFileText(context, "", "com.bear.applock.LockedApps.Changes");
        }
    }

    /**
     * Reads the whole stored list, appends and rewrites the file. No stored list starts a new one.
     * The package is appended even if already present, so two calls store it twice.
     */
    public static void addLockedApp(Context context, AppInfo appInfo) {
        ArrayList<String> current = getLockedApps(context);
        if (current == null) {
            current = new ArrayList<>();
        }
        current.add(appInfo.packageName);
        saveLockedApps(context, current, "com.bear.applock.LockedApps");
    }

    public static void addProtectedNotification(Context context, AppInfo appInfo) {
        ArrayList<String> current = getProtectedNotifications(context);
        if (current == null) {
            current = new ArrayList<>();
        }
        current.add(appInfo.packageName);
        saveProtectedNotifications(context, current);
    }

    /**
     * ArrayList.remove(Object) drops only the first matching entry. When no list is stored, the
     * method returns without writing anything.
     */
    public static void removeLockedApp(Context context, AppInfo appInfo) {
        ArrayList<String> current = getLockedApps(context);

        if (current == null) return;

        if (current.contains(appInfo.packageName)) {
            current.remove(appInfo.packageName);
        }
        saveLockedApps(context, current, "com.bear.applock.LockedApps");
    }

    public static void removeProtectedNotification(Context context, AppInfo appInfo) {
        ArrayList<String> current = getProtectedNotifications(context);

        if (current == null) return;

        if (current.contains(appInfo.packageName)) {
            current.remove(appInfo.packageName);
        }
        saveProtectedNotifications(context, current);
    }

    /**
     * Empties only the locked list; the stash file is left as it is, so a later restoreLockedApps
     * can still bring back a backup.
     */
    public static void clearLockedApps(Context context) {
        saveLockedApps(context, new ArrayList<String>(), "com.bear.applock.LockedApps");
    }

    public static void clearChanges(Context context) {
        saveChanges(context, new ArrayList<LockedItem>());
    }

    /**
     * Called by restoreLockedApps after a restore so the same stash cannot be applied twice.
     */
    private static void clearStash(Context context) {
        saveLockedApps(context, new ArrayList<String>(), "com.bear.applock.LockedApps.Stash");
    }

    //returns a sorted list of the launchable applications installed on this device, with the "locked" flag marked;
    public static ArrayList<AppInfo> getSortedInstalledApps(Context context) {
        // Each call rescans the device's packages. The result is sorted with NameComparator before
        // flags are set, so the flags do not affect the order.
        ArrayList<AppInfo> retList = new ArrayList<>();

        ArrayList<AppInfo> list = loadInstalledApps(context);
        retList.addAll(list);

        Collections.sort(retList, new NameComparator());

        retList = markAppFlags(context, retList);

        return retList;
    }

    /**
     * Both stored lists are read once, and each app's flags are then set in place. A missing file
     * means false for every app. Matching uses exact, case-sensitive package names.
     */
    private static ArrayList<AppInfo> markAppFlags(Context context, ArrayList<AppInfo> list) {
        ArrayList<String> current = getLockedApps(context);
        ArrayList<String> notifications = getProtectedNotifications(context);
        for (AppInfo app: list) {
            app.locked = current != null ? current.contains(app.packageName) : false;
            app.selected = notifications != null ? notifications.contains(app.packageName) : false;
        }
        return list;
    }

    public static AppInfo getAppInfo(Context context, String packageName) {
        //get application info
        PackageManager manager = context.getPackageManager();
        AppInfo appInfo = null;
        try {
            // getPackageInfo serves as an existence check: for a missing package it throws
            // NameNotFoundException before any AppInfo is built. That exception, like any
            // Throwable here, is logged and the method returns null.
            manager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            appInfo = new AppInfo();
            appInfo.packageName = packageName;
            appInfo.label = manager.getApplicationLabel(manager.getApplicationInfo(packageName, 0)).toString();
            appInfo.icon = manager.getApplicationIcon(packageName);
        } catch (Throwable e) {
            Log.e("AppsInfoHelper", e.getMessage(), e);
        }
        return appInfo;
    }

    /**
     * Reads the two stored lists once, then walks the given package names in order. It skips names
     * that are not installed and duplicates under case-insensitive comparison. For example,
     * {"a.b", "x.y", "A.B"} yields two entries, in the order "a.b", "x.y".
     */
    public static ArrayList<AppInfo> getAppInfos(Context context, String[] obj) {
        ArrayList<String> locked = getLockedApps(context);
        ArrayList<String> notified = getProtectedNotifications(context);
        ArrayList<AppInfo> current = new ArrayList<>();

        for (String packageName: obj) {
            if (!isPackageInstalled(context, packageName)) continue;
            //get application info
            AppInfo appInfo = getAppInfo(context, packageName);
            // The flags are set after the object is added, which is fine because the list holds
            // the same reference.
            if (appInfo != null && !containsApp(current, appInfo)) {
                current.add(appInfo);
                appInfo.locked = locked != null && locked.contains(appInfo.packageName);
                appInfo.selected = notified != null && notified.contains(appInfo.packageName);
            }
        }

        return current;
    }

    /**
     * Uses one AppInfo object per package; locked is reset to false here and set later by
     * markAppFlags.
     */
    private static ArrayList<AppInfo> loadInstalledApps(Context context) {
        ArrayList<AppInfo> retList = new ArrayList<>();
        AppInfo appInfo;
        PackageManager manager = context.getPackageManager();
        List<ApplicationInfo> installed = manager.getInstalledApplications(PackageManager.GET_META_DATA);

        for(ApplicationInfo applicationInfo : installed) {
            String packageName = applicationInfo.packageName;

            // Despite its name, isSystem only means the package has no launch intent; only
            // packages with one are listed.
            boolean isSystem = (manager.getLaunchIntentForPackage(packageName) == null);
            if (!isSystem) {
                // This app itself never appears in its own list.
                if (packageName.equals(context.getPackageName())) continue;
                try {
                    appInfo = new AppInfo();
                    appInfo.label = manager.getApplicationLabel(manager.getApplicationInfo(packageName, 0)).toString();
                    appInfo.packageName = packageName;
                    appInfo.icon = manager.getApplicationIcon(packageName);
                    appInfo.locked = false;
                    // Case-insensitive de-duplication through a linear scan, so each added package
                    // costs a pass over the list built so far.
                    if (!containsApp(retList, appInfo)) {
                        retList.add(appInfo);
                    }
                }
                catch (PackageManager.NameNotFoundException e) {
                }
            }
        }
        return retList;
    }

    /**
     * Compares package names ignoring case and stops at the first match; an empty list gives
     * false.
     */
    public static boolean containsApp(ArrayList<AppInfo> list, AppInfo appInfo) {
        for (AppInfo app : list) {
            if (app.packageName.equalsIgnoreCase(appInfo.packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the outer type is checked with instanceof; the element type is trusted by the unchecked
     * cast, so a stored list of other objects would fail only when an element is used.
     */
    public static ArrayList<LockedItem> getChanges(Context context) {
        ArrayList<LockedItem> retList = null;
        String preferenceValues = StorageHelper.readFileText(context, "com.bear.applock.LockedApps.Changes");

        if (preferenceValues != null && !preferenceValues.equalsIgnoreCase("")) {
            Object obj = StorageHelper.deserializeFromBase64(preferenceValues);
            if (obj instanceof ArrayList) {
                retList = (ArrayList<LockedItem>)obj;
            }
        }
        return retList;
    }

    /**
     * Returns null, not an empty list, when nothing is stored. Callers here all treat null as "no
     * locked apps".
     */
    public static ArrayList<String> getLockedApps(Context context) {
        ArrayList<String> retList = null;
        String preferenceValues = StorageHelper.readFileText(context, "com.bear.applock.LockedApps");

        if (preferenceValues != null && !preferenceValues.equalsIgnoreCase("")) {
            Object obj = StorageHelper.deserializeFromBase64(preferenceValues);
            if (obj instanceof ArrayList) {
                retList = (ArrayList<String>)obj;
            }
        }
        return retList;
    }

    public static ArrayList<String> getProtectedNotifications(Context context) {
        ArrayList<String> retList = null;
        String preferenceValues = StorageHelper.readFileText(context, "com.bear.applock.ProtectNotifications");

        if (preferenceValues != null && !preferenceValues.equalsIgnoreCase("")) {
            Object obj = StorageHelper.deserializeFromBase64(preferenceValues);
            if (obj instanceof ArrayList) {
                retList = (ArrayList<String>)obj;
            }
        }
        return retList;
    }

    private static ArrayList<String> getStashedApps(Context context) {
        ArrayList<String> retList = null;
        String preferenceValues = StorageHelper.readFileText(context, "com.bear.applock.LockedApps.Stash");

        if (preferenceValues != null && !preferenceValues.equalsIgnoreCase("")) {
            Object obj = StorageHelper.deserializeFromBase64(preferenceValues);
            if (obj instanceof ArrayList) {
                retList = (ArrayList<String>)obj;
            }
        }
        return retList;
    }

    // number of locked apps, grouped into ranges above 7
    public static String getLockedAppsCountRange(Context context) {
        // No stored list counts as zero locked apps.
        ArrayList<String> current = getLockedApps(context);
        if (current == null) {
            return String.valueOf(0);
        }
        int size = current.size();
        // Sizes 0 through 7 return the exact number, such as "7". Sizes 8 to 10 return "7-10", so
        // 9 gives "7-10", and 11 or more gives ">10".
        if (size <= 7) {
            return String.valueOf(current.size());
        }
        if (size <= 10) {
            return "7-10";
        }
        if (size > 10) {
            return ">10";
        }
        return String.valueOf(0);
    }

    public static boolean hasLockedApps(Context context) {
        List<String> items = getLockedApps(context);
        return items != null && !items.isEmpty();
    }

    public static boolean hasProtectedNotifications(Context context) {
        List<String> items = getProtectedNotifications(context);
        return items != null && !items.isEmpty();
    }

    /**
     * Looks only at the protected-notification list for either of two fixed package names; the
     * locked list is not checked.
     */
    public static boolean hasWhatsAppOrViber(Context context) {
        List<String> items = getProtectedNotifications(context);
        boolean hasWhatsAppOrViber = items!= null && !items.isEmpty() &&
                (items.contains("com.whatsapp") || items.contains("com.viber.voip"));
        return hasWhatsAppOrViber;
    }

    /**
     * Saves a fresh copy of the locked list into the stash. With no stored locked list, the stash
     * is left unchanged.
     */
    public static void backupLockedApps(Context context) {
        ArrayList<String> current = getLockedApps(context);
        if (current == null) {
            return;
        } else {
            saveLockedApps(context, new ArrayList<>(current), "com.bear.applock.LockedApps.Stash");
        }
    }

    public static void restoreLockedApps(Context context) {
        ArrayList<String> stash = getStashedApps(context);
        // Overwrites the locked list only from a non-empty stash, then clears the stash. A second
        // call without a new backup therefore does nothing.
        if (stash == null || stash.isEmpty()) return; //cannot use empty stash to restore from

        saveLockedApps(context, stash, "com.bear.applock.LockedApps");

        clearStash(context);
    }

    public static boolean isAccessibilityServiceEnabled(Context context) {
        // The expected entry is a flattened component name with a fixed package prefix, not
        // context.getPackageName(), so it only matches when the app runs under that package.
        String service = "com.bear.applock/" + LockYourAppsService.class.getName();

        ContentResolver contentResolver = context.getContentResolver();
        TextUtils.SimpleStringSplitter simpleStringSplitter = new TextUtils.SimpleStringSplitter(':');
        // The setting is a colon-separated list of component names. When it is null, the method
        // returns false. Each entry is compared ignoring case.
        String runningServices = Settings.Secure.getString(contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (runningServices != null) {
            simpleStringSplitter.setString(runningServices);
            while (simpleStringSplitter.hasNext()) {
                String componentName = simpleStringSplitter.next();
                if (componentName.equalsIgnoreCase(service)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isPackageInstalled(Context context, String packagename) {
        if (context == null) return false;
        PackageManager pm = context.getPackageManager();
        try {
            // Throws NameNotFoundException for an absent package, which is the only way this
            // returns false apart from a null context.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);

            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openAppSettings(Activity activity, String packageName) {
        // A null activity is ignored silently.
        if (activity == null) return;
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + packageName));
        // The flags open the settings screen in a new task that is kept out of history and the
        // recents list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // Starting only when some activity resolves the intent avoids an ActivityNotFoundException
        // on devices without this screen.
        if (canResolveIntent(activity, intent)) {
            activity.startActivity(intent);
        }
    }

    public static boolean canResolveIntent(Context context, Intent intent) {
        ComponentName resolveActivity = intent.resolveActivity(context.getPackageManager());
        return resolveActivity != null;
    }

    /**
     * Returns 1 when the usage access screen resolves and access is missing. Returns 0 when it
     * resolves and access is granted, when it doesn't resolve but the accessibility
     * service is enabled, or below Lollipop. Returns 2 only when neither the screen nor the
     * service is available.
     */
    public static int getUsageAccessState(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Whether the device offers a usage access screen is decided by resolving its intent,
            // not by the API level alone.
            if (canResolveIntent(context, createUsageAccessIntent())) {
                if (isUsageAccessMissing(context)) {
                    return 1;
                } else {
                    return 0;
                }
            } else {
                //phone doesn't support adding usage access, but if accessibility service is enabled
                // it could work
                if (isAccessibilityServiceEnabled(context)) {
                    return 0;
                } else {
                    return 2;
                }
            }
        }
        return 0;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean isUsageAccessMissing(Context context) {
        // Also returns false below Lollipop, which lets callers ignore the API level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // checkOpNoThrow reports a mode instead of throwing. Any mode other than MODE_ALLOWED
            // counts as missing, including MODE_DEFAULT, MODE_IGNORED and MODE_ERRORED.
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid, applicationInfo.packageName);
            // true while the usage stats operation is not allowed
            return mode != AppOpsManager.MODE_ALLOWED;
        } catch (PackageManager.NameNotFoundException e) {
            // If the app cannot find its own package info, access is treated as missing.
            return true;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Intent createUsageAccessIntent() {
        // This action string is the one defined as Settings.ACTION_USAGE_ACCESS_SETTINGS.
        // getUsageAccessState resolves it to decide whether the screen exists.
        return new Intent("android.settings.USAGE_ACCESS_SETTINGS");
    }
}
