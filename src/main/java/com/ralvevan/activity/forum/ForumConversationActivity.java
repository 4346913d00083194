/*
 * Shows the forum conversations screen for one module. onCreate themes the toolbar, up arrow,
 * title and backgrounds from the current theme's action bar color, reads ARG_MODULE_ID from the
 * launching intent and, on a fresh start only, puts a ConversationBoxFragment in
 * forum_conversation_frame. openConversation, the ConversationBoxFragment.Callback method, swaps
 * in a ConversationFragment and pushes it on the back stack. While that entry exists the home item
 * returns to the list, and when none exists it closes the activity. appContext and toolbar are set
 * in onCreate and used by applyTitleStyle and onConfigurationChanged, so those need onCreate to
 * have run.
 */
package com.ralvevan.activity.forum;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralvevan.context.ApplicationContext;
import com.jimtechss.R;

import base.ToolbarBaseActivity;

import forum.ConversationBoxFragment;
import forum.ConversationFragment;

import util.ColorUtils;
import util.DimensionUtils;
import util.ErrorLogger;

import helper.LocaleHelper;

public class ForumConversationActivity extends ToolbarBaseActivity implements ConversationBoxFragment.Callback {

    /**
     * Application object cast from getApplicationContext(); its themeManager supplies the colors
     * used for all styling here.
     */
    public ApplicationContext appContext;
    /**
     * Read with Bundle.getLong, so a missing extra gives 0; it is handed on to the first fragment
     * as ARG_MODULE_ID.
     */
    public Long moduleId;
    public Toolbar toolbar;

    /**
     * Sets the action bar title to the conversations string, colored across its whole length (0 to
     * s.length()) with the contrast color of the action bar background. It needs
     * setSupportActionBar to have run. Every exception is caught, and only those with a non-null
     * message are logged.
     */
    public void applyTitleStyle() {
        SpannableString s = null;
        try {
            s = new SpannableString(getString(R.string.conversations));
            s.setSpan(new ForegroundColorSpan(ColorUtils.getContrastColor(Color.parseColor(appContext.themeManager.getCurrentTheme().ActionBarBgColor))), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.getSupportActionBar().setTitle(s);
        } catch(Exception ex) {
            if(ex.getMessage()!=null)
                ErrorLogger.log(ex);
        }
    }

    /**
     * Builds a ConversationFragment whose arguments carry the module id and conversation id under
     * ARG_MODULE_ID and ARG_CONVERSATION_ID. putLong unboxes moduleId, so a null value throws
     * NullPointerException here.
     */
    @Override
    public void openConversation(Long moduleId, String conversationId) {
        Fragment fragment = new ConversationFragment();
        Bundle args = new Bundle();
        args.putLong("ARG_MODULE_ID", moduleId);
        args.putString("ARG_CONVERSATION_ID", conversationId);
        fragment.setArguments(args);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Replace whatever is in the fragment_container view with this fragment,
        // and add the transaction to the back stack
        transaction.replace(R.id.forum_conversation_frame, fragment, "ForumConversationFragment");
        // After this entry the back stack count is at least 1, so the home item calls
        // onBackPressed and returns to the list instead of finishing.
        transaction.addToBackStack("ForumConversationFragment");
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        // Commit the transaction
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sets the toolbar to 48dp with the small title style in landscape, or 56dp with the medium
     * one in portrait, converted to pixels by DimensionUtils.dpToPx. An orientation matching
     * neither case leaves the toolbar as it was. Android calls this only when the activity handles
     * the change itself instead of being recreated.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                toolbar.getLayoutParams().height = DimensionUtils.dpToPx(ForumConversationActivity.this, 48f);
                toolbar.setTitleTextAppearance(ForumConversationActivity.this, R.style.ToolbarTextAppearanceSmall);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                toolbar.getLayoutParams().height = DimensionUtils.dpToPx(ForumConversationActivity.this, 56f);
                toolbar.setTitleTextAppearance(ForumConversationActivity.this, R.style.ToolbarTextAppearanceMedium);

                break;
        }

        // Runs for every configuration change, whatever the orientation.
        LocaleHelper.applyLocale(this);
    }

