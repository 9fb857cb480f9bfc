/*
 * Draws the line_divider drawable under the rows at a fixed set of adapter positions, on top of
 * the item views.
 */
package net.alvanex.lockapp.navigation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bear.applock.R;

class LineDividerDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;
    private int[] positions;

    LineDividerDecoration(Context context, int[] positions) {
        divider = ContextCompat.getDrawable(context, R.drawable.line_divider);
        this.positions = positions;
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Each line spans the list width inside its left and right padding.
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        for (int position : positions) {
            // A row that is not laid out returns null and gets no line.
            View child = parent.getLayoutManager().findViewByPosition(position);
            if (child != null) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The line starts just below the row's bottom margin and is as tall as the
                // drawable's intrinsic height.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + divider.getIntrinsicHeight();
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
        }
    }
}
