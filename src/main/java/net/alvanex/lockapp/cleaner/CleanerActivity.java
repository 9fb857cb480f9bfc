/*
 * Screen that lists installed apps for uninstalling. Each resume schedules a refresh: AppScanner
 * rescans the apps, CleanerAppUtils sorts them into the entries list shared with CleanerAdapter,
 * and the info bar is updated. Ticking checkboxes marks AppEntry items as selected, which slides
 * in an uninstall bar and opens an action mode showing the count. Pressing uninstall queues the
 * selection and opens the system uninstall dialog for one package at a time. Each later resume
 * takes the next queued package, and the list reloads only once the queue is empty. ResultStore
 * and PermissionFlow decide whether returning here requires the lock screen.
 */
package net.alvanex.lockapp.cleaner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bear.applock.R;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.alvanex.lockapp.BearLockApplication;
import net.alvanex.lockapp.activities.BackAppCompatActivity;
import net.alvanex.lockapp.analytics.AnalyticsEvents;
import net.alvanex.lockapp.util.AppPreferences;
import net.alvanex.lockapp.util.AppsInfo;
import net.alvanex.lockapp.util.PermissionFlow;
import net.alvanex.lockapp.util.ResultStore;
import net.alvanex.lockapp.util.UiUtils;
import net.alvanex.lockapp.widgets.InfoBar;
import net.alvanex.lockapp.widgets.PrimaryTextColorSimpleTextView;

public class CleanerActivity extends BackAppCompatActivity implements CleanerAdapter.CleanerActionListener {

    /**
     * Created in onCreate on the main thread and used only to delay refreshTask.
     */
    private Handler handler;

    private InfoBar infoBar;
    private View toolbarContainer;
    private View progressBar;
    private TextView uninstallButton;
    private View uninstallContainer;

    private CleanerAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * One of the CleanerAppUtils SORT_ constants; saved state takes precedence, then the stored
     * preference.
     */
    private int sortMode;

    /**
     * apps holds the scanned entries. entries is the same list object the adapter displays, so it
     * is cleared and refilled in place rather than reassigned. selectedApps is the uninstall queue
     * that uninstallNext consumes.
     */
    private List<AppEntry> apps = new ArrayList<>();
    private List<ListItem> entries = new ArrayList<>();
    private List<AppEntry> selectedApps = new ArrayList<>();
    private ActionMode actionMode;

    private AppScanner appScanner;
    private TextView actionModeTitle;
    private PermissionFlow adManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler();

        Window window = this.getWindow();
        View view = window.getDecorView();
        view.setBackgroundColor(Color.WHITE);

        setContentView(R.layout.activity_cleaner);

        // Starts false. onRestart opens the lock screen unless the flag was set true, as back
        // navigation does, or a permission flow is awaiting a result.
        ResultStore.setResult(this, false);

        adManager = new PermissionFlow(this, null);

        setupToolbar();

        initViews();

        // Sorting by frequency is the default only when usage stats return data, otherwise sorting
        // is by size. initViews must run first because it creates appScanner.
        int defaultSortMode = appScanner.hasUsageAccess() ? CleanerAppUtils.SORT_FREQUENT : CleanerAppUtils.SORT_SIZE;
        sortMode = AppPreferences.getCleanerSortBy(this, defaultSortMode);

