/*
 * Scroll view whose background is replaced by a solid primary color from ThemeColors during
 * construction, discarding any XML background.
 */
package net.alvanex.lockapp.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import net.alvanex.lockapp.theme.ThemeColors;

public class PrimaryColorScrollView extends ScrollView {

    public PrimaryColorScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyPrimaryBackground(context);
    }

    public PrimaryColorScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyPrimaryBackground(context);
    }

    private void applyPrimaryBackground(Context context) {
        setBackgroundColor(ThemeColors.getPrimaryColor(context));
    }
}