    /**
     * The theme is applied before super.onCreate and setContentView so the layout inflates with
     * it, and setSupportActionBar must come before any getSupportActionBar call. An exception is
     * logged, and the remaining setup is skipped.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            appContext = ((ApplicationContext) getApplicationContext());
            appContext.themeManager.applyTheme(this);

            super.onCreate(savedInstanceState);

            setContentView(R.layout.forum_conversation_main);

            toolbar = (Toolbar) findViewById(R.id.app_bar);

            // A white contrast color selects the dark overlays for the popup menu and toolbar
            // context; any other result selects the light ones.
            if (ColorUtils.getContrastColor(appContext.themeManager.getCurrentTheme().ActionBarBgColor) == Color.WHITE) {
                toolbar.setPopupTheme(R.style.ThemeOverlay_MaterialComponents_Dark);
                toolbar.getContext().setTheme(R.style.ThemeOverlay_MaterialComponents_Dark_ActionBar);
            } else {
                toolbar.setPopupTheme(R.style.ThemeOverlay_MaterialComponents_Light);
                toolbar.getContext().setTheme(R.style.ThemeOverlay_MaterialComponents_Light);
            }
            setSupportActionBar(toolbar);

            ActionBar bar = getSupportActionBar();

            bar.setDisplayHomeAsUpEnabled(true);
            bar.setElevation(0);
            bar.setHomeButtonEnabled(true);
            bar.setDisplayShowHomeEnabled(true);

            // The same test picks the light or dark up-arrow drawable, and isRtl() picks the
            // right-pointing arrow for right-to-left layouts.
            if (ColorUtils.getContrastColor(appContext.themeManager.getCurrentTheme().ActionBarBgColor) == Color.WHITE) {
                if (appContext.isRtl())
                    bar.setHomeAsUpIndicator(R.drawable.arrow_right_light);
                else
                    bar.setHomeAsUpIndicator(R.drawable.arrow_left_light);
            } else {
                if (appContext.isRtl())
                    bar.setHomeAsUpIndicator(R.drawable.arrow_right_dark);
                else
                    bar.setHomeAsUpIndicator(R.drawable.arrow_left_dark);
            }

            applyThemeColor(Color.parseColor(appContext.themeManager.getCurrentTheme().ActionBarBgColor));

            applyTitleStyle();

            // get extras
            moduleId = getIntent().getExtras().getLong("ARG_MODULE_ID");

            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.forum_conversation_frame);

            // Dark themes also color the navigation bar. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be
            // set for setNavigationBarColor to take effect. Light themes leave the navigation bar
            // unchanged.
            if(appContext.themeManager.isDarkTheme()) {
                frameLayout.setBackgroundColor(getResources().getColor(R.color.main_background_dark));
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(getResources().getColor(R.color.main_background_dark));
            } else {
                frameLayout.setBackgroundColor(getResources().getColor(R.color.main_background_light));
            }

            // add masterFragment, unless the system restored it with its back stack
            if (savedInstanceState != null) return;
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Fragment masterFragment = new ConversationBoxFragment();
            Bundle args = new Bundle();
            args.putLong("ARG_MODULE_ID", moduleId);
            masterFragment.setArguments(args);

            // setRetainInstance(true) keeps this fragment instance across activity recreation
            // instead of rebuilding it.
            masterFragment.setRetainInstance(true);
            // A null name with POP_BACK_STACK_INCLUSIVE clears every back stack entry. The box
            // fragment then becomes the root, and a home press finishes the activity.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out_instant);
            fragmentTransaction.replace(R.id.forum_conversation_frame, masterFragment, "ForumConversationBoxFragment");
            fragmentTransaction.commitAllowingStateLoss();
        } catch(Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        try {
            switch (menuItem.getItemId()) {
                case android.R.id.home: {
                    // When getBackStackEntryCount() reports zero, home closes the activity; otherwise it acts as Back.
                    // The super result is returned either way.
                    if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                        finish();
                    } else {
                        onBackPressed();
                    }
                    break;
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
