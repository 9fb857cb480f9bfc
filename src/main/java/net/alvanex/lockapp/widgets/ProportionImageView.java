/*
 * Image view that overrides only measuring: it keeps the width the superclass measured and derives
 * the height from it, ignoring the height spec.
 */
package net.alvanex.lockapp.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose measured height is half of its measured width.
 */
public class ProportionImageView extends ImageView {
    public ProportionImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        // Integer division rounds down, so a width of 301 gives a height of 150.
        setMeasuredDimension(width, width / 2);
    }
}
