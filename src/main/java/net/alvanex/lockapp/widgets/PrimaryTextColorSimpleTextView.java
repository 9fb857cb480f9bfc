/*
 * Text view whose text color is set to the theme's primary white text color from both
 * constructors, after the superclass setup. applyTextColor is public, so callers can run it again
 * with another context.
 */
package net.alvanex.lockapp.widgets;

import android.content.Context;
import android.util.AttributeSet;

import net.alvanex.lockapp.theme.ThemeColors;

public class PrimaryTextColorSimpleTextView extends FontTextView {

    public PrimaryTextColorSimpleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTextColor(context);
    }

    public PrimaryTextColorSimpleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTextColor(context);
    }



    public void applyTextColor(Context context) {
        setTextColor(ThemeColors.getWhiteTextColorPrimary(context));
    }
}
