/*
 * Linear layout whose background drawable is recolored with the theme's dark primary color in
 * SRC_IN mode, which keeps the drawable's shape and alpha but paints every visible pixel in that
 * color. The layout must already have a background, for example one set in XML, when the
 * constructors call applyFilter.
 */
package net.alvanex.lockapp.widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import net.alvanex.lockapp.theme.ThemeColors;

public class SwitchOnColorLinearLayoutWithBackground extends LinearLayout {

    public SwitchOnColorLinearLayoutWithBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFilter(context);
    }

    public SwitchOnColorLinearLayoutWithBackground(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFilter(context);
    }

    private void applyBackgroundFilter(Context context) {
        getBackground().setColorFilter(
                ThemeColors.getPrimaryColorDark(context),
                PorterDuff.Mode.SRC_IN);
    }

    public void applyFilter(Context context) {
        applyBackgroundFilter(context);
    }
}
