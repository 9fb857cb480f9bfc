/*
 * A linear layout colored with the theme's feedback background color at construction. If a
 * background drawable already exists, it is tinted. If not, a flat color is set.
 */
package net.alvanex.lockapp.widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import net.alvanex.lockapp.theme.ThemeColors;

public class FeedbackBackgroundColorLinearLayout extends LinearLayout {

    public FeedbackBackgroundColorLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBackgroundColor(context);
    }

    public FeedbackBackgroundColorLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyBackgroundColor(context);
    }

    private void applyBackgroundColor(Context context) {
        Integer bgColor = ThemeColors.getFeedbackBackgroundColor(context);
        Drawable bg = getBackground();
        // Tinting with SRC_IN keeps the existing background's shape and transparency, such as
        // rounded corners, and replaces only its color.
        if (bg != null) {
            bg.setColorFilter(bgColor, PorterDuff.Mode.SRC_IN);
        } else {
            setBackgroundColor(bgColor);
        }
    }

}
