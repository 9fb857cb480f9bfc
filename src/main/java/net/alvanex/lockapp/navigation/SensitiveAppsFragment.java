/*
 * Shows installed apps suggested for locking, grouped under two section titles. onCreateView
 * builds a candidate package set from SENSITIVE_APPS plus every package that can view videos or
 * images, then loadApps runs a background task that keeps installed candidates, loads their label
 * and icon, and flags those already in the locked-apps list. On the main thread the result is
 * sorted and written into the rows list the adapter already holds (first title, installed
 * SYSTEM_APPS, optional premium banner, second title, suggestions), and the adapter is notified.
 * onResume reloads the list, and the saved scroll position is restored only while the page is
 * visible.
 */
package net.alvanex.lockapp.navigation;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bear.applock.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.alvanex.lockapp.adapters.PremiumBanner;
import net.alvanex.lockapp.adapters.SensitiveAppsAdapter;
import net.alvanex.lockapp.appinfo.AppInfo;
import net.alvanex.lockapp.appinfo.LockedItem;
import net.alvanex.lockapp.ads.AdsManager;
import net.alvanex.lockapp.util.AppsInfo;
import net.alvanex.lockapp.util.NameComparator;

public class SensitiveAppsFragment extends Fragment {

    private RecyclerView recyclerView;

    /**
     * First visible adapter position, updated on every scroll and reapplied after a reload while
     * the page is visible.
     */
    private int scrollPosition;
    /**
     * Replaced by each loadApps call, since an AsyncTask instance can execute only once.
     */
    private AsyncTask<Void, Void, ArrayList<AppInfo>> loadTask;
    /**
     * Reassigned by the background task; it is the same list object showApps sorts and appends to
     * rows.
     */
    private ArrayList<AppInfo> apps;
    /**
     * Shared with the adapter, so buildRows changes what the adapter shows; holds String titles,
     * AppInfo rows and possibly PremiumBanner.ITEM.
     */
    private ArrayList<Object> rows;
    private SensitiveAppsAdapter adapter;

    private View notificationView;
    private View inactiveView;
    // Last value passed to setUserVisibleHint
    boolean visibleHint;

    // We put this list before the line separator
    private final String SYSTEM_APPS[] = {
            "com.android.settings",
            "com.android.vending",
    };

    /**
     * Copied into a HashSet, so a package appearing more than once here yields a single candidate.
     */
    private final String SENSITIVE_APPS[] = {
            "com.whatsapp",   // WhatsApp
            "com.instagram.android",   // Instagram
            "com.viber.voip",   // Viber
            "com.skype.raider",   // Skype
            "com.google.android.apps.plus",   //Google+
            "com.facebook.orca",   //Facebook Messenger
            "com.google.android.talk",   // Hangouts
            "com.twitter.android",   // Twitter
            "com.Slack",   // Slack
            "jp.naver.line.android",   // Line
            "kik.android",   // Kik
            "com.snapchat.android",   // Snapchat
            "com.google.android.gm",   // Gmail
            "com.google.android.apps.inbox",   // Google Inbox
            "com.facebook.katana",   // Facebook
            "com.bbm",   // BBM
            "com.yahoo.mobile.client.android.mail",   // Yahoo Mail
            "com.microsoft.office.outlook",   // Microsoft Outlook
            "com.my.mail",   // myMail
            "com.mailboxapp",   // Mailbox
            "com.cloudmagic.mail",   // CloudMagic Email
            "ru.mail.mailapp",   // Mail.Ru
            "com.google.android.apps.photos",   // Google Photos
            "com.google.android.apps.messaging",   // Messaging
            "com.sgiggle.production",   // Tango
            "com.oovoo",   // ooVoo
            "com.fring",   // Fring
            "com.tencent.mm",   // WeChat
            "com.tinder",   // Tinder
            "com.ftw_and_co.happn", // happn
            "com.okcupid.okcupid", // OkCupid
            "com.pof.android", // POF
            "com.badoo.mobile", // Badoo
            "com.zoosk.zoosk", // Zoosk
            "com.grindrapp.android", // Grindr
            "co.hinge.mobile.android", // Hinge
            "com.coffeemeetsbagel", // Coffee Meets Bagel
            "co.hitchapp.hitchandroid", // Hitch
            "com.match.android.matchmobile", // Match
            "com.howaboutwe.singles", // Howaboutwe
            "com.bang.bangwithfriends", // Bang with Friends
            "com.tumblr", // Tumblr
            "com.badoo.mobile", // Badoo
            "com.appspot.scruffapp", // Scruff
            "com.twoo", // Twoo
    };

    /**
     * Rebuilt only from onCreateView, so apps that start handling images or videos later show up
     * only after the view is recreated.
     */
    private Set<String> candidatePackages = new HashSet<>();

