/*
 * An edit text that sets its text to the theme's black primary color once FontEditText setup is
 * done. Only the three-argument constructor exists.
 */
package net.alvanex.lockapp.widgets;

import android.content.Context;
import android.util.AttributeSet;

import net.alvanex.lockapp.theme.ThemeColors;

public class BlackTextColorPrimaryEditText extends FontEditText {

    public BlackTextColorPrimaryEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyColors(context);
    }

    private void applyColors(Context context) {
        setCustomTextColor(context);
    }

    /**
     * This runs after the superclass constructor. By then the selection handles have already been
     * tinted with the text color that existed before this change.
     */
    private void setCustomTextColor(Context context) {
        int color = ThemeColors.getBlackTextColorPrimary(context);
        setTextColor(color);
    }
}
