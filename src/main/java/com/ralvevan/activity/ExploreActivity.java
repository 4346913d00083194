/*
 * Hosts the explore tabs in a single frame and swaps in a forum thread when a tab reports that one
 * was opened. Threads go on the back stack, so Up and back return to the tabs. onCreate themes the
 * action bar from the current theme's color and loads the "Explore" module metadata for the title.
 * Only on a fresh start does it install ExploreTabFragment, passing the launching intent's "Query"
 * extra. onDestroy starts ClearCacheTask, which clears the database cache off the main thread and
 * then requests a forced refresh through a broadcast and the service controller.
 */
package com.ralvevan.activity;

import android.content.Context;
import android.content.Intent;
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralvevan.context.ApplicationContext;
import com.ralvevan.metadata.MetadataModule;
import com.jimtechss.R;

import base.ToolbarBaseActivity;

import fragments.ExploreTabFragment;

import forum.ForumListeners;
import forum.ForumThreadFragment;

import util.ColorUtils;
import util.ErrorLogger;

import helper.LocaleHelper;

import task.BackgroundTask;
import common.ModuleNameFormatter;

public class ExploreActivity extends ToolbarBaseActivity implements ForumListeners.ThreadOpenListener {

    public ApplicationContext appContext;

    public MetadataModule metadata;

    @Override
    public void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        appContext = (ApplicationContext) getApplicationContext();
        // The theme is applied before super.onCreate so the activity's views pick it up.
        appContext.themeManager.applyTheme(this);

        super.onCreate(savedInstanceState);

        try
        {
            ActionBar supportActionBar = getSupportActionBar();
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setElevation(0);
            supportActionBar.setHomeButtonEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(true);
            // A white contrast color means a dark action bar, so the light arrows are used; in
            // right-to-left layouts the arrow points right.
            if (ColorUtils.getContrastColor(appContext.themeManager.getCurrentTheme().ActionBarBgColor) == Color.WHITE) {
                if (appContext.isRtl())
                    supportActionBar.setHomeAsUpIndicator(R.drawable.arrow_right_light);
                else
                    supportActionBar.setHomeAsUpIndicator(R.drawable.arrow_left_light);
            } else {
                if (appContext.isRtl())
                    supportActionBar.setHomeAsUpIndicator(R.drawable.arrow_right_dark);
                else
                    supportActionBar.setHomeAsUpIndicator(R.drawable.arrow_left_dark);
            }

            setContentView(R.layout.explore_main);

            applyThemeColor(Color.parseColor(appContext.themeManager.getCurrentTheme().ActionBarBgColor));
            // Must be loaded before applyActionBarTitle, which reads metadata.Name.
            metadata = appContext.moduleRepository.getModule("Explore");
            applyActionBarTitle();


            FrameLayout exploreFrame = findViewById(R.id.explore_frame);


            // A dark theme also paints the navigation bar in the dark background color; a light
            // theme leaves the window bars as they are.
            if(appContext.themeManager.isDarkTheme()){
                exploreFrame.setBackgroundColor(this.getResources().getColor(R.color.main_background_dark));

                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(this.getResources().getColor(R.color.main_background_dark));
            }
            else{
                exploreFrame.setBackgroundColor(this.getResources().getColor(R.color.main_background_light));
            }


            // After a configuration change the fragment manager brings back the retained tabs and
            // any open thread on the back stack.
            if (savedInstanceState != null) {
                return;
            }

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            Fragment exploreTabs = new ExploreTabFragment();
            Bundle args = new Bundle();
            // A missing extra stores null under "Query", and the tab fragment receives it
            // unchanged.
            args.putString("Query", getIntent().getStringExtra("Query"));

            exploreTabs.setArguments(args);
            exploreTabs.setRetainInstance(true);

            //here we are clearing back stack fragment entries
            fragmentManager.popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);

            fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out_instant);
            fragmentTransaction.replace(R.id.explore_frame, exploreTabs, "ExploreTabFragment");
            // commitAllowingStateLoss lets the commit go through even after state was saved, at
            // the cost of losing it on a later restore.
            fragmentTransaction.commitAllowingStateLoss();
        }
        catch(Exception ex){
            ErrorLogger.log(ex);
        }

    }

    @Override
    public void onDestroy()
    {

        try {
            // A failure while starting the cleanup is only logged, so super.onDestroy still runs.
            new ClearCacheTask().execute();
        }
        catch(Exception ex){
            ErrorLogger.log(ex);
        }

        super.onDestroy();
    }


    /**
     * Called by a listener when a thread is picked. Builds a ForumThreadFragment with the topic,
     * forum and module ids under the ARG_ keys.
     */
    @Override
    public void onThreadOpen(Long moduleId, String forumId,String topicId) {
        // Displays the thread
        Fragment thread = new ForumThreadFragment();
        Bundle args = new Bundle();
        args.putString("ARG_TOPIC_ID", topicId);
        args.putString("ARG_FORUM_ID", forumId);
        args.putLong("ARG_MODULE_ID", moduleId);
        thread.setArguments(args);

        FragmentTransaction fragmentTransaction =  getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.explore_frame,
                thread, "ForumThreadFragment");
        // The back-stack entry lets back and the home handler pop the thread and show the tabs
        // again.
        fragmentTransaction.addToBackStack("ForumThreadFragment");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.commitAllowingStateLoss();


    }

    /**
     * Colors the whole title with the contrast of the action bar color so it stays readable. Only
     * exceptions that carry a message are logged; others are dropped silently.
     */
    public void applyActionBarTitle(){
        try {

            SpannableString title = new SpannableString(ModuleNameFormatter.format(appContext, metadata.Name));


            title.setSpan(new ForegroundColorSpan(ColorUtils.getContrastColor(Color.parseColor(appContext.themeManager.getCurrentTheme().ActionBarBgColor))),0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            getSupportActionBar().setTitle(title);


        }
        catch(Exception ex){
            if(ex.getMessage() != null)
            ErrorLogger.log(ex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        try {
            switch (item.getItemId()) {

                case android.R.id.home:
                    // With no thread open, home closes the activity; otherwise it pops the open
                    // thread and returns to the tabs.
                    if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                        finish();
                    } else{
                        onBackPressed();
                    }
                    break;


                default:

                    break;
            }
        }
        catch(Exception ex){
            ErrorLogger.log(ex);
        }
        // The item is always passed on to the superclass, even after it was handled here.
        return super.onOptionsItemSelected(item);
    }



    /**
     * Broadcasts on the app's service-to-UI action with "forced" set to true and "SHOW_MESSAGE"
     * set to false.
     */
    public final void sendForcedRefreshBroadcast(boolean forced){
        Intent serviceIntent = new Intent(appContext.service2UiAction);
        serviceIntent.putExtra("forced", true);
        serviceIntent.putExtra("SHOW_MESSAGE", false);
        appContext.sendBroadcast(serviceIntent);
    }

    /**
     * As an inner class it reads appContext from the activity that started it. onPreExecute and
     * onProgressUpdate do nothing.
     */
    public class ClearCacheTask extends BackgroundTask<Void, Void, Void> {
        @Override
        public void onProgressUpdate(Void ... values)
        {

        }

        @Override
        public void onPreExecute()
        {

        }

        @Override
        public Void doInBackground(Void ... params)
        {
            appContext.dbManager.clearCache();
            return null;
        }

        @Override
        public void onPostExecute(Void result)
        {

            // The refresh is requested only after doInBackground has cleared the cache, so it runs
            // against an empty cache.
            sendForcedRefreshBroadcast(true);
            appContext.serviceController.refresh(true);

        }
    }

}
