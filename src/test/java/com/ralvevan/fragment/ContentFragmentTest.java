/*
 * Robolectric tests of ContentFragment, driven by feeds from the FeedTestSupport rule's server.
 * The helper show attaches the fragment with the given arguments to a plain FragmentActivity and
 * lays out its list so that rows can be read and clicked. Three cases are covered: a subscribed
 * module that was synced first, a preview of a feed link that was never subscribed, and a feed
 * group opened through MainActivity whose items come from two member feeds.
 */
package com.ralvevan.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jimtechss.R;
import com.ralvevan.activity.MainActivity;
import com.ralvevan.context.ApplicationContext;
import com.ralvevan.data.Module;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import core.FeedTestSupport;

@RunWith(RobolectricTestRunner.class)
public class ContentFragmentTest {
    /**
     * Its server answers the feed files and pages that feeds.server.url names, so the tests need
     * no network.
     */
    @Rule public FeedTestSupport feeds = new FeedTestSupport();
    private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
    private FragmentActivity activity;

    /**
     * Waits until items is non-empty before touching the list, then lays it out. Without a layout,
     * findViewHolderForAdapterPosition returns null and title or performClick would throw.
     */
    private RecyclerView show(Bundle args) throws Exception {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ContentFragment fragment = new ContentFragment();
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        FeedTestSupport.waitFor(() -> fragment.items.size() > 0);
        RecyclerView list = fragment.getView().findViewById(R.id.content_recycler);
        list.measure(0, 0);
        // A 480x2000 area gives the rows the tests read a bound view holder.
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private static String title(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.content_item_title)).getText().toString();
    }

    @Test
    public void listsTheModuleItemsNewestFirstAndOpensAnItemLink() throws Exception {
        Long id = FeedTestSupport.subscribe(app, "News", feeds.server.url("news.rss"));
        // Syncs before showing, so the module's items already exist when the fragment loads them.
        app.syncManager.sync(id);
        Bundle args = new Bundle();
        args.putLong("ModuleId", id);
        RecyclerView list = show(args);

        assertEquals(3, list.getAdapter().getItemCount());
        // The order expected here is the fragment's sort order: the first and third titles of the
        // three items.
        assertEquals("Bridge reopens after repairs", title(list, 0));
        assertEquals("Market moves to the square", title(list, 2));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        // Clicking the row at position 1 starts an activity whose URL extra is that item's link on
        // the feed server.
        assertEquals(feeds.server.url("news/library.html"), opened.getStringExtra("URL"));
        // the browser gets the item's page
        URLConnection page = new URL(opened.getStringExtra("URL")).openConnection();
        assertEquals("text/html; charset=utf-8", page.getContentType());
        assertTrue(new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("<h1>Library extends opening hours</h1>"));
    }

    @Test
    public void previewListsAFeedThatIsNotSubscribed() throws Exception {
        Bundle args = new Bundle();
        // In Preview mode the fragment is given a link and a title, with no module id, and reads
        // the feed from that link.
        args.putString("DisplayType", "Preview");
        args.putString("PreviewLink", feeds.server.url("journal.rdf"));
        args.putString("PreviewTitle", "Science Journal");
        RecyclerView list = show(args);

        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("On the tails of comets", title(list, 0));
        // The PreviewTitle argument becomes the activity's title.
        assertEquals("Science Journal", activity.getTitle().toString());
    }

    @Test
    public void mainActivityOpensAFeedGroupWithItsMembersItemsAndAnEpisodeGoesToThePlayer() throws Exception {
        Long news = FeedTestSupport.subscribe(app, "News", feeds.server.url("news.rss"));
        Long tones = FeedTestSupport.subscribe(app, "Tones", feeds.server.url("podcast.rss"));
        app.syncManager.sync(news);
        app.syncManager.sync(tones);
        Module group = new Module();
        group.setType("FeedGroup");
        group.setName("Reading");
        group.setGuid("FeedGroup:Reading");
        // The moduleIds field name matches GroupSettings, whose list holds the ids of the feeds
        // the group merges.
        group.setJsonData("{\"moduleIds\":[" + news + "," + tones + "]}");
        group.setIsAdded(true);
        app.dbManager.insertModule(group);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.openModule("FeedGroup", group.getModuleId(), group.getGuid(), true, true);
        // The fragment is looked up by the ContentFrameFragment tag that openModule uses; the wait
        // also covers the time before the fragment is attached.
        FeedTestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("ContentFrameFragment") instanceof ContentFragment
                && ((ContentFragment) main.getSupportFragmentManager().findFragmentByTag("ContentFrameFragment")).items.size() > 0);

        // the items of both member feeds: three articles and two episodes
        ContentFragment fragment = (ContentFragment) main.getSupportFragmentManager().findFragmentByTag("ContentFrameFragment");
        assertEquals(5, fragment.items.size());

        // an episode goes to the player
        RecyclerView list = fragment.getView().findViewById(R.id.content_recycler);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Position 0 holds an episode, so the merged list puts that episode ahead of the news
        // articles.
        assertEquals("Episode 2: A440 again", main.player.currentItem.getTitle());
    }
}
