/*
 * Checks the main screen as started from the package's launcher intent, with a FeedTestSupport
 * rule supplying a feed server. The tab and menu test recomputes from the metadata which modules
 * should appear, then compares that with the shown tabs and menu modules. Other tests click module
 * menu items by their database id and check the started screen, the fetched feed items, or the
 * order of back navigation.
 */
package com.ralvevan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.jimtechss.R;
import com.ralvevan.context.ApplicationContext;
import com.ralvevan.data.Feed;
import com.ralvevan.data.Module;
import com.ralvevan.fragment.ContentFragment;
import com.ralvevan.metadata.MetadataModule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import core.FeedTestSupport;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule public FeedTestSupport feeds = new FeedTestSupport();
    private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();

    /**
     * Also checks that the launcher intent resolves to MainActivity before the activity is built
     * from it.
     */
    private MainActivity start() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    @Test
    public void showsTheConfiguredModulesAsTabsAndMenuItems() {
        // the modules configured as tabs that are added: always in state 1, when explorable and not removed (state 2)
        List<MetadataModule> tabModules = new ArrayList<>();
        List<String> menuNames = new ArrayList<>();
        for (MetadataModule module : app.metadata.MetadataModules) {
            // && binds tighter than ||, so State 0 with IsExplorable true is added, while State 2
            // with IsExplorable true is not.
            boolean added = module.State == 1 || module.IsExplorable && module.State != 2;
            // IsTab is compared with Boolean.TRUE, so a null value counts as not a tab. Menu names
            // keep metadata order, while tabs are sorted by SortOrder below.
            if (added && Boolean.TRUE.equals(module.IsTab)) tabModules.add(module);
            if (added && module.IsMenuDrawerVisible) menuNames.add(module.Name);
        }
        tabModules.sort((a, b) -> Integer.compare(a.SortOrder, b.SortOrder));
        List<String> tabNames = new ArrayList<>();
        for (MetadataModule module : tabModules) tabNames.add(module.Name);

        MainActivity activity = start();
        TabLayout tabs = activity.findViewById(R.id.main_tabs);
        List<String> shownTabs = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) shownTabs.add(tabs.getTabAt(i).getText().toString());
        List<String> shownMenu = new ArrayList<>();
        for (Module module : activity.menuModules) shownMenu.add(module.getName());

        assertTrue(tabNames.size() > 1);
        assertEquals(tabNames, shownTabs);
        assertEquals(menuNames, shownMenu);
        assertTrue(app.isReady);
        // the first tab, Home, opens the explore home
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_content_frame) instanceof fragments.ExploreTabFragment);
    }

    @Test
    public void theFirstStartFetchesTheConfiguredFeeds() throws Exception {
        // The first stored feed is pointed at the test server's news.rss, and the change is saved
        // before start so the first-start fetch uses it. The wait expects three items for that
        // module.
        Feed news = app.dbManager.getFeeds().get(0);
        news.setLink(feeds.server.url("news.rss"));
        app.dbManager.updateFeed(news);
        start();
        FeedTestSupport.waitFor(() -> app.dbManager.getFeedItems(news.getModuleId()).size() == 3);
        assertEquals(3, app.dbManager.getFeedItems(news.getModuleId()).size());
    }

    @Test
    public void theExploreItemOpensTheExploreScreen() {
        MainActivity activity = start();
        Module explore = app.dbManager.getModulesByGuid(app.moduleRepository.getModule("Explore").Guid).get(0);
        // Menu item ids are the modules' database ids, so the Explore module's id is clicked
        // directly.
        shadowOf(activity).clickMenuItem(explore.getModuleId().intValue());
        assertEquals(ExploreActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backFromModulesOpenedFromTheMenuShowsTheScreensBefore() {
        // Audio read permission is granted up front, since the local audio module is opened from
        // the menu below.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        MainActivity activity = start();
        TabLayout tabs = activity.findViewById(R.id.main_tabs);
        Module news = app.dbManager.getModulesByGuid(app.moduleRepository.getModule("Feed").Guid).get(0);
        Module music = app.dbManager.getModulesByGuid(app.moduleRepository.getModule("Local.Audio").Guid).get(0);
        shadowOf(activity).clickMenuItem(news.getModuleId().intValue());
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).clickMenuItem(music.getModuleId().intValue());
        shadowOf(Looper.getMainLooper()).idle();
        // After two modules are opened from the menu, the tab strip is hidden. Each back press
        // then returns one screen: first the news content with tabs visible, then Home, then the
        // activity finishes.
        assertEquals(View.GONE, tabs.getVisibility());

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.currentFragment instanceof ContentFragment);
        assertEquals("News", activity.getTitle().toString());
        assertEquals(news.getModuleId(), app.currentModule.getModuleId());
        assertEquals(View.VISIBLE, tabs.getVisibility());

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.currentFragment instanceof fragments.ExploreTabFragment);
        assertEquals("Home", activity.getTitle().toString());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theHelpModuleOpensTheHelpPage() {
        MainActivity activity = start();
        Module help = app.dbManager.getModulesByGuid(app.moduleRepository.getModule("Help").Guid).get(0);

        shadowOf(activity).clickMenuItem(help.getModuleId().intValue());

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("com.ralvevan.activity.WebBrowserActivity", opened.getComponent().getClassName());
        // The help module must start the web browser activity with the configured help link as its
        // URL extra.
        assertEquals(app.metadata.MetadataSetting.HelpLink, opened.getStringExtra("URL"));
    }
}
