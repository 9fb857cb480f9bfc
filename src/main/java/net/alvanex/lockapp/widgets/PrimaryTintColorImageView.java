/*
 * Image view whose drawable is tinted with the theme's primary white text color through
 * setColorFilter(int), which uses SRC_ATOP. Opaque pixels take that color and transparent ones
 * stay clear. All three constructors apply the tint, and applyTint is public so it can be applied
 * again.
 */
package net.alvanex.lockapp.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import net.alvanex.lockapp.theme.ThemeColors;

public class PrimaryTintColorImageView extends ImageView {

    public PrimaryTintColorImageView(Context context) {
        super(context);
        applyTint(context);
    }

    public PrimaryTintColorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTint(context);
    }

    public PrimaryTintColorImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTint(context);
    }

    public void applyTint(Context context) {
        setColorFilter(ThemeColors.getWhiteTextColorPrimary(context));
    }
}
