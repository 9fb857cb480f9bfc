/*
 * Shows every theme from ThemeManager in a two-column grid and applies the one the user taps. The
 * adapter calls onThemeSelected, which saves the choice, updates the shared list, redraws the grid
 * and re-tints the toolbar. A flag in ResultStore is cleared on create and on restart and set just
 * before leaving through back. onRestart opens the lock screen when it finds the flag still
 * cleared. The banner and the ad on back run only when AdsManager allows ads.
 */
package net.alvanex.lockapp.themes;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bear.applock.R;

import java.util.ArrayList;

import net.alvanex.lockapp.BearLockApplication;
import net.alvanex.lockapp.activities.BackAppCompatActivity;
import net.alvanex.lockapp.adapters.ThemeListAdapter;
import net.alvanex.lockapp.ads.AdsManager;
import net.alvanex.lockapp.analytics.AnalyticsEvents;
import net.alvanex.lockapp.interfaces.ThemeListener;
import net.alvanex.lockapp.upgrade.SubscriptionStore;
import net.alvanex.lockapp.util.ResultStore;
import net.alvanex.lockapp.util.ThemeManager;
import net.alvanex.lockapp.widgets.PrimaryColorToolbar;
import net.alvanex.lockapp.widgets.PrimaryTextColorSimpleTextView;
import net.alvanex.lockapp.widgets.PrimaryTintColorImageView;

public class ThemesActivity extends BackAppCompatActivity implements ThemeListener {
    private RecyclerView recyclerView;
    private ThemeListAdapter adapter;
    private ArrayList<Theme> themes;
    private PrimaryColorToolbar toolbar;
    private PrimaryTextColorSimpleTextView toolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_themes);
        // Starts with the flag cleared, so only an exit that sets it spares the next onRestart
        // from locking.
        ResultStore.setResult(this, false);

        setupToolbar();
        themes = ThemeManager.getThemes(this);
        setupRecycler();

        AnalyticsEvents.logThemesScreen((BearLockApplication) getApplication());

        FrameLayout container = findViewById(R.id.banner_ad_container);
        AdsManager ads = AdsManager.INSTANCE;
        if (ads.canShowAds(getApplicationContext())) {
            container.setVisibility(View.VISIBLE);
            ads.showThemesBanner(adView -> {
                if (container != null) {
                    // An Android view can have only one parent, so the banner is detached from any
                    // earlier container before being added here; otherwise addView would throw.
                    if (adView.getParent() instanceof ViewGroup) ((ViewGroup) adView.getParent()).removeView(adView);
                    container.removeAllViews();
                    container.addView(adView);
                }
                return null;
            });
        } else {
            container.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Unless something set the flag since it was last cleared, ads are disabled and the lock
        // screen opens. Clearing it afterwards makes each restart check again.
        if (!ResultStore.getResult(this)) {
            setAdsEnabled(false);
            openLockScreen();
        }
        ResultStore.setResult(this, false);
    }

    @Override
    protected String getScreenName() {
        return "Themes";
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new adapter is built on every start, so the grid reflects the themes list as it
        // stands; nothing is bound once the activity is finishing.
        if (!isFinishing()) {
            bindAdapter();
        }
    }

    @Override
    public void onBackPressed() {
        AdsManager ads = AdsManager.INSTANCE;
        if (ads.canShowAds(getApplicationContext())) {
            // The ads manager decides when exitThemes runs, so setting the flag and leaving both
            // wait for its callback.
            ads.onBackFromThemes(getApplicationContext(), () -> exitThemes());
        } else {
            ResultStore.setResult(this, true);
            setAdsEnabled(false);
            super.onBackPressed();
        }
    }

    private void exitThemes() {
        ResultStore.setResult(this, true);
        setAdsEnabled(false);
        // super here is the base class's onBackPressed, not this override, so the exit does not
        // loop back into the ad path.
        super.onBackPressed();
    }

    private void bindAdapter() {
        adapter = new ThemeListAdapter(this, themes, this);
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    private void refreshToolbar() {
        // Invalidating makes the toolbar and title draw again after a theme change; the back icon
        // and the status bar are re-tinted explicitly.
        toolbar.invalidate();
        toolbarTitle.invalidate();
        PrimaryTintColorImageView backIcon = toolbar.findViewById(R.id.toolbar_back);
        backIcon.applyTint(this);
        applyStatusBarTint();
    }

    private void setupRecycler() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        final GridLayoutManager manager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(manager);

        if (!SubscriptionStore.canRestorePurchases(this)) {
            // Leave room under the last row for the banner ad
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // In a full two-column grid, the last two adapter positions form the bottom
                    // row. For example, with eight themes, positions 6 and 7 get a bottom offset
                    // of banner_ad_height plus padding_medium.
                    if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1
                            || parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 2) {
                        outRect.bottom = parent.getContext().getResources().getDimensionPixelSize(R.dimen.banner_ad_height)
                                + parent.getContext().getResources().getDimensionPixelSize(R.dimen.padding_medium);
                    }
                }
            });
        }
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar, R.id.toolbar_back);
        toolbarTitle = (PrimaryTextColorSimpleTextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setSelected(true);
        toolbarTitle.setText(R.string.themes_title);
    }

    @Override
    public void onThemeSelected(Theme theme) {
        // The steps run in order: log the choice, save it, mark it in the shared list, then redraw
        // the grid and the toolbar so both show the new selection.
        AnalyticsEvents.logChoseTheme((BearLockApplication) getApplication(), theme.getName());
        ThemeManager.saveSelectedTheme(this, theme);
        ThemeManager.selectTheme(themes, theme);
        adapter.notifyDataSetChanged();
        refreshToolbar();
    }
}
