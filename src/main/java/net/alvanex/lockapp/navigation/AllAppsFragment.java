/*
 * Lists launchable installed apps in a RecyclerView, sorted by name and flagged when locked.
 * Loading runs on an AsyncTask. doInBackground queries the PackageManager, sorts the apps and
 * marks the locked ones. onPostExecute fills the items list, stops the host's progress and clears
 * loadTask. loadTask also serves as a busy flag, so onResume starts a load only when none is
 * pending, and onDetach cancels a running one. The host is cast to NavigationActivity for
 * progress, tracking and warning views.
 */
package net.alvanex.lockapp.navigation;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bear.applock.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.alvanex.lockapp.adapters.AppListAdapter;
import net.alvanex.lockapp.adapters.PremiumBanner;
import net.alvanex.lockapp.ads.AdsManager;
import net.alvanex.lockapp.appinfo.AppInfo;
import net.alvanex.lockapp.util.AppsInfo;
import net.alvanex.lockapp.util.NameComparator;

public class AllAppsFragment extends Fragment {

    /**
     * Non-null while a load is pending or running; it returns to null only after a result has been
     * shown.
     */
    private AsyncTask<Void, Void, ArrayList<AppInfo>> loadTask;
    private RecyclerView recyclerView;
    private AppListAdapter adapter;

    /**
     * Handed to the adapter at creation; showApps refills it in place before notifying the
     * adapter.
     */
    private ArrayList<Object> items;
    private View notificationView;
    private View inactiveView;
    /**
     * Last value given to setUserVisibleHint; showApps refreshes the list only while it is true.
     */
    boolean visible;
    /**
     * Updated by the scroll listener and used to restore the scroll position after a reload.
     */
    private int firstVisiblePosition;

    public void startLoadIfNeeded() {
        // Does nothing while a load is pending or when the fragment is not attached.
        if (loadTask == null && isAdded()) {

            createLoadTask();
            loadTask.execute();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.tab_all_apps, container, false);

        items = new ArrayList<>();

        setupRecyclerView(rootView);

        adapter = new AppListAdapter(getActivity(), items, (NavigationActivity) getActivity(),
                AdsManager.INSTANCE.canShowAds(getContext()));
        recyclerView.setAdapter(adapter);

        notificationView = rootView.findViewById(R.id.notification);
        inactiveView = rootView.findViewById(R.id.view_inactive);
        // A new load starts here without checking loadTask, so a rebuilt view gets fresh data
        // whenever the fragment is attached.
        if (isAdded()) {
            createLoadTask();
            loadTask.execute();
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (loadTask != null) {
            // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so no result
            // reaches the detached fragment.
            loadTask.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each return to the screen reloads the list and re-reads the locked flags, once the
        // previous load has finished.
        startLoadIfNeeded();
    }

    @Override
    public void onStart() {
        super.onStart();

        ((NavigationActivity) getActivity()).updateWarningViews(notificationView, inactiveView);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visible = isVisibleToUser;
        // isVisible requires the fragment to be added and shown; the hint alone does not trigger
        // tracking.
        if (isVisible()) {
            if (isVisibleToUser) {
                ((NavigationActivity) getActivity()).trackScreen("All Apps");

                if (adapter != null) {
                    adapter.onBecomeVisible();
                }
            }
        }
    }

    private void createLoadTask() {
        loadTask = new AsyncTask<Void, Void, ArrayList<AppInfo>>() {
            @Override
            protected ArrayList<AppInfo> doInBackground(Void... params) {
                return loadApps();
            }

            @Override
            protected void onPostExecute(ArrayList<AppInfo> result) {
                // A result that arrives after detach is dropped.
                if (isAdded()) {
                    super.onPostExecute(result);
                    showApps(result);
                    ((NavigationActivity) getActivity()).stopProgress();
                    loadTask = null;
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (isAdded()) {
                    ((NavigationActivity) getActivity()).startProgress();
                }
            }
        };
    }

    private ArrayList<AppInfo> loadApps() {
        ArrayList<AppInfo> apps = new ArrayList<>();
        // A detached fragment yields an empty list.
        if (isAdded()) {
            apps = queryInstalledApps();
            Collections.sort(apps, new NameComparator());
            markLockedApps(apps);
        }
        return apps;
    }

    private ArrayList<AppInfo> markLockedApps(ArrayList<AppInfo> apps) {
        if (isAdded()) {
            ArrayList<String> lockedApps = AppsInfo.getLockedApps(getActivity());
            // With no locked list, every flag stays false, as set in queryInstalledApps.
            if (lockedApps != null) {
                for (AppInfo appInfo : apps) {
                    if (lockedApps.contains(appInfo.packageName)) {
                        appInfo.locked = true;
                    } else {
                        appInfo.locked = false;
                    }
                }
            }
        }
        return apps;
    }

    private void showApps(ArrayList<AppInfo> apps) {
        items.clear();
        items.addAll(apps);
        if (AdsManager.INSTANCE.canShowAds(getContext())) {
            // The banner goes at index 2, or at the end when there are fewer than two apps.
            items.add(Math.min(2, items.size()), PremiumBanner.ITEM);
        }
        // When hidden, the items still change, but the adapter is not told here.
        if (visible) {
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // Reapplies the last first-visible row so a reload does not jump back to the top.
            recyclerView.scrollToPosition(firstVisiblePosition);
        }
    }

    private ArrayList<AppInfo> queryInstalledApps() {
        final ArrayList<AppInfo> installedApps = new ArrayList<>();
        if (isAdded()) {
            PackageManager packageManager;
            List<ApplicationInfo> appInfos;
            try {
                packageManager = getActivity().getPackageManager();
                // Every installed application is read; the checks below filter them.
                appInfos = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
                for (ApplicationInfo applicationInfo : appInfos) {
                    String pkgName = applicationInfo.packageName;
                    // Only packages with a launcher entry are kept, and this app's own package is
                    // left out.
                    if (packageManager.getLaunchIntentForPackage(pkgName) != null) {
                        if (!pkgName.equals(getActivity().getPackageName())) {
                            try {
                                final AppInfo appInfo = new AppInfo();
                                final ApplicationInfo info = packageManager.getApplicationInfo(pkgName, 0);
                                appInfo.label = packageManager.getApplicationLabel(info).toString();
                                appInfo.packageName = pkgName;
                                appInfo.icon = packageManager.getApplicationIcon(pkgName);
                                appInfo.locked = false;
                                // Package names that repeat, compared ignoring case, are added
                                // only once.
                                if (!containsPackage(installedApps, appInfo)) {
                                    installedApps.add(appInfo);
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                // A package that can't be found in the second lookup ends the
                                // whole loop, and only the apps found before it are kept.
                                break;
                            }
                        }
                    }
                }
            } catch (RuntimeException e) {
                // keep the apps collected so far
            }
        }

        return installedApps;
    }

    private boolean containsPackage(ArrayList<AppInfo> installedApps, AppInfo appInfo) {
        for (AppInfo app : installedApps) {
            if (app.packageName.equalsIgnoreCase(appInfo.packageName)) {
                return true;
            }
        }
        return false;
    }

    private void setupRecyclerView(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Records the top row index, which is -1 when no row is laid out.
                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            }
        });

    }
}