        // After recreation the saved sort mode overrides the stored preference.
        if (savedInstanceState != null) {
            sortMode = savedInstanceState.getInt("state_sort", defaultSortMode);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_app_cleaner, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Without usage data every app has lastUsed 0 and would land in the oldest usage group, so
        // the usage sort option is hidden.
        if (!appScanner.hasUsageAccess()) {
            MenuItem itemUsage = menu.findItem(R.id.item_sort_usage);
            if (itemUsage != null) {
                itemUsage.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each sort option stores its choice for the next visit and then reloads the list
        // immediately.
        switch (item.getItemId()) {
            case R.id.item_sort_name:
                sortMode = CleanerAppUtils.SORT_NAME;
                AppPreferences.setCleanerSortBy(this, CleanerAppUtils.SORT_NAME);
                reloadApps();
                return true;
            case R.id.item_sort_size:
                sortMode = CleanerAppUtils.SORT_SIZE;
                AppPreferences.setCleanerSortBy(this, CleanerAppUtils.SORT_SIZE);
                reloadApps();
                return true;
            case R.id.item_sort_usage:
                sortMode = CleanerAppUtils.SORT_FREQUENT;
                AppPreferences.setCleanerSortBy(this, CleanerAppUtils.SORT_FREQUENT);
                reloadApps();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Rescans the installed apps instead of reusing the old list, so selections are dropped and
     * uninstalled apps disappear. When usage access is still needed, the permission row goes in at
     * index 0. notifyDataSetChanged also fires dataObserver, which refreshes the app count.
     * invalidateOptionsMenu reruns onPrepareOptionsMenu so the usage sort option follows the
     * permission state.
     */
    private void reloadApps() {
        apps = appScanner.loadAppEntries();

        entries.clear();
        entries.addAll(CleanerAppUtils.buildSortedList(sortMode, apps, this));

        if (adManager.needsUsageAccess()) {
            entries.add(0, new PermissionHeaderItem());
        }

        adapter.notifyDataSetChanged();

        invalidateOptionsMenu();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while the screen is started; onStop unregisters it.
        adapter.registerAdapterDataObserver(dataObserver);
    }

    @Override
    protected void onStop() {
        adapter.unregisterAdapterDataObserver(dataObserver);
        super.onStop();
    }

    /**
     * Runs 250 ms after each resume. While the queue is not empty it only launches the next
     * uninstall dialog. For example, with three apps selected, the click opens the first dialog,
     * the next two returns open the second and third, and the third return reloads the list.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (selectedApps.size() > 0) {
                uninstallNext();
            } else {
                reloadApps();
                updateUninstallButton();
                updateFreeSpace();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        handler.postDelayed(refreshTask, 250);
    }

    @Override
    protected void onPause() {
        // Removing the callback stops a pending refresh from running after the screen pauses
        // within the 250 ms delay.
        handler.removeCallbacks(refreshTask);
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The lock screen opens on return unless the flag was set before leaving (back navigation
        // or an uninstall dialog) or the permission flow is awaiting its result. Both flags are
        // then reset, so the next return is checked again.
        if (!ResultStore.getResult(this) && !adManager.isAwaitingResult()) {
            super.openLockScreen();
        }
        ResultStore.setResult(this, false);
        adManager.setAwaitingResult(false);
    }

    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            // Counts scanned apps, not list rows, so headers and the permission row are excluded.
            int appCount = apps.size();
            infoBar.setText1(appCount + " " + getResources().getQuantityString(R.plurals.app_cleaner_apps, appCount));
        }
    };

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        super.setupToolbar(toolbar, R.id.toolbar_back);

        toolbarContainer = toolbar.findViewById(R.id.toolbar_views_container);

        PrimaryTextColorSimpleTextView title = toolbar.findViewById(R.id.toolbar_title);
        title.setText(R.string.app_cleaner_window_title);

        if (Build.VERSION.SDK_INT >= 21) {
            // Elevation is only available from API 21; older versions keep a flat toolbar.
            toolbar.setElevation(UiUtils.dpToPx(this, 3));
        }
    }

    /**
     * actionModeTitle is null until the action mode inflates its custom view, and again after
     * finishActionMode.
     */
    private void setActionTitle(CharSequence title) {
        if (actionModeTitle != null) {
            actionModeTitle.setText(title);
        }
    }

    /**
     * appScanner is created here, so onCreate must call this before it checks usage access. The
     * adapter receives the entries list itself, which reloadApps refills in place.
     */
    private void initViews() {
        appScanner = new AppScanner(this);

        progressBar = findViewById(R.id.progress_bar);

        infoBar = findViewById(R.id.info_bar);

        uninstallContainer = findViewById(R.id.btn_uninstall_container);
        uninstallButton = findViewById(R.id.uninstall_button);

        recyclerView = findViewById(R.id.recycler_view);

        uninstallButton.setOnClickListener(uninstallClickListener);

        adapter = new CleanerAdapter(entries, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    private View.OnClickListener uninstallClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // getSelected returns a new list, so removing entries from the queue does not touch
            // apps.
            selectedApps = CleanerAppUtils.getSelected(apps);
            uninstallNext();
        }
    };

    private void showUninstallBar() {
        // Returns early when the bar is already visible, so further selection changes do not
        // replay the slide-in.
        if (uninstallContainer.getVisibility() == View.VISIBLE) return;

        uninstallContainer.setVisibility(View.VISIBLE);
        // Slides the bar up from 80% of its own height below its resting position.
        TranslateAnimation animate = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0.8f,
                Animation.RELATIVE_TO_SELF, 0);

        animate.setDuration(300);
        uninstallContainer.startAnimation(animate);
    }

    /**
     * Guarded so that repeated selection changes reuse one action mode. When the mode is
     * destroyed, every selection is cleared, the list is redrawn and the bar is hidden through
     * updateUninstallButton.
     */
    private void startActionMode() {
        if (actionMode != null) {
            return;
        }

        actionMode = startSupportActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                if (toolbarContainer != null) {
                    toolbarContainer.animate().alpha(0);
                }

                View view = getLayoutInflater().inflate(R.layout.action_view_app_cleaner, null, false);
                actionModeTitle = view.findViewById(R.id.title);

                mode.setCustomView(view);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework the menu needs no update.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                CleanerAppUtils.clearSelection(apps);
                adapter.notifyDataSetChanged();
                updateUninstallButton();

                if (toolbarContainer != null) {
                    toolbarContainer.animate().alpha(1);
                }
            }
        });
    }

