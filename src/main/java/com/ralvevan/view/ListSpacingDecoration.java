package com.ralvevan.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The list counterpart of GridEqualSpacingDecoration: spacing pixels between rows, header above
 * the first row and footer below the last. In a grid, a row is a span group.
 */
public class ListSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final int header;
    private final int footer;

    public ListSpacingDecoration(int spacing, int header, int footer) {
        this.spacing = spacing;
        this.header = header;
        this.footer = footer;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position < 0) {
            return;
        }
        int last = state.getItemCount() - 1;
        int row = position;
        int lastRow = last;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) parent.getLayoutManager();
            row = grid.getSpanSizeLookup().getSpanGroupIndex(position, grid.getSpanCount());
            lastRow = grid.getSpanSizeLookup().getSpanGroupIndex(last, grid.getSpanCount());
        }
        outRect.top = row == 0 ? header : spacing;
        outRect.bottom = row == lastRow ? footer : 0;
    }
}
