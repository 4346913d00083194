// Stand-in for net.cachapa ExpandableLayout (not served): a layout whose height opens from 0 to its
// content's height and closes back to 0.
package net.cachapa.expandablelayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ExpandableLayout extends FrameLayout {
    public static final int COLLAPSED = 0, COLLAPSING = 1, EXPANDING = 2, EXPANDED = 3;

    public interface OnExpansionUpdateListener {
        void onExpansionUpdate(float expansionFraction, int state);
    }

    private float fraction;
    private int state = COLLAPSED;
    private OnExpansionUpdateListener listener;

    /**
     * This stub reads none of the library's el_ attributes, so el_expanded and el_duration are
     * ignored: every layout starts collapsed and animates for 300 ms.
     */
    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnExpansionUpdateListener(OnExpansionUpdateListener listener) {
        this.listener = listener;
    }

    public boolean isExpanded() {
        return state == EXPANDING || state == EXPANDED;
    }

    public void expand() {
        if (isExpanded()) return;
        animateTo(1f, EXPANDING, EXPANDED);
    }

    public void collapse() {
        if (!isExpanded()) return;
        animateTo(0f, COLLAPSING, COLLAPSED);
    }

    private void animateTo(float target, int moving, int done) {
        ValueAnimator animator = ValueAnimator.ofFloat(fraction, target);
        animator.setDuration(300);
        animator.addUpdateListener(a -> setFraction((Float) a.getAnimatedValue(), a.getAnimatedFraction() < 1f ? moving : done));
        state = moving;
        animator.start();
    }

    private void setFraction(float fraction, int state) {
        this.fraction = fraction;
        this.state = state;
        requestLayout();
        if (listener != null) listener.onExpansionUpdate(fraction, state);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredHeight() * fraction));
    }
}
