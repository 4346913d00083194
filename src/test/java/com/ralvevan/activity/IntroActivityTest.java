/*
 * Turns on the intro, both intro pages and the explore page in the app's metadata settings. It
 * then checks that the first main screen start hands off to the intro activity. The intro pager
 * must hold the configured pages plus an explore page, with the configured title on the first.
 * Pressing done on the last page finishes the intro and clears the first-launch flag, after which
 * a new main screen start opens nothing further.
 */
package com.ralvevan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.paolorotolo.appintro.AppIntroFragment;
import com.ralvevan.context.ApplicationContext;
import com.ralvevan.fragment.ExploreFragment;
import com.ralvevan.metadata.MetadataSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {
    private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();

    @Test
    public void theFirstStartShowsTheConfiguredPagesAndExploreUntilDone() {
        MetadataSetting setting = app.metadata.MetadataSetting;
        // With all four flags on, the pager has three pages: a configured intro page at index 0
        // and explore at index 2.
        setting.IsIntro = setting.IsIntroPage1 = setting.IsIntroPage2 = setting.IsIntroExplore = true;
        setting.IntroPage1Title = "Welcome";
        setting.IntroPage2Desc = "Pick your feeds";

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), started.getComponent().getClassName());
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, started).setup().get();

        ViewPager pager = intro.findViewById(android.R.id.tabcontent);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        assertEquals(3, pages.getCount());
        assertTrue(pages.getItem(0) instanceof AppIntroFragment);
        assertTrue(pages.getItem(2) instanceof ExploreFragment);
        assertEquals("Welcome", ((TextView) ((ViewGroup) pages.getItem(0).getView()).getChildAt(0)).getText().toString());

        // The done button is found by its tag. It is clicked only after moving to the last page
        // and idling, so the page change is handled first.
        View done = intro.getWindow().getDecorView().findViewWithTag("done");
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        done.performClick();
        assertTrue(intro.isFinishing());
        assertFalse(app.appPrefs.isFirstLaunch());

        Robolectric.setupActivity(MainActivity.class);
        // First launch is now false, so the main screen must start no intro.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
