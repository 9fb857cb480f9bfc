/*
 * Linear layout filled with the primary color whose overall alpha can be set from XML through the
 * styleable alpha attribute. The background is applied first, then the alpha, which fades the
 * whole view together with its children.
 */
package net.alvanex.lockapp.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import net.alvanex.lockapp.AppStyleable;
import net.alvanex.lockapp.theme.ThemeColors;

public class PrimaryColorLinearLayout extends LinearLayout {

    public PrimaryColorLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyPrimaryBackground(context);
        readAlphaAttribute(context, attrs);
    }

    public PrimaryColorLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyPrimaryBackground(context);
        readAlphaAttribute(context, attrs);
    }

    private void readAlphaAttribute(Context context, AttributeSet attrs) {
        TypedArray t = context.obtainStyledAttributes(attrs, AppStyleable.ALPHA_ATTRS);
        // Index 0 is the first entry of ALPHA_ATTRS; when it is absent the default 1 keeps the
        // view fully opaque, and a value of 0.5 makes it half transparent.
        float alphaValue = t.getFloat(0, 1);
        setAlpha(alphaValue);
        // Recycling returns the TypedArray to the framework pool; nothing may read from it
        // afterward.
        t.recycle();
    }

    public void applyPrimaryBackground(Context context) {
        setBackgroundColor(ThemeColors.getPrimaryColor(context));
    }

}
