/*
 * Turns raw touch events and offset changes from one view into callback calls. It keeps state
 * across calls: whether a touch is open, the offset at its DOWN, the last reported offset, and
 * whether a step is the first of a touch. The owning view must call onTouch before dispatch and
 * onScrolled after each scroll change.
 */
package com.ralvevan.view.observablescrollview;

import android.view.MotionEvent;

/**
 * The bookkeeping shared by the observable views: the scroll offset at the start of a touch, and
 * whether a scroll step is the first one of the touch.
 */
final class ScrollTracker {
    /**
     * Null switches off touch and scroll handling alike.
     */
    ObservableScrollViewCallbacks callbacks;
    private boolean dragging;
    private boolean firstScroll;
    private int downScrollY;
    private int scrollY;

    void onTouch(MotionEvent ev, int currentScrollY) {
        if (callbacks == null) {
            return;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A DOWN while a touch is still open is ignored and keeps the first start offset.
                if (!dragging) {
                    dragging = true;
                    firstScroll = true;
                    downScrollY = currentScrollY;
                    callbacks.onDownMotionEvent();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    break;
                }
                dragging = false;
                ScrollState state = ScrollState.STOP;
                // The end offset is compared with the start: starting at 100 and ending at 250
                // gives UP, ending at 40 gives DOWN, and equal offsets give STOP.
                if (currentScrollY > downScrollY) {
                    state = ScrollState.UP;
                } else if (currentScrollY < downScrollY) {
                    state = ScrollState.DOWN;
                }
                callbacks.onUpOrCancelMotionEvent(state);
                break;
            default:
                break;
        }
    }

    void onScrolled(int currentScrollY) {
        // Repeated offsets are dropped. scrollY starts at 0, so a first report of 0 is dropped
        // too.
        if (callbacks == null || currentScrollY == scrollY) {
            return;
        }
        scrollY = currentScrollY;
        callbacks.onScrollChanged(currentScrollY, firstScroll, dragging);
        // firstScroll is true only for the first step reported after a DOWN.
        firstScroll = false;
    }
}
