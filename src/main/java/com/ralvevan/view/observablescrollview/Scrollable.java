package com.ralvevan.view.observablescrollview;

/**
 * A scrolling view whose scrolling the screens follow (FeedItemDetailActivity moves it with its
 * toolbar).
 */
public interface Scrollable {
}
