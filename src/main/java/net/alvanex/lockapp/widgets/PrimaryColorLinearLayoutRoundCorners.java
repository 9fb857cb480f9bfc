/*
 * Linear layout that keeps the background drawable from its XML, recolored with the primary color,
 * and sets its alpha from the styleable alpha attribute. SRC_IN keeps the drawable's own shape and
 * transparent areas while replacing its color, unlike setBackgroundColor, which replaces the
 * drawable.
 */
package net.alvanex.lockapp.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import net.alvanex.lockapp.AppStyleable;
import net.alvanex.lockapp.theme.ThemeColors;

public class PrimaryColorLinearLayoutRoundCorners extends LinearLayout {

    public PrimaryColorLinearLayoutRoundCorners(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBackgroundTint(context);
        readAlphaAttribute(context, attrs);
    }

    public PrimaryColorLinearLayoutRoundCorners(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyBackgroundTint(context);
        readAlphaAttribute(context, attrs);
    }

    private void readAlphaAttribute(Context context, AttributeSet attrs) {
        TypedArray t = context.obtainStyledAttributes(attrs, AppStyleable.ALPHA_ATTRS);
        // Without the attribute, the default 1 leaves the layout opaque; 0.5 would halve the
        // opacity of the layout and its children.
        float alphaValue = t.getFloat(0, 1);
        setAlpha(alphaValue);
        t.recycle();
    }

    public void applyBackgroundTint(Context context) {
        Drawable drawable = getBackground();
        // A layout with no background stays transparent apart from the alpha setting.
        if (drawable != null) {
            drawable.setColorFilter(ThemeColors.getPrimaryColor(context), PorterDuff.Mode.SRC_IN);
        }
    }

}
