/*
 * A FontButton whose text color and background tint come from the theme's feedback colors. Both
 * are applied once, after the typeface is set.
 */
package net.alvanex.lockapp.widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import net.alvanex.lockapp.theme.ThemeColors;

public class FeedbackRateButton extends FontButton {
    public FeedbackRateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyColors(context);
    }

    public FeedbackRateButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyColors(context);
    }

    private void applyColors(Context context) {
        setTextColor(ThemeColors.getFeedbackButtonTextColor(context));

        Drawable drawable = getBackground();
        // Without a background drawable, only the text color changes. In that case no background
        // is created.
        if (drawable != null) {
            drawable.setColorFilter(ThemeColors.getFeedbackRateBackgroundColor(context), PorterDuff.Mode.SRC_IN);
        }
    }
}
