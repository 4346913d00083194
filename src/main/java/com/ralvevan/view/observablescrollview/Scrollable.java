package com.ralvevan.view.observablescrollview;

/**
 * A scrolling view whose scrolling the screens follow (FeedItemDetailActivity moves it with its
 * toolbar); it reports its scrolling to ObservableScrollViewCallbacks.
 */
public interface Scrollable {
    void setScrollViewCallbacks(ObservableScrollViewCallbacks callbacks);
}
