/*
 * Reads an RSS 0.9x/2.0 document. read walks every channel under the root, taking the feed's
 * title, link and image, and hands each item to readItem. readItem fills a FeedItem, including its
 * enclosure and podcast fields, and passes it to finishItem.
 */
package parser;

import com.ralvevan.context.ApplicationContext;
import com.ralvevan.data.Feed;
import com.ralvevan.data.FeedItem;

import org.xmlpull.v1.XmlPullParser;

import java.util.List;

/** RSS 0.9x/2.0: {@code <rss><channel>...<item>...}. */
public class RssParser extends FeedParser {
    private static final String NS_CONTENT = "http://purl.org/rss/1.0/modules/content/";

    public RssParser(ApplicationContext appContext) {
        super(appContext, "rss");
    }

    @Override
    protected void read(XmlPullParser p, Feed feed, List<FeedItem> items) throws Exception {
        int rss = p.getDepth();
        while (nextChild(p, rss)) {
            // Elements are matched with an empty namespace, so only unprefixed elements outside
            // any default namespace count.
            if (!is(p, "", "channel")) continue;
            int channel = p.getDepth();
            while (nextChild(p, channel)) {
                if (is(p, "", "title")) {
                    feed.setTitle(text(p));
                } else if (is(p, "", "link")) {
                    feed.setWebLink(text(p));
                } else if (is(p, "", "image")) {
                    int image = p.getDepth();
                    while (nextChild(p, image)) {
                        if (is(p, "", "url")) feed.setImageLink(text(p));
                    }
                } else if (is(p, NS_ITUNES, "image") && feed.getImageLink() == null) {
                    feed.setImageLink(p.getAttributeValue(null, "href"));
                } else if (is(p, "", "item")) {
                    readItem(p, items);
                }
            }
        }
    }

    private void readItem(XmlPullParser p, List<FeedItem> items) throws Exception {
        FeedItem item = new FeedItem();
        String content = null;
        int depth = p.getDepth();
        while (nextChild(p, depth)) {
            if (is(p, "", "title")) {
                item.setTitle(text(p));
            } else if (is(p, "", "link")) {
                item.setLink(text(p));
            } else if (is(p, "", "guid")) {
                item.setGuid(text(p));
            } else if (is(p, "", "pubDate") || (is(p, NS_DC, "date") && item.getPubDate() == null)) {
                item.setPubDate(parseDate(text(p)));
            } else if (is(p, "", "description")) {
                item.setDescription(text(p));
            } else if (is(p, NS_CONTENT, "encoded")) {
                content = text(p);
            } else if (is(p, "", "enclosure")) {
                item.setEnclosureLink(p.getAttributeValue(null, "url"));
                item.setEnclosureType(p.getAttributeValue(null, "type"));
            } else if (is(p, NS_ITUNES, "duration")) {
                // parseDuration gives milliseconds, so "1:02:03" is (1*60+2)*60+3 = 3723 s,
                // 3723000 ms. An unreadable value leaves the duration unset.
                Integer ms = parseDuration(text(p));
                if (ms != null) item.setEnclosureDuration(ms);
            } else if (is(p, NS_MEDIA, "thumbnail") || is(p, NS_ITUNES, "image")) {
                // iTunes images keep their URL in href and media thumbnails keep it in url. The
                // first one seen stays the thumbnail.
                String url = p.getAttributeValue(null, is(p, NS_ITUNES, "image") ? "href" : "url");
                if (item.getThumbnail() == null) item.setThumbnail(url);
            }
        }
        // A non-empty content:encoded replaces the description, whichever order the two came in.
        if (content != null && !content.isEmpty()) item.setDescription(content);
        finishItem(item, items);
    }
}
