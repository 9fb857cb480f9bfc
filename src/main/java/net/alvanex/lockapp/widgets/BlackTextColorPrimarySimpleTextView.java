/*
 * A FontTextView whose text color is set once, at construction, to the theme's black primary text
 * color.
 */
package net.alvanex.lockapp.widgets;

import android.content.Context;
import android.util.AttributeSet;

import net.alvanex.lockapp.theme.ThemeColors;

public class BlackTextColorPrimarySimpleTextView extends FontTextView {

    public BlackTextColorPrimarySimpleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyColors(context);
    }

    public BlackTextColorPrimarySimpleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyColors(context);
    }

    private void applyColors(Context context) {
        // The typeface is already set by the FontTextView constructor, so only the color changes
        // here.
        int color = ThemeColors.getBlackTextColorPrimary(context);

        setTextColor(color);
    }
}
