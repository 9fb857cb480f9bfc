/*
 * Text view drawn in the theme's primary white text color that, while pressed, paints a filled
 * circle in the third-level color over its center. applyColors runs from both constructors and
 * captures the paint and screen size once, and onDraw reads them on every frame.
 */
package net.alvanex.lockapp.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;

import net.alvanex.lockapp.theme.ThemeColors;
import net.alvanex.lockapp.util.UiUtils;

public class PrimaryTextColorNumberTextView extends FontTextView {
    private Paint paint;
    private Point screenSize;

    public PrimaryTextColorNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyColors(context);
    }

    public PrimaryTextColorNumberTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyColors(context);
    }


    private void applyColors(Context context) {
        setTextColor(ThemeColors.getWhiteTextColorPrimary(context));
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ThemeColors.getWhiteTextColorThirdLevel(getContext()));
        screenSize = UiUtils.getScreenSize(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isPressed()) { // Paint the "pressed" circle
            // On a small screen the radius is half the shorter side, so the circle stays inside
            // the bounds; otherwise it is half the longer side, so a 100x60 view gets a radius of
            // 50 that reaches past the top and bottom edges.
            int radius = UiUtils.isSmallScreen(screenSize)
                    ? Math.min(getWidth(), getHeight()) / 2
                    : Math.max(getWidth(), getHeight()) / 2;
            // Drawn after super.onDraw, so the circle is painted over the text.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
        }
    }
}