    /**
     * Count of rows before the optional banner: the first title plus the installed system apps.
     * DividerDecoration draws under row headerCount - 1, and 0 means no line.
     */
    private int headerCount = 0;
    /*
     * Utility methods
     */
    // Return an AppInfo for the passed app packageName
    private AppInfo loadAppInfo(String packageName) {
        // Returns null when detached or when the package cannot be found, and both callers skip
        // null results.
        if (!isAdded())
            return null;
        AppInfo app = null;
        try {
            PackageManager manager = getActivity().getPackageManager();
            // Called only to throw NameNotFoundException for an uninstalled package, which skips
            // creating an AppInfo.
            manager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);

            app = new AppInfo();
            app.packageName = packageName;
            app.label = manager.getApplicationLabel(manager.getApplicationInfo(packageName, 0)).toString();
            app.icon = manager.getApplicationIcon(packageName);
            // Starts unlocked; refreshLockedState or isAppLocked sets the real state afterwards.
            app.locked = false;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
        }
        return app;
    }

    private void createLoadTask() {
        // The callbacks run in order: onPreExecute starts the activity's progress indicator,
        // doInBackground builds the list, and onPostExecute shows it and stops the indicator; each
        // returns early when isAdded is false.
        loadTask = new AsyncTask<Void, Void, ArrayList<AppInfo>>() {

            @Override
            protected ArrayList<AppInfo> doInBackground(Void... params) {
                // When detached, hands back the previous list instead of rebuilding it.
                if (!isAdded())
                    return apps;

                // Add candidates as new rows; the rows tapped before are the main screen's pending changes
                apps = new ArrayList<>();
                // Must run before refreshLockedState, which flags only rows already in apps.
                addInstalledCandidates();
                // Flag selected apps
                refreshLockedState();

                return apps;
            }

            @Override
            protected void onPostExecute(ArrayList<AppInfo> result) {
                if (!isAdded())
                    return;
                super.onPostExecute(result);
                // Runs on the main thread, where the rows list shared with the adapter is rebuilt.
                showApps(result);
                ((NavigationActivity) getActivity()).stopProgress();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (!isAdded())
                    return;
                ((NavigationActivity) getActivity()).startProgress();
            }
        };
    }

    // Build the set of candidate packages
    private void collectCandidatePackages() {
        // A new set on each call, so media packages from an earlier call are dropped before
        // re-querying.
        candidatePackages = new HashSet<>(Arrays.asList(SENSITIVE_APPS));
        candidatePackages.addAll(findMediaAppPackages());
    }

    private boolean isAppLocked(AppInfo appInfo) {
        if (!isAdded())
            return false;
        // Reads the locked list on every call, once per installed system app in buildRows.
        ArrayList<String> apps = AppsInfo.getLockedApps(getActivity());
        // A null locked list counts as not locked.
        return (apps != null && apps.contains(appInfo.packageName));
    }

    private boolean isInstalled(String packageName) {
        if (!isAdded())
            return false;
        try {
            PackageManager manager = getActivity().getPackageManager();
            // Any lookup failure, including a runtime error from the package manager, counts as
            // not installed.
            manager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return false;
        }
        return true;
    }

    private boolean listContainsPackage(ArrayList<AppInfo> apps, AppInfo candidate) {
        for (AppInfo app : apps) {
            // Case-insensitive, so package names differing only in letter case count as one row.
            if (app.packageName.equalsIgnoreCase(candidate.packageName))
                return true;
        }
        return false;
    }

    private void showApps(ArrayList<AppInfo> result) {
        // Sort the array
        Collections.sort(result, new NameComparator());
        buildRows(result);

        // The adapter shares the rows list, so the data has already changed. Only the scroll
        // waits for visibility.
        adapter.notifyDataSetChanged();
        if (visibleHint) {
            recyclerView.scrollToPosition(scrollPosition);
        }
    }

    // Flag 'locked' state for the current apps list
    private void refreshLockedState() {
        if (!isAdded())
            return;
        ArrayList<String> lockedAppsPackages = AppsInfo.getLockedApps(getActivity());
        // With no locked list, every row keeps the false flag set in loadAppInfo.
        if (lockedAppsPackages != null) {
            for (LockedItem app : apps) {
                app.locked = lockedAppsPackages.contains(app.packageName);
            }
        }
    }

    /**
     * The contains check keeps a package listed twice, in another case, from adding a second row.
     */
    private void addInstalledCandidates() {
        for (String pkg : candidatePackages) {
            if (!isInstalled(pkg))
                continue;
            AppInfo app = loadAppInfo(pkg);
            if (app != null && !listContainsPackage(apps, app))
                apps.add(app);
        }
    }

    /*
     * RecyclerView stuff
     */
    private void setupRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        // Only onScrolled adds behavior, recording the first visible position;
        // onScrollStateChanged just calls the default.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast holds because setupRecyclerView installs a LinearLayoutManager.
                scrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            }
        });
        recyclerView.addItemDecoration(new DividerDecoration(getActivity()));
    }

    /**
     * Draws one divider line under the first section, separating it from the banner or second
     * title that follows.
     */
    public class DividerDecoration extends RecyclerView.ItemDecoration {
        private Drawable divider;
        private int horizontalMargin;

        public DividerDecoration(Context context) {
            divider = ContextCompat.getDrawable(context, R.drawable.line_divider);
            horizontalMargin = context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // Inset from the left by the activity margin, but running all the way to the right
            // padding edge.
            int left = parent.getPaddingLeft() + horizontalMargin;
            int right = parent.getWidth() - parent.getPaddingRight();

            // Before the first buildRows headerCount is 0 and nothing is drawn; afterwards it is
            // at least 1, since the first title is always added.
            if (headerCount - 1 >= 0) {

                // Returns null when that row is scrolled off screen, so the line is drawn only
                // while the row is laid out.
                View child = parent.getLayoutManager().findViewByPosition(headerCount - 1);
                if (child != null) {
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                    // Example: a row ending at y=300 with a bottom margin of 8 and a 2-pixel-high
                    // divider fills y=308 to 310.
                    int top = child.getBottom() + params.bottomMargin;
                    int bottom = top + divider.getIntrinsicHeight();

                    divider.setBounds(left, top, right, bottom);
                    divider.draw(c);
                }
            }

        }
    }

    private void buildRows(ArrayList<AppInfo> result) {
        // Empties the adapter's own list, so the adapter sees the new rows only once showApps
        // calls notifyDataSetChanged.
        rows.clear();
        // Add system apps
        rows.add(0, getResources().getString(R.string.sensitive_section_1));
        for (String pkg : SYSTEM_APPS) {
            if (!isInstalled(pkg))
                continue;
            AppInfo app = loadAppInfo(pkg);
            if (app != null) {
                // Flag locked apps
                app.locked = isAppLocked(app);
                rows.add(app);
            }
        }
        // Example: with both system apps installed headerCount is 3 (title plus two apps); with
        // neither it is 1, which puts the divider under the title itself.
        headerCount = rows.size();

        // When shown, the banner sits after headerCount, so it pushes every later row down by one
        // without moving the divider.
        if (AdsManager.INSTANCE.canShowAds(getContext()))
            rows.add(PremiumBanner.ITEM);
        final String sectionTitle2 = getResources().getString(R.string.sensitive_section_2);
        rows.add(sectionTitle2);

        // Add suggested apps
        rows.addAll(result);
    }

    private Set<String> findMediaAppPackages() {

        // Called only from onCreateView through collectCandidatePackages, while the fragment has a
        // context.
        PackageManager manager = getContext().getPackageManager();
        Set<String> packages = new HashSet<String>();

        // Build a VIEW/video/* intent to see what's available
        Intent videoIntent = new Intent(Intent.ACTION_VIEW);
        videoIntent.setType("video/*");

        // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, which is what
        // an implicit VIEW launch resolves to.
        for (ResolveInfo resolveInfo : manager.queryIntentActivities(videoIntent, PackageManager.MATCH_DEFAULT_ONLY)) {
            // Results from both queries go into one set, so an app that opens both videos and
            // images is listed once.
            packages.add(resolveInfo.activityInfo.packageName);
        }

        // Build a VIEW/image/* intent to see what's available
        Intent imageIntent = new Intent(Intent.ACTION_VIEW);
        imageIntent.setType("image/*");
        for (ResolveInfo resolveInfo : manager.queryIntentActivities(imageIntent, PackageManager.MATCH_DEFAULT_ONLY)) {
            packages.add(resolveInfo.activityInfo.packageName);
        }

        return packages;
    }

    public void loadApps() {
        // Does nothing when detached; otherwise every call starts a fresh load, so the first
        // display loads from both onCreateView and onResume.
        if (!isAdded())
            return;
        createLoadTask();
        loadTask.execute();
    }

    /*
     * Fragment life cycle methods
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_sensitive_apps, container, false);
        // Build candidates list
        collectCandidatePackages();
        setupRecyclerView(view);
        apps = new ArrayList<>();
        // Created before the adapter so the adapter holds the very list buildRows later fills.
        rows = new ArrayList<>();
        adapter = new SensitiveAppsAdapter(getActivity(), rows, (NavigationActivity) getActivity(), AdsManager.INSTANCE.canShowAds(getContext()));
        recyclerView.setAdapter(adapter);

        notificationView = view.findViewById(R.id.notification);
        inactiveView = view.findViewById(R.id.view_inactive);

        loadApps();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((NavigationActivity) getActivity()).trackScreen("Sensitive Apps");
        // Reloads on every resume so installs, removals and lock changes made while away are
        // shown.
        loadApps();
    }

    @Override
    public void onStart() {
        // On every start, the activity gets the two warning views found in onCreateView.
        super.onStart();
        ((NavigationActivity) getActivity()).updateWarningViews(notificationView, inactiveView);
    }

    // Remember visibility; the saved scroll is only restored while the page is visible
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.visibleHint = isVisibleToUser;

        // Tracking needs both the fragment to be shown and the hint to say visible; onResume
        // tracks the same screen name on its own.
        if (isVisible() && isVisibleToUser)
            ((NavigationActivity) getActivity()).trackScreen("Sensitive Apps");

    }
}
