/*
 * Extends the Material bottom sheet behavior so that, once drag views are registered, a drag can
 * start only from a touch that lands on one of them. With none registered, or with the sheet
 * hidden, the stock behavior applies.
 */
package com.ralvevan.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.List;

public class BottomSheetBehaviorEx<T extends View> extends BottomSheetBehavior<T> {
    public List<View> dragViews;

    public BottomSheetBehaviorEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Compares in screen coordinates: each visible view's drawing rect is shifted by its on-screen
     * location and tested against the raw touch point. Invisible or gone views never match.
     */
    private boolean isViewInBounds(@NonNull List<View> dragViewList, int x, int y) {
        for (View dragView : dragViewList) {
            if (dragView.getVisibility() == View.VISIBLE) {
                Rect outRect = new Rect();
                int[] location = new int[2];
                dragView.getDrawingRect(outRect);
                dragView.getLocationOnScreen(location);
                outRect.offset(location[0], location[1]);
                if (outRect.contains(x, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The list is created lazily, so dragViews stays null until the first view is added;
     * duplicates are not checked.
     */
    public void addDragView(View dragView) {
        if (dragViews == null) dragViews = new ArrayList<>();
        dragViews.add(dragView);
    }

    public void clearDragViews() {
        // An emptied list restores the stock behavior, because the check below needs at least one
        // view.
        if (dragViews != null) dragViews.clear();
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull CoordinatorLayout parent, @NonNull T child, @NonNull MotionEvent event) {
        if (getState() == STATE_HIDDEN) return super.onInterceptTouchEvent(parent, child, event);

        // Only start a drag when the touch begins on one of the drag views
        if (dragViews != null && dragViews.size() > 0) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A down event outside every visible drag view is not intercepted by the sheet;
                // other actions still reach the base behavior.
                if (!isViewInBounds(dragViews, (int) event.getRawX(), (int) event.getRawY())) {
                    return false;
                }
            }
        }

        return super.onInterceptTouchEvent(parent, child, event);
    }

}
