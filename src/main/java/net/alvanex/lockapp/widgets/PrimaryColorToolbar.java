/*
 * Toolbar with a solid primary background. setWillNotDraw(false) is needed because view groups
 * skip their own drawing by default.
 */
package net.alvanex.lockapp.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

import net.alvanex.lockapp.theme.ThemeColors;

/*
 * Sets the background color of the Toolbar dynamically and reapplies it on every invalidate
 */
public class PrimaryColorToolbar extends Toolbar {

    public PrimaryColorToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyToolbarColor(context);
    }

    public PrimaryColorToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyToolbarColor(context);
    }

    private void applyToolbarColor(Context context) {
        setWillNotDraw(false);
        setBackgroundColor(ThemeColors.getPrimaryColor(context));
    }

    @Override
    public void invalidate() {
        // Only this no-argument overload reapplies the color; other invalidate overloads leave the
        // background as it is.
        super.invalidate();
        applyToolbarColor(getContext());
    }
}
