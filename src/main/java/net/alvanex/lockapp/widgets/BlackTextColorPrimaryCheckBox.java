/*
 * A check box whose label and box share the theme's black primary text color. The FontCheckBox
 * constructor has already set the typeface before applyColors runs here. The same color value is
 * used both as the text color and as the tint on the button drawable.
 */
package net.alvanex.lockapp.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import net.alvanex.lockapp.theme.ThemeColors;

public class BlackTextColorPrimaryCheckBox extends FontCheckBox {

    public BlackTextColorPrimaryCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyColors(context);
    }

    public BlackTextColorPrimaryCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyColors(context);
    }

    private void applyColors(Context context) {
        int color = ThemeColors.getBlackTextColorPrimary(context);

        setCustomTextColor(color);
        setCustomCheckColor(color);
    }

    private void setCustomCheckColor(int color) {
        // The tint list has a single entry, keyed on the enabled state, holding the theme color.
        ColorStateList checkedStateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_enabled}
                },
                new int[]{color}
        );

        // The AppCompatCheckBox support tint recolors the box drawable itself, separately from the
        // label text color.
        setSupportButtonTintList(checkedStateList);
    }

    private void setCustomTextColor(int color) {
        setTextColor(color);
    }
}
