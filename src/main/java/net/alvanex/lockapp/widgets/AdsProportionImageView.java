/*
 * Sizes an image view to a fixed width-to-height ratio, capping the width first. After the normal
 * measure pass, onMeasure keeps the measured width, limits it to a maximum, and derives the height
 * from the width alone, so the height spec has no effect on the final size.
 */
package net.alvanex.lockapp.widgets;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

public class AdsProportionImageView extends ImageView {

    private static final int DEFAULT_MAX_WIDTH = 300;
    // width to height ratio of the ad image
    private static double proportion = 1.9138755798339844d;

    public AdsProportionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdsProportionImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        // The 300dp default is converted to pixels for the current screen density. From Jelly Bean
        // on, the view's own max-width value replaces it, so the 300dp cap only applies below that
        // level.
        int maxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_MAX_WIDTH, getContext().getResources()
            .getDisplayMetrics());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            maxWidth = getMaxWidth();
        }

        if (maxWidth > 0 && width > maxWidth) {
            width = maxWidth;
        }

        // The height is the width divided by the ratio, truncated by the int cast. For example, a
        // width of 300 gives 300 / 1.9138755798339844 ≈ 156.75, so the height is 156.
        setMeasuredDimension(width, (int) (width / proportion));
    }
}
