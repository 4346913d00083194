package com.ralvevan.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Separates columns by spacing, made of two halves, and puts no inset on their outer sides. Top
 * and bottom are 0 between rows, with header above the top edge and footer below the bottom edge.
 */
public class GridSpacingNoEdgeDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private int halfSpacing;
    private int header;
    private int footer;
    private int orientation = -1;
    private int spanCount = -1;

    /**
     * Set once by the caller. When true, the side cleared for left-edge and right-edge items is
     * swapped, so that the outer side is cleared in a right-to-left layout, where span 0 is drawn
     * on the right.
     */
    private boolean isRTL;

    private static final String TAG = "GridSpacingNoEdgeDecoration";
    private static final int VERTICAL = 1;


    public GridSpacingNoEdgeDecoration(int spacing, int header, int footer, boolean isRTL) {
        this.spacing = spacing;
        // Spacing 10 gives 5 on each side of a shared gap, making 10. Spacing 9 gives 4, making 8.
        this.halfSpacing = spacing / 2;
        this.header = header;
        this.footer = footer;
        this.isRTL = isRTL;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

        super.onDraw(c, parent, state);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {

        super.onDrawOver(c, parent, state);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // Orientation and span count are taken from the layout manager on first use and never
        // re-read.
        if (this.orientation == -1) {
            this.orientation = getOrientation(parent);
        }

        if (this.spanCount == -1) {
            this.spanCount = getTotalSpan(parent);
        }


        // Full adapter item count, needed to find the last row.
        int childCount = parent.getLayoutManager().getItemCount();
        int childIndex = parent.getChildAdapterPosition(view);

        // item is invalid
        if (childIndex < 0) {
            // NO_POSITION (-1); the default implementation gives zero offsets.
            super.getItemOffsets(outRect, view, parent, state);
            return;
        }

        int itemSpanSize = getItemSpanSize(parent, childIndex);
        int spanIndex = getItemSpanIndex(parent, view, childIndex);

        /* INVALID SPAN */
        if (this.spanCount < 1) {
            // Only reached with an unsupported layout manager (span count -1); outRect is left as
            // passed in.
            return;
        }

        setSpacings(outRect, parent, childCount, childIndex, itemSpanSize, spanIndex);

    }


    public boolean isTopEdge(RecyclerView parent, int childCount, int childIndex, int itemSpanSize, int spanIndex) {

        if (this.orientation == VERTICAL) {

            // Position 0 is always top. Others are top only if every item up to them fits in
            // spanCount spans.
            return (childIndex == 0 || isFirstItemEdgeValid((childIndex < this.spanCount), parent, childIndex));

        }
        // HORIZONTAL
        else {
            return spanIndex == 0;
        }

    }

    public boolean isBottomEdge(RecyclerView parent, int childCount, int childIndex, int itemSpanSize, int spanIndex) {

        if (this.orientation == VERTICAL) {

            return isLastItemEdgeValid((childIndex >= childCount - this.spanCount), parent, childCount, childIndex, spanIndex);

        } else {
            return (((spanIndex + itemSpanSize) == this.spanCount));
        }
    }

    public boolean isLeftEdge(RecyclerView parent, int childCount, int childIndex, int itemSpanSize, int spanIndex) {

        if (this.orientation == VERTICAL) {
            return (spanIndex == 0);
        } else {
            // In horizontal orientation the first column plays the role the top row has in
            // vertical orientation.
            return (childIndex == 0 || isFirstItemEdgeValid((childIndex < this.spanCount), parent, childIndex));
        }

    }

    public boolean isRightEdge(RecyclerView parent, int childCount, int childIndex, int itemSpanSize, int spanIndex) {

        if (this.orientation == VERTICAL) {

            return ((spanIndex + itemSpanSize) == this.spanCount);
        } else {

            return isLastItemEdgeValid((childIndex >= childCount - this.spanCount), parent, childCount, childIndex, spanIndex);
        }

    }


    /**
     * Determine whether edge is valid only when the recycledView is along the first row span not the column span
     * for VERTICAL orientation
     * Determine whether edge is valid only when the recycledView is along the first column span not the row span
     * for HORIZONTAL orientation
     * <p>
     * For non-grid layout manager, like linear layout manager
     *
     * @return {boolean}
     */
    public boolean isFirstItemEdgeValid(boolean isEdge, RecyclerView parent, int itemIndex) {

        int totalSpanArea = 0;

        if (isEdge) {
            // go reverse and check for skipped items
            for (int i = itemIndex; i >= 0; i--) {
                int itemSpanSize = getItemSpanSize(parent, i);

                totalSpanArea += itemSpanSize;
            }
        }

        // Sum of span sizes for items 0..itemIndex. With spanCount 3 and sizes 2, 2, item 1 sums
        // to 4, so it is not in the first row. The loop runs at most spanCount times.
        return isEdge && totalSpanArea <= this.spanCount;
    }

    /**
     * Determine whether edge is valid only when the recycledView is along the last row span not the column span
     * for VERTICAL orientation.
     * Determine whether edge is valid only when the recycledView is along the last column span not the row span
     * for HORIZONTAL orientation.
     * <p>
     * For non-grid layout manager, like linear layout manager
     *
     * @return {boolean}
     */
    public boolean isLastItemEdgeValid(boolean isEdge, RecyclerView parent, int childCount, int itemIndex, int spanIndex) {

        int totalSpanArea = 0;

        if (isEdge) {

            // at this point the recycledView is on the last index row for VERTICAL
            // note that the spanIndex belongs to the first span of the recycledView not the other spans that occupies its length
            // But since those other spans has equal value as the original one + their span size so they can be eliminated
            // hence the totalSpan Area is needed rather than just the spanCount

            // check if the item to the last index item span index is skipped
            for (int i = itemIndex; i < childCount; i++) {
                int itemSpanSize = getItemSpanSize(parent, i);
                totalSpanArea += itemSpanSize;
            }
        }

        // The item and everything after it must fit in the spans from spanIndex to the end. With
        // spanCount 3 and five items of size 1, item 3 sums to 2 and fits in 3. Item 2 at
        // spanIndex 2 sums to 3 and does not fit in 1.
        return isEdge && totalSpanArea <= this.spanCount - spanIndex;
    }

    public int getItemSpanSize(RecyclerView parent, int position) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager and has to be checked first to get real
        // span sizes.
        if (lm instanceof GridLayoutManager) {
            GridLayoutManager.SpanSizeLookup spanSizeLookup = ((GridLayoutManager) lm).getSpanSizeLookup();
            return spanSizeLookup.getSpanSize(position);
        } else if (lm instanceof StaggeredGridLayoutManager) {
            return 1;
        } else if (lm instanceof LinearLayoutManager) {
            return 1;
        }
        return -1;
    }

    public int getItemSpanIndex(RecyclerView parent, View view, int position) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            GridLayoutManager.SpanSizeLookup spanSizeLookup = ((GridLayoutManager) lm).getSpanSizeLookup();
            return spanSizeLookup.getSpanIndex(position, this.spanCount);
        } else if (lm instanceof StaggeredGridLayoutManager) {
            // Staggered items go to the shortest span, so the span is the one the layout manager
            // gave the view.
            return ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
        } else if (lm instanceof LinearLayoutManager) {
            return 0;
        }
        return -1;
    }

    public int getOrientation(RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();

        if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).getOrientation();
        } else if (lm instanceof GridLayoutManager) {
            return ((GridLayoutManager) lm).getOrientation();
        } else if (lm instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager) lm).getOrientation();
        }
        return VERTICAL;
    }


    public int getTotalSpan(RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            return ((GridLayoutManager) lm).getSpanCount();
        } else if (lm instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager) lm).getSpanCount();
        } else if (lm instanceof LinearLayoutManager) {
            // One span for a linear list, so each item in a vertical list is both a left and a
            // right edge and ends with no side inset.
            return 1;
        }
        return -1;
    }


    public void setSpacings(Rect outRect, RecyclerView parent, int childCount, int itemPosition, int itemSpanSize, int spanIndex) {

        // Rows get no vertical gap; only header and footer add space above or below.
        outRect.top = 0;
        outRect.bottom = 0;
        outRect.right = outRect.left = halfSpacing;


        if (isTopEdge(parent, childCount, itemPosition, itemSpanSize, spanIndex)) {
            // The top edge gets header only, with no spacing added.
            outRect.top = header + 0;
        }

        if (isLeftEdge(parent, childCount, itemPosition, itemSpanSize, spanIndex)) {

            // In right-to-left mode the item at the left edge has its right side cleared instead.
            if (isRTL) {
                outRect.right = 0;
            } else {
                outRect.left = 0;
            }
        }

        // A single-column item matches both this check and the left-edge check, so both sides end
        // at 0.
        if (isRightEdge(parent, childCount, itemPosition, itemSpanSize, spanIndex)) {

            if (isRTL) {
                outRect.left = 0;
            } else {
                outRect.right = 0;
            }

        }

        if (isBottomEdge(parent, childCount, itemPosition, itemSpanSize, spanIndex)) {
            outRect.bottom = footer + 0;
        }

    }
}
