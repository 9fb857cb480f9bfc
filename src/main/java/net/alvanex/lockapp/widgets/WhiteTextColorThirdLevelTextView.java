/*
 * Text view given the theme's third-level white text color once per construction, after the
 * superclass constructor, which makes it the final text color regardless of XML.
 * WhiteTextColorThirdLevelTextViewWithBackground builds on this class.
 */
package net.alvanex.lockapp.widgets;

import android.content.Context;
import android.util.AttributeSet;

import net.alvanex.lockapp.theme.ThemeColors;

public class WhiteTextColorThirdLevelTextView extends FontTextView {
    public WhiteTextColorThirdLevelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTextColor(context);
    }

    public WhiteTextColorThirdLevelTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTextColor(context);
    }

    private void applyTextColor(Context context) {
        setTextColor(ThemeColors.getWhiteTextColorThirdLevel(context));
    }
}
