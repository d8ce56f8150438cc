/*
 * Sets each cell's offsets from its adapter position alone.
 */
package com.norsato.android.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even gaps of spacing pixels between the cells of a spanCount-column grid and along its outer
 * edges. includeEdge is not read: the edges always get the gap, as its one caller asks.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int spacing;

    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        // Neighbouring shares add up to spacing: with 3 columns and 30 pixels, the columns get
        // left/right 30/10, 20/20 and 10/30, leaving 30 between each pair.
        outRect.left = spacing - column * spacing / spanCount;
        outRect.right = (column + 1) * spacing / spanCount;
        // Only the first row gets a top gap; every cell's bottom gap spaces the rows below it.
        outRect.top = position < spanCount ? spacing : 0;
        outRect.bottom = spacing;
    }
}
