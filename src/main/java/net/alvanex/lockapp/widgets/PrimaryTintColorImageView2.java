/*
 * Image view that blends the theme's primary color over its drawable in PorterDuff OVERLAY mode,
 * so the image takes on that hue. The three-argument constructor applies the filter.
 */
package net.alvanex.lockapp.widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

import net.alvanex.lockapp.theme.ThemeColors;

public class PrimaryTintColorImageView2 extends ImageView {

    public PrimaryTintColorImageView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyOverlayTint(context);
    }

    private void applyOverlayTint(Context context) {
        setColorFilter(ThemeColors.getPrimaryColor(context), PorterDuff.Mode.OVERLAY);
    }
}
