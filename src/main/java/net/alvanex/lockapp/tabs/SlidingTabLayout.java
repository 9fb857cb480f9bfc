/*
 * Builds one tab view per pager page, keeps the pager and the strip in step in both directions,
 * and paints the selection line itself. setViewPager fills the strip and registers it as a page
 * listener. A tab tap moves the pager, and the pager's onPageSelected marks the matching child
 * selected and records selectedPosition. onDraw then reads selectedPosition to place a solid bar
 * along that child's bottom edge. The line moves only on whole-page changes, because scroll
 * progress is ignored.
 */
package net.alvanex.lockapp.tabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bear.applock.R;

import net.alvanex.lockapp.theme.ThemeColors;

/**
 * Tab strip for a ViewPager: one tab (R.layout.tab_indicator, a text view with id text) per page
 * title. A tap selects its page; the current page's tab is selected and underlined in the
 * colorizer's colour. The strip's background is the theme's primary colour.
 */
public class SlidingTabLayout extends LinearLayout implements ViewPager.OnPageChangeListener {

    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private TabColorizer colorizer;
    private boolean distributeEvenly;
    private int selectedPosition;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // A view group skips onDraw by default, so without this call the indicator would never be
        // painted.
        setWillNotDraw(false);
        // Three density-independent pixels, truncated to whole pixels: at density 2.625 this gives
        // 7.875, stored as 7.
        indicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
        refreshColors(context);
    }

    /**
     * Applies to tabs made by a later setViewPager.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setCustomTabColorizer(TabColorizer colorizer) {
        this.colorizer = colorizer;
        invalidate();
    }

    public void setViewPager(final ViewPager viewPager) {
        // Clears the tabs of an earlier call, so calling this again does not append a second set.
        removeAllViews();
        viewPager.addOnPageChangeListener(this);
        PagerAdapter adapter = viewPager.getAdapter();
        // The pager must already have an adapter. Its count is read only here, so pages added
        // later get no tab until setViewPager runs again.
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.tab_indicator, this, false);
            tab.setText(adapter.getPageTitle(i));
            if (distributeEvenly) {
                // Zero width with weight 1 gives every tab an equal share of the strip. Otherwise
                // the layout params inflated from the tab layout are kept.
                tab.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
            // Copied into a final local so each click lambda captures its own index.
            final int position = i;
            tab.setOnClickListener(v -> viewPager.setCurrentItem(position));
            addView(tab);
        }
        // Marks the current tab straight away, because no page-change callback arrives for the
        // page already showing.
        onPageSelected(viewPager.getCurrentItem());
    }

    public void refreshColors(Context context) {
        setBackgroundColor(ThemeColors.getPrimaryColor(context));
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // A position with no child selects nothing, and onDraw then skips the line because
        // getChildAt returns null.
        selectedPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = getChildAt(selectedPosition);
        if (tab == null || colorizer == null) {
            return;
        }
        // The colour is asked for on every draw, so a colorizer can return a different colour per
        // position.
        indicatorPaint.setColor(colorizer.getIndicatorColor(selectedPosition));
        // Spans exactly the selected tab's left and right edges and the bottom indicatorHeight
        // pixels of the strip.
        canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(), indicatorPaint);
    }
}
