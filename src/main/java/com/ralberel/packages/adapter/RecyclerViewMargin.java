/*
 * Adds spacing to a grid with the given column count. Every item gets a bottom and right margin,
 * while only the first row gets a top margin and only the first column a left margin. This keeps
 * inner gaps one margin wide and gives the outer edges the same margin.
 */
package com.ralberel.packages.adapter;

import android.graphics.Rect;
import android.support.annotation.IntRange;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gives a margin to the {@link RecyclerView}
 */

public class RecyclerViewMargin extends RecyclerView.ItemDecoration {

    private final int columns;
    private int margin;

    public RecyclerViewMargin(@IntRange(from = 0) int margin, @IntRange(from = 0) int columns) {
        this.margin = margin;
        this.columns = columns;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildLayoutPosition(view);

        outRect.bottom = margin;
        outRect.right = margin;

        if (position < columns) {
            outRect.top = margin;
        }

        // With columns = 3, positions 0, 3 and 6 get a left margin. columns must be at least 1,
        // because position % 0 throws ArithmeticException.
        if (position % columns == 0) {
            outRect.left = margin;
        }
    }
}
