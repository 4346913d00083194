/*
 * First-launch intro built on AppIntro2 from the app's metadata settings. It holds up to two text
 * slides and an optional explore slide, each added only when its flag is set. Slide text passes
 * through ModuleNameFormatter, and the status bar and Skip button are hidden. Done and skip both
 * set the first-launch preference to false and close the activity.
 */
package com.ralvevan.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.text.TextUtilsCompat;
import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro2;
import com.github.paolorotolo.appintro.AppIntroFragment;
import com.ralvevan.context.ApplicationContext;
import com.ralvevan.fragment.ExploreFragment;
import com.jimtechss.R;

import java.util.Locale;

import util.ColorUtils;
import util.ErrorLogger;

import helper.LocaleHelper;

import common.ModuleNameFormatter;

public class IntroActivity extends AppIntro2 {

    public ApplicationContext appContext;


    @Override
    public void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        // Read after super.onCreate; every slide below goes through appContext.metadata.
        appContext = (ApplicationContext) getApplicationContext();

        LocaleHelper.applyLocale(this);

        if(TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_LTR){
        }else{
            this.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        try {

            // Each text slide has its own try, so a failure such as an unparsable color string
            // drops only that slide and the later ones are still added.
            if (appContext.metadata.MetadataSetting.IsIntroPage1) {

                // Default background when the metadata leaves the color empty. The title and
                // description colors are the contrast of whichever background is chosen.
                String bgColor = "#81c784";
                if (TextUtils.isEmpty(appContext.metadata.MetadataSetting.IntroPage1BgColor) == false) {
                    bgColor = appContext.metadata.MetadataSetting.IntroPage1BgColor;
                }


                AppIntroFragment fragment = AppIntroFragment.newInstance(ModuleNameFormatter.format(appContext, appContext.metadata.MetadataSetting.IntroPage1Title), null, ModuleNameFormatter.format(appContext, appContext.metadata.MetadataSetting.IntroPage1Desc), null, R.drawable.intro_page1, Color.parseColor(bgColor), ColorUtils.getContrastColor(bgColor), ColorUtils.getContrastColor(bgColor));

                addSlide(fragment);
            }
        }
        catch(Exception ex)
        {
            ErrorLogger.log(ex);
        }

        try {
            if (appContext.metadata.MetadataSetting.IsIntroPage2) {
                String bgColor = "#4fc3f7";
                if (TextUtils.isEmpty(appContext.metadata.MetadataSetting.IntroPage2BgColor) == false) {
                    bgColor = appContext.metadata.MetadataSetting.IntroPage2BgColor;
                }


                AppIntroFragment fragment = AppIntroFragment.newInstance(ModuleNameFormatter.format(appContext, appContext.metadata.MetadataSetting.IntroPage2Title), null, ModuleNameFormatter.format(appContext, appContext.metadata.MetadataSetting.IntroPage2Desc), null, R.drawable.intro_page2, Color.parseColor(bgColor), ColorUtils.getContrastColor(bgColor), ColorUtils.getContrastColor(bgColor));

                addSlide(fragment);
            }
        }
        catch(Exception ex)
        {
            ErrorLogger.log(ex);
        }

        // The explore slide is an ExploreFragment with empty arguments, retained across
        // configuration changes.
        if(appContext.metadata.MetadataSetting.IsIntroExplore)
        {
            Fragment exploreFragment = new ExploreFragment();
            Bundle bundle = new Bundle();
            exploreFragment.setArguments(bundle);
            exploreFragment.setRetainInstance(true);

            addSlide(exploreFragment);

        }


        // Hide the status bar and the Skip button.
        showStatusBar(false);
        showSkipButton(false);
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        // Do something when users tap on Done button.
        appContext.appPrefs.setFirstLaunch(false);
        // Closes only after the first-launch preference has been set to false.
        finish();
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        // Do something when users tap on Skip button.
        appContext.appPrefs.setFirstLaunch(false);
        finish();
    }

    /**
     * Only forwards to the superclass.
     */
    @Override
    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }
}
