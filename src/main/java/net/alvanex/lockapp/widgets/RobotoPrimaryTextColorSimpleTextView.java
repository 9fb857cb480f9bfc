/*
 * AppCompat text view given the theme's primary white text color from both constructors, after the
 * superclass reads its XML attributes. applyTextColor is public and can be run again to apply the
 * current ThemeColors value.
 */
package net.alvanex.lockapp.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import net.alvanex.lockapp.theme.ThemeColors;

public class RobotoPrimaryTextColorSimpleTextView extends AppCompatTextView {

    public RobotoPrimaryTextColorSimpleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTextColor(context);
    }

    public RobotoPrimaryTextColorSimpleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTextColor(context);
    }



    public void applyTextColor(Context context) {
        setTextColor(ThemeColors.getWhiteTextColorPrimary(context));
    }
}
