/*
 * Shows an image that the user can pinch to zoom, applying every change through one shared Matrix
 * that is set as the image matrix. The constructor runs init, which switches the view to matrix
 * scaling and builds the matrix and two gesture detectors. onSizeChanged resets the matrix to
 * centre the drawable and stores the middle of the view as the zoom pivot. onTouchEvent hands each
 * touch event to both detectors, and each pinch step multiplies the matrix around that pivot, so
 * the zoom builds up until the next size change.
 */
package com.ralvevan.mediapicker.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import androidx.core.view.GestureDetectorCompat;

public class GestureImageView extends ImageView {
    /**
     * Zoom pivot in view pixels, set to half the width and height; both stay 0 until the first
     * size change, so an earlier pinch would pivot on the top-left corner.
     */
    public int centerX;
    public int centerY;
    public GestureDetectorCompat gestureDetector;
    /**
     * Holds the accumulated translate and scale; setImageMatrix must be called after each change,
     * because ImageView keeps its own copy of the matrix.
     */
    public Matrix matrix;
    public ScaleGestureDetector scaleDetector;
    public float scale = 1.0f;
    public int touchSlop;

    public GestureImageView(Context context) {
        this(context, null, 0);
    }

    public GestureImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * final so that a subclass cannot override a method that the constructor calls.
     */
    public final void init(Context context) {
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // MATRIX scale type is required, since ImageView applies the image matrix only in this
        // mode.
        setScaleType(ScaleType.MATRIX);
        this.matrix = new Matrix();
        this.scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Each factor is applied on top of the current matrix, so steps of 1.1 and then
                // 1.1 give 1.21 overall, with the pivot point held still on screen.
                GestureImageView.this.matrix.postScale(factor, factor, (float) GestureImageView.this.centerX, (float) GestureImageView.this.centerY);
                GestureImageView.this.setImageMatrix(GestureImageView.this.matrix);
                return true;
            }
        });
        this.gestureDetector = new GestureDetectorCompat(context, new GestureDetector.SimpleOnGestureListener() {
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return true;
            }

            public boolean onDown(MotionEvent e) {
                return true;
            }

            public boolean onDoubleTap(MotionEvent e) {
                GestureImageView.this.matrix.postScale(1.0f, 1.0f, (float) GestureImageView.this.centerX, (float) GestureImageView.this.centerY);
                GestureImageView.this.setImageMatrix(GestureImageView.this.matrix);
                return true;
            }
        });
    }

    public void onSizeChanged(int w, int h, int wOld, int hOld) {
        super.onSizeChanged(w, h, wOld, hOld);
        // The matrix resets only on a real size change. setTranslate replaces any zoom, centring
        // the drawable at intrinsic size, so w=1080 with width 600 gives dx=240. Without a
        // drawable there is nothing to centre, and only the pivot is set.
        if (w != wOld || h != hOld) {
            if (getDrawable() != null) {
                int dx = (w - getDrawable().getIntrinsicWidth()) / 2;
                int dy = (h - getDrawable().getIntrinsicHeight()) / 2;
                this.matrix.setTranslate((float) dx, (float) dy);
                setImageMatrix(this.matrix);
            }
            this.centerX = w / 2;
            this.centerY = h / 2;
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors are called before either result is tested; joining the calls with ||
        // would skip the gesture detector whenever scaling returned true.
        boolean isOnScale = this.scaleDetector.onTouchEvent(event);
        boolean isOnGesture = this.gestureDetector.onTouchEvent(event);
        if (isOnGesture || isOnScale) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