    private void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
            actionModeTitle = null;
            actionMode = null;
        }
    }

    /**
     * Keeps the bar and the action mode in step with the selection. Two apps of 10 MB and 5 MB
     * (binary units) give "15.00 MB" in the button text, and the title shows a count of 2; with
     * nothing selected, both the bar and the action mode go away.
     */
    private void updateUninstallButton() {
        List<AppEntry> selected = CleanerAppUtils.getSelected(apps);
        if (selected != null && selected.size() > 0) {
            uninstallButton.setText(getString(R.string.app_cleaner_uninstall, AppScanner.formatSize(sumSizes(selected), false)));
            showUninstallBar();

            startActionMode();
            setActionTitle(getString(R.string.app_cleaner_selected_apps, selected.size()));
        } else {
            hideUninstallBar();
            finishActionMode();
        }
    }

    private void hideUninstallBar() {
        if (uninstallContainer.getVisibility() == View.GONE) return;

        // Slides the bar down by 80% of its height; GONE is set only when the animation ends, so
        // the bar stays visible while it moves.
        TranslateAnimation animate = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0.8f);

        animate.setDuration(300);
        uninstallContainer.startAnimation(animate);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                uninstallContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putInt("state_sort", sortMode);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Marks this exit as expected navigation for the check in onRestart.
        ResultStore.setResult(this, true);
    }

    private void uninstallPackage(String packageId) {
        // ACTION_DELETE with a package: URI asks the system to show its uninstall confirmation,
        // which the user can still cancel.
        Intent intent = new Intent(Intent.ACTION_DELETE);
        intent.setData(Uri.parse("package:" + packageId));
        startActivitySafely(this, intent);
    }


    public static void startActivitySafely(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        // A null intent is ignored instead of starting anything.
        if (null == intent) {
            return;
        }

        activity.startActivity(intent);
    }

    /**
     * Takes the first queued entry off the queue, logs it and opens its uninstall dialog. The flag
     * is set first so that returning from the dialog skips the lock screen. Each call handles one
     * package, and refreshTask calls again on the next resume.
     */
    private void uninstallNext() {
        if (selectedApps.size() > 0) {
            ResultStore.setResult(this, true);
            Iterator<AppEntry> iterator = selectedApps.iterator();
            if (iterator.hasNext()) {
                AppEntry entry = iterator.next();
                iterator.remove();
                AnalyticsEvents.logFreeSpaceAppsDeleted((BearLockApplication) getApplication(), entry.app.label);
                uninstallPackage(entry.app.packageName);
            }
        }
    }

    private void updateFreeSpace() {
        infoBar.setText2(getString(R.string.app_cleaner_free_space, AppScanner.formatSize(AppScanner.getAvailableStorage(), false)));
    }

    /**
     * Adds up the package file sizes; a null or empty list gives 0.
     */
    private long sumSizes(List<AppEntry> appEntries) {
        long sum = 0;
        if (appEntries != null) {
            for (AppEntry entry : appEntries) {
                sum += entry.size;
            }
        }
        return sum;
    }

    /**
     * Reached from the permission row through the adapter; opens the system usage-access settings.
     */
    @Override
    public void onRefresh() {
        adManager.openUsageAccessSettings();
    }

    @Override
    public void onItemClick(View v, int position, ListItem item) {
        // Header rows are ignored, and so are all taps while the progress bar is visible.
        if (!(item instanceof AppEntry) || progressBar.getVisibility() == View.VISIBLE) {
            return;
        }

        AppEntry entry = (AppEntry) item;
        // Tapping the title or icon opens the app's system settings, with the flag cleared so that
        // returning requires unlocking. Tapping the checkbox toggles the selection, redraws only
        // that row and updates the bar and the action mode.
        switch (v.getId()) {
            case R.id.container_title:
            case R.id.image:
                AppsInfo.openAppSettings(this, entry.app.packageName);
                ResultStore.setResult(this, false);
                break;
            case R.id.container_checkbox:
                entry.selected = !entry.selected;
                adapter.notifyItemChanged(position);
                updateUninstallButton();
                break;
        }
    }
}
