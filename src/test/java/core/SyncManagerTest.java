package core;

import static org.junit.Assert.assertEquals;

import com.ralvevan.context.ApplicationContext;
import com.ralvevan.data.Feed;
import com.ralvevan.data.FeedItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest {
    @Rule public FeedTestSupport feeds = new FeedTestSupport();
    private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();

    private Feed feedOf(Long moduleId) {
        for (Feed f : app.dbManager.getFeeds()) if (moduleId.equals(f.getModuleId())) return f;
        return null;
    }

    @Test
    public void refreshStoresNewItemsOnceWithTheFeedTitleLinkAndImage() throws Exception {
        Long id = FeedTestSupport.subscribe(app, "News", feeds.server.url("news.rss"));
        assertEquals(3, app.syncManager.sync(id));

        Feed feed = feedOf(id);
        assertEquals("Town News", feed.getTitle());
        assertEquals(feeds.server.url("news.html"), feed.getWebLink());
        assertEquals(feeds.server.url("logo.png"), feed.getImageLink());
        assertEquals(Feed.FeedTypeEnum.RSS, feed.getFeedType());
        List<FeedItem> items = app.dbManager.getFeedItems(id);
        assertEquals("Bridge reopens after repairs", items.get(0).getTitle());
        assertEquals(feeds.server.url("news/bridge.html"), items.get(0).getLink());

        assertEquals(0, app.syncManager.sync(id));
        assertEquals(3, app.dbManager.getFeedItems(id).size());

        File rss = new File(feeds.tmp.getRoot(), "news.rss");
        String doc = new String(Files.readAllBytes(rss.toPath()), StandardCharsets.UTF_8);
        Files.write(rss.toPath(), doc.replaceFirst("<item>", "<item><title>Snow tonight</title><guid>news-snow's</guid>"
                + "<pubDate>Tue, 15 Dec 2026 18:00:00 GMT</pubDate></item><item>").getBytes(StandardCharsets.UTF_8));
        assertEquals(1, app.syncManager.sync(id));
        assertEquals(0, app.syncManager.sync(id));
        items = app.dbManager.getFeedItems(id);
        assertEquals(4, items.size());
        assertEquals("Snow tonight", items.get(0).getTitle());
    }

    @Test
    public void aFeedThatCannotBeReadKeepsItsItemsAndIsReported() throws Exception {
        Long id = FeedTestSupport.subscribe(app, "News", feeds.server.url("news.rss"));
        assertEquals(3, app.syncManager.sync(id));

        Files.write(new File(feeds.tmp.getRoot(), "news.rss").toPath(), "<rss><channel><item>".getBytes(StandardCharsets.UTF_8));
        assertEquals(-1, app.syncManager.sync(id));
        assertEquals(3, app.dbManager.getFeedItems(id).size());

        feeds.server.stop();
        assertEquals(-1, app.syncManager.sync(id));
        assertEquals(3, app.dbManager.getFeedItems(id).size());
        assertEquals("Town News", feedOf(id).getTitle());
    }
}
