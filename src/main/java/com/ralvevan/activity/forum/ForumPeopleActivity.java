/*
 * Hosts a single people-list fragment for one forum module inside a themed screen. onCreate
 * applies the current theme, styles the action bar from the theme's bar color and the layout
 * direction, and reads the module id from the launching intent. On first creation only, it places
 * a ForumPeopleFragment carrying that id into the frame. The home button either finishes the
 * screen or hands off to back navigation, depending on the fragment back stack.
 */
package com.ralvevan.activity.forum;

import android.graphics.Color;
import android.os.Bundle;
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

import forum.ForumPeopleFragment;

import util.ColorUtils;
import util.ErrorLogger;

public class ForumPeopleActivity extends BaseActivity {

    /**
     * Read from the ARG_MODULE_ID extra in onCreate and forwarded to the fragment; Bundle.getLong
     * yields 0 when the extra is absent, so after that line the field holds 0 rather than null.
     */
    public Long moduleId;
    public ApplicationContext appContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is logged and the remaining steps are skipped, so a failure
        // before the transaction leaves the frame empty.
        try {
            appContext = (ApplicationContext)this.getApplicationContext();
            // The theme is applied before super.onCreate and setContentView so the window and the
            // inflated layout pick it up.
            appContext.themeManager.applyTheme(this);
            super.onCreate(savedInstanceState);

            androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setElevation(0);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            // A white contrast result selects the _light arrows. Under RTL the back arrow points
            // right, toward the start edge.
            if(ColorUtils.getContrastColor(appContext.themeManager.getCurrentTheme().ActionBarBgColor) == Color.WHITE){
                if(appContext.isRtl()){
                    actionBar.setHomeAsUpIndicator(R.drawable.arrow_right_light);
                }else{
                    actionBar.setHomeAsUpIndicator(R.drawable.arrow_left_light);
                }
            }else{
                if(appContext.isRtl()){
                    actionBar.setHomeAsUpIndicator(R.drawable.arrow_right_dark);
                }else{
                    actionBar.setHomeAsUpIndicator(R.drawable.arrow_left_dark);
                }
            }

            setContentView(R.layout.forum_people_main);
            applyThemeColor(Color.parseColor(appContext.themeManager.getCurrentTheme().ActionBarBgColor));

            setActionBarTitle();
            Bundle arguments = getIntent().getExtras();
            // If the intent carries no extras, getExtras returns null and this line throws; the
            // catch logs it and no fragment is added.
            this.moduleId = arguments.getLong("ARG_MODULE_ID");

            FrameLayout peopleFrame = findViewById(R.id.forum_people_frame);
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for setNavigationBarColor to take
            // effect, so only dark themes tint the navigation bar.
            if (appContext.themeManager.isDarkTheme()) {
                peopleFrame.setBackgroundColor(getResources().getColor(R.color.main_background_dark));
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(getResources().getColor(R.color.main_background_dark));
            } else {
                peopleFrame.setBackgroundColor(getResources().getColor(R.color.main_background_light));
            }


            // The system restores the retained fragment itself on recreation.
            if (savedInstanceState != null) return;
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment peopleFragment = new ForumPeopleFragment();

            Bundle args = new Bundle();
            args.putLong("ARG_MODULE_ID", moduleId);

            // Give some args to pass to your fragment
            peopleFragment.setArguments(args);
            // Fragment retains its instance during orientation changes
            peopleFragment.setRetainInstance(true);

            // Remove any existing fragments
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // Custom animations apply only to operations added after this call, so it stays ahead
            // of ft.replace.
            ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out_instant);
            ft.replace(R.id.forum_people_frame, peopleFragment, "ForumPeopleFragment");
            // commitAllowingStateLoss lets the commit proceed even after state has been saved, at
            // the cost of this transaction possibly not surviving a restore.
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public void setActionBarTitle(){
        try {
            // The title is colored over its full length with the contrast color of the parsed
            // action bar background, the same contrast test that picks the arrow in onCreate.
            SpannableString span = new SpannableString(getString(R.string.people));
            span.setSpan(new ForegroundColorSpan(ColorUtils.getContrastColor(Color.parseColor(appContext.themeManager.getCurrentTheme().ActionBarBgColor))), 0, span.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            getSupportActionBar().setTitle(span);
        } catch (Exception e) {
            // Exceptions without a message are dropped; only those with a message are logged.
            if (e.getMessage() != null) {
                ErrorLogger.log(e);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                // With an empty back stack home closes the activity; otherwise onBackPressed pops
                // the top entry.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    finish();
                } else {
                    onBackPressed();
                }
            }
        } catch (Exception e){
            ErrorLogger.log(e);
        }

        // The super result is returned whether or not home was handled above.
        return super.onOptionsItemSelected(item);
    }
}
