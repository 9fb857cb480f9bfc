/*
 * Scroll view filled with the primary color that never intercepts touches. Returning false makes
 * every event go to the children first. The scroll view's own onTouchEvent, which drives
 * scrolling, only gets the events no child consumes.
 */
package net.alvanex.lockapp.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import net.alvanex.lockapp.theme.ThemeColors;

public class PrimaryColorScrollViewIntercept extends ScrollView {

    public PrimaryColorScrollViewIntercept(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyPrimaryBackground(context);
    }

    public PrimaryColorScrollViewIntercept(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyPrimaryBackground(context);
    }

    private void applyPrimaryBackground(Context context) {
        setBackgroundColor(ThemeColors.getPrimaryColor(context));
    }

    // Never intercepts touch events, so they always reach the child views
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }
}
