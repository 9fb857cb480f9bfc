/*
 * A switch that recolors its thumb and track each time its checked state is set. The checked thumb
 * color comes from the theme, and the other three colors come from color resources. The touch and
 * click overrides only pass through to SwitchCompat.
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

public class FingerprintSwitch extends SwitchCompat {

    public FingerprintSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FingerprintSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // The colors follow the state on every setChecked call, because they are applied right
        // after the state changes.
        applySwitchColors(checked, getContext());
    }

    private void applySwitchColors(boolean checked, Context context) {
        Integer thumbColor;
        Integer trackColor;

        if (checked) {
            thumbColor = ThemeColors.getFingerprintButtonColor(context);
            trackColor = ContextCompat.getColor(context, R.color.fingerprint_switch_on_track);
        } else {
            thumbColor = ContextCompat.getColor(context, R.color.fingerprint_switch_off_thumb);
            trackColor = ContextCompat.getColor(context, R.color.fingerprint_switch_off_track);
        }

        try {
            // Nothing is tinted until a thumb drawable exists. A NullPointerException from either
            // color-filter call is caught and its stack trace printed, so setChecked itself still
            // completes.
            if (getThumbDrawable() != null) {
                // MULTIPLY scales the drawable's own colors by the given color, so light areas
                // take on the color and darker areas stay darker.
                getThumbDrawable().setColorFilter(thumbColor, PorterDuff.Mode.MULTIPLY);
                getTrackDrawable().setColorFilter(trackColor, PorterDuff.Mode.MULTIPLY);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
