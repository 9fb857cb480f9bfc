/*
 * Keeps several per-app string lists on disk and builds app lists from the package manager. The
 * lists hold locked apps, a stash of locked apps, pending changes and apps whose notifications are
 * protected. Each list is serialized through StorageUtils into its own named file, and every add
 * or remove reads the whole list, changes it and writes it back. Loaders return null rather than
 * an empty list when a file is empty or holds no ArrayList. The app-list builders set each
 * AppItem's visible flag from the locked list and its checked flag from the protected list. Other
 * helpers check usage-access and accessibility-service state.
 */
package net.alvanex.lockapp.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.alvanex.lockapp.model.AppItem;
import net.alvanex.lockapp.model.NamedItem;
import net.alvanex.lockapp.services.LockYourAppsService;

public class AppLockUtils {
    /**
     * Null or empty serialized text is written as an empty file, which the load methods then read
     * back as null rather than as an empty list.
     */
    private static void saveStringList(Context context, ArrayList<String> arrayList, String fileName) {
        String serializedArrayList = StorageUtils.serialize(arrayList);
        if (serializedArrayList != null && !serializedArrayList.equalsIgnoreCase("")) {
            StorageUtils.writeFile(context, serializedArrayList, fileName);
        } else {
            StorageUtils.writeFile(context, "", fileName); // clear file
        }
    }

    /**
     * Returns null both when nothing has been stored and when the stored object is not an
     * ArrayList, so every caller must null-check; element types are not checked by the cast.
     */
    public static ArrayList<String> loadLockedApps(Context context) {
        String file = StorageUtils.readFile(context, "com.bear.applock.LockedApps");
        if (file != null && !file.equalsIgnoreCase("")) {
            Object array = StorageUtils.deserialize(file);
            return array instanceof ArrayList ? (ArrayList<String>) array : null;
        } else {
            return null;
        }
    }

    /**
     * Read-modify-write with no duplicate check: adding the same package twice stores it twice,
     * and a later removeLockedApp takes out only the first copy.
     */
    public static void addLockedApp(Context context, AppItem item) {
        ArrayList<String> current = loadLockedApps(context);
        if (current == null) {
            current = new ArrayList<>();
        }
        current.add(item.name);
        saveStringList(context, current, "com.bear.applock.LockedApps");
    }

    /**
     * With nothing stored it returns without writing, so no empty file is created.
     */
    public static void removeLockedApp(Context context, AppItem item) {
        ArrayList<String> current = loadLockedApps(context);
        if (current == null) {
            return;
        }

        if (current.contains(item.name)) {
            current.remove(item.name);
        }

        saveStringList(context, current, "com.bear.applock.LockedApps");
    }

