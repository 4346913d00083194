package com.ralvevan.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Adds insets that give the outer edges half the spacing and the inner gaps the full spacing, with
 * header above the top edge and footer below the bottom edge. With spacing 10, the outer sides get
 * 5 and a gap between two items is 5 + 5 = 10.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private int halfSpacing;
    private int header;
    private int footer;
    private static final String TAG = "GridSpacingDecoration";

    /**
     * Read from the layout manager once, on the first getItemOffsets call, and kept; -1 means not
     * read yet.
     */
    private int orientation = -1;
    private int spanCount = -1;

    /**
     * Matches RecyclerView.VERTICAL; every other orientation takes the horizontal branches.
     */
    private static final int VERTICAL = 1;


    public GridSpacingDecoration(int spacing, int header, int footer) {
        this.spacing = spacing;
        // Integer division: spacing 7 gives 3, so inner gaps become 6.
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


        if (orientation == -1) {
            orientation = getOrientation(parent);
        }
        if (spanCount == -1) {
            spanCount = getTotalSpan(parent);
        }


        // Adapter item count, which the last-row checks compare positions against, rather than the
        // number of attached views.
        int childCount = parent.getLayoutManager().getItemCount();
        int childIndex = parent.getChildAdapterPosition(view);

        // item is invalid
        if (childIndex < 0) {
            // Position is NO_POSITION (-1); the default implementation gives zero offsets.
            super.getItemOffsets(outRect, view, parent, state);
            return;
        }

        int itemSpanSize = getItemSpanSize(parent, childIndex);
        int spanIndex = getItemSpanIndex(parent, view, childIndex);

        /* INVALID SPAN */
        if (spanCount < 1) {
            // Span count is -1 for an unsupported layout manager; outRect is left as passed in.
            return;
        }

        setSpacings(outRect, parent, childCount, childIndex, itemSpanSize, spanIndex);

    }


    public boolean isTopEdge(RecyclerView parent, int childCount, int childIndex, int itemSpanSize, int spanIndex) {

        if (orientation == VERTICAL) {

            // Position 0 is always in the first row. Other positions count only if all items up to
            // them fit in spanCount spans.
            return (childIndex == 0 || isFirstItemEdgeValid((childIndex < spanCount), parent, childIndex));

        }
        // HORIZONTAL
        else {

            // In horizontal orientation spans run top to bottom, so span 0 is the top edge.
            return spanIndex == 0 ? true : false;

        }

    }

    public boolean isBottomEdge(RecyclerView parent, int childCount, int childIndex, int itemSpanSize, int spanIndex) {

        if (orientation == VERTICAL) {

            return isLastItemEdgeValid((childIndex >= childCount - spanCount), parent, childCount, childIndex, spanIndex);

        }
        // HORIZONTAL
        else {

            // The item's last span reaches the final span: spanIndex 1 with size 2 in a 3-span
            // grid gives 3.
            return (((spanIndex + itemSpanSize) == spanCount));
        }

    }

    public boolean isLeftEdge(RecyclerView parent, int childCount, int childIndex, int itemSpanSize, int spanIndex) {

        if (orientation == VERTICAL) {

            return (spanIndex == 0);
        } else {

            return (childIndex == 0 || isFirstItemEdgeValid((childIndex < spanCount), parent, childIndex));

        }

    }

    public boolean isRightEdge(RecyclerView parent, int childCount, int childIndex, int itemSpanSize, int spanIndex) {

        if (orientation == VERTICAL) {

            return ((spanIndex + itemSpanSize) == spanCount);

        } else {

            return isLastItemEdgeValid((childIndex >= childCount - spanCount), parent, childCount, childIndex, spanIndex);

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

        // With spanCount 3 and span sizes 2, 2, item 1 sums to 4 and falls into the second row.
        // The loop is bounded by spanCount, since isEdge requires itemIndex < spanCount.
        return isEdge && totalSpanArea <= spanCount;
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

        // Spans still free in the row are spanCount - spanIndex. With spanCount 3 and five items
        // of size 1, item 3 sums to 2, which is at most 3, so it is on the last row. Item 2 at
        // spanIndex 2 sums to 3, which is more than 1, so it is not.
        return isEdge && totalSpanArea <= spanCount - spanIndex;
    }

    public int getItemSpanSize(RecyclerView parent, int position) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        // GridLayoutManager is a subclass of LinearLayoutManager and must be matched before it.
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
            return spanSizeLookup.getSpanIndex(position, spanCount);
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
        // Layout managers of any other type count as vertical.
        return VERTICAL;
    }


    public int getTotalSpan(RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            return ((GridLayoutManager) lm).getSpanCount();
        } else if (lm instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager) lm).getSpanCount();
        } else if (lm instanceof LinearLayoutManager) {
            // A linear list is a single span, so each item in a vertical list is both a left and a
            // right edge.
            return 1;
        }
        return -1;
    }


    public void setSpacings(Rect outRect, RecyclerView parent, int childCount, int itemPosition, int itemSpanSize, int spanIndex) {

            // Every side starts at half spacing; edge checks can only replace a value, and an item
            // may match several edges.
            outRect.top = halfSpacing;
            outRect.bottom = halfSpacing;
            outRect.left = halfSpacing;
            outRect.right = halfSpacing;


            if (isTopEdge(parent, childCount, itemPosition, itemSpanSize, spanIndex)) {
                // Extra room above the top edge comes from header alone, on top of the half
                // spacing.
                outRect.top = halfSpacing + header;
            }

            if (isLeftEdge(parent, childCount, itemPosition, itemSpanSize, spanIndex)) {
                outRect.left = halfSpacing;
            }

            if (isRightEdge(parent, childCount, itemPosition, itemSpanSize, spanIndex)) {
                outRect.right = halfSpacing;
            }

            if (isBottomEdge(parent, childCount, itemPosition, itemSpanSize, spanIndex)) {
                outRect.bottom = halfSpacing + footer;
            }

    }
}
