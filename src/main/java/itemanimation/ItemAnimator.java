/*
 * Fades each row in as the adapter animates it.
 */
package itemanimation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.chad.library.adapter.base.animation.BaseAnimation;

/**
 * Rows fade in as they appear.
 */
public class ItemAnimator implements BaseAnimation {
    @Override
    public Animator[] animators(View view) {
        // A single animator that takes alpha from 0 to 1.
        return new Animator[] {ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)};
    }
}
