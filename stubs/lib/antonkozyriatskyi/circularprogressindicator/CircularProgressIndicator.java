// Stand-in for antonkozyriatskyi CircularProgressIndicator (not served): a ring filled to
// progress / max.
package antonkozyriatskyi.circularprogressindicator;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircularProgressIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private double max = 100, progress, shown;
    private boolean animate = true;

    public CircularProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.GRAY);
    }

    public void setMaxProgress(double max) {
        this.max = max;
        invalidate();
    }

    public void setAnimationEnabled(boolean enabled) {
        animate = enabled;
    }

    public void setProgressColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public double getProgress() {
        return progress;
    }

    public void setCurrentProgress(double value) {
        double from = shown;
        progress = value;
        if (!animate) {
            shown = value;
            invalidate();
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat((float) from, (float) value);
        animator.setDuration(300);
        animator.addUpdateListener(a -> {
            shown = (Float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth() / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // Only the arc is drawn here. The library's indicator also draws the progress text in the
        // middle and a dot at the arc's end by default.
        canvas.drawArc(oval, -90, (float) (360 * shown / max), false, paint);
    }
}
