/*
 * Draws a divider drawable just below each list item whose position is in a given array, stretched
 * across the list's width inside its horizontal padding. The constructor loads the drawable and
 * stores the positions, and the drawing method reuses both on each call.
 */
package net.alvanex.lockapp.navigation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import net.alvanex.lockapp.R;

class DividerItemDecoration extends RecyclerView.g {

    private Drawable divider;
    private int[] positions;

    DividerItemDecoration(Context context, int[] positions) {
        divider = ContextCompat.getDrawable(context, R.drawable.line_divider);
        this.positions = positions;
    }

    @Override
    public void b(Canvas canvas, RecyclerView parent, RecyclerView.s state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        for (int position : positions) {
            View child = parent.getLayoutManager().findViewByPosition(position);

            // Positions with no laid-out view, such as ones scrolled off screen, get no divider.
            if (child != null) {
                RecyclerView.i params = (RecyclerView.i) child.getLayoutParams();
                // The line starts after the bottom margin so it does not overlap the item.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + divider.getIntrinsicHeight();
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
        }
    }
}
