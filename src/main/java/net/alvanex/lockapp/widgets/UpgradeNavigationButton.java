/*
 * Text view that uses the theme's primary white text color both for its text and, through SRC_IN,
 * as a flat fill of its background drawable's shape. Both constructors apply this; a view without
 * a background gets only the text color.
 */
package net.alvanex.lockapp.widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import net.alvanex.lockapp.theme.ThemeColors;

public class UpgradeNavigationButton extends FontTextView {

    public UpgradeNavigationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyColor(context);
    }

    public UpgradeNavigationButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyColor(context);
    }



    private void applyColor(Context context) {
        Integer color = ThemeColors.getWhiteTextColorPrimary(context);
        setTextColor(color);
        Drawable background = getBackground();
        if (background != null) {
            background.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
