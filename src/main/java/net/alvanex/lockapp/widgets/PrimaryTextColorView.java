/*
 * Plain view whose whole background is filled with the theme's primary white text color. The color
 * is set once from either constructor after the superclass has read its attributes, so it replaces
 * any background given in XML.
 */
package net.alvanex.lockapp.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import net.alvanex.lockapp.theme.ThemeColors;

public class PrimaryTextColorView extends View {

    public PrimaryTextColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBackgroundColor(context);
    }

    public PrimaryTextColorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyBackgroundColor(context);
    }

    private void applyBackgroundColor(Context context) {
        setBackgroundColor(ThemeColors.getWhiteTextColorPrimary(context));
    }
}
