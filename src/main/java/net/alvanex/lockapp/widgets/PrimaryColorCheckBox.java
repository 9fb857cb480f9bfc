/*
 * Font check box whose label and check mark both take the primary color, read once during
 * construction.
 */
package net.alvanex.lockapp.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import net.alvanex.lockapp.theme.ThemeColors;

public class PrimaryColorCheckBox extends FontCheckBox {

    public PrimaryColorCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyPrimaryColors(context);
    }

    public PrimaryColorCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyPrimaryColors(context);
    }

    private void applyPrimaryColors(Context context) {
        Integer primaryColor = ThemeColors.getPrimaryColor(context);
        setCustomTextColor(primaryColor);
        setCustomCheckColor(primaryColor);
    }

    private void setCustomCheckColor(int primaryColor) {
        // Builds a tint list with one entry that maps the enabled state to the primary color. It
        // is applied through the support tint API.
        setSupportButtonTintList(new ColorStateList(new int[][]{{android.R.attr.state_enabled}}, new int[]{
                primaryColor
        }));
    }

    private void setCustomTextColor(int primaryColor) {
        setTextColor(primaryColor);
    }
}
