/*
 * Reads an RSS 1.0 document, whose channel, image and items are siblings under the root. The
 * channel gives the feed title and web link, and image gives its image link. Each item becomes a
 * FeedItem passed to finishItem.
 */
package parser;

import com.ralvevan.context.ApplicationContext;
import com.ralvevan.data.Feed;
import com.ralvevan.data.FeedItem;

import org.xmlpull.v1.XmlPullParser;

import java.util.List;

/** RSS 1.0 (RDF): {@code <rdf:RDF><channel/><image/><item/>...}. */
public class RdfParser extends FeedParser {
    private static final String NS_RDF = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
    private static final String NS = "http://purl.org/rss/1.0/";

    public RdfParser(ApplicationContext appContext) {
        super(appContext, "RDF");
    }

    @Override
    protected void read(XmlPullParser p, Feed feed, List<FeedItem> items) throws Exception {
        int depth = p.getDepth();
        while (nextChild(p, depth)) {
            // The child's depth bounds the inner loops, so each reads only that element's own
            // children.
            int child = p.getDepth();
            if (is(p, NS, "channel")) {
                while (nextChild(p, child)) {
                    // Only these children are read; the others are skipped whole.
                    if (is(p, NS, "title")) feed.setTitle(text(p));
                    else if (is(p, NS, "link")) feed.setWebLink(text(p));
                }
            } else if (is(p, NS, "image")) {
                while (nextChild(p, child)) {
                    if (is(p, NS, "url")) feed.setImageLink(text(p));
                }
            } else if (is(p, NS, "item")) {
                FeedItem item = new FeedItem();
                // The rdf:about attribute serves as the guid. finishItem puts the link in its
                // place when it is absent or empty.
                item.setGuid(p.getAttributeValue(NS_RDF, "about"));
                while (nextChild(p, child)) {
                    if (is(p, NS, "title")) item.setTitle(text(p));
                    else if (is(p, NS, "link")) item.setLink(text(p));
                    else if (is(p, NS, "description")) item.setDescription(text(p));
                    else if (is(p, NS_DC, "date")) item.setPubDate(parseDate(text(p)));
                }
                finishItem(item, items);
            }
        }
    }
}
