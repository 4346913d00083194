package com.ralvevan.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Adds insets so every gap, between items and along the outer edges, is spacing pixels wide, with
 * header added above the top edge and footer below the bottom edge. An inner gap is built from two
 * neighbouring halves: with spacing 10, each item gives 5 to a shared gap, making 10, while an
 * outer edge gets the full 10.
 */
public class GridEqualSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private int halfSpacing;
    private int header;
    private int footer;
    /**
     * Orientation and span count are read from the layout manager on the first getItemOffsets call
     * and then kept, with -1 meaning not read yet. Later changes to the layout manager are not
     * picked up.
     */
    private int orientation = -1;
    private int spanCount = -1;

    private static final String TAG = "GridEqualSpacingDecoration";
    /**
     * Same value as RecyclerView.VERTICAL; any other orientation is handled as horizontal.
     */
    private static final int VERTICAL = 1;


    public GridEqualSpacingDecoration(int spacing, int header, int footer) {
        this.spacing = spacing;
        // Integer division: spacing 5 gives 2, so an inner gap becomes 4 while outer edges stay 5.
        this.halfSpacing = spacing / 2;
        this.header = header;
        this.footer = footer;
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

        if (this.orientation == -1) {
            this.orientation = getOrientation(parent);
        }

        if (this.spanCount == -1) {
            this.spanCount = getTotalSpan(parent);
        }


        // Adapter item count, not the number of attached child views; the last-row checks need the
        // full count.
        int childCount = parent.getLayoutManager().getItemCount();
        // NO_POSITION (-1) when the view is being removed or its adapter position is not yet
        // known.
        int childIndex = parent.getChildAdapterPosition(view);

        // item is invalid
        if (childIndex < 0) {
            super.getItemOffsets(outRect, view, parent, state);
            return;
        }

        int itemSpanSize = getItemSpanSize(parent, childIndex);
        int spanIndex = getItemSpanIndex(parent, view, childIndex);

        /* INVALID SPAN */
        if (this.spanCount < 1) {
            // Reached for a layout manager that is not linear, grid or staggered grid, where the
            // span count is -1; outRect is left as passed in.
            return;
        }

        setSpacings(outRect, parent, childCount, childIndex, itemSpanSize, spanIndex);

    }


    public boolean isTopEdge(RecyclerView parent, int childCount, int childIndex, int itemSpanSize, int spanIndex) {

        if (this.orientation == VERTICAL) {

            // Position 0 is always in the first row. Any other position counts only if every item
            // up to it fits within spanCount spans.
            return (childIndex == 0 || isFirstItemEdgeValid((childIndex < this.spanCount), parent, childIndex));

        }
        // HORIZONTAL
        else {
         return spanIndex == 0;
        }

    }

    public boolean isBottomEdge(RecyclerView parent, int childCount, int childIndex, int itemSpanSize, int spanIndex) {

        if (this.orientation == VERTICAL) {

            // Only the last spanCount positions can be on the last row; isLastItemEdgeValid then
            // checks that they really share it.
            return isLastItemEdgeValid((childIndex >= childCount - this.spanCount), parent, childCount, childIndex, spanIndex);

        } else {
            return (((spanIndex + itemSpanSize) == this.spanCount));
        }
    }

    public boolean isLeftEdge(RecyclerView parent, int childCount, int childIndex, int itemSpanSize, int spanIndex) {

        if (this.orientation == VERTICAL) {
            return (spanIndex == 0);
        } else {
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

        // True only when items 0..itemIndex together take at most spanCount spans. With spanCount
        // 3 and span sizes 2, 2, item 1 sums to 4 and sits in the second row; with sizes 1, 1, 1,
        // item 2 sums to 3 and stays in the first. The loop runs at most spanCount times, because
        // isEdge needs itemIndex < spanCount.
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

        // True when this item and all later ones fit in the spans left in its row. With spanCount
        // 3 and five items of size 1, item 3 (spanIndex 0) sums to 2, which is at most 3, so it is
        // on the last row. Item 2 (spanIndex 2) sums to 3, which is more than 1, so it is not.
        return isEdge && totalSpanArea <= this.spanCount - spanIndex;
    }

    public int getItemSpanSize(RecyclerView parent, int position) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so it must be tested first or every grid
        // item would report span size 1.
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
            // A linear list counts as one span, so in a vertical list every item is both a left
            // and a right edge.
            return 1;
        }
        return -1;
    }


    public void setSpacings(Rect outRect, RecyclerView parent, int childCount, int itemPosition, int itemSpanSize, int spanIndex) {

            // Every side starts at half spacing. Sides facing an outer edge are then widened. An
            // item in a single row gets both the top and the bottom edge value.
            outRect.top = halfSpacing;
            outRect.bottom = halfSpacing;
            outRect.left = halfSpacing;
            outRect.right = halfSpacing;


            if (isTopEdge(parent, childCount, itemPosition, itemSpanSize, spanIndex)) {
                // A full spacing on the outer side matches the inner gaps, which are made of two
                // halves.
                outRect.top = spacing + header;
            }

            if (isLeftEdge(parent, childCount, itemPosition, itemSpanSize, spanIndex)) {
                outRect.left = spacing;
            }

            if (isRightEdge(parent, childCount, itemPosition, itemSpanSize, spanIndex)) {
                outRect.right = spacing;
            }

            if (isBottomEdge(parent, childCount, itemPosition, itemSpanSize, spanIndex)) {
                outRect.bottom = spacing + footer;
            }

    }
}
