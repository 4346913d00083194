package parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralvevan.context.ApplicationContext;
import com.ralvevan.data.Feed;
import com.ralvevan.data.FeedItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import core.FeedTestSupport;

@RunWith(RobolectricTestRunner.class)
public class FeedParserTest {
    @Rule public FeedTestSupport feeds = new FeedTestSupport();
    private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();

    private Feed link(String name) {
        Feed feed = new Feed();
        feed.setLink(feeds.server.url(name));
        return feed;
    }

    private static String utc(java.util.Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    @Test
    public void rssReadsChannelItemsAndEnclosuresAndRejectsOtherFormats() {
        ParseResult result = new RssParser(app).parse(link("podcast.rss"));
        assertEquals(ParseResult.Status.Success, result.getStatus());
        assertEquals("Tone Talk", result.getFeed().getTitle());
        assertEquals(feeds.server.url("logo.png"), result.getFeed().getImageLink());
        FeedItem episode = result.getItems().get(0);
        assertEquals("tone-2", episode.getGuid());
        assertEquals(feeds.server.url("tone.wav"), episode.getEnclosureLink());
        assertEquals("audio/wav", episode.getEnclosureType());
        assertEquals(Integer.valueOf(1000), episode.getEnclosureDuration());
        assertEquals("2026-12-15 07:00", utc(episode.getPubDate()));

        FeedItem article = new RssParser(app).parse(link("news.rss")).getItems().get(0);
        assertEquals(feeds.server.url("logo.png"), article.getThumbnail());

        assertEquals(ParseResult.Status.Failed, new RssParser(app).parse(link("blog.atom")).getStatus());
        assertEquals(ParseResult.Status.Failed, new RssParser(app).parse(link("missing.rss")).getStatus());
    }

    @Test
    public void atomReadsEntriesWithTheirAlternateLinks() {
        ParseResult result = new AtomParser(app).parse(link("blog.atom"));
        assertEquals(ParseResult.Status.Success, result.getStatus());
        assertEquals("Garden Blog", result.getFeed().getTitle());
        assertEquals(feeds.server.url("blog.html"), result.getFeed().getWebLink());
        assertEquals(feeds.server.url("logo.png"), result.getFeed().getFavIcon());
        FeedItem second = result.getItems().get(1);
        assertEquals(feeds.server.url("blog/apple.html"), second.getLink());
        assertEquals("urn:blog:garden:apple", second.getGuid());
        assertEquals("<p>Cut the water shoots first.</p>", second.getDescription());
        assertEquals("2026-12-10 15:45", utc(second.getPubDate()));
        assertEquals("Cloves go in before the frost.", result.getItems().get(0).getDescription());

        assertEquals(ParseResult.Status.Failed, new AtomParser(app).parse(link("news.rss")).getStatus());
    }

    @Test
    public void rdfReadsChannelImageAndItems() {
        ParseResult result = new RdfParser(app).parse(link("journal.rdf"));
        assertEquals(ParseResult.Status.Success, result.getStatus());
        assertEquals("Science Journal", result.getFeed().getTitle());
        assertEquals(feeds.server.url("logo.png"), result.getFeed().getImageLink());
        assertEquals(2, result.getItems().size());
        FeedItem item = result.getItems().get(0);
        assertEquals("On the tails of comets", item.getTitle());
        assertEquals(feeds.server.url("journal/comets.html"), item.getGuid());
        assertEquals("2026-12-11 12:00", utc(item.getPubDate()));
        assertNull(item.getThumbnail());

        assertEquals(ParseResult.Status.Failed, new RdfParser(app).parse(link("news.rss")).getStatus());
    }
}
