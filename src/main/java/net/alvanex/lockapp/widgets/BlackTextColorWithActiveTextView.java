/*
 * A FontTextView whose text color changes with the pressed and selected states, using theme
 * colors. applyColors sets up the normal and pressed colors. Selecting the view replaces them with
 * a single active color.
 */
package net.alvanex.lockapp.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import net.alvanex.lockapp.theme.ThemeColors;

public class BlackTextColorWithActiveTextView extends FontTextView {
    public BlackTextColorWithActiveTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyColors(context);
    }

    public BlackTextColorWithActiveTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyColors(context);
    }

    public void applyColors(Context context) {
        int textColorDefaultResId = ThemeColors.getBlackTextColorPrimary(context);
        int textColorSelectedResId = ThemeColors.getPrimaryColorActive(context);

        // Entries are matched in order. A pressed view fails the first entry because of its "not
        // pressed" condition, so it gets the second, active color.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled, -android.R.attr.state_pressed}, // enabled, not pressed
                new int[]{android.R.attr.state_pressed}, // pressed
        };

        int[] colors = new int[]{
                textColorDefaultResId,
                textColorSelectedResId
        };

        ColorStateList myList = new ColorStateList(states, colors);
        setTextColor(myList);
    }

    public void applyActiveColor() {
        Integer color = ThemeColors.getPrimaryColorActive(getContext());
        // A plain color replaces the whole state list, so pressed feedback is lost. Deselecting
        // keeps this color until applyColors is called again.
        setTextColor(color);
    }

    @Override
    public void setSelected(boolean selected) {
        // Only a true selection changes the color. The super call still updates the selected state
        // either way.
        if (selected) {
            applyActiveColor();
        }

        super.setSelected(selected);
    }
}
