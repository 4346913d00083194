/*
 * Reads an Atom document into the feed and its entries. read walks the root's children: title,
 * alternate link, logo and icon go to the feed, and each entry goes to readEntry. readEntry fills
 * one FeedItem and passes it to finishItem, which adds it to the list.
 */
package parser;

import com.ralvevan.context.ApplicationContext;
import com.ralvevan.data.Feed;
import com.ralvevan.data.FeedItem;

import org.xmlpull.v1.XmlPullParser;

import java.util.List;

/** Atom 1.0: {@code <feed><entry>...}. */
public class AtomParser extends FeedParser {
    private static final String NS = "http://www.w3.org/2005/Atom";

    public AtomParser(ApplicationContext appContext) {
        super(appContext, "feed");
    }

    @Override
    protected void read(XmlPullParser p, Feed feed, List<FeedItem> items) throws Exception {
        int depth = p.getDepth();
        while (nextChild(p, depth)) {
            if (is(p, NS, "title")) {
                feed.setTitle(text(p));
            } else if (is(p, NS, "link") && isAlternate(p)) {
                feed.setWebLink(p.getAttributeValue(null, "href"));
            } else if (is(p, NS, "logo")) {
                feed.setImageLink(text(p));
            } else if (is(p, NS, "icon")) {
                feed.setFavIcon(text(p));
            } else if (is(p, NS, "entry")) {
                readEntry(p, items);
            }
        }
    }

    /**
     * A link with no rel attribute counts as alternate, like one with rel="alternate".
     */
    private static boolean isAlternate(XmlPullParser p) {
        String rel = p.getAttributeValue(null, "rel");
        return rel == null || rel.equals("alternate");
    }

    private void readEntry(XmlPullParser p, List<FeedItem> items) throws Exception {
        FeedItem item = new FeedItem();
        String summary = null;
        int depth = p.getDepth();
        while (nextChild(p, depth)) {
            if (is(p, NS, "title")) {
                item.setTitle(text(p));
            } else if (is(p, NS, "link")) {
                // Only the first alternate link becomes the item link. An enclosure link is told
                // apart by its rel.
                if (isAlternate(p) && item.getLink() == null) {
                    item.setLink(p.getAttributeValue(null, "href"));
                } else if ("enclosure".equals(p.getAttributeValue(null, "rel"))) {
                    item.setEnclosureLink(p.getAttributeValue(null, "href"));
                    item.setEnclosureType(p.getAttributeValue(null, "type"));
                }
            } else if (is(p, NS, "id")) {
                item.setGuid(text(p));
            } else if (is(p, NS, "published")) {
                item.setPubDate(parseDate(text(p)));
            } else if (is(p, NS, "updated") && item.getPubDate() == null) {
                item.setPubDate(parseDate(text(p)));
            } else if (is(p, NS, "content")) {
                item.setDescription(text(p));
            } else if (is(p, NS, "summary")) {
                summary = text(p);
            } else if (is(p, NS_MEDIA, "thumbnail")) {
                item.setThumbnail(p.getAttributeValue(null, "url"));
            }
        }
        // The summary is held aside and used only when no content element gave a description.
        if (item.getDescription() == null) item.setDescription(summary);
        finishItem(item, items);
    }
}
