/*
 * Settings screen that themes its action bar from the current theme and titles it from the
 * "Settings" module metadata. It clears any back stack and installs a retained SettingsFragment in
 * settings_frame. The context is wrapped and the locale reapplied so strings stay in the chosen
 * language, and right-to-left locales mirror the window. onActivityResult stores the ringtone
 * returned by a picker in the app preferences, and onPause and onResume switch the shared
 * hasChecked flag.
 */
package com.ralvevan.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.core.text.TextUtilsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralvevan.context.ApplicationContext;
import com.ralvevan.metadata.MetadataModule;
import com.jimtechss.R;

import base.BaseActivity;

import fragments.SettingsFragment;

import java.util.Locale;

import util.ColorUtils;
import util.ErrorLogger;

import helper.LocaleHelper;

import common.ModuleNameFormatter;

public class SettingsActivity extends BaseActivity {

    public ApplicationContext appContext;
    public MetadataModule metadata;



    @Override
    public void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The application object is cast to ApplicationContext; every later step reads it through
        // this field.
        appContext = (ApplicationContext) getApplicationContext();

        super.onCreate(savedInstanceState);

        try
        {

            LocaleHelper.applyLocale(this);

            // Only a locale that is not left-to-right changes the window; otherwise the default
            // direction stays.
            if (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_LTR) {

            } else {
                this.getWindow().getDecorView()
                        .setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }


            setContentView(R.layout.settings);

            ActionBar supportActionBar = getSupportActionBar();
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setElevation(0);
            supportActionBar.setHomeButtonEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(true);
            // The arrow color follows the action bar: white contrast selects the light arrows,
            // anything else the dark ones, pointing right for right-to-left.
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

            // Loaded before applyActionBarTitle, which reads its Name.
            metadata = appContext.moduleRepository.getModule("Settings");
            applyActionBarTitle();


            RelativeLayout mainFrame = (RelativeLayout) findViewById(R.id.main_frame);
            // The main frame always gets the light background, and in a dark theme the navigation
            // bar is set to the same light color.
            mainFrame.setBackgroundColor(this.getResources().getColor(R.color.main_background_light));

            if (appContext.themeManager.isDarkTheme()) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(this.getResources().getColor(R.color.main_background_light));
            }
            applyThemeColor(Color.parseColor(appContext.themeManager.getCurrentTheme().ActionBarBgColor));

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            Fragment settingsFragment = new SettingsFragment();
            Bundle bundle = new Bundle();
            settingsFragment.setArguments(bundle);
            settingsFragment.setRetainInstance(true);

            // Pops every back-stack entry before replacing, so the settings fragment is the only
            // content and home finishes the activity.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out_instant);
            fragmentTransaction.replace(R.id.settings_frame, settingsFragment, "SettingsFragment");
            // Runs on every creation, including recreation, so a new SettingsFragment replaces
            // whatever the frame held.
            fragmentTransaction.commitAllowingStateLoss();

        }
        catch(Exception ex){
            ErrorLogger.log(ex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try
        {
            switch (item.getItemId()) {
                case android.R.id.home:
                    // An empty back stack closes the screen; otherwise back pops the top entry.
                    if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                        finish();
                    } else {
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
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        appContext.hasChecked = false;
    }

    @Override
    public void onResume() {
        appContext.hasChecked = true;
        super.onResume();
    }


    /**
     * Colors the whole title with the contrast of the action bar color; exceptions without a
     * message are dropped without logging.
     */
    public void applyActionBarTitle(){
        try {

            SpannableString s = new SpannableString(ModuleNameFormatter.format(appContext, metadata.Name));


            s.setSpan(new ForegroundColorSpan(ColorUtils.getContrastColor(Color.parseColor(appContext.themeManager.getCurrentTheme().ActionBarBgColor))),0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            getSupportActionBar().setTitle(s);


        }
        catch(Exception ex){
            if(ex.getMessage() != null)
                ErrorLogger.log(ex);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    // Stores the ringtone picked by the user
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Starts empty, so a result whose extras lack a picked URI, as the picker returns when
        // silence is chosen, stores an empty string.
        String ringtone = "";

        // A null intent, as when the pick is cancelled, leaves the saved ringtone unchanged.
        if (data == null) {
            return;
        }

        // The request code is not checked: any result that carries extras is treated as a ringtone
        // result.
        if(data.getExtras() != null) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (uri != null) {
                ringtone = uri.toString();
            }
            appContext.appPrefs.setRingtone(ringtone);
        }
    }



}
