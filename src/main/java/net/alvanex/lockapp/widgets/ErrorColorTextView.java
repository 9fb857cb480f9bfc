/*
 * A FontTextView whose text color is set once, at construction, to the theme's error text color.
 */
package net.alvanex.lockapp.widgets;

import android.content.Context;
import android.util.AttributeSet;

import net.alvanex.lockapp.theme.ThemeColors;

public class ErrorColorTextView extends FontTextView {
    public ErrorColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyErrorColor(context);
    }

    public ErrorColorTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyErrorColor(context);
    }

    private void applyErrorColor(Context context) {
        // The typeface is already set by the FontTextView constructor, so only the color is
        // applied here.
        int color = ThemeColors.getErrorTextColor(context);
        setTextColor(color);
    }
}
