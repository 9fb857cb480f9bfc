package net.alvanex.lockapp.widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import net.alvanex.lockapp.theme.ThemeColors;

/**
 * Font button with white primary text over a background tinted with the primary color.
 * applyPrimaryColors is public, and each call reads both colors from ThemeColors again.
 */
public class PrimaryColorButton extends FontButton {

    public PrimaryColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyPrimaryColors(context);
    }

    public PrimaryColorButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyPrimaryColors(context);
    }

    public void applyPrimaryColors(Context context) {
        setTextColor(ThemeColors.getWhiteTextColorPrimary(context));

        Drawable drawable = getBackground();
        // SRC_IN keeps the background's shape and replaces its color. A view without a background
        // keeps only the text color.
        if (drawable != null) {
            drawable.setColorFilter(ThemeColors.getPrimaryColor(context), PorterDuff.Mode.SRC_IN);
        }
    }
}
