/*
 * Linear layout that fills itself with the primary color, sets its alpha from the styleable alpha
 * attribute, and never intercepts touches. Children therefore get first chance at every gesture,
 * and this layout only sees events that none of them consume.
 */
package net.alvanex.lockapp.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import net.alvanex.lockapp.AppStyleable;
import net.alvanex.lockapp.theme.ThemeColors;

public class PrimaryColorLinearLayoutIntercept extends LinearLayout {

    public PrimaryColorLinearLayoutIntercept(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyPrimaryBackground(context);
        readAlphaAttribute(context, attrs);
    }

    public PrimaryColorLinearLayoutIntercept(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyPrimaryBackground(context);
        readAlphaAttribute(context, attrs);
    }

    private void readAlphaAttribute(Context context, AttributeSet attrs) {
        TypedArray t = context.obtainStyledAttributes(attrs, AppStyleable.ALPHA_ATTRS);
        // Reads the first entry of ALPHA_ATTRS. When the attribute is missing, the default 1
        // leaves the layout opaque; a value like 0.3 fades the layout and everything inside it.
        float alphaValue = t.getFloat(0, 1);
        setAlpha(alphaValue);
        // Must follow the read, since a recycled TypedArray cannot be used again.
        t.recycle();
    }

    public void applyPrimaryBackground(Context context) {
        setBackgroundColor(ThemeColors.getPrimaryColor(context));
    }

    // Never intercepts touch events, so they always reach the child views
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

}
