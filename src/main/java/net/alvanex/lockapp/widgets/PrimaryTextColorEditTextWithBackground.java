/*
 * Edit text that keeps the text and hint colors set by its parent class, then tints its compound
 * drawables and background. The superclass constructor runs first, and each class calls its own
 * private initColors, so both color sets apply.
 */
package net.alvanex.lockapp.widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import net.alvanex.lockapp.theme.ThemeColors;

public class PrimaryTextColorEditTextWithBackground extends PrimaryTextColorEditText {

    public PrimaryTextColorEditTextWithBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        initColors(context);
    }

    public PrimaryTextColorEditTextWithBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initColors(context);
    }

    private void initColors(Context context) {
        applyCompoundDrawableTint(context);
        applyBackgroundTint(context);
    }

    private void applyBackgroundTint(Context context) {
        // Requires a background drawable; a null one throws during construction. SRC_OVER lays the
        // input color over each drawn pixel, so an opaque color covers the background and a
        // translucent one blends with it.
        getBackground().setColorFilter(
                ThemeColors.getInputBackgroundColor(context),
                PorterDuff.Mode.SRC_OVER
        );
    }

    private void applyCompoundDrawableTint(Context context) {
        Drawable[] drawables = getCompoundDrawables();
        Integer primaryTextColor = ThemeColors.getWhiteTextColorPrimary(context);
        // Null slots among start, top, end and bottom are skipped; every icon present gets the
        // primary white text color through SRC_IN.
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                drawable.setColorFilter(primaryTextColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }
}
