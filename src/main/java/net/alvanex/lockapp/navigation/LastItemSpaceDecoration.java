/*
 * Adds bottomOffset pixels of empty space below the last adapter item of a RecyclerView, leaving
 * every other row's offsets unchanged.
 */
package net.alvanex.lockapp.navigation;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class LastItemSpaceDecoration extends RecyclerView.ItemDecoration {
    private int bottomOffset;

    public LastItemSpaceDecoration(int bottomOffset) {
        this.bottomOffset = bottomOffset;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Uses the layout state's item count, so whichever row is last in the current pass gets
        // the space.
        int lastIndex = state.getItemCount() - 1;
        int itemPosition = parent.getChildAdapterPosition(view);

        if (itemPosition == lastIndex)
            outRect.bottom = bottomOffset;
    }
}
