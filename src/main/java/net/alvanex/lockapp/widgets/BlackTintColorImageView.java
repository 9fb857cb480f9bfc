/*
 * An image view whose drawable is tinted with the theme's black primary text color. Only the
 * three-argument constructor exists.
 */
package net.alvanex.lockapp.widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

import net.alvanex.lockapp.theme.ThemeColors;

public class BlackTintColorImageView extends ImageView {

    public BlackTintColorImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        applyTint(context);
    }

    private void applyTint(Context context) {
        Integer tintColor = ThemeColors.getBlackTextColorPrimary(context);
        // SRC_IN keeps the drawable's alpha and replaces its color, so the image's shape survives
        // but is painted a single color.
        setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
    }
}
