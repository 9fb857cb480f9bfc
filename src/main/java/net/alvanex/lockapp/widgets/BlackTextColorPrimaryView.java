/*
 * A plain view whose background is filled with the theme's black primary text color, set once when
 * the three-argument constructor runs.
 */
package net.alvanex.lockapp.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import net.alvanex.lockapp.theme.ThemeColors;

public class BlackTextColorPrimaryView extends View {

    public BlackTextColorPrimaryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyColor(context);
    }

    private void applyColor(Context context) {
        int color = ThemeColors.getBlackTextColorPrimary(context);
        setBackgroundColor(color);
    }
}
