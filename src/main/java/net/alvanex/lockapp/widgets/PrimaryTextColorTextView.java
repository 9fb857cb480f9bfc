/*
 * Tab-style text view whose text color depends on its selected and enabled states, taken from the
 * theme's primary and third-level white text colors. Each constructor and every invalidate call
 * run applyTextColors. That method builds a fresh ColorStateList from ThemeColors, or uses the
 * tab_selector color resource when either color lookup returns null.
 */
package net.alvanex.lockapp.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import com.bear.applock.R;

import net.alvanex.lockapp.theme.ThemeColors;

public class PrimaryTextColorTextView extends FontTextView {

    public PrimaryTextColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTextColors(context);
    }

    public PrimaryTextColorTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTextColors(context);
    }

    public PrimaryTextColorTextView(Context context) {
        super(context);
        applyTextColors(context);
    }

    private void applyTextColors(Context context) {
        Integer primaryColor = ThemeColors.getWhiteTextColorPrimary(context);
        Integer secondaryColor = ThemeColors.getWhiteTextColorThirdLevel(context);
        if (primaryColor != null && secondaryColor != null) {
            // ColorStateList picks the first entry whose states match, so the selection state
            // decides before the enabled state is looked at: an unselected view shows the
            // third-level color and a selected one shows the primary color.
            ColorStateList tabStateList = new ColorStateList(
                    new int[][]{
                            new int[]{
                                    -android.R.attr.state_selected
                            },
                            new int[]{
                                    android.R.attr.state_selected
                            },
                            new int[]{
                                    android.R.attr.state_enabled
                            },
                            new int[]{
                                    -android.R.attr.state_enabled,
                            }
                    },
                    new int[]{
                            secondaryColor,
                            primaryColor,
                            primaryColor,
                            secondaryColor
                    }
            );
            setTextColor(tabStateList);
        } else {
            // Use color pre-settings if no override is defined.
            setTextColor(getResources().getColorStateList(R.color.tab_selector));
        }
    }

    @Override
    public void invalidate() {
        // A new ColorStateList is built on each call, and nothing is cached between invalidations.
        super.invalidate();
        // Re-apply the theme colors on every invalidation.
        applyTextColors(getContext());
    }
}
