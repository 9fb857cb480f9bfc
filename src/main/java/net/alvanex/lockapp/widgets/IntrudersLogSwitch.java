/*
 * Switch that recolors its thumb and track whenever setChecked runs. It also raises flags only for
 * the length of its touch and click superclass calls. isTouchOnly combines those flags, so code
 * called back during a touch can tell it apart from a change made through performClick.
 */
package net.alvanex.lockapp.widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.bear.applock.R;

import net.alvanex.lockapp.theme.ThemeColors;

public class IntrudersLogSwitch extends SwitchCompat {

    private boolean touching;
    private boolean performingClick;

    public IntrudersLogSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        touching = false;
        performingClick = false;
    }

    public IntrudersLogSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touching = false;
        performingClick = false;
    }

    /**
     * Takes the on or off colors from ThemeColors, except the off track, which comes from a color
     * resource, and multiplies them into the drawables. With no thumb drawable nothing changes. A
     * caught NullPointerException leaves any filter already applied in place.
     */
    private void updateColors(boolean isChecked, Context context) {
        Integer thumbColor;
        Integer trackColor;
        if (isChecked) {
            thumbColor = ThemeColors.getSwitchOnColor(context);
            trackColor = ThemeColors.getSwitchOnBackgroundColor(context);
        } else {
            thumbColor = ThemeColors.getSwitchOffColor(context);
            trackColor = ContextCompat.getColor(context, R.color.fingerprint_switch_off_track);
        }
        try {
            if (getThumbDrawable() != null) {
                getThumbDrawable().setColorFilter(thumbColor, PorterDuff.Mode.MULTIPLY);
                getTrackDrawable().setColorFilter(trackColor, PorterDuff.Mode.MULTIPLY);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only while onTouchEvent is running and performClick is not; outside both calls it is
     * always false.
     */
    public boolean isTouchOnly() {
        return touching && !performingClick;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touching = true;
        boolean result = super.onTouchEvent(event);
        touching = false;
        return result;
    }

    @Override
    public boolean performClick() {
        performingClick = true;
        touching = true;
        boolean result = super.performClick();
        // Clears touching even when this click is nested inside onTouchEvent, so isTouchOnly stays
        // false for the rest of that touch call.
        touching = false;
        performingClick = false;
        return result;
    }

    @Override
    public void setChecked(boolean isChecked) {
        super.setChecked(isChecked);
        updateColors(isChecked, getContext());
    }
}
