/*
 * AppCompat text view whose text color is set to the theme's primary black text color from both
 * constructors. This runs after the superclass has read its XML attributes, so it replaces any
 * textColor given in the layout.
 */
package net.alvanex.lockapp.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import net.alvanex.lockapp.theme.ThemeColors;

public class RobotoBlackTextColorPrimarySimpleTextView extends AppCompatTextView {

    public RobotoBlackTextColorPrimarySimpleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTextColor(context);
    }

    public RobotoBlackTextColorPrimarySimpleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTextColor(context);
    }

    private void applyTextColor(Context context) {
        setTextColor(ThemeColors.getBlackTextColorPrimary(context));
    }
}
