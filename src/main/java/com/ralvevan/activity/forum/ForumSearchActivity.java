/*
 * Shows forum search results for one module and lets a thread be opened on top of them in the same
 * frame. onCreate applies the theme and builds the toolbar and Up arrow from the contrast color of
 * the action bar background. It then reads the module id and query from the intent extras, titles
 * the bar through updateTitle, and on a fresh start places the search list fragment in
 * forum_search_frame. onThreadOpen swaps a ForumThreadFragment into that frame and pushes it on
 * the back stack, which is what lets Up and Back return to the results.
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

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralvevan.context.ApplicationContext;
import com.ralvevan.context.NavigationTypes;
import com.jimtechss.R;

import base.ToolbarBaseActivity;

import forum.ForumListeners;
import forum.ForumThreadFragment;

import util.ColorUtils;
import util.ErrorLogger;

public class ForumSearchActivity extends ToolbarBaseActivity implements ForumListeners.ThreadOpenListener {
    public ApplicationContext applicationContext;
    public Toolbar toolbar;

    /**
     * Read from the ARG_SEARCH_QUERY extra in onCreate; updateTitle shows it and the list fragment
     * receives it as an argument.
     */
    public String searchQuery;
    /**
     * Boxed, but filled by Bundle.getLong, which yields 0 when ARG_MODULE_ID is missing.
     */
    public Long moduleId;

    /**
     * Builds "<search label>: <query>" and colors the whole string with the contrast color of the
     * theme's action bar background, so the title stays readable on light or dark bars. A failure
     * such as a malformed color string is logged only when the exception has a message, and the
     * title is left as it was.
     */
    public void updateTitle() {
        try {
            String titleString = this.getString(R.string.search) + ": " + searchQuery;
            SpannableString spannable = new SpannableString(titleString);
            // The span runs from 0 to the full length so every character is colored;
            // EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge uncolored.
            spannable.setSpan(
                    new ForegroundColorSpan(
                            ColorUtils.getContrastColor(
                                    Color.parseColor(applicationContext.themeManager.getCurrentTheme().ActionBarBgColor)
                            )
                    ),
                    0,
                    spannable.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            getSupportActionBar().setTitle(spannable);
        } catch (Exception ex) {
            if (ex.getMessage() != null) ErrorLogger.log(ex);
        }
    }

    /**
     * Passes the topic, forum and module ids under the ARG_ keys and replaces the list in
     * forum_search_frame. The back stack entry makes getBackStackEntryCount nonzero, so Up pops
     * back to the results instead of finishing. commitAllowingStateLoss lets the commit go through
     * after state is saved, at the cost that it can be lost if the activity is recreated.
     */
    @Override
    public void onThreadOpen(Long moduleId, String forumId, String threadId) {
        Fragment fragment = new ForumThreadFragment();

        Bundle args = new Bundle();
        args.putString("ARG_TOPIC_ID", threadId);
        args.putString("ARG_FORUM_ID", forumId);
        // putLong takes a primitive, so moduleId is unboxed here and a null value throws
        // NullPointerException.
        args.putLong("ARG_MODULE_ID", moduleId);
        fragment.setArguments(args);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.forum_search_frame, fragment, "ForumThreadFragment");
        fragmentTransaction.addToBackStack("ForumThreadFragment");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            applicationContext = (ApplicationContext)getApplicationContext();

            // The theme is applied before super.onCreate and setContentView so that the inflated
            // layout picks it up.
            applicationContext.themeManager.applyTheme(this);
            super.onCreate(savedInstanceState);

            setContentView(R.layout.forum_search_main);

            toolbar = (Toolbar) findViewById(R.id.app_bar);

            // A white contrast color means the bar background is dark, so the toolbar and its
            // popup menu get the dark overlays; any other contrast color selects the light ones.
            if (ColorUtils.getContrastColor(applicationContext.themeManager.getCurrentTheme().ActionBarBgColor) == Color.WHITE) {
                toolbar.setPopupTheme(R.style.ThemeOverlay_MaterialComponents_Dark);
                toolbar.getContext().setTheme(R.style.ThemeOverlay_MaterialComponents_Dark_ActionBar);
            } else {
                toolbar.setPopupTheme(R.style.ThemeOverlay_MaterialComponents_Light);
                toolbar.getContext().setTheme(R.style.ThemeOverlay_MaterialComponents_Light);
            }

            setSupportActionBar(toolbar);

            // Get a support ActionBar corresponding to this toolbar and enable the Up button
            androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setElevation(0);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);

            // The same test picks light arrows for dark bars, and right-pointing arrows in
            // right-to-left layouts.
            if (ColorUtils.getContrastColor(applicationContext.themeManager.getCurrentTheme().ActionBarBgColor) == Color.WHITE) {
                if (applicationContext.isRtl())
                    actionBar.setHomeAsUpIndicator(R.drawable.arrow_right_light);
                else
                    actionBar.setHomeAsUpIndicator(R.drawable.arrow_left_light);
            } else {
                if (applicationContext.isRtl())
                    actionBar.setHomeAsUpIndicator(R.drawable.arrow_right_dark);
                else
                    actionBar.setHomeAsUpIndicator(R.drawable.arrow_left_dark);
            }

            // parseColor throws on a malformed color string, which jumps to the catch and skips
            // everything below, including the title and the fragment.
            int backgroundColor = Color.parseColor(
                    applicationContext.themeManager.getCurrentTheme().ActionBarBgColor
            );

            applyThemeColor(backgroundColor);

            // If the intent carries no extras, bundle is null and the resulting exception is
            // logged, leaving the screen without title or list.
            Bundle bundle = getIntent().getExtras();
            moduleId = bundle.getLong("ARG_MODULE_ID");
            searchQuery = bundle.getString("ARG_SEARCH_QUERY");

            // This has to come after the extras are read, because the title shows searchQuery.
            updateTitle();

            FrameLayout searchFrame = (FrameLayout) findViewById(R.id.forum_search_frame);
            if (applicationContext.themeManager.isDarkTheme()) {
                searchFrame.setBackgroundColor(getResources().getColor(R.color.main_background_dark));

                Window window = getWindow();
                // setNavigationBarColor only takes effect while FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                // is set.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(getResources().getColor(R.color.main_background_dark));
            } else {
                searchFrame.setBackgroundColor(getResources().getColor(R.color.main_background_light));
            }

            // The system restores the retained fragment itself on recreation.
            if (savedInstanceState != null) return;
            FragmentManager fragmentManager = getSupportFragmentManager();

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The list is given the module id, the query and the Search display mode, and it is
            // retained so it survives configuration changes.
            Fragment fragment = new ForumListeners();
            Bundle args = new Bundle();
            args.putLong("ARG_MODULE_ID", moduleId);
            args.putString("ARG_SEARCH_QUERY", searchQuery);
            args.putSerializable("ARG_DISPLAY_MODE", NavigationTypes.ListFilter.Search);
            fragment.setArguments(args);
            fragment.setRetainInstance(true);

            // Clearing every back stack entry first leaves the list with nothing stacked above it,
            // so Up finishes the activity.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out_instant);
            fragmentTransaction.replace(R.id.forum_search_frame, fragment, "ForumSearchFragment");
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Only the Up item is handled here; every item, handled or not, still goes to super,
            // and super's answer is returned.
            switch (item.getItemId()) {
            case android.R.id.home:
                // When getBackStackEntryCount() reports zero, Up closes the activity; otherwise it acts like Back.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    finish();
                } else {
                    onBackPressed();
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }

        return super.onOptionsItemSelected(item);
    }
}
