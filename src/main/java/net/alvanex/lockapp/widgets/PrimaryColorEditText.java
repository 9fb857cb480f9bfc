/*
 * Font edit text whose background is tinted with the primary color once, during construction.
 */
package net.alvanex.lockapp.widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import net.alvanex.lockapp.theme.ThemeColors;

public class PrimaryColorEditText extends FontEditText {

    public PrimaryColorEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initColors(context);
    }

    public PrimaryColorEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initColors(context);
    }

    private void initColors(Context context) {
        setEditTextBackground(context);
    }

    private void setEditTextBackground(Context context) {
        Integer primaryColor = ThemeColors.getPrimaryColor(context);
        // SRC_ATOP colors only the background's drawn pixels. A background drawable must exist
        // here, because a null one throws NullPointerException during construction.
        getBackground().setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
    }
}
