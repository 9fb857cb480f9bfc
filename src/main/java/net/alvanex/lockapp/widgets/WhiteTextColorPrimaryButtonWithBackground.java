/*
 * Button whose background and text colors follow its enabled state, using the theme's primary
 * white text color and its third-level color. The constructors fill the background with the
 * primary color and install a text color list for the enabled and disabled states. setEnabled then
 * swaps the background fill, because a plain color filter does not follow state changes by itself.
 */
package net.alvanex.lockapp.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import net.alvanex.lockapp.theme.ThemeColors;

public class WhiteTextColorPrimaryButtonWithBackground extends FontButton {

    public WhiteTextColorPrimaryButtonWithBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyColors(context);
    }

    public WhiteTextColorPrimaryButtonWithBackground(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        applyColors(context);
    }

    private void applyColors(Context context) {
        setBackgroundFilter(ThemeColors.getWhiteTextColorPrimary(context));
        setCustomTextColor(context);
    }

    private void setBackgroundFilter(Integer color) {
        Drawable background = getBackground();
        if (background != null) {
            // SRC_IN keeps the background's shape and alpha and paints all of it in one color.
            background.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    private void setCustomTextColor(Context context) {
        Integer backgroundColor = ThemeColors.getWhiteTextColorPrimary(context);
        Integer textColor = ThemeColors.getWhiteTextColorThirdLevel(context);
        // The first entry matches an enabled button and gives primary-colored text; any other
        // state falls to the second entry and gets the third-level color.
        ColorStateList buttonTextList = new ColorStateList(
                new int[][]{
                        new int[]{
                                android.R.attr.state_enabled
                        },
                        new int[]{
                                -android.R.attr.state_enabled
                        }
                },
                new int[]{
                        backgroundColor,
                        textColor
                }
        );
        setTextColor(buttonTextList);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Enabled shows the primary color and disabled shows the third-level color; the text color
        // changes on its own through the state list.
        setBackgroundFilter(enabled ?
                ThemeColors.getWhiteTextColorPrimary(getContext()) :
                ThemeColors.getWhiteTextColorThirdLevel(getContext()));
    }


}
