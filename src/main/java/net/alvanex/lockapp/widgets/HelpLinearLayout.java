/*
 * Fixes a horizontal row of exactly two children whose second child ends past the row's right
 * edge, by giving the first child weight 1 after a layout pass. The adjusted flag allows one such
 * change per size, and onSizeChanged clears it so a new width triggers the check again.
 */
package net.alvanex.lockapp.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/*
* Automatically adjusts the weight of the first child if the two children don't fit
* in one horizontal line.
 */
public class HelpLinearLayout extends LinearLayout {

    private boolean adjusted = false;

    public HelpLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HelpLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Child right edges are in this layout's coordinates, so they compare directly with this
        // width. For example, a 300 px row whose second child ends at 340 triggers the adjustment.
        int w = r - l;
        int childCount = getChildCount();

        if (!adjusted && childCount == 2 && this.getOrientation() == HORIZONTAL) {
            View firstView = getChildAt(0);
            View curView = getChildAt(1);
            int curRight = curView.getRight();

            if (curRight > w) {
                LayoutParams newParams = new LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT, 1);

                // The new params replace the first child's margins and gravity with defaults.
                // Setting them requests another layout pass, in which weight 1 lets the first
                // child give up the overflow.
                firstView.setLayoutParams(newParams);

                adjusted = true;
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        adjusted = false;
    }
}
