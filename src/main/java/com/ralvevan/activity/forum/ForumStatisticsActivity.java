/*
 * Hosts a statistics fragment for one forum module and passes it the module id from the launching
 * intent. onCreate applies the theme before the superclass setup, styles the action bar and its
 * back arrow, and paints the frame background, plus the navigation bar for dark themes. It then
 * empties the fragment back stack and swaps a new fragment into the frame. applyTitleStyle tints
 * the title with the color that contrasts with the bar background. A failure anywhere in setup is
 * logged and leaves the screen partly built.
 */
package com.ralvevan.activity.forum;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralvevan.context.ApplicationContext;
import com.jimtechss.R;

import base.BaseActivity;

import fragment.ForumStatisticsFragment;

import util.ColorUtils;
import util.ErrorLogger;

public class ForumStatisticsActivity extends BaseActivity {
    public ApplicationContext appContext;
    /**
     * Boxed Long, filled from the intent's long value (0 if the key is absent) and unboxed again
     * into the fragment arguments.
     */
    public Long moduleId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            appContext = (ApplicationContext) getApplicationContext();
            // The theme goes on before super.onCreate, the order Android needs for an activity
            // theme to take effect.
            appContext.themeManager.applyTheme(this);
            super.onCreate(savedInstanceState);

            androidx.appcompat.app.ActionBar supportActionBar = getSupportActionBar();
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setElevation(0);
            supportActionBar.setHomeButtonEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(true);

            // Light arrow when the bar's contrast color is white, mirrored for RTL layouts
            if (ColorUtils.getContrastColor(appContext.themeManager.getCurrentTheme().ActionBarBgColor) == Color.WHITE) {
                if (appContext.isRtl()) {
                    supportActionBar.setHomeAsUpIndicator(R.drawable.arrow_right_light);
                } else {
                    supportActionBar.setHomeAsUpIndicator(R.drawable.arrow_left_light);
                }
            } else {
                if (appContext.isRtl()) {
                    supportActionBar.setHomeAsUpIndicator(R.drawable.arrow_right_dark);
                } else {
                    supportActionBar.setHomeAsUpIndicator(R.drawable.arrow_left_dark);
                }
            }

            setContentView(R.layout.forum_statistics_main);
            applyThemeColor(Color.parseColor(appContext.themeManager.getCurrentTheme().ActionBarBgColor));
            applyTitleStyle();

            Bundle extras = getIntent().getExtras();
            moduleId = extras.getLong("ARG_MODULE_ID");

            FrameLayout mainFrame = (FrameLayout) findViewById(R.id.forum_statistics_frame);

            // Dark themes also paint the navigation bar; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be
            // set for setNavigationBarColor to take effect.
            if (appContext.themeManager.isDarkTheme()) {
                mainFrame.setBackgroundColor(getResources().getColor(R.color.main_background_dark));
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(getResources().getColor(R.color.main_background_dark));
            } else {
                mainFrame.setBackgroundColor(getResources().getColor(R.color.main_background_light));
            }

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            Fragment fragment = new ForumStatisticsFragment();
            Bundle args = new Bundle();
            args.putLong("ARG_MODULE_ID", moduleId);
            fragment.setArguments(args);
            // A retained instance keeps the fragment object across configuration changes instead
            // of recreating it.
            fragment.setRetainInstance(true);
            // A null name with POP_BACK_STACK_INCLUSIVE empties the whole back stack, so Home in
            // onOptionsItemSelected normally finds zero entries and finishes.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out_instant);
            fragmentTransaction.replace(R.id.forum_statistics_frame, fragment, "ForumStatisticsFragment");
            // Commits even if the activity state was already saved; the change is then not part of
            // that saved state.
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception exception) {
            ErrorLogger.log(exception);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == android.R.id.home) {
                // Home finishes the activity when the back stack is empty; otherwise it acts like
                // Back and pops one entry.
                int backStackEntries = getSupportFragmentManager().getBackStackEntryCount();
                if (backStackEntries == 0) {
                    finish();
                } else {
                    onBackPressed();
                }
            }
        } catch (Exception exception) {
            ErrorLogger.log(exception);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The span covers the whole title, e.g. a 10-character title gets one color span over indices
     * 0 to 10, colored with the contrast of the parsed bar color.
     */
    public void applyTitleStyle() {
        try {
            SpannableString title = new SpannableString(getString(R.string.statistics));
            title.setSpan(new ForegroundColorSpan(ColorUtils.getContrastColor(Color.parseColor(appContext.themeManager.getCurrentTheme().ActionBarBgColor))), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            getSupportActionBar().setTitle(title);
        } catch (Exception e) {
            // Exceptions with a null message are dropped without being logged.
            if (e.getMessage() != null) {
                ErrorLogger.log(e);
            }
        }
    }
}
