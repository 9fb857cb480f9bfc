/*
 * Font edit text whose typed text uses the primary white text color and whose hint uses the
 * third-level white text color, both set once during construction.
 */
package net.alvanex.lockapp.widgets;

import android.content.Context;
import android.util.AttributeSet;

import net.alvanex.lockapp.theme.ThemeColors;

public class PrimaryTextColorEditText extends FontEditText {

    public PrimaryTextColorEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initColors(context);
    }

    public PrimaryTextColorEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initColors(context);
    }

    private void initColors(Context context) {
        setCustomTextColor(context);
        setCustomHintColor(context);
    }

    private void setCustomHintColor(Context context) {
        // The hint color is set separately, so an empty field shows a dimmer color than typed
        // text.
        setHintTextColor(ThemeColors.getWhiteTextColorThirdLevel(context));
    }

    private void setCustomTextColor(Context context) {
        setTextColor(ThemeColors.getWhiteTextColorPrimary(context));
    }
}
