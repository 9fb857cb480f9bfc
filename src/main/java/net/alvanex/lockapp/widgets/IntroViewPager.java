/*
 * Filters which drags this ViewPager may claim from its children. While the enabled flag is set,
 * interception works as in ViewPager. While it is clear, which is its default, only drags that end
 * right of the touch-down point reach ViewPager's logic, and none do when swiping is completely
 * disabled.
 */
package net.alvanex.lockapp.widgets;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class IntroViewPager extends ViewPager {

    // Disable/enable controls
    private boolean enabled;
    // Disable/enable swipe
    private boolean swipeCompletelyDisabled;

    /**
     * X of the latest ACTION_DOWN. Moves are compared with it, not with the previous move.
     */
    private float lastTouchX;

    public IntroViewPager(Context context) {
        super(context);
    }

    public IntroViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stores the flag without calling super, so the view's own enabled state does not change.
     */
    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setIsSwipeCompletelyDisabled(boolean swipeCompletelyDisabled) {
        this.swipeCompletelyDisabled = swipeCompletelyDisabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (enabled) {
            return super.onInterceptTouchEvent(ev);
        }

        float currentX = ev.getX();
        int action = ev.getAction();

        switch(action) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = currentX;
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastTouchX < currentX) {
                    // Swiping right
                    if (swipeCompletelyDisabled) {
                        // The flag is already true here, so this always returns false.
                        if (swipeCompletelyDisabled || !super.onInterceptTouchEvent(ev)) {
                            return false;
                        } else {
                            return true;
                        }
                    }

                    // Rightward swipes stay allowed unless swiping is completely disabled.
                    return super.onInterceptTouchEvent(ev);
                } else {
                    // Covers leftward or zero movement, for example down at 200 and move to 150.
                    // Since enabled is false here, this returns false without asking super.
                    if (!enabled || !super.onInterceptTouchEvent(ev)) {
                        return false;
                    }
                    return true;
                }
        }

        // Up, cancel and other actions reach ViewPager unfiltered.
        return super.onInterceptTouchEvent(ev);
    }
}
