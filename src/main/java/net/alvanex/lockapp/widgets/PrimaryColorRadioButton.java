/*
 * Font radio button whose compound drawables are tinted with the primary color at construction and
 * again before every draw.
 */
package net.alvanex.lockapp.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import net.alvanex.lockapp.theme.ThemeColors;

public class PrimaryColorRadioButton extends FontRadioButton {

    public PrimaryColorRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPrimaryColor(context);
    }

    public PrimaryColorRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPrimaryColor(context);
    }

    private void initPrimaryColor(Context context) {
        setPrimaryColor(context);
    }

    private void setPrimaryColor(Context context) {
        Integer primaryColor = ThemeColors.getPrimaryColor(context);
        Drawable[] arr = this.getCompoundDrawables();
        // getCompoundDrawables yields the start, top, end and bottom slots; empty slots are null
        // and skipped.
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] != null) {
                arr[i].setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Retinting before each draw means drawables assigned after construction also get the
        // primary color on their first draw.
        this.setPrimaryColor(getContext());
        super.onDraw(canvas);
    }
}
