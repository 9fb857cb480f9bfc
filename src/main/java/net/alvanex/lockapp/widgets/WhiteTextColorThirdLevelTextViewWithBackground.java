/*
 * Third-level text view that also fills its background drawable with the same third-level color
 * using SRC_IN. Its private applyTextColor does not override the parent's private method of the
 * same name, so construction runs both. The parent's method sets the text color, then this one
 * recolors the background, which must exist.
 */
package net.alvanex.lockapp.widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import net.alvanex.lockapp.theme.ThemeColors;

public class WhiteTextColorThirdLevelTextViewWithBackground extends WhiteTextColorThirdLevelTextView{


    public WhiteTextColorThirdLevelTextViewWithBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTextColor(context);
    }

    public WhiteTextColorThirdLevelTextViewWithBackground(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTextColor(context);
    }

    private void applyTextColor(Context context) {
        Integer color = ThemeColors.getWhiteTextColorThirdLevel(context);
        getBackground().setColorFilter(
                        color,
                        PorterDuff.Mode.SRC_IN);
    }
}
