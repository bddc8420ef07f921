/*
 * Gives RecyclerView items a fixed bottom gap and, depending on adapter position, a left gap.
 */
package com.sytario.ichto_learning;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        int itemPosition = parent.getChildAdapterPosition(view);

        // Only position 0 or NO_POSITION (-1) reach the else branch: 0 gets left spacing since 1 %
        // 4 is 1, while -1 gets none since 0 % 4 is 0.
        if (itemPosition > 0) {
            outRect.left = spacing;
        } else {
            if ((itemPosition+1) % 4 != 0){
                outRect.left = spacing;
            }
        }
        outRect.bottom = spacing;

    }
}