    // Returns true when usage stats access is NOT granted (or the own package can't be found).
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean isUsageAccessMissing(Context context) {
        // Below Lollipop the check is skipped and access counts as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }

        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    applicationInfo.uid, applicationInfo.packageName);
            // Any mode other than MODE_ALLOWED, including MODE_DEFAULT, counts as missing access.
            return (mode != AppOpsManager.MODE_ALLOWED);
        } catch (PackageManager.NameNotFoundException whichever) {
            return true;
        }
    }

    /**
     * Overwrites any earlier stash with a copy of the current list; when nothing is stored the
     * stash file is left as it was. An empty stored list is still copied.
     */
    public static void stashLockedApps(Context context) {
        final ArrayList<String> lockedApps = loadLockedApps(context);
        if (lockedApps != null) {
            saveStringList(context, new ArrayList<>(lockedApps), "com.bear.applock.LockedApps.Stash");
        }
    }

    /**
     * Only the main list is emptied, so calling stashLockedApps first keeps a copy that
     * restoreLockedApps can bring back.
     */
    public static void clearLockedApps(Context context) {
        saveStringList(context, new ArrayList<String>(), "com.bear.applock.LockedApps");
    }

    /**
     * Does nothing when the stash is absent or empty, so an empty stash never wipes the main list.
     * After a copy it clears the stash, so a second call changes nothing.
     */
    public static void restoreLockedApps(Context context) {
        ArrayList<String> stash = loadStash(context);
        if (stash != null && !stash.isEmpty()) {
            saveStringList(context, stash, "com.bear.applock.LockedApps");
            clearStash(context);
        }
    }

    private static void clearStash(Context context) {
        saveStringList(context, new ArrayList<String>(), "com.bear.applock.LockedApps.Stash");
    }

    private static ArrayList<String> loadStash(Context context) {
        String file = StorageUtils.readFile(context, "com.bear.applock.LockedApps.Stash");
        if (file != null && !file.equalsIgnoreCase("")) {
            Object array = StorageUtils.deserialize(file);
            return array instanceof ArrayList ? (ArrayList<String>) array : null;
        } else {
            return null;
        }
    }

    /**
     * Callers use this before starting an intent so that a missing target activity leads to a skip
     * rather than ActivityNotFoundException.
     */
    public static boolean isIntentResolvable(Context context, Intent intent) {
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * Opens the system app-details screen for a URI such as "package:com.example.app", in a new
     * task that is left out of history and recents. A null activity, or an intent nothing can
     * handle, leads to a silent return.
     */
    public static void openAppDetailsSettings(Activity activity, String packageName) {
        if (activity == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + packageName));

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        if (isIntentResolvable(activity, intent)) {
            activity.startActivity(intent);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Intent usageAccessSettingsIntent() {
        // A new intent is built on each call; getUsageAccessState checks that it resolves before
        // trusting isUsageAccessMissing.
        return new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
    }


    /**
     * The secure setting is a colon-separated list of "package/class" names. A case-insensitive
     * match on "com.bear.applock/" plus the service's class name returns true; a null setting
     * returns false.
     */
    public static boolean isAccessibilityServiceEnabled(Context context) {
        String service = "com.bear.applock/" + LockYourAppsService.class.getName();
        ContentResolver contentResolver = context.getContentResolver();

        TextUtils.SimpleStringSplitter stringColonSplitter = new TextUtils.SimpleStringSplitter(':');
        String stringSettings = Settings.Secure.getString(contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (stringSettings != null) {
            stringColonSplitter.setString(stringSettings);
            while (stringColonSplitter.hasNext()) {
                if (stringColonSplitter.next().equalsIgnoreCase(service)) {
                    return true;
                }
            }
        }

        return false;
    }

    // 0: nothing to do, 1: usage access settings exist but access is missing,
    // 2: no usage access settings and the accessibility service is off
    public static int getUsageAccessState(Context context) {
        // Below Lollipop the state stays 0. For example, a resolvable settings screen with access
        // missing gives 1, and no settings screen with the accessibility service off gives 2.
        int usageAccessState = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (AppLockUtils.isIntentResolvable(context, AppLockUtils.usageAccessSettingsIntent())) {
                // Missing access maps to 1.
                usageAccessState = AppLockUtils.isUsageAccessMissing(context)
                        ? 1
                        : 0;
            } else {
                usageAccessState = AppLockUtils.isAccessibilityServiceEnabled(context)
                        ? 0
                        : 2;
            }
        }

        return usageAccessState;
    }

    public static boolean hasLockedApps(Context context) {
        final List<String> lockedApps = loadLockedApps(context);
        // An existing but empty list counts as no locked apps.
        return lockedApps != null && !lockedApps.isEmpty();
    }

    public static AppItem getAppInfo(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        AppItem item = null;
        try {
            // Works as an existence check: an unknown package throws here, before any item is
            // built, and the method returns null.
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            item = new AppItem();
            item.name = packageName;
            item.label = packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString();
            item.icon = packageManager.getApplicationIcon(packageName);

        } catch (PackageManager.NameNotFoundException e) {
        }

        return item;
    }

    /**
     * Buckets the stored count. For example, 5 gives "5", 9 gives "7-10" and 12 gives ">10", while
     * a null list gives "0".
     */
    public static String getLockedAppsCountRange(Context context) {
        final ArrayList<String> lockedApps = loadLockedApps(context);
        if (lockedApps == null) {
            return String.valueOf(0);
        }

        final int count = lockedApps.size();
        if (count <= 7) {
            return String.valueOf(lockedApps.size());
        } else if (count <= 10) {
            return "7-10";
        } else if (count > 10) {
            return ">10";
        }

        return String.valueOf(0);
    }

    /**
     * Writes an empty list through saveChanges.
     */
    public static void clearChanges(Context context) {
        saveChanges(context, new ArrayList<NamedItem>());
    }

    /**
     * Uses the same empty-file rule as saveStringList, but for the NamedItem change list in its
     * own file.
     */
    public static void saveChanges(Context context, ArrayList<NamedItem> changes) {
        String serializedChanges = StorageUtils.serialize(changes);
        if (serializedChanges != null && !serializedChanges.equalsIgnoreCase("")) {
            StorageUtils.writeFile(context, serializedChanges, "com.bear.applock.LockedApps.Changes");
        } else {
            StorageUtils.writeFile(context, "", "com.bear.applock.LockedApps.Changes"); // clear file
        }
    }

    /**
     * Returns null for an empty file or a non-ArrayList object, just as loadLockedApps does.
     */
    public static ArrayList<NamedItem> loadChanges(Context context) {
        String file = StorageUtils.readFile(context, "com.bear.applock.LockedApps.Changes");
        if (file != null && !file.equalsIgnoreCase("")) {
            Object array = StorageUtils.deserialize(file);
            return array instanceof ArrayList ? (ArrayList<NamedItem>) array : null;
        } else {
            return null;
        }
    }

    /**
     * Builds items in the order of the given names and drops names that are not installed or
     * already present. Both stored lists are loaded once, before the loop, and then looked up for
     * each item.
     */
    public static ArrayList<AppItem> getAppInfosForPackages(Context context, String[] lockedApps) {
        ArrayList<String> lockedAppNames = loadLockedApps(context);
        ArrayList<String> protectedPackages = loadProtectedNotifications(context);
        ArrayList<AppItem> result = new ArrayList<>();
        for (String packageName : lockedApps) {
            if (AppLockUtils.isPackageInstalled(context, packageName)) {
                AppItem appItem = AppLockUtils.getAppInfo(context, packageName);
                if (appItem != null) {
                    if (!AppLockUtils.containsPackage(result, appItem)) {
                        result.add(appItem);

                        // The flags are set after the add on the same object, so the item in
                        // result still gets them.
                        appItem.visible = lockedAppNames != null && lockedAppNames.contains(appItem.name);
                        appItem.checked = protectedPackages != null && protectedPackages.contains(appItem.name);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Loads launchable apps, sorts them with AppNameComparator, then sets their flags from the
     * stored lists. The list returned is the sorted list itself.
     */
    public static ArrayList<AppItem> getInstalledAppInfos(Context context) {
        ArrayList<AppItem> result = new ArrayList<>();

        result.addAll(loadLaunchableApps(context));

        Collections.sort(result, new AppNameComparator());

        return applyLockState(context, result);
    }

    /**
     * Only apps with a launch intent qualify, and this app itself is left out. A package that
     * throws NameNotFoundException is skipped because the add comes after the lookups.
     */
    private static ArrayList<AppItem> loadLaunchableApps(Context context) {
        ArrayList<AppItem> result = new ArrayList<>();

        PackageManager packageManager = context.getPackageManager();
        List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo applicationInfo : packages) {
            String packageName = applicationInfo.packageName;
            if (packageManager.getLaunchIntentForPackage(packageName) != null && !packageName.equals(context.getPackageName())) {
                try {
                    AppItem appItem = new AppItem();
                    appItem.label = packageManager.getApplicationLabel(packageManager
                            .getApplicationInfo(packageName, 0)).toString();
                    appItem.name = packageName;
                    appItem.icon = packageManager.getApplicationIcon(packageName);
                    appItem.visible = false;
                    if (!AppLockUtils.containsPackage(result, appItem)) {
                        result.add(appItem);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                }
            }
        }

        return result;
    }

    /**
     * When neither list is stored the loop is skipped, so both flags keep their current values.
     */
    private static ArrayList<AppItem> applyLockState(Context context, ArrayList<AppItem> installedApps) {
        // Flags are changed in place on the given items, and the same list object is returned.
        ArrayList<AppItem> result = installedApps;
        final ArrayList<String> lockedApps = AppLockUtils.loadLockedApps(context);
        final ArrayList<String> protectedPackages = AppLockUtils.loadProtectedNotifications(context);
        if (lockedApps != null || protectedPackages != null) {
            for (AppItem appItem : result) {
                appItem.visible = lockedApps != null && lockedApps.contains(appItem.name);
                appItem.checked = protectedPackages != null && protectedPackages.contains(appItem.name);
            }
        }

        return result;
    }


    /**
     * A null context returns false; otherwise a NameNotFoundException from the lookup means the
     * package is not installed.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        if (context == null) {
            return false;
        }

        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A linear, case-insensitive search by name, so "Com.Foo" matches "com.foo". Building n items
     * this way takes O(n²) comparisons.
     */
    public static boolean containsPackage(ArrayList<AppItem> result, AppItem appItem) {
        for (AppItem item : result) {
            if (item.name.equalsIgnoreCase(appItem.name)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Uses the same empty-file rule as saveStringList, for the protected-notifications file.
     */
    private static void saveNotificationList(Context context, ArrayList<String> arrayList) {
        String serializedArrayList = StorageUtils.serialize(arrayList);
        if (serializedArrayList != null && !serializedArrayList.equalsIgnoreCase("")) {
            StorageUtils.writeFile(context, serializedArrayList, "com.bear.applock.ProtectNotifications");
        } else {
            StorageUtils.writeFile(context, "", "com.bear.applock.ProtectNotifications"); // clear file
        }
    }

    /**
     * Returns null for an empty file or a non-ArrayList object.
     */
    public static ArrayList<String> loadProtectedNotifications(Context context) {
        String file = StorageUtils.readFile(context, "com.bear.applock.ProtectNotifications");
        if (file != null && !file.equalsIgnoreCase("")) {
            Object array = StorageUtils.deserialize(file);
            return array instanceof ArrayList ? (ArrayList<String>) array : null;
        } else {
            return null;
        }
    }

    /**
     * No duplicate check, so repeated adds store repeated names.
     */
    public static void addProtectedNotificationApp(Context context, AppItem item) {
        ArrayList<String> current = loadProtectedNotifications(context);
        if (current == null) {
            current = new ArrayList<>();
        }
        current.add(item.name);
        saveNotificationList(context, current);
    }

    /**
     * Returns without writing when nothing is stored; otherwise it removes one occurrence and
     * writes the list back.
     */
    public static void removeProtectedNotificationApp(Context context, AppItem item) {
        ArrayList<String> current = loadProtectedNotifications(context);
        if (current == null) {
            return;
        }

        if (current.contains(item.name)) {
            current.remove(item.name);
        }

        saveNotificationList(context, current);
    }

    public static boolean hasProtectedNotificationApps(Context context) {
        final List<String> protectedApps = loadProtectedNotifications(context);
        return protectedApps != null && !protectedApps.isEmpty();
    }

    /**
     * True only when the stored list contains one of two fixed package names, matched exactly and
     * with case.
     */
    public static boolean isMessagingAppProtected(Context context) {
        final List<String> protectedApps = loadProtectedNotifications(context);
        return protectedApps != null
                && !protectedApps.isEmpty()
                && (protectedApps.contains("com.whatsapp") || protectedApps.contains("com.viber.voip"));
    }
}
