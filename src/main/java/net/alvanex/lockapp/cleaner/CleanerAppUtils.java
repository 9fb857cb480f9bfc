/*
 * Helpers that turn scanned AppEntry objects into display rows for the cleaner screen. The
 * selection helpers read or reset each entry's selected flag, and buildSortedList sorts by size or
 * name or groups by usage. Size and name sorting reorder the passed list in place and return a
 * copy typed as ListItem. Usage grouping buckets apps by last-use time and can insert HeaderItem
 * rows between buckets.
 */
package net.alvanex.lockapp.cleaner;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.bear.applock.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class CleanerAppUtils {

    /**
     * These values are stored in preferences as the sort choice, so changing them changes what
     * stored settings mean.
     */
    public static final int SORT_FREQUENT = 1;
    public static final int SORT_SIZE = 2;
    public static final int SORT_NAME = 3;

    public static void clearSelection(List<AppEntry> apps) {
        if (apps != null) {
            for (AppEntry entry : apps) {
                entry.selected = false;
            }
        }
    }

    public static List<AppEntry> getSelected(List<AppEntry> apps) {
        List<AppEntry> result = new ArrayList<>();
        if (apps != null) {
            for (AppEntry entry : apps) {
                if (entry.selected) {
                    result.add(entry);
                }
            }
        }
        return result;
    }

    public static List<ListItem> buildSortedList(int sortMode, List<AppEntry> apps, Context context) {
        switch (sortMode) {
            case SORT_SIZE:
            // Unknown modes fall back to sorting by size.
            default:
                return sortList(apps, new SizeComparator());
            case SORT_FREQUENT:
                // Within each usage group, apps are ordered largest first.
                return groupByUsage(apps, context, new SizeComparator());
            case SORT_NAME:
                return sortList(apps, new NameComparator());
        }
    }

    /**
     * Buckets apps by last use: within the last 7 days, 7 to 30 days ago, or older, where lastUsed
     * 0 counts as older. Buckets are listed oldest first. Headers appear only when at least two
     * buckets have apps; if every app was used this week, the result is just the sorted apps with
     * no header.
     */
    public static List<ListItem> groupByUsage(List<AppEntry> apps, Context context, Comparator<AppEntry> comparator) {
        List<ListItem> result = new ArrayList<>();
        if (apps == null) {
            return result;
        }

        Calendar week = Calendar.getInstance();
        week.add(Calendar.DATE, -7);
        Calendar month = Calendar.getInstance();
        month.add(Calendar.DATE, -30);

        // Each key pairs with the title at the same index, and the 30, 7, 0 order sets the display
        // order from longest unused to most recent.
        Integer[] days = new Integer[] {30, 7, 0};
        String[] titles = new String[] {
                context.getString(R.string.app_cleaner_group_usage_30),
                context.getString(R.string.app_cleaner_group_usage_7),
                context.getString(R.string.app_cleaner_group_usage_0)
        };

        // Integer keys; the int literals used in the lookups below autobox to equal keys.
        Map<Integer, List<AppEntry>> groups = new ArrayMap<>();
        for (Integer day : days) {
            groups.put(day, new ArrayList<AppEntry>());
        }

        for (AppEntry entry : apps) {
            if (entry.lastUsed >= week.getTimeInMillis()) {
                groups.get(0).add(entry);
            } else if (entry.lastUsed >= month.getTimeInMillis() && entry.lastUsed < week.getTimeInMillis()) {
                groups.get(7).add(entry);
            } else {
                groups.get(30).add(entry);
            }
        }

        int countNotEmpty = 0;
        for (Integer day : days) {
            countNotEmpty += groups.get(day).size() > 0 ? 1 : 0;
        }

        for (int i = 0; i < days.length; i++) {
            Integer day = days[i];
            List<AppEntry> list = groups.get(day);
            if (list != null && list.size() > 0) {
                if (countNotEmpty > 1) {
                    result.add(new HeaderItem(titles[i]));
                }
                Collections.sort(list, comparator);
                result.addAll(list);
            }
        }

        return result;
    }

    private static List<ListItem> sortList(List<AppEntry> apps, Comparator<AppEntry> comparator) {
        if (apps != null) {
            Collections.sort(apps, comparator);
        }
        // Callers get a new ArrayList, which is empty when the input is null.
        return apps != null ? new ArrayList<ListItem>(apps) : new ArrayList<ListItem>();
    }

    public static class NameComparator implements Comparator<AppEntry> {
        @Override
        public int compare(AppEntry a, AppEntry b) {
            // Case-insensitive through lower-casing in the default locale; a missing label sorts
            // as an empty string, ahead of all others.
            String first = a.app.label != null ? a.app.label.toLowerCase() : "";
            String second = b.app.label != null ? b.app.label.toLowerCase() : "";
            return first.compareTo(second);
        }
    }

    public static class SizeComparator implements Comparator<AppEntry> {

        @Override
        public int compare(AppEntry a, AppEntry b) {
            // Descending order, so larger package files come first; comparing instead of
            // subtracting avoids int overflow on large differences.
            if (a.size > b.size) return -1;
            if (a.size < b.size) return 1;
            return 0;
        }
    }
}
