/*
 * Font button with primary colored text on a background tinted with the white text color, the
 * inverse of PrimaryColorButton.
 */
package net.alvanex.lockapp.widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import net.alvanex.lockapp.theme.ThemeColors;

public class PrimaryTextColorButtonWithPrimaryColorBackground extends FontButton {

    public PrimaryTextColorButtonWithPrimaryColorBackground(Context context, AttributeSet attrs) {
        // Passes the platform buttonStyle as the default style, so inflated buttons still get the
        // standard button background to tint.
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public PrimaryTextColorButtonWithPrimaryColorBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyColors(context);
    }

    private void applyColors(Context context) {
        setTextColor(ThemeColors.getPrimaryColor(context));

        Drawable drawable = getBackground();
        // SRC_IN recolors the background while keeping its shape; with no background, only the
        // text color changes.
        if (drawable != null) {
            drawable.setColorFilter(ThemeColors.getWhiteTextColorPrimary(context), PorterDuff.Mode.SRC_IN);
        }
    }

}
