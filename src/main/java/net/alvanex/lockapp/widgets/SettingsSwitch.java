/*
 * Switch that records whether a state change came from a click or from a touch alone, and recolors
 * its thumb and track on every setChecked call. onTouchEvent and performClick raise the touching
 * and clicking flags only while the superclass call runs. Outside those calls both flags are false
 * and isTouchOnly returns false, so it is meant to be asked from code those calls trigger, such as
 * a checked-change listener.
 */
package net.alvanex.lockapp.widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.SwitchCompat;

import net.alvanex.lockapp.theme.ThemeColors;

/** Switch that keeps track whether it was clicked or touched-only. */
public class SettingsSwitch extends SwitchCompat {
    private boolean touching = false;
    private boolean clicking = false;

    public SettingsSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingsSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void applyColors(boolean checked, Context context) {
        Integer colorThumb;
        Integer colorBack;
        if (checked) {
            colorThumb = ThemeColors.getSwitchOnColor(context);
            colorBack = ThemeColors.getSwitchOnBackgroundColor(context);
        } else {
            colorThumb = ThemeColors.getSwitchOffColor(context);
            colorBack = ThemeColors.getSwitchOffBackgroundColor(context);
        }

        try {
            // MULTIPLY tints the existing drawables instead of replacing them, so their shading
            // stays visible.
            if (getThumbDrawable() != null) {
                getThumbDrawable()
                        .setColorFilter(colorThumb, PorterDuff.Mode.MULTIPLY);
                getTrackDrawable()
                        .setColorFilter(colorBack, PorterDuff.Mode.MULTIPLY);
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * @return True if the switch was only touched, without being clicked.
     */
    public boolean isTouchOnly() {
        return touching && !clicking;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touching = true;
        // touching is true only while the superclass handles this event, so a listener it
        // triggers, such as one fired by dragging the thumb, sees isTouchOnly return true.
        boolean result = super.onTouchEvent(event);
        touching = false;
        return result;
    }

    @Override
    public boolean performClick() {
        clicking = true;
        touching = true;
        // Both flags are true during the click, so listeners run by super.performClick see
        // isTouchOnly return false; both flags are cleared afterwards.
        boolean result = super.performClick();
        touching = false;
        clicking = false;
        return result;
    }

    @Override
    public void setChecked(boolean checked) {
        // Recolors after the superclass has stored the new state; the constructors apply no
        // colors, so the switch gets theme colors only through this call.
        super.setChecked(checked);
        applyColors(checked, getContext());
    }

}
