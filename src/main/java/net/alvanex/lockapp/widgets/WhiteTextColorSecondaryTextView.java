/*
 * Text view whose text color is set to the theme's secondary white text color from both
 * constructors, after the superclass setup, so it replaces any textColor from the layout XML.
 */
package net.alvanex.lockapp.widgets;

import android.content.Context;
import android.util.AttributeSet;

import net.alvanex.lockapp.theme.ThemeColors;

public class WhiteTextColorSecondaryTextView extends FontTextView {

    public WhiteTextColorSecondaryTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTextColor(context);
    }

    public WhiteTextColorSecondaryTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTextColor(context);
    }

    private void applyTextColor(Context context) {
        setTextColor(ThemeColors.getWhiteTextColorSecondary(context));
    }
}
