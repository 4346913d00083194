/*
 * Runs the explore screen's search and subscription paths against local servers: a FeedServer
 * serving files from a data folder, a FeedlySearchServer answering from tab-separated lines and an
 * ITunesSearchServer using its default data. Before each test the servers start and the app's
 * metadata settings are pointed at their base URLs; after each test they stop. Tests type a query
 * into the search row, wait for ExploreFragment to replace its rows list, and read results grouped
 * under "_GROUP" header rows by title. Long presses subscribe and unsubscribe, taps open the
 * content screen, and outcomes are checked in app.dbManager and in the activity's main content
 * frame.
 */
package com.ralvevan.fragment;

import static com.ralvevan.fragment.ExploreTestSupport.openExplore;
import static com.ralvevan.fragment.ExploreTestSupport.row;
import static core.FeedTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jimtechss.R;
import com.ralvevan.data.Feed;
import com.ralvevan.activity.MainActivity;
import com.ralvevan.data.Module;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ralvevan.context.ApplicationContext;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import feedserver.FeedServer;
import fragments.ExploreTabFragment;
import util.HashUtils;
import searchserver.FeedlySearchServer;
import searchserver.ITunesSearchServer;

@RunWith(RobolectricTestRunner.class)
public class ExploreFragmentTest {
    private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();

    private FeedServer feeds;
    private FeedlySearchServer feedly;
    private ITunesSearchServer itunes;
    private ExploreFragment explore;

    @Before
    public void startServers() throws Exception {
        // Port 0 is passed to each server; the tests reach them only through url() and baseUrl().
        feeds = new FeedServer(0, new File("stubs/servers/feedserver/data"));
        // the stand-in's own feed list, plus one feed that the feed server really serves
        Path data = Files.createTempFile("feedly", ".tsv");
        // The default lines are copied and one line is added whose feed id and site point at this
        // test's FeedServer, so a search for garden returns a feed the app can really fetch.
        List<String> lines = new ArrayList<>(Files.readAllLines(FeedlySearchServer.DEFAULT_DATA));
        lines.add("feed/" + feeds.url("blog.atom") + "\tGarden Blog\tGardening notes\t" + feeds.url("") + "\t10\t\t\t");
        Files.write(data, lines);
        feedly = FeedlySearchServer.start(0, data);
        itunes = ITunesSearchServer.start(0, ITunesSearchServer.DEFAULT_DATA);
        // Pointing these settings at the servers sends the explore screen's searches to them.
        app.metadata.MetadataSetting.ExploreFeedlyUrl = feedly.baseUrl();
        app.metadata.MetadataSetting.ExploreITunesUrl = itunes.baseUrl();
    }

    @After
    public void stopServers() {
        feeds.stop();
        feedly.stop();
        itunes.stop();
    }

    private ExploreFragment open() {
        ExploreFragment fragment = (ExploreFragment) openExplore(0).getChildFragmentManager().findFragmentByTag("ExploreFragment");
        // rows being set with searchTask null means the first load is done and no search is
        // running.
        waitFor(() -> fragment.rows != null && fragment.searchTask == null);
        return fragment;
    }

    /** Types the query into the search row and presses the keyboard's search key, then waits for the new rows. */
    private void search(String query) {
        // Kept by reference: the wait below ends only when the fragment assigns a new list, since
        // != compares identity.
        List<ExploreFragment.RowItem> before = explore.rows;
        // Adapter position 1 holds the search box row.
        EditText box = row(explore.recyclerView, 1).findViewById(R.id.search_edittext);
        box.setText(query);
        // Fires the same action as the keyboard's search key.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> explore.rows != before);
    }

    private List<String> titles(String groupTitle) {
        List<String> titles = new ArrayList<>();
        boolean in = false;
        // A _GROUP row starts a section, and later rows count only while its title matches; for
        // rows [_GROUP A, x, _GROUP B, y], titles("B") gives [y].
        for (ExploreFragment.RowItem row : explore.rows) {
            if (row.type.equals("_GROUP")) in = row.title.equals(groupTitle);
            else if (in) titles.add(row.title);
        }
        return titles;
    }

