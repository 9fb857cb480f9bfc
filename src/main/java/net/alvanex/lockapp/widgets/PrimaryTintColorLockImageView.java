/*
 * Image view tinted with the theme's primary white text color that, while pressed, paints a filled
 * circle in the third-level color over its center. applyLockColors sets the tint and captures the
 * paint and screen size that onDraw reads on each frame. Because it is public, calling it again
 * replaces all three.
 */
package net.alvanex.lockapp.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.ImageView;

import net.alvanex.lockapp.theme.ThemeColors;
import net.alvanex.lockapp.util.UiUtils;

public class PrimaryTintColorLockImageView extends ImageView {
    private Paint paint;
    private Point screenSize;

    public PrimaryTintColorLockImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyLockColors(context);
    }

    public PrimaryTintColorLockImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyLockColors(context);
    }

    public void applyLockColors(Context context) {
        setColorFilter(ThemeColors.getWhiteTextColorPrimary(context));
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ThemeColors.getWhiteTextColorThirdLevel(getContext()));
        screenSize = UiUtils.getScreenSize(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isPressed()) { // Paint the "pressed" circle
            // Small screens use half the shorter side, so the circle stays inside the bounds;
            // larger screens use half the longer side, for example 40 for an 80x50 view.
            int radius = UiUtils.isSmallScreen(screenSize)
                    ? Math.min(getWidth(), getHeight()) / 2
                    : Math.max(getWidth(), getHeight()) / 2;
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
        }
    }

}
