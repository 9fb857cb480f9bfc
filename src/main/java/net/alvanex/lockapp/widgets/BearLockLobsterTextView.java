/*
 * A text view drawn in the Lobster font and the theme's white primary text color. If setting
 * Lobster throws a NullPointerException, or the load yields null, Montserrat Regular is used
 * instead. Both the font and the color are applied again on every invalidate, so they win over
 * changes made by other code.
 */
package net.alvanex.lockapp.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import net.alvanex.lockapp.theme.ThemeColors;

public class BearLockLobsterTextView extends AppCompatTextView {
    public BearLockLobsterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle(context);
    }

    public BearLockLobsterTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyStyle(context);
    }

    private void applyStyle(Context context) {
        loadLobsterFont();
        setCustomTextColor(context);
    }

    private void loadLobsterFont() {
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Lobster.otf");
        // A null typeface or a NullPointerException from setTypeface both lead to the same
        // fallback path.
        if (typeface != null) {
            try {
                setTypeface(typeface);
            } catch (NullPointerException e) {
                // assign default font
                loadFallbackFont();
            }
        } else {
            // assign default font
            loadFallbackFont();
        }

    }

    private void loadFallbackFont() {
        // If the fallback also fails, the view keeps whatever typeface it already had, because
        // that exception is swallowed.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Montserrat-Regular.otf");
        if (typeface != null) {
            try {
                setTypeface(typeface);
            } catch (NullPointerException e) {
                // ignore in case if the fallback one also fails
            }
        }
    }

    private void setCustomTextColor(Context context) {
        int color = ThemeColors.getWhiteTextColorPrimary(context);

        setTextColor(color);
    }

    @Override
    public void invalidate() {
        super.invalidate();

        // The font is reloaded from assets and the color reset after each redraw request. As a
        // result, a text color set from outside lasts only until the next invalidate.
        applyStyle(getContext());
    }
}
