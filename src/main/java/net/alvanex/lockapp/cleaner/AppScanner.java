/*
 * Gathers the apps the cleaner can offer. loadLaunchableApps walks the installed applications and
 * keeps non-system apps that have a launch intent, excluding this app. loadAppEntries wraps each
 * one in an AppEntry keyed by package name and, on API 21 and up, fills in last-use times from a
 * year of usage statistics. Static helpers report free space on the data partition and format byte
 * counts. Usage data needs the usage-access permission, and hasUsageAccess treats an empty result
 * as not granted.
 */
package net.alvanex.lockapp.cleaner;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import net.alvanex.lockapp.appinfo.AppInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppScanner {

    private Activity activity;

    public AppScanner(Activity activity) {
        this.activity = activity;
    }

    public static long getAvailableStorage() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        // The long getters exist from API 18; on older versions the int block count is cast to
        // long before multiplying, so large partitions do not overflow int arithmetic.
        if (Build.VERSION.SDK_INT >= 18) {
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        }
        return (long) stat.getAvailableBlocks() * stat.getBlockSize();
    }

    public static String formatSize(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        // Values below one unit return plain bytes, which also keeps exp at 1 or more for the
        // charAt(exp - 1) lookup.
        if (bytes < unit) return bytes + " B";
        // exp is the largest power of the unit that fits. With si false, 1,572,864 bytes gives
        // log(1572864)/log(1024) ≈ 2.06, so exp is 2, the prefix is "M" and the result is "1.50
        // MB".
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + "";
        return String.format("%.2f %sB", bytes / Math.pow(unit, exp), pre);
    }

    private boolean isSystemApp(ApplicationInfo ai) {
        return (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Stats are matched to entries by package name, and stats for packages not in the map are
     * ignored; when stats are null or empty, every entry keeps lastUsed 0.
     */
    private void applyLastUsed(Map<String, AppEntry> entryMap) {
        if (Build.VERSION.SDK_INT >= 21) {
            List<UsageStats> stats = queryUsageStats(UsageStatsManager.INTERVAL_YEARLY);
            if (stats != null && stats.size() > 0) {
                for (UsageStats stat : stats) {
                    if (entryMap.containsKey(stat.getPackageName())) {
                        entryMap.get(stat.getPackageName()).lastUsed = stat.getLastTimeUsed();
                    }
                }
            }
        }
    }

    public List<AppEntry> loadAppEntries() {
        Map<String, AppEntry> entryMap = new HashMap<>();

        List<AppInfo> appList = loadLaunchableApps();
        for (AppInfo info : appList) {
            // Keyed by package name so applyLastUsed can look entries up directly; lastUsed starts
            // at 0 and selection starts as false.
            entryMap.put(info.packageName, new AppEntry(info, info.size, 0, false));
        }

        applyLastUsed(entryMap);

        // HashMap iteration has no defined order, so callers must sort this list themselves.
        List<AppEntry> result = new ArrayList<>(entryMap.values());

        return result;
    }

    public List<AppInfo> loadLaunchableApps() {
        Set<AppInfo> apps = new HashSet<>();

        PackageManager packageManager = activity.getPackageManager();
        List<ApplicationInfo> applications = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

        String ourPackageName = activity.getPackageName();

        for (ApplicationInfo applicationInfo : applications) {
            String packageName = applicationInfo.packageName;

            // Only packages with a launcher entry are kept, so packages with no launcher entry
            // never appear.
            if (packageManager.getLaunchIntentForPackage(packageName) != null) {
                if (!packageName.equals(ourPackageName) && !isSystemApp(applicationInfo)) {
                    try {
                        AppInfo app = new AppInfo();
                        ApplicationInfo ai = packageManager.getApplicationInfo(packageName, 0);
                        app.label = packageManager.getApplicationLabel(ai).toString();
                        app.packageName = packageName;
                        app.icon = packageManager.getApplicationIcon(ai);

                        File file = new File(ai.sourceDir);
                        // Counts only the base APK file; File.length returns 0 when the file
                        // cannot be read.
                        app.size = file.length();

                        apps.add(app);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        List<AppInfo> result = new ArrayList<>(apps);
        return result;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public List<UsageStats> queryUsageStats(int type) {
        Calendar begin = Calendar.getInstance();
        // The window runs from one year ago to now, whatever interval type is passed.
        begin.add(Calendar.YEAR, -1);

        UsageStatsManager usageStatsManager = (UsageStatsManager) activity.getSystemService(Context.USAGE_STATS_SERVICE);
        return usageStatsManager.queryUsageStats(type, begin.getTimeInMillis(), System.currentTimeMillis());
    }

    public boolean hasUsageAccess() {
        if (Build.VERSION.SDK_INT >= 21) {
            List<UsageStats> stats = queryUsageStats(UsageStatsManager.INTERVAL_BEST);
            return !stats.isEmpty();
        }
        return false;
    }
}
