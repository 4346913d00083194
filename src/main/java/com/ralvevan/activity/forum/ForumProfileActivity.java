/*
 * Shows a forum user's profile in a toolbar-based screen and lets the user open a thread from it.
 * onCreate applies the theme and installs the layout's toolbar as the action bar, choosing popup
 * and arrow styles from the bar color. It reads the module id, user name and user id from the
 * intent, and on first creation only puts a ForumProfileTabFragment with those values into the
 * frame. onThreadOpen replaces that fragment with a thread fragment pushed on the back stack,
 * which the home button later pops; with nothing on the stack, home closes the screen. Orientation
 * changes resize the toolbar and reapply the locale.
 */
package com.ralvevan.activity.forum;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralvevan.context.ApplicationContext;
import com.jimtechss.R;

import base.ToolbarBaseActivity;

import forum.ForumListeners;
import forum.ForumProfileTabFragment;
import forum.ForumThreadFragment;

import util.ColorUtils;
import util.DimensionUtils;
import util.ErrorLogger;

import helper.LocaleHelper;

public class ForumProfileActivity extends ToolbarBaseActivity implements ForumListeners.ThreadOpenListener {

    public Long moduleId;
    /**
     * Read from ARG_USER_NAME in onCreate; Bundle.getString yields null when the extra is absent.
     */
    public String userName;
    /**
     * Read from ARG_USER_ID in onCreate; null when the extra is absent.
     */
    public String userId;
    public ApplicationContext appContext;
    /**
     * Set in onCreate and reused by onConfigurationChanged to resize it.
     */
    public Toolbar toolbar;

    /**
     * Called from onCreate after setSupportActionBar, because getSupportActionBar returns the
     * toolbar-backed bar only once it is installed.
     */
    public void setActionBarTitle(){
        try {
            SpannableString span = new SpannableString(getString(R.string.profile));
            span.setSpan(new ForegroundColorSpan(ColorUtils.getContrastColor(Color.parseColor(appContext.themeManager.getCurrentTheme().ActionBarBgColor))), 0, span.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            getSupportActionBar().setTitle(span);
        } catch (Exception e) {
            if (e.getMessage() != null) {
                ErrorLogger.log(e);
            }
        }
    }

    @Override
    public void onThreadOpen(Long moduleId, String forumId, String threadId) {
        Fragment threadFragment = new ForumThreadFragment();

        Bundle args = new Bundle();
        args.putString("ARG_TOPIC_ID", threadId);
        args.putString("ARG_FORUM_ID", forumId);
        args.putLong("ARG_MODULE_ID", moduleId);

        // Give some args to pass to your fragment
        threadFragment.setArguments(args);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.forum_profile_frame, threadFragment, "ForumThreadFragment");
        // The back-stack entry makes the count nonzero, so home in onOptionsItemSelected pops back
        // to the profile tab instead of finishing.
        ft.addToBackStack("ForumThreadFragment");
        // Uses the standard open transition instead of the custom fades used in onCreate.
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape gets a 48dp toolbar with small title text and portrait a 56dp toolbar with
        // medium text; any other orientation value leaves both unchanged.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                toolbar.getLayoutParams().height = DimensionUtils.dpToPx(this, 48);
                toolbar.setTitleTextAppearance(this, R.style.ToolbarTextAppearanceSmall);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                toolbar.getLayoutParams().height = DimensionUtils.dpToPx(this, 56);
                toolbar.setTitleTextAppearance(this, R.style.ToolbarTextAppearanceMedium);
                break;
        }

        // The locale is reapplied after every configuration change, whatever the orientation
        // branch.
        LocaleHelper.applyLocale(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is logged and the remaining steps are skipped.
        try {
            appContext = (ApplicationContext)this.getApplicationContext();
            appContext.themeManager.applyTheme(this);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.forum_profile_main);


            // The toolbar is themed before setSupportActionBar so the action bar calls below act
            // on the styled toolbar.
            toolbar = findViewById(R.id.app_bar);
            // The same white test picks the Dark overlays here and the _light arrows below. Change
            // both together so popups and icons match the bar.
            if(ColorUtils.getContrastColor(appContext.themeManager.getCurrentTheme().ActionBarBgColor) == Color.WHITE) {
                toolbar.setPopupTheme(R.style.ThemeOverlay_MaterialComponents_Dark);
                toolbar.getContext().setTheme(R.style.ThemeOverlay_MaterialComponents_Dark_ActionBar);
            }else{
                toolbar.setPopupTheme(R.style.ThemeOverlay_MaterialComponents_Light);
                toolbar.getContext().setTheme(R.style.ThemeOverlay_MaterialComponents_Light);
            }
            setSupportActionBar(toolbar);
            androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setElevation(0);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            if(ColorUtils.getContrastColor(appContext.themeManager.getCurrentTheme().ActionBarBgColor) == Color.WHITE){
                // RTL layouts get right-pointing arrows, toward the start edge.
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

            applyThemeColor(Color.parseColor(appContext.themeManager.getCurrentTheme().ActionBarBgColor));

            setActionBarTitle();
            Bundle arguments = getIntent().getExtras();
            // getLong yields 0 if the extra is missing; if getExtras returns null this line throws
            // and no fragment is added.
            this.moduleId = arguments.getLong("ARG_MODULE_ID");
            this.userName = arguments.getString("ARG_USER_NAME");
            this.userId = arguments.getString("ARG_USER_ID");

            FrameLayout profileFrame = findViewById(R.id.forum_profile_frame);
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for setNavigationBarColor to take
            // effect, so only dark themes tint the navigation bar.
            if (appContext.themeManager.isDarkTheme()) {
                profileFrame.setBackgroundColor(getResources().getColor(R.color.main_background_dark));
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(getResources().getColor(R.color.main_background_dark));
            } else {
                profileFrame.setBackgroundColor(getResources().getColor(R.color.main_background_light));
            }

            // The system restores the retained fragment itself on recreation.
            if (savedInstanceState != null) return;
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment profileFragment = new ForumProfileTabFragment();

            Bundle args = new Bundle();
            // Values are forwarded under the same keys they were read from in the intent.
            args.putLong("ARG_MODULE_ID", moduleId);
            args.putString("ARG_USER_NAME", userName);
            args.putString("ARG_USER_ID", userId);

            // Give some args to pass to your fragment
            profileFragment.setArguments(args);
            // Fragment retains its instance during orientation changes
            profileFragment.setRetainInstance(true);

            // Remove any existing fragments
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // Custom animations apply only to operations added after this call, so it stays ahead
            // of ft.replace.
            ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out_instant);
            ft.replace(R.id.forum_profile_frame, profileFragment, "ForumProfileTabFragment");
            // commitAllowingStateLoss lets the commit proceed even after state has been saved.
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                // The count is nonzero while a thread opened through onThreadOpen is showing, so
                // home pops back to the profile; at zero it finishes.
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
