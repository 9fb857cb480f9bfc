/*
 * Runs the cleaner screen through a whole session. Four apps are installed through JobSteps, one
 * of them re-flagged as a system app, recent use is recorded for one, and storage stats are
 * registered for the data directory before CleanerActivity is opened as if from the drawer. rows
 * reads the list back as text, row finds one row by its title, and settle runs the delayed refresh
 * and lays out frames. The test checks the grouping, the two sort orders and the stored choice,
 * the uninstall button's total, and that each return from an uninstall offers the next selected
 * app; JobSteps.forgetSnoozeManager runs after every test.
 */
package net.alvanex.lockapp.cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bear.applock.R;

import net.alvanex.lockapp.JobSteps;
import net.alvanex.lockapp.util.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The cleaner reached from the drawer: its list, sorting, uninstalling one app after another and the free space. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CleanerJobTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void forgetSnoozeManager() throws ReflectiveOperationException {
        JobSteps.forgetSnoozeManager();
    }

    /**
     * Only rows the RecyclerView has laid out are its children, and the 2000dp-tall screen set on
     * the class leaves room for all of them.
     */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row.findViewById(R.id.title);
            // Group headers have no title view and are TextViews themselves, so they are written
            // with a leading "# ".
            rows.add(title != null ? title.getText() + " " + ((TextView) row.findViewById(R.id.subtitle)).getText()
                    : "# " + ((TextView) row).getText());
        }
        return rows;
    }

    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.title);
            // Headers are passed over because they have no title view; null is returned when no
            // row has the title, and the caller then fails on findViewById.
            if (text != null && title.equals(text.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    /** The 250 ms the screen waits after each return before it refreshes. */
    private static void settle(CleanerActivity cleaner) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        JobSteps.frames(cleaner);
    }

    private void usedAt(String packageName, long time) {
        // The stats span one second before the last use, and the same record goes into both the
        // yearly and the best-interval buckets, so either query finds it.
        UsageStats stats = ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(packageName)
                .setFirstTimeStamp(time - 1000).setLastTimeStamp(time).setLastTimeUsed(time).build();
        ShadowUsageStatsManager usage = shadowOf(app.getSystemService(UsageStatsManager.class));
        usage.addUsageStats(UsageStatsManager.INTERVAL_YEARLY, stats);
        usage.addUsageStats(UsageStatsManager.INTERVAL_BEST, stats);
    }

    @Test
    public void listsSortsUninstallsOneAfterAnotherAndShowsFreeSpace() throws Exception {
        JobSteps.installApp("com.example.alpha", "Alpha", 1024);
        JobSteps.installApp("com.example.beta", "Beta", 3 * 1024);
        JobSteps.installApp("com.example.gamma", "Gamma", 2 * 1024);
        JobSteps.installApp("com.android.clock", "Clock", 4 * 1024);
        PackageInfo clock = app.getPackageManager().getPackageInfo("com.android.clock", PackageManager.GET_ACTIVITIES);
        // Re-installing Clock with FLAG_SYSTEM keeps it off the cleaner's list, which is why the
        // count below is 3 apps, not 4.
        clock.applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        shadowOf(app.getPackageManager()).installPackage(clock);
        usedAt("com.example.beta", System.currentTimeMillis() - 60_000);
        // The arguments are the total, free and available blocks; 10 available blocks of the
        // shadow's 4096 bytes make the 40.00 KB shown below.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 20, 10);

        ActivityController<CleanerActivity> screen = Robolectric.buildActivity(CleanerActivity.class,
                JobSteps.fromDrawer(R.string.drawer_item_free_space)).setup();
        CleanerActivity cleaner = screen.get();
        settle(cleaner);
        RecyclerView list = cleaner.findViewById(R.id.recycler_view);
        // By default Beta, used a minute ago, falls in the usage_0 group, while Alpha and Gamma,
        // which have no usage, fall in the other group. Inside a group the larger app comes first,
        // so Gamma at 2 KB precedes Alpha at 1 KB.
        assertEquals(Arrays.asList("# " + app.getString(R.string.app_cleaner_group_usage_30), "Gamma 2.00 KB", "Alpha 1.00 KB",
                "# " + app.getString(R.string.app_cleaner_group_usage_0), "Beta 3.00 KB"), rows(list));
        assertEquals("3 apps", ((TextView) cleaner.findViewById(R.id.text1)).getText().toString());
        assertEquals(app.getString(R.string.app_cleaner_free_space, "40.00 KB"),
                ((TextView) cleaner.findViewById(R.id.text2)).getText().toString());

        // Sorting by name or by size shows no group headers.
        shadowOf(cleaner).clickMenuItem(R.id.item_sort_name);
        JobSteps.frames(cleaner);
        assertEquals(Arrays.asList("Alpha 1.00 KB", "Beta 3.00 KB", "Gamma 2.00 KB"), rows(list));
        shadowOf(cleaner).clickMenuItem(R.id.item_sort_size);
        JobSteps.frames(cleaner);
        assertEquals(Arrays.asList("Beta 3.00 KB", "Gamma 2.00 KB", "Alpha 1.00 KB"), rows(list));
        // The last sort chosen is stored; SORT_NAME is only the default returned when nothing has
        // been stored.
        assertEquals(CleanerAppUtils.SORT_SIZE, AppPreferences.getCleanerSortBy(app, CleanerAppUtils.SORT_NAME));

        // ticking an app and changing one's mind leaves nothing to uninstall
        row(list, "Gamma").findViewById(R.id.container_checkbox).performClick();
        JobSteps.frames(cleaner);
        assertEquals(View.VISIBLE, cleaner.findViewById(R.id.btn_uninstall_container).getVisibility());
        row(list, "Gamma").findViewById(R.id.container_checkbox).performClick();
        JobSteps.frames(cleaner);
        assertEquals(View.GONE, cleaner.findViewById(R.id.btn_uninstall_container).getVisibility());

        row(list, "Beta").findViewById(R.id.container_checkbox).performClick();
        row(list, "Alpha").findViewById(R.id.container_checkbox).performClick();
        JobSteps.frames(cleaner);
        // The button shows the selected total: Beta's 3 KB plus Alpha's 1 KB make 4.00 KB.
        assertEquals(app.getString(R.string.app_cleaner_uninstall, "4.00 KB"),
                ((TextView) cleaner.findViewById(R.id.uninstall_button)).getText().toString());
        cleaner.findViewById(R.id.uninstall_button).performClick();
        // The click starts a delete request for one app at a time; the first one is Beta.
        Intent first = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, first.getAction());
        assertEquals("package:com.example.beta", first.getDataString());

        // the system removes Beta; back on the cleaner the next app is offered
        shadowOf(app.getPackageManager()).deletePackage("com.example.beta");
        // Restart and resume stand for the return from the system uninstall dialog, and settle
        // lets the 250 ms refresh run, after which the next selected app is requested.
        screen.pause().stop().restart().resume();
        settle(cleaner);
        assertEquals("package:com.example.alpha", shadowOf(app).getNextStartedActivity().getDataString());

        shadowOf(app.getPackageManager()).deletePackage("com.example.alpha");
        screen.pause().stop().restart().resume();
        settle(cleaner);
        // With no selected app left, no further request starts; Gamma alone remains, and the count
        // uses the singular form.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(Arrays.asList("Gamma 2.00 KB"), rows(list));
        assertEquals("1 app", ((TextView) cleaner.findViewById(R.id.text1)).getText().toString());
    }
}
