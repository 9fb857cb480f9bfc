/*
 * Frame layout whose background is the primary color made almost transparent.
 */
package net.alvanex.lockapp.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import net.alvanex.lockapp.theme.ThemeColors;

public class PrimaryColorWithOpacityFrameLayout extends FrameLayout {

    public PrimaryColorWithOpacityFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyOpacityBackground(context);
    }

    public PrimaryColorWithOpacityFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyOpacityBackground(context);
    }

    public void applyOpacityBackground(Context context) {
        Integer primaryColor = ThemeColors.getPrimaryColor(context);

        // Alpha 19 on the 0 to 255 scale gives about 7 percent opacity. The primary color's own
        // alpha is dropped, so a primary of 0xFF2196F3 becomes 0x132196F3.
        int alpha = 19;
        int red = Color.red(primaryColor);
        int green = Color.green(primaryColor);
        int blue = Color.blue(primaryColor);

        setBackgroundColor(Color.argb(alpha, red, green, blue));
    }

}
