/*
 * Adds extra space below the last item of a RecyclerView and leaves the offsets of every other
 * item unchanged.
 */
package net.alvanex.lockapp.navigation;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BottomSpacingDecoration extends RecyclerView.ItemDecoration {

    /**
     * Read as pixels, since it becomes the last item's bottom offset.
     */
    private int bottomMargin;

    public BottomSpacingDecoration(int bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int itemCount = state.getItemCount();

        // add additional bottom margin to the last item
        if (position == itemCount - 1) {
            // With five items, only position 4 matches, so only that item gets this bottom offset.
            outRect.bottom = bottomMargin;
        }
    }
}
