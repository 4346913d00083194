/*
 * Full-screen image viewer that paints the status and navigation bars black, mirrors the window
 * for right-to-left locales, and hosts ImageViewerFragment in image_content_frame. The toolbar is
 * set up as the action bar with dark overlays and light arrows, but it is hidden right afterwards
 * and the decor view is put in low-profile mode. onCreate also reports the screen as "ImageViewer"
 * to the sync manager. onPause and onResume switch the shared hasChecked flag.
 */
package com.ralvevan.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.text.TextUtilsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralvevan.context.ApplicationContext;
import com.jimtechss.R;

import base.BaseActivity;

import fragments.ImageViewerFragment;

import java.util.Locale;

import helper.LocaleHelper;


public class ImageViewerActivity extends BaseActivity {

    public Toolbar toolbar;


    public ApplicationContext appContext;

    @Override
    public void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    public void onDestroy()
    {

        super.onDestroy();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(this.getResources().getColor(
                R.color.black));

        this.getWindow().setStatusBarColor(
                this.getResources().getColor(R.color.black));

        LocaleHelper.applyLocale(this);

        if(TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) != View.LAYOUT_DIRECTION_LTR){
            this.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        setContentView(R.layout.image_viewer_activity);

        appContext = (ApplicationContext) getApplicationContext();

        // The toolbar becomes the support action bar; the dark overlays keep its popup and content
        // readable against black.
        toolbar = findViewById(R.id.app_bar);
        toolbar.setPopupTheme(R.style.ThemeOverlay_MaterialComponents_Dark);
        toolbar.getContext().setTheme(R.style.ThemeOverlay_MaterialComponents_Dark_ActionBar);
        setSupportActionBar(toolbar);

        ActionBar supportActionBar = getSupportActionBar();

        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setHomeButtonEnabled(true);
        supportActionBar.setDisplayShowHomeEnabled(true);

        supportActionBar.setElevation(0);


        // The bars here are black, so the light arrows are used in both directions, pointing right
        // for right-to-left.
        if (appContext.isRtl()) {
            supportActionBar.setHomeAsUpIndicator(R.drawable.arrow_right_light);
        } else {
            supportActionBar.setHomeAsUpIndicator(R.drawable.arrow_left_light);
        }


        applyThemeColor(getResources().getColor(R.color.black));
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();


        // The retained fragment survives recreation under this tag, so a new one is added only on
        // first creation. The transaction is committed even when it is empty.
        Fragment existing = fragmentManager.findFragmentByTag("ImageViewerFragment");

        if (existing == null) {
            Fragment viewer = new ImageViewerFragment();
            viewer.setRetainInstance(true);
            fragmentTransaction.add(R.id.image_content_frame, viewer, "ImageViewerFragment");
        }


        fragmentTransaction.commit();


        getSupportActionBar().hide();


            // Low profile dims the system bars rather than hiding them.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

        appContext.syncManager.trackScreen("ImageViewer");
        // appSettings can be null on the application context, so it is attached only when present.
        if(appContext.appSettings != null){
            appContext.appSettings.attach(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        LocaleHelper.applyLocale(this);
    }

    @Override
    public void onBackPressed(){
      super.onBackPressed();
    }


    @Override
    public void onPause() {
        super.onPause();
        appContext.hasChecked = false;
    }

    @Override
    public void onResume() {
        // Set before super.onResume so the flag is already true while the resume callbacks run.
        appContext.hasChecked = true;
        super.onResume();
    }





}
