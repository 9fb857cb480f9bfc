/*
 * Relative layout whose background is replaced with a solid primary color during construction.
 * applyPrimaryBackground is public, so calling it again fills the view with whatever primary color
 * ThemeColors returns then.
 */
package net.alvanex.lockapp.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import net.alvanex.lockapp.theme.ThemeColors;

public class PrimaryColorRelativeLayout extends RelativeLayout {

    public PrimaryColorRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyPrimaryBackground(context);
    }

    public PrimaryColorRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyPrimaryBackground(context);
    }

    public void applyPrimaryBackground(Context context) {
        setBackgroundColor(ThemeColors.getPrimaryColor(context));
    }

}
