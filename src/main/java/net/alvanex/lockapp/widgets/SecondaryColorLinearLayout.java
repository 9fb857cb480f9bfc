/*
 * Linear layout whose background is filled with the theme's secondary color once, from either
 * constructor. Because this runs after the superclass reads its attributes, any XML background is
 * replaced by the plain color.
 */
package net.alvanex.lockapp.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import net.alvanex.lockapp.theme.ThemeColors;

public class SecondaryColorLinearLayout extends LinearLayout {

    public SecondaryColorLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBackgroundColor(context);
    }

    public SecondaryColorLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyBackgroundColor(context);
    }

    private void applyBackgroundColor(Context context) {
        setBackgroundColor(ThemeColors.getSecondaryColor(context));
    }
}
