package animation;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;

/**
 * A value animator with a chained setDuration and a listener that receives this helper.
 */
public class AnimationHelper {

    public interface AnimationUpdateListener {
        void onAnimationUpdate(AnimationHelper animation);
    }

    private final ValueAnimator animator;

    private AnimationHelper(ValueAnimator animator) {
        this.animator = animator;
    }

    public static AnimationHelper ofInt(int from, int to) {
        return new AnimationHelper(ValueAnimator.ofInt(from, to));
    }

    public static AnimationHelper ofFloat(float from, float to) {
        return new AnimationHelper(ValueAnimator.ofFloat(from, to));
    }

    public AnimationHelper setDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    public void addUpdateListener(final AnimationUpdateListener listener) {
        animator.addUpdateListener(a -> listener.onAnimationUpdate(this));
    }

    public void start() {
        animator.start();
    }

    public Object getAnimatedValue() {
        return animator.getAnimatedValue();
    }
}
