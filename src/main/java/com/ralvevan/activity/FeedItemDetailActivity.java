/*
 * Detail screen that applies the current theme and then finishes as soon as it is created. Its
 * other members keep the toolbar in step with the orientation. onConfigurationChanged records the
 * new orientation in the application context, clears any brightness override on return to
 * portrait, resizes the toolbar and reapplies the locale. animateToolbarHeight slides the toolbar,
 * and optionally a scrollable view, to a target vertical offset.
 */
package com.ralvevan.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;

import com.ralvevan.context.ApplicationContext;
import com.ralvevan.view.observablescrollview.Scrollable;
import com.jimtechss.R;

import base.BaseActivity;

import util.DimensionUtils;

import helper.LocaleHelper;

public class FeedItemDetailActivity extends BaseActivity {
    public Toolbar toolbar;
    public int scrollOffset=0;
    public boolean toolbarVisible = true;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        applicationContext = (ApplicationContext) getApplicationContext();
        applicationContext.themeManager.applyTheme(this);

        super.onCreate(savedInstanceState);

        finish();
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Compares against the orientation last stored in the shared application context, so the
        // brightness step runs only on a real orientation change.
        if (applicationContext.orientation != newConfig.orientation) {
            applicationContext.orientation = newConfig.orientation;
            //Screen brightness
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Returning to portrait drops any brightness override so the system setting
                // applies again.
                if (getWindow().getAttributes().screenBrightness != WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE) {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                    getWindow().setAttributes(lp);
                }
            }

        }

        applyToolbarLayout(newConfig.orientation);

        LocaleHelper.applyLocale(this);
    }

    /**
     * Landscape gets a 48dp toolbar with the small title style, and portrait gets 56dp with the
     * medium one. Both branches then animate the toolbar back to offset 0.
     */
    public final void applyToolbarLayout(int orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            toolbar.getLayoutParams().height = DimensionUtils.dpToPx(this, 48f);

            toolbar.setTitleTextAppearance(this, R.style.ToolbarTextAppearanceSmall);
            collapseToolbar(null);
        } else {
            toolbar.getLayoutParams().height = DimensionUtils.dpToPx(this, 56f);

            toolbar.setTitleTextAppearance(this, R.style.ToolbarTextAppearanceMedium);
            collapseToolbar(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * With animated false the duration is 0, so the move happens in one update. Returns early when
     * the toolbar is already at yPosition, so no animator is created.
     */
    public void animateToolbarHeight(final float yPosition, final Scrollable scrollable, boolean animated) {
        int duration = 200;

        if (!animated) {
            duration = 0;
        }

        if (toolbar.getTranslationY() == yPosition) {
            return;
        }

        ValueAnimator animator = ValueAnimator.ofFloat(toolbar.getTranslationY(), yPosition).setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                toolbar.setTranslationY(value);

                if (scrollable != null) {
                    ((View) scrollable).setTranslationY(value);

                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) ((View) scrollable).getLayoutParams();
                    // Ties the scrollable's height to how far the toolbar moved. For a value of
                    // -20, an action bar height of 56 and a top margin of 0, the height becomes 20
                    // + 56 - 0 = 76.
                    lp.height = -(int) value + getActionBarHeight() - lp.topMargin;
                    ((View) scrollable).requestLayout();
                }
            }
        });
        animator.start();
    }

    /**
     * Animates the toolbar back to translation 0, its laid-out position.
     */
    public void collapseToolbar(final Scrollable scrollable) {
        animateToolbarHeight(0, scrollable, true);
    }
}
