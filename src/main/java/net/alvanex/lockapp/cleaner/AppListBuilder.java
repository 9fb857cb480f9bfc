/*
 * Turns a list of AppEntry objects into ListItem rows for display, and collects or clears entries'
 * selected flags. buildList picks the mode: a flat list sorted by size or label, or three
 * last-used groups, each sorted largest first. Headings are added only when more than one group
 * has entries. The flat modes sort the caller's list in place, while grouping sorts new per-group
 * lists.
 */
package net.alvanex.lockapp.cleaner;

import android.content.Context;
import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.alvanex.lockapp.R;

public class AppListBuilder {
    public static final int SORT_BY_SIZE = 2;
    public static final int SORT_BY_USAGE = 1;
    public static final int SORT_BY_NAME = 3;

    /**
     * Any unknown sort value falls back to size order, the same as SORT_BY_SIZE.
     */
    public static List<ListItem> buildList(int sort, List<AppEntry> apps, Context context) {
        switch (sort) {
            case SORT_BY_USAGE:
                return groupByUsage(apps, context, new SizeComparator());
            case SORT_BY_NAME:
                return sortAll(apps, new NameComparator());
            case SORT_BY_SIZE:
            default:
                return sortAll(apps, new SizeComparator());
        }
    }

    public static List<ListItem> groupByUsage(List<AppEntry> apps, Context context, Comparator<AppEntry> sorter) {
        List<ListItem> items = new ArrayList<>();
        if (apps == null) {
            return items;
        }

        // Both cutoffs are taken from the current time on each call, so an entry's group depends
        // on when the list is built.
        Calendar limit7 = Calendar.getInstance();
        limit7.add(Calendar.DATE, -7);
        Calendar limit30 = Calendar.getInstance();
        limit30.add(Calendar.DATE, -30);

        // These values serve only as map keys, and headings is indexed in parallel. The order 30,
        // 7, 0 puts the least recently used group first in the output.
        Integer[] sections = new Integer[]{
                30,
                7,
                0,
        };

        String[] headings = new String[]{
                context.getString(R.string.app_cleaner_group_usage_30),
                context.getString(R.string.app_cleaner_group_usage_7),
                context.getString(R.string.app_cleaner_group_usage_0),
        };

        ArrayMap<Integer, List<AppEntry>> groups = new ArrayMap<>();
        for (int i = 0; i < sections.length; i++) {
            groups.put(sections[i], new ArrayList<AppEntry>());
        }

        // Example: an entry last used 10 days ago fails the 7-day test but passes the 30-day test,
        // so it goes under key 7. A lastUsed of 0 falls to key 30.
        for (AppEntry app : apps) {
            if (app.lastUsed >= limit7.getTimeInMillis()) {
                groups.get(sections[2]).add(app);
            } else if (app.lastUsed >= limit30.getTimeInMillis() && app.lastUsed < limit7.getTimeInMillis()) {
                groups.get(sections[1]).add(app);
            } else {
                groups.get(sections[0]).add(app);
            }
        }

        // When every entry lands in one group, no heading is emitted and the result is a plain
        // sorted list.
        int nonEmptyGroups = 0;
        for (int i = 0; i < sections.length; i++) {
            nonEmptyGroups += groups.get(sections[i]).size() > 0 ? 1 : 0;
        }

        for (int i = 0; i < sections.length; i++) {
            List<AppEntry> apps1 = groups.get(sections[i]);
            if (apps1 != null && apps1.size() > 0) {
                if (nonEmptyGroups > 1) {
                    items.add(new HeadingItem(headings[i]));
                }
                // Sorts the per-group copy, so the caller's list keeps its order.
                Collections.sort(apps1, sorter);
                items.addAll(apps1);
            }
        }
        return items;
    }

    private static List<ListItem> sortAll(List<AppEntry> apps, Comparator<AppEntry> sorter) {
        if (apps != null) {
            // Sorts the caller's list in place before copying it, so the caller sees the new
            // order.
            Collections.sort(apps, sorter);
        }
        return apps != null ? new ArrayList<ListItem>(apps) : new ArrayList<ListItem>();
    }

    /**
     * Keeps the input order, and a null list yields an empty result.
     */
    public static List<AppEntry> selectChecked(List<AppEntry> items) {
        List<AppEntry> selections = new ArrayList<>();
        if (items == null) {
            return selections;
        }
        for (AppEntry app : items) {
            if (app.selected) {
                selections.add(app);
            }
        }
        return selections;
    }

    public static void clearChecked(List<AppEntry> items) {
        if (items == null) {
            return;
        }
        for (AppEntry app : items) {
            app.selected = false;
        }
    }

    /**
     * Returns -1 for the larger size, so the biggest entries come first. Ties keep their prior
     * order because Collections.sort is stable.
     */
    public static class SizeComparator implements Comparator<AppEntry> {
        @Override
        public int compare(AppEntry o1, AppEntry o2) {
            if (o1.size > o2.size) {
                return -1;
            } else if (o1.size < o2.size) {
                return 1;
            }
            return 0;
        }
    }

    public static class NameComparator implements Comparator<AppEntry> {
        @Override
        public int compare(AppEntry o1, AppEntry o2) {
            String label1 = o1.app.label;
            String label2 = o2.app.label;
            // Lowercasing makes the order case-insensitive, and null labels count as empty so they
            // sort first.
            label1 = label1 != null ? label1.toLowerCase() : "";
            label2 = label2 != null ? label2.toLowerCase() : "";
            return label1.compareTo(label2);
        }
    }
}
