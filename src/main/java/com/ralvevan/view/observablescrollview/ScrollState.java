package com.ralvevan.view.observablescrollview;

/**
 * The direction of a finished touch scroll: UP when the content moved up (the view scrolled
 * further down), DOWN when it moved back, STOP when it did not move.
 */
public enum ScrollState {
    STOP,
    UP,
    DOWN
}
