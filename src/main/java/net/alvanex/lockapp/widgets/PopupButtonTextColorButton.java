/*
 * Font button whose text color is set from ThemeColors' popup button color right after the
 * superclass constructor, so it replaces any XML text color.
 */
package net.alvanex.lockapp.widgets;

import android.content.Context;
import android.util.AttributeSet;

import net.alvanex.lockapp.theme.ThemeColors;

public class PopupButtonTextColorButton extends FontButton {

    public PopupButtonTextColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyPopupTextColor(context);
    }

    public PopupButtonTextColorButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyPopupTextColor(context);
    }

    private void applyPopupTextColor(Context context) {
        setTextColor(ThemeColors.getPopupButtonTextColor(context));
    }

}
