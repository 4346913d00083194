package com.ralvevan.view.observablescrollview;

/**
 * Told of the scrolling of an observable view: each scroll step, the start of a touch, and its end
 * with the direction the content moved.
 */
public interface ObservableScrollViewCallbacks {
    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

    void onDownMotionEvent();

    void onUpOrCancelMotionEvent(ScrollState scrollState);
}
