/*
 * Drives the explore screen against local test servers. A forum server is started before each test
 * and stopped after, and its URL replaces the first configured forum's. One test also uses a feed
 * server that serves stub files. Screens load asynchronously, so each step polls with waitFor
 * until the expected fragment or list contents appear before acting on them. The tests cover the
 * tab strip and opening a forum thread, keeping an open thread across recreation, and previewing
 * an unsubscribed feed reached through a main screen search.
 */
package com.ralvevan.activity;

import static core.FeedTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.jimtechss.R;
import com.ralvevan.context.ApplicationContext;
import com.ralvevan.fragment.ContentFragment;
import com.ralvevan.fragment.ExploreFragment;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import feedserver.FeedServer;
import forumserver.ForumServer;
import fragments.ExploreTabFragment;
import forum.ForumThreadFragment;

@RunWith(RobolectricTestRunner.class)
public class ExploreActivityTest {
    private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
    private ForumServer server;

    @Before
    public void startServer() throws Exception {
        server = new ForumServer(0);
        // The server's URL goes into the first forum module's metadata before any activity is
        // built, so forum requests reach this server.
        app.metadata.MetadataModuleForums.get(0).ForumUrl = server.url();
    }

    @After
    public void stopServer() {
        // Runs after every test, including failed ones, so the server never outlives its test.
        server.stop();
    }

    @Test
    public void hostsTheExploreTabsAndOpensTheThreadAForumTabAsksFor() throws Exception {
        ExploreActivity activity = Robolectric.buildActivity(ExploreActivity.class).setup().get();
        // The title is expected to be the Explore module's configured name.
        assertEquals(app.moduleRepository.getModule("Explore").Name, activity.getSupportActionBar().getTitle().toString());
        // The tab fragment and its child ExploreFragment are added asynchronously, so both are
        // awaited before the strip is read.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.explore_frame) instanceof ExploreTabFragment);
        ExploreTabFragment tabs = (ExploreTabFragment) activity.getSupportFragmentManager().findFragmentById(R.id.explore_frame);
        waitFor(() -> tabs.getChildFragmentManager().findFragmentByTag("ExploreFragment") != null);

        // outside the main screen: the explore tab and the forum's topics, no channel tabs
        TabLayout strip = tabs.getView().findViewById(R.id.explore_tabs);
        assertEquals(2, strip.getTabCount());
        assertEquals(app.getString(R.string.explore), strip.getTabAt(0).getText().toString());
        strip.getTabAt(1).select();
        // The topics arrive over the network. This poll waits until the forum tab's fragment has a
        // view and its topic list holds at least one entry.
        waitFor(() -> {
            Fragment forum = tabs.getChildFragmentManager().findFragmentById(R.id.explore_tab_frame);
            if (!(forum instanceof forum.ForumListeners) || forum.getView() == null) return false;
            ListView topics = forum.getView().findViewById(R.id.forum_list);
            return topics.getAdapter() != null && topics.getAdapter().getCount() > 0;
        });
        ListView topics = tabs.getChildFragmentManager().findFragmentById(R.id.explore_tab_frame).getView().findViewById(R.id.forum_list);
        // Clicking the first topic replaces the tabs in explore_frame with a thread fragment. That
        // fragment carries the topic id and sits on one back stack entry, so back returns to the
        // tabs.
        topics.performItemClick(null, 0, 0);

        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.explore_frame) instanceof ForumThreadFragment);
        Fragment thread = activity.getSupportFragmentManager().findFragmentById(R.id.explore_frame);
        assertNotNull(thread.getArguments().getString("ARG_TOPIC_ID"));
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void aRotationKeepsTheOpenThreadAboveTheTabs() {
        ActivityController<ExploreActivity> controller = Robolectric.buildActivity(ExploreActivity.class).setup();
        waitFor(() -> controller.get().getSupportFragmentManager().findFragmentById(R.id.explore_frame) instanceof ExploreTabFragment);
        // The database id of the first module whose guid matches the Forum module's; it is the id
        // passed to onThreadOpen.
        Long forum = app.dbManager.getModulesByGuid(app.moduleRepository.getModule("Forum").Guid).get(0).getModuleId();
        controller.get().onThreadOpen(forum, "1", "1");
        waitFor(() -> controller.get().getSupportFragmentManager().findFragmentById(R.id.explore_frame) instanceof ForumThreadFragment);

        // recreate destroys and rebuilds the activity as on a configuration change. The restored
        // fragment manager must keep the thread on top with its single back stack entry.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.explore_frame) instanceof ForumThreadFragment);
        assertEquals(1, controller.get().getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void aMainScreenSearchAwayFromExploreListsHereAndAnUnsubscribedFeedPreviewsInTheOwnFrame() throws Exception {
        // The feed server is stopped in finally, so a failing wait doesn't leave it running for
        // later tests.
        FeedServer feeds = new FeedServer(0, new File("stubs/servers/feedserver/data"));
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Selecting the second tab moves the main screen away from explore before the search.
            // The search is then expected to start the explore screen.
            main.tabStrip.getTabAt(1).select();
            shadowOf(Looper.getMainLooper()).idle();
            main.search(feeds.url("news.rss"));
            ExploreActivity activity = Robolectric.buildActivity(ExploreActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.explore_frame) instanceof ExploreTabFragment);
            ExploreTabFragment tabs = (ExploreTabFragment) activity.getSupportFragmentManager().findFragmentById(R.id.explore_frame);
            waitFor(() -> tabs.getChildFragmentManager().findFragmentByTag("ExploreFragment") instanceof ExploreFragment);
            ExploreFragment explore = (ExploreFragment) tabs.getChildFragmentManager().findFragmentByTag("ExploreFragment");
            RecyclerView list = explore.recyclerView;
            waitFor(() -> explore.rows != null && explore.rows.stream().anyMatch(row -> feeds.url("news.rss").equals(row.link)));
            // Finds the index of the row linking the searched feed. The wait above guarantees such
            // a row exists, so the loop ends.
            int position = 0;
            while (!feeds.url("news.rss").equals(explore.rows.get(position).link)) position++;
            int row = position;
            list.scrollToPosition(row);
            // Rows only get view holders once laid out. Each poll therefore measures and lays out
            // the list at 1080 by 1920 until a holder for the row exists.
            waitFor(() -> {
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 1920);
                return list.findViewHolderForAdapterPosition(row) != null;
            });
            list.findViewHolderForAdapterPosition(row).itemView.performClick();

            // Clicking the unsubscribed feed opens a preview fragment in explore_frame, with the
            // feed URL as its PreviewLink argument.
            waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.explore_frame) instanceof ContentFragment);
            Fragment preview = activity.getSupportFragmentManager().findFragmentById(R.id.explore_frame);
            assertEquals(feeds.url("news.rss"), preview.getArguments().getString("PreviewLink"));
        } finally {
            feeds.stop();
        }
    }
}