    private int position(String title) {
        for (int i = 0; i < explore.rows.size(); i++) {
            // First row with that exact title; a missing title fails the test, so calling this
            // also asserts the row exists.
            if (title.equals(explore.rows.get(i).title)) return i;
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void aKeywordFindsFeedsAndPodcastsAsTheSearchTypeSays() {
        // With type B both sections get results; the expected titles come from the servers'
        // default data.
        app.metadata.MetadataSetting.ExploreFeedSearchType = "B";
        explore = open();
        search("science");
        assertEquals(Arrays.asList("The Science Hour"), titles(app.getString(R.string.search_podcast)));
        assertEquals(Arrays.asList("Tech Weekly", "Science & Nature"), titles(app.getString(R.string.search_feed)));

        // With type P the feed section stays empty; the setting changes between searches on the
        // same fragment, so it is read for each search.
        app.metadata.MetadataSetting.ExploreFeedSearchType = "P";
        search("news");
        assertEquals(Arrays.asList("Daily News Briefing"), titles(app.getString(R.string.search_podcast)));
        assertTrue(titles(app.getString(R.string.search_feed)).isEmpty());
    }

    @Test
    public void theMainScreensSearchRunsExploresSearch() {
        explore = open();
        MainActivity main = (MainActivity) explore.getActivity();
        // Opens the main toolbar's search through its menu item.
        shadowOf(main).clickMenuItem(R.id.menu_search);
        assertTrue(main.isSearchOpen());
        List<ExploreFragment.RowItem> before = explore.rows;
        ((SearchView) main.searchItem.getActionView()).setQuery("science", true);
        // setQuery with submit set must reach the explore fragment and replace its rows.
        waitFor(() -> explore.rows != before);
        assertEquals(Arrays.asList("The Science Hour"), titles(app.getString(R.string.search_podcast)));
    }

    @Test
    public void aFilteredKeywordSearchesNothingRemote() {
        explore = open();
        // The keyword is padded with spaces and still has to be caught.
        search(" Casino ");
        // No row may carry a link, so no remote result came back.
        for (ExploreFragment.RowItem row : explore.rows) assertEquals(null, row.link);
        // The no-items row under the feed heading must exist; position() fails if it is absent.
        position(app.getString(R.string.search_feed) + " - " + app.getString(R.string.no_items));
    }

    @Test
    public void aFeedUrlWithoutSearchResultsIsReadDirectly() {
        explore = open();
        // The feed's own URL is typed; only blog.atom was added to the search data, so the Town
        // News row comes from reading the feed itself.
        search(feeds.url("news.rss"));
        assertEquals(Arrays.asList("Town News"), titles(app.getString(R.string.search_feed)));
        assertEquals(feeds.url("news.rss"), explore.rows.get(position("Town News")).link);
    }

    @Test
    public void anEmptySearchShowsTheConfiguredExplorableModules() {
        explore = open();
        Set<Long> shown = new HashSet<>();
        boolean channels = false;
        for (ExploreFragment.RowItem row : explore.rows) {
            // Collects module ids only from rows in the channel section.
            if (row.type.equals("_GROUP")) channels = row.title.equals(app.getString(R.string.channel));
            else if (channels && row.moduleId != null) shown.add(row.moduleId);
        }
        Set<Long> explorable = new HashSet<>();
        // Types left out of the expected set, along with any module that is not explorable.
        List<String> navigation = Arrays.asList("GroupDivider", "Settings", "Downloads", "Themes", "Sync", "Home", "Divider", "Placeholder");
        for (Module module : app.dbManager.getModules()) {
            if (module.getIsExplorable() && !navigation.contains(module.getType())) explorable.add(module.getModuleId());
        }
        // Non-empty, so the set comparison below cannot pass vacuously.
        assertFalse(explorable.isEmpty());
        assertEquals(explorable, shown);
    }

    @Test
    public void aLongPressSubscribesAndUnsubscribes() {
        explore = open();
        search("garden");
        // The module's guid is HashUtils.hash of the feed link, which lets the test find the
        // subscription by link.
        String link = feeds.url("blog.atom");
        int position = position("Garden Blog");
        assertFalse(explore.rows.get(position).isAdded);

        // A long press on an unsubscribed row subscribes it.
        row(explore.recyclerView, position).performLongClick();
        // Exactly one module may exist for that guid.
        waitFor(() -> app.dbManager.getModulesByGuid(HashUtils.hash(link)).size() == 1);
        Module module = app.dbManager.getModulesByGuid(HashUtils.hash(link)).get(0);
        assertEquals("Feed", module.getType());
        assertTrue(module.getIsAdded());
        Feed feed = null;
        for (Feed f : app.dbManager.getFeeds()) if (module.getModuleId().equals(f.getModuleId())) feed = f;
        assertNotNull(feed);
        assertEquals(link, feed.getLink());
        // the new feed is synced: its articles are fetched
        waitFor(() -> !app.dbManager.getFeedItems(module.getModuleId()).isEmpty());

        // The second long press unsubscribes: the row's flag drops at once, while the stored
        // module stays and its added flag is cleared later.
        row(explore.recyclerView, position).performLongClick();
        assertFalse(explore.rows.get(position).isAdded);
        waitFor(() -> !app.dbManager.getModule(module.getModuleId()).getIsAdded());
    }

    @Test
    public void aTapOnAResultJustSubscribedOpensTheNewModulesList() {
        explore = open();
        search("garden");
        int position = position("Garden Blog");
        row(explore.recyclerView, position).performLongClick();
        waitFor(() -> app.dbManager.getModulesByGuid(HashUtils.hash(feeds.url("blog.atom"))).size() == 1);
        Long id = app.dbManager.getModulesByGuid(HashUtils.hash(feeds.url("blog.atom"))).get(0).getModuleId();
        // Waiting for fetched items lets the content screen opened below have rows to show.
        waitFor(() -> !app.dbManager.getFeedItems(id).isEmpty());

        // The row is now subscribed, so the tap opens the module's list instead of a preview.
        row(explore.recyclerView, position).performClick();
        waitFor(() -> {
            Fragment shown = explore.getActivity().getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
            return shown instanceof ContentFragment && ((ContentFragment) shown).items.size() > 0;
        });
        // The content fragment's ModuleId argument names the new module.
        assertEquals(id, (Long) explore.getActivity().getSupportFragmentManager().findFragmentById(R.id.main_content_frame).getArguments().getLong("ModuleId"));
    }

    @Test
    public void aTapOpensASubscribedFeedAndPreviewsAnUnsubscribedOne() {
        explore = open();
        search("garden");
        // Garden Blog is not subscribed here, so the tap opens a preview keyed by its link.
        row(explore.recyclerView, position("Garden Blog")).performClick();
        waitFor(() -> explore.getActivity().getSupportFragmentManager().findFragmentById(R.id.main_content_frame) instanceof ContentFragment);
        Fragment preview = explore.getActivity().getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
        assertEquals("Preview", preview.getArguments().getString("DisplayType"));
        assertEquals(feeds.url("blog.atom"), preview.getArguments().getString("PreviewLink"));
        // the main toolbar names the preview while it is open
        MainActivity main = (MainActivity) explore.getActivity();
        // The toolbar shows the previewed feed's title, and shows Home again once back returns to
        // the explore tabs.
        assertEquals("Garden Blog", main.getSupportActionBar().getTitle().toString());
        main.onBackPressed();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_content_frame) instanceof ExploreTabFragment);
        assertEquals("Home", main.getSupportActionBar().getTitle().toString());

        Module news = null;
        // The loop keeps the last added Feed module in getModules order.
        for (Module module : app.dbManager.getModules()) if (module.getType().equals("Feed") && module.getIsAdded()) news = module;
        // A fresh explore screen, whose rows are searched for that module by id.
        explore = open();
        int position = -1;
        for (int i = 0; i < explore.rows.size(); i++) if (news.getModuleId().equals(explore.rows.get(i).moduleId)) position = i;
        // Tapping a subscribed row opens its module's list, identified by the ModuleId argument.
        row(explore.recyclerView, position).performClick();
        Long opened = news.getModuleId();
        waitFor(() -> {
            Fragment shown = explore.getActivity().getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
            return shown instanceof ContentFragment && opened.equals(shown.getArguments().getLong("ModuleId"));
        });
    }
}
