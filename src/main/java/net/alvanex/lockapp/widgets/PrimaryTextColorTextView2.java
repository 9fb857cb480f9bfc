/*
 * Text view whose text color follows only its enabled state: the primary white text color when
 * enabled and the third-level color when disabled. applyStateColors runs from both constructors
 * and is public, so it can be called again to rebuild the list from the current ThemeColors
 * values.
 */
package net.alvanex.lockapp.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import com.bear.applock.R;

import net.alvanex.lockapp.theme.ThemeColors;

public class PrimaryTextColorTextView2 extends FontTextView {

    public PrimaryTextColorTextView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStateColors(context);
    }

    public PrimaryTextColorTextView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyStateColors(context);
    }

    public void applyStateColors(Context context) {
        Integer primaryColor = ThemeColors.getWhiteTextColorPrimary(context);
        Integer tertialryColor = ThemeColors.getWhiteTextColorThirdLevel(context);
        // The list is built only when both colors are non-null; otherwise the tab_selector color
        // resource is used as it is.
        if (primaryColor != null && tertialryColor != null) {
            // An enabled view matches the first entry and gets the primary color; any other view
            // falls through to the second entry.
            ColorStateList tabStateList = new ColorStateList(
                    new int[][]{
                            new int[]{
                                    android.R.attr.state_enabled
                            },
                            new int[]{
                                    -android.R.attr.state_enabled,
                            }
                    },
                    new int[]{
                            primaryColor,
                            tertialryColor
                    }
            );
            setTextColor(tabStateList);
        } else {
            // Use color pre-settings if no override is defined.
            setTextColor(getResources().getColorStateList(R.color.tab_selector));
        }
    }
}
