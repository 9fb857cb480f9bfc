/*
 * Checks how the cleaner formats byte sizes and how it builds its list by size, by name and by
 * last use, using Robolectric's application for string resources. entry makes an AppEntry around a
 * blank AppInfo that carries only a label. rows flattens the built list into plain strings:
 * headers become "# " plus their title, and apps become their label. Each test can then compare
 * one string list.
 */
package net.alvanex.lockapp.cleaner;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.bear.applock.R;

import net.alvanex.lockapp.appinfo.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The cleaner's size text and its three list orders. */
@RunWith(RobolectricTestRunner.class)
public class CleanerListTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read once per test instance, so every lastUsed value below is an exact offset back from the
     * same moment.
     */
    private final long now = Calendar.getInstance().getTimeInMillis();
    /**
     * 86,400,000 ms, typed long so products such as 10 * day are long too.
     */
    private final long day = 24 * 60 * 60 * 1000L;

    private static AppEntry entry(String label, long size, long lastUsed) {
        AppInfo info = new AppInfo();
        info.label = label;
        return new AppEntry(info, size, lastUsed, false);
    }

    private List<String> rows(int sort, AppEntry... apps) {
        List<String> rows = new ArrayList<>();
        // The copy is a resizable list, unlike the fixed-size view Arrays.asList returns.
        for (ListItem item : CleanerAppUtils.buildSortedList(sort, new ArrayList<>(Arrays.asList(apps)), app)) {
            // Every item must be a HeaderItem or an AppEntry; any other kind would fail the cast.
            rows.add(item instanceof HeaderItem ? "# " + ((HeaderItem) item).title : ((AppEntry) item).app.label);
        }
        return rows;
    }

    @Test
    public void sizesAreShownInBinaryUnits() {
        // Below 1024 the count stays in bytes with no decimals; 1536 is 1.5 × 1024 and so reads
        // "1.50 KB".
        assertEquals("512 B", AppScanner.formatSize(512, false));
        assertEquals("1.50 KB", AppScanner.formatSize(1536, false));
        assertEquals("2.00 MB", AppScanner.formatSize(2 * 1024 * 1024, false));
    }

    @Test
    public void appsSortBySizeByNameAndByLastUse() {
        // A lastUsed of 0 marks an app never used, which the last-use order puts in the oldest
        // group.
        AppEntry never = entry("beta", 10, 0);
        AppEntry lastMonth = entry("alpha", 30, now - 10 * day);
        AppEntry yesterday = entry("Gamma", 20, now - day);
        AppEntry thisWeek = entry("delta", 40, now - 2 * day);

        // Largest first: 40, 30, 20, 10.
        assertEquals(Arrays.asList("delta", "alpha", "Gamma", "beta"),
                rows(CleanerAppUtils.SORT_SIZE, never, lastMonth, yesterday, thisWeek));
        // Case is ignored: "Gamma" follows "delta", whereas plain String order would put the
        // uppercase G first.
        assertEquals(Arrays.asList("alpha", "beta", "delta", "Gamma"),
                rows(CleanerAppUtils.SORT_NAME, never, lastMonth, yesterday, thisWeek));
        // least recently used group first, each group largest first, headers only for two groups or more
        assertEquals(Arrays.asList("# " + app.getString(R.string.app_cleaner_group_usage_30), "beta",
                        "# " + app.getString(R.string.app_cleaner_group_usage_7), "alpha",
                        "# " + app.getString(R.string.app_cleaner_group_usage_0), "delta", "Gamma"),
                rows(CleanerAppUtils.SORT_FREQUENT, yesterday, never, thisWeek, lastMonth));
        // One day and two days ago fall in the same recent group, so there is no header, and the
        // order is by size, 40 then 20.
        assertEquals(Arrays.asList("delta", "Gamma"), rows(CleanerAppUtils.SORT_FREQUENT, yesterday, thisWeek));
    }
}
