/*
 * A list view that passes every touch event, before normal dispatch, and every scroll change to
 * its own ScrollTracker. The tracker turns these into calls on the callbacks given to
 * setScrollViewCallbacks. Offsets always come from computeVerticalScrollOffset.
 */
package com.ralvevan.view.observablescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView that reports its scrolling to ObservableScrollViewCallbacks. Its own
 * setOnScrollListener stays free for the caller.
 */
public class ObservableListView extends ListView implements Scrollable {
    private final ScrollTracker tracker = new ScrollTracker();

    public ObservableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setScrollViewCallbacks(ObservableScrollViewCallbacks callbacks) {
        tracker.callbacks = callbacks;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The offset is read before the list handles the event, so a DOWN records where the touch
        // began.
        tracker.onTouch(ev, computeVerticalScrollOffset());
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        tracker.onScrolled(computeVerticalScrollOffset());
    }
}
