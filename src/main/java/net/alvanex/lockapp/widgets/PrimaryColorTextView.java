package net.alvanex.lockapp.widgets;

import android.content.Context;
import android.util.AttributeSet;

import net.alvanex.lockapp.theme.ThemeColors;

public class PrimaryColorTextView extends FontTextView {

    public PrimaryColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTextColor(context);
    }

    public PrimaryColorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTextColor(context);
    }

    /**
     * Set once at construction from the theme's primary color.
     */
    private void applyTextColor(Context context) {
        setTextColor(ThemeColors.getPrimaryColor(context));
    }

}
